package com.ralvilia.app.ui.detail

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DetailTest {
    private val app = appRules { TestMedia.library(it) }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    private fun names() = compose.texts().filter { it.endsWith(".jpg") || it.endsWith(".png") }

    /** Opens 查看 of the cleanup tab's row [row] (duplicates, blur, screenshots, bursts). */
    private fun open(row: Int, title: String) {
        // Back on the tab, the rows come once its stats load again.
        compose.waitForText("查看")
        compose.onAllNodesWithText("查看")[row].performClick()
        compose.waitForText(title)
        compose.waitUntil(10_000) { names().isNotEmpty() }
        // Compose's test rule ends a thumbnail's load on its loading thread, with a frame there; the
        // taps wait for those to end, so that such a frame does not meet the main thread's.
        Thread.sleep(1_000)
    }

    private fun back() = compose.onNodeWithContentDescription("返回").performClick()

    @Test
    fun eachRowListsItsCategoryKeepCanMoveAndASelectionIsDeletedWithUndo() {
        compose.waitForScan()
        open(1, "模糊照片")
        assertEquals(listOf("blur.jpg"), names())
        back()
        open(2, "截图")
        assertEquals(listOf("Screenshot_2024.png"), names())
        back()

        // Duplicates: the sharper dup_b is kept; making dup_a the kept one makes dup_b removable.
        open(0, "重复照片")
        assertEquals(listOf("dup_b.jpg", "dup_a.jpg"), names())
        assertEquals(1, compose.texts().count { it == "设为保留" })
        compose.tap("设为保留")
        compose.waitUntil(10_000) { names() == listOf("dup_a.jpg", "dup_b.jpg") }
        val removable = runBlocking { compose.db.dupGroupDao().observeAll().first() }
            .single { !it.keep }.assetId
        assertEquals("dup_b.jpg", runBlocking { compose.db.assetDao().getAll() }.single { it.id == removable }.displayName)
        back()

        // Bursts: select both, delete with approval, then undo with approval.
        open(3, "连拍")
        assertEquals(listOf("burst_1.jpg", "burst_2.jpg"), names())
        compose.onNodeWithText("删除所选（0 张）").assertIsNotEnabled()
        compose.tap("burst_1.jpg")
        compose.tap("burst_2.jpg")
        val bytes = runBlocking { compose.db.assetDao().getAll() }.filter { it.burstKey != null }.sumOf { it.sizeBytes }
        compose.waitForText("已选 2 张 · ${Format.bytes(bytes)}")
        compose.tap("删除所选（2 张）")
        compose.approve()
        compose.waitForText("已移入系统回收站")
        compose.waitUntil(10_000) { names().isEmpty() }
        compose.tap("撤销")
        compose.approve()
        compose.waitForText("已恢复 2 项")
        compose.waitUntil(60_000) { names() == listOf("burst_1.jpg", "burst_2.jpg") }
        back()
        compose.waitForText("1 组 · 可清 1 张")
    }
}
