/*
 * Starts the app already onboarded and with an empty media folder. It then walks the bottom bar to
 * check that a returning start lands on the cleanup tab, and that each tab, plus the ID photo
 * tool, opens its own screen.
 */
package com.ralvilia.app.ui.main

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.appRules
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainTabsTest {
    /**
     * The empty fill block leaves the media folder empty, and onboarded = false is not passed,
     * unlike in the onboarding test.
     */
    private val app = appRules {}
    private val compose = app.first

    @get:Rule
    val rules = app.second

    @Test
    fun aSecondStartGoesStraightToMainWithFourTabsOnCleanup() {
        compose.waitForText("预计可释放")
        assertFalse("欢迎使用" in compose.texts())
        // The four tab labels are expected as the last texts on screen, in bar order.
        assertEquals(listOf("相册", "清理", "创作", "工具"), compose.texts().takeLast(4))
        // The tab label and other nodes can share the text 清理, so the match is narrowed to the
        // selectable node.
        compose.onNode(hasText("清理") and isSelectable()).assertIsSelected()

        compose.tap("创作")
        compose.waitForText("结合 AI 的创作功能正在规划中")
        compose.tap("工具")
        compose.tap("证件照制作")
        compose.waitForText("选择一张正脸清晰的照片")
        // Back from the ID photo tool returns to the tools tab before 相册 is tapped.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.tap("相册")
        compose.waitForText("年份")
        compose.tap("清理")
        compose.waitForText("预计可释放")
    }
}
