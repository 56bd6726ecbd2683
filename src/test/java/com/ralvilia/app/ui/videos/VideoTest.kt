/*
 * Writes three videos of different lengths into Movies. It then checks that the largest-videos
 * screen lists them by size, selects two, trashes them with approval and undoes. sizes records
 * each file's real length, so the expected byte texts match what the scan read.
 */
package com.ralvilia.app.ui.videos

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.approve
import com.ralvilia.app.db
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.ui.Format
import com.ralvilia.app.waitForScan
import com.ralvilia.app.waitForText
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VideoTest {
    private val sizes = mutableMapOf<String, Long>()
    private val app = appRules { dir ->
        for ((name, seconds, padding) in listOf(Triple("small.mp4", 5, 100_000), Triple("big.mp4", 125, 600_000), Triple("mid.mp4", 65, 300_000))) {
            sizes[name] = TestMedia.video(File(dir, "Movies/$name"), seconds * 1000, padding).length()
        }
    }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    private fun names() = compose.texts().filter { it.endsWith(".mp4") }

    private fun trashCount() = runBlocking { compose.db.trashItemDao().observeAll().first().size }

    @Test
    fun largestFirstThenDeleteTwoWithApprovalAndUndo() {
        compose.waitForScan()
        compose.tap("看看哪些视频最占空间 →")
        compose.waitForText("big.mp4")
        assertEquals(listOf("big.mp4", "mid.mp4", "small.mp4"), names())
        // 125 seconds are shown as 2:05 after the size.
        compose.waitForText("${Format.bytes(sizes.getValue("big.mp4"))} · 2:05")

        compose.tap("big.mp4")
        compose.tap("mid.mp4")
        compose.waitForText("已选 2 个 · ${Format.bytes(sizes.getValue("big.mp4") + sizes.getValue("mid.mp4"))}")
        compose.tap("删除所选（2 个）")
        compose.approve()
        compose.waitForText("已移入系统回收站")
        assertEquals(listOf("small.mp4"), names())
        assertEquals(2, trashCount())

        compose.tap("撤销")
        compose.approve()
        compose.waitForText("已恢复 2 项")
        // The restored videos come back in the same size order.
        compose.waitUntil(10_000) { names() == listOf("big.mp4", "mid.mp4", "small.mp4") }
        assertEquals(0, trashCount())
    }
}
