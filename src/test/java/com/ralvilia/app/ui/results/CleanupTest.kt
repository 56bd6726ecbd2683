package com.ralvilia.app.ui.results

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.approve
import com.ralvilia.app.db
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForScan
import com.ralvilia.app.waitForText
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.AppHost

@RunWith(AndroidJUnit4::class)
class CleanupTest {
    private val app = appRules { TestMedia.library(it) }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    @Before
    fun firstScan() = compose.waitForScan()

    /** The row's description, the text after its title. */
    private fun row(title: String) = compose.texts().let { it[it.indexOf(title) + 1] }

    /**
     * Reads the trash table's current rows once from its flow, so the count reflects the database,
     * not the screen.
     */
    private fun trashCount() = runBlocking { compose.db.trashItemDao().observeAll().first().size }

    @Test
    fun overviewShowsTheFourCategoriesAndTickingChangesTheSelection() {
        val assets = runBlocking { compose.db.assetDao().getAll() }
        val screenshot = assets.single { it.isScreenshot }
        val blurred = assets.single { it.displayName == "blur.jpg" }
        // The expected text is built from the stored size, so it follows whatever Format.bytes
        // produces.
        assertEquals("1 张 · 约 ${com.ralvilia.app.ui.Format.bytes(screenshot.sizeBytes)}", row("截图"))
        assertEquals("1 张 · 约 ${com.ralvilia.app.ui.Format.bytes(blurred.sizeBytes)}", row("模糊照片"))
        assertTrue(row("重复照片").startsWith("1 张"))
        assertTrue(row("连拍（每组保留最清晰）").startsWith("1 组 · 可清 1 张"))

        // Only duplicates start ticked, for 1 photo; ticking blur makes 2, and screenshots plus
        // the burst's one removable photo make 4.
        compose.waitForText("一键清理已选（1 张")
        compose.tap("模糊照片")
        compose.waitForText("一键清理已选（2 张")
        compose.tap("截图")
        compose.tap("连拍（每组保留最清晰）")
        compose.waitForText("一键清理已选（4 张")
        // Duplicates were the only category on at the start, so tapping all four turns each one
        // off and leaves nothing selected.
        listOf("重复照片", "模糊照片", "截图", "连拍（每组保留最清晰）").forEach { compose.tap(it) }
        compose.onNodeWithText("没有可清理的照片").assertIsNotEnabled()
    }

    @Test
    fun oneTapCleanMovesToTrashAndUndoBringsThemBack() {
        compose.tap("模糊照片")
        compose.waitForText("一键清理已选（2 张")
        // substring = true because the button label continues after the count.
        compose.tap("一键清理已选（2 张", substring = true)
        compose.waitForText("清理 2 张照片？")
        compose.tap("移入回收站")
        compose.approve()
        compose.waitForText("已移入系统回收站")
        compose.waitForText("没有可清理的照片")
        // The duplicate and the blurred photo both left, so both rows fall to zero.
        assertTrue(row("重复照片").startsWith("0 张"))
        assertTrue(row("模糊照片").startsWith("0 张"))
        assertEquals(2, trashCount())

        compose.tap("撤销")
        compose.approve()
        // The blur tick stays on after undo, so the restored photos bring the count back to 2.
        compose.waitForText("已恢复 2 张照片")
        compose.waitForText("一键清理已选（2 张")
        assertTrue(row("模糊照片").startsWith("1 张"))
        assertEquals(0, trashCount())
    }

    @Test
    fun shareWritesTheReportPngAndOpensTheChooser() {
        // The report is drawn into a layer when the window draws: the display draws a frame
        // between the composition of the report and its capture one frame later.
        compose.mainClock.autoAdvance = false
        compose.tap("分享清理成果")
        compose.mainClock.advanceTimeByFrame()
        AppHost.drawFrame(compose.activity)
        // The clock runs again so that the capture, the file write and the chooser launch can
        // proceed while waitUntil polls.
        compose.mainClock.autoAdvance = true
        compose.waitUntil(30_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream URI comes from the app's file provider, and its last segment names the file
        // under cacheDir/reports.
        assertEquals("com.ralvilia.app.fileprovider", uri.authority)
        val png = File(File(compose.activity.cacheDir, "reports"), uri.lastPathSegment!!)
        val bmp = BitmapFactory.decodeFile(png.path)
        assertEquals(1080, bmp.width)
        assertEquals(1440, bmp.height)
        // The card is drawn: ring, numbers and text, not one flat colour.
        val colours = (0 until 1440 step 8).flatMap { y -> (0 until 1080 step 8).map { x -> bmp.getPixel(x, y) } }.toSet()
        assertTrue(colours.size > 10)
    }
}
