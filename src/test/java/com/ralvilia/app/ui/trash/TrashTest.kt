/*
 * Checks the trash screen in two ways. One test trashes the one-tap selection, plants an expired
 * record directly in the trash table, then checks the days left, the sweep of expired records, and
 * a restore back into the album. The other test checks TrashViewModel.remainingDays and
 * TrashItemView.expired against fixed times.
 */
package com.ralvilia.app.ui.trash

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.approve
import com.ralvilia.app.data.db.TrashItemEntity
import com.ralvilia.app.db
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForScan
import com.ralvilia.app.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TrashTest {
    private val app = appRules { TestMedia.library(it) }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    @Test
    fun trashedPhotoShows30DaysRestoresIntoTheAlbumAndExpiredRecordsAreSwept() {
        compose.waitForScan()
        compose.tap("一键清理已选（1 张", substring = true)
        compose.tap("移入回收站")
        compose.approve()
        compose.waitForText("已移入系统回收站")
        compose.mainClock.advanceTimeBy(11_000) // the snackbar times out
        // Milliseconds in one day.
        val day = 24L * 60 * 60 * 1000
        runBlocking {
            // The planted record is 31 days old, one day past the 30 days a freshly trashed item
            // shows.
            compose.db.trashItemDao().insertAll(
                listOf(TrashItemEntity(0, "content://media/external/images/media/999", "old.jpg", 1000, System.currentTimeMillis() - 31 * day)),
            )
        }

        compose.tap("查看回收站")
        compose.waitForText("old.jpg")
        val texts = compose.texts()
        // A row's second text ends in its status after " · ".
        assertEquals("已过期", texts[texts.indexOf("old.jpg") + 1].substringAfter(" · "))
        assertEquals("剩余 30 天", texts[texts.indexOf("dup_a.jpg") + 1].substringAfter(" · "))
        compose.tap("清除过期记录")
        compose.waitUntil(10_000) { "old.jpg" !in compose.texts() }

        // After the sweep only dup_a is left, so the first 恢复 restores it.
        compose.onAllNodesWithText("恢复")[0].performClick()
        compose.approve()
        compose.waitForText("回收站是空的")
        compose.onNodeWithContentDescription("返回").performClick()
        compose.tap("相册")
        // The restored photo is found in the album grid by its content description.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("dup_a.jpg")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse("old.jpg" in compose.texts())
    }

    @Test
    fun daysLeftCountWholeDaysAndZeroIsExpired() {
        val day = 24L * 60 * 60 * 1000
        val now = System.currentTimeMillis()
        assertEquals(30, TrashViewModel.remainingDays(now))
        // 29.9 days gone leaves 0.1 of a day, which counts as 1, so a partial day rounds up.
        assertEquals(1, TrashViewModel.remainingDays(now - (29.9 * day).toLong()))
        // 30.2 days gone is past the limit and gives 0, not a negative number.
        assertEquals(0, TrashViewModel.remainingDays(now - (30.2 * day).toLong()))
        // expired follows the days-left value passed in: 0 is expired and 1 is not.
        assertEquals(true, TrashItemView(TrashItemEntity(0, "u", "n", 1, 0), 0).expired)
        assertEquals(false, TrashItemView(TrashItemEntity(0, "u", "n", 1, 0), 1).expired)
    }
}
