/*
 * Starts the app as a first run, with no stored welcome flag and no media permissions. It walks
 * the welcome screen, a denied permission request, a second request and the grant through to the
 * main screen.
 */
package com.ralvilia.app.ui.onboarding

import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.appRules
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.AppHost

@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    private val app = appRules(onboarded = false) {}
    private val compose = app.first

    @get:Rule
    val rules = app.second

    @Test
    fun welcomeThenPermissionDeniedAskedAgainAndGrantedOpensMain() {
        compose.waitForText("欢迎使用")
        compose.tap("继续")
        // Continuing already stores the welcome flag before any permission is answered.
        assertTrue(compose.activity.getSharedPreferences("onboarding", Context.MODE_PRIVATE).getBoolean("seen", false))
        compose.waitForText("需要访问照片和视频")

        compose.tap("授予权限")
        // A denial keeps the permission screen, now showing 未获得权限, and its button can ask again.
        AppHost.answerPermissions(compose.activity, allow = false)
        compose.waitForText("未获得权限")
        compose.tap("授予权限")
        AppHost.answerPermissions(compose.activity, allow = true)
        compose.waitForText("预计可释放")
        assertFalse("需要访问照片和视频" in compose.texts())
    }
}
