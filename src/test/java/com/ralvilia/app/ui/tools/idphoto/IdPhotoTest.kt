/*
 * Runs the ID photo tool on two generated pictures: a drawn portrait with a face-like oval and two
 * dark eyes, and a blurred landscape. The portrait must give a 5:7 preview and save one picture at
 * each of two sizes into Pictures/IDPhoto/, which the test reads back through the content
 * resolver. The landscape must give no preview.
 */
package com.ralvilia.app.ui.tools.idphoto

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.MediaStore
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.tap
import com.ralvilia.app.waitForScan
import com.ralvilia.app.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class IdPhotoTest {
    /**
     * The fill block draws both pictures and writes them into the media folder before the activity
     * starts.
     */
    private val app = appRules { dir ->
        // Over 1024 px, so detection runs on a scaled copy.
        val portrait = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888)
        Canvas(portrait).apply {
            // Scaling by 2 lets the drawing use 600 × 800 coordinates. On the bitmap the oval
            // spans x 380 to 820 and y 380 to 940, and the eyes sit at (510, 600) and (690, 600),
            // 180 px apart, with a radius of 24.
            scale(2f, 2f)
            drawColor(Color.rgb(40, 70, 160))
            drawOval(190f, 190f, 410f, 470f, Paint().apply { color = Color.rgb(224, 172, 140) })
            val eye = Paint().apply { color = Color.rgb(30, 20, 20) }
            drawCircle(255f, 300f, 12f, eye)
            drawCircle(345f, 300f, 12f, eye)
        }
        TestMedia.write(File(dir, "DCIM/portrait.jpg"), portrait, "2024:06:02 10:00:00")
        TestMedia.write(File(dir, "DCIM/landscape.jpg"), TestMedia.blurred(800, 500), "2024:06:01 10:00:00")
    }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    /** The saved pictures under Pictures/IDPhoto/ whose pending flag is cleared, as (width, height). */
    private fun saved(): List<Pair<Int, Int>> =
        compose.activity.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"),
            "relative_path = ? AND is_pending = 0", arrayOf("Pictures/IDPhoto/"), null,
        )!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }
                .map { path -> BitmapFactory.decodeFile(path).let { it.width to it.height } }.toList()
        }

    @Test
    fun portraitGivesA5by7PreviewAndSavesBothSizesLandscapeGivesNone() {
        compose.waitForScan()
        compose.tap("工具")
        compose.tap("证件照制作")
        // Thumbnails are found by their content description, the file name, once the picker has
        // loaded them.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("portrait.jpg")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("portrait.jpg").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("证件照预览")).fetchSemanticsNodes().isNotEmpty() }
        val preview = compose.onNodeWithContentDescription("证件照预览").fetchSemanticsNode().size
        // Compares the preview node's measured size, with 0.01 of slack for pixel rounding.
        assertEquals(5f / 7f, preview.width.toFloat() / preview.height, 0.01f)

        // The first save uses the preselected size; the second follows the pick of 二寸.
        compose.tap("保存")
        compose.waitForText("已保存到 Pictures/IDPhoto/")
        compose.tap("二寸（35×49mm）")
        compose.tap("保存")
        // saved() counts only rows whose pending flag is cleared, so waiting for two also waits
        // for both writes to finish.
        compose.waitUntil(30_000) { saved().size == 2 }
        // Compared as a set, so the order of the rows does not matter; 413 × 579 matches 35 × 49
        // mm at 300 dpi.
        assertEquals(setOf(295 to 413, 413 to 579), saved().toSet())

        // Back from the result clears it; the landscape has no face, so no preview comes.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("landscape.jpg").performClick()
        // No preview ever appears to wait for, so detection gets a fixed time, and Compose settles
        // before the absence is checked.
        Thread.sleep(2_000)
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("证件照预览")).fetchSemanticsNodes().isEmpty())
        // The landscape's thumbnail is still shown, so the screen stayed on the picker.
        compose.onNodeWithContentDescription("landscape.jpg").assertExists()
    }
}
