package com.ralvilia.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import org.junit.rules.RuleChain
import stubs.AppHost

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** MainActivity started as README's start does, on the media that [fill] writes. */
fun appRules(onboarded: Boolean = true, fill: (File) -> Unit): Pair<AppRule, RuleChain> {
    val compose = createAndroidComposeRule<MainActivity>()
    return compose to RuleChain.outerRule(AppHost.rule(onboarded) { fill(it); it }).around(compose)
}

val AppRule.db get() = (activity.application as RalviLiaApp).database

/** Every text on screen, in tree order. */
fun AppRule.texts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

fun AppRule.waitForText(text: String, timeout: Long = 60_000) =
    waitUntil(timeout) { onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Until the latest scan run has finished and the screen has caught up. */
fun AppRule.waitForScan() {
    waitUntil(60_000) { kotlinx.coroutines.runBlocking { db.scanRunDao().getLatest() }?.state == 1 }
    waitForIdle()
}

fun AppRule.tap(text: String, substring: Boolean = false) = onNode(hasText(text, substring)).performClick()

/** The user's "allow" in the system's delete or restore dialog. */
fun AppRule.approve() {
    AppHost.approveMediaRequest(activity as ComponentActivity)
    waitForIdle()
}
