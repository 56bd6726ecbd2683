/*
 * Checks two rules of the detail screen in plain JVM code, with no Android. CategoryFilter.select
 * picks and orders a category's photos from asset rows, duplicate-group rows and a sharpness
 * threshold. DuplicateGroups.build turns group rows into one kept photo plus its removable ones.
 * Each test builds rows through the asset helper and compares only ids.
 */
package com.ralvilia.app.ui.detail

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity
import com.ralvilia.app.data.repo.Category
import org.junit.Assert.assertEquals
import org.junit.Test

class DetailRulesTest {

    /**
     * Only id, capture time, size, sharpness and burst key vary; taken defaults to the id, so the
     * ids also give the time order.
     */
    private fun asset(id: Long, taken: Long = id, size: Long = 100, sharp: Double? = 50.0, burst: Long? = null) =
        AssetEntity(id, "a$id", taken, size, 1, 1, null, false, burst, null, sharp, 0, 1, 1)

    @Test
    fun categoryFilterOrdersBlurByScoreAndBurstsByKeyThenTime() {
        val assets = listOf(asset(1, sharp = 3.0), asset(2, sharp = 1.0), asset(3, sharp = 5.0),
            asset(4, taken = 20, burst = 200), asset(5, taken = 10, burst = 200), asset(6, taken = 30, burst = 100))
        // With threshold 5.0, scores 1.0 and 3.0 count as blur and 5.0 does not, lowest score
        // first: asset 2 then asset 1.
        assertEquals(listOf(2L, 1L), CategoryFilter.select(Category.BLUR, assets, emptyList(), 5.0).map { it.id })
        // Burst key 100 sorts first, so asset 6 leads; within key 200, time 10 (asset 5) comes
        // before time 20 (asset 4).
        assertEquals(listOf(6L, 5L, 4L), CategoryFilter.select(Category.BURSTS, assets, emptyList(), 5.0).map { it.id })
        val groups = listOf(DupGroupEntity(1, 1, true), DupGroupEntity(1, 3, false), DupGroupEntity(1, 9, false))
        // Asset 1 is marked keep and asset 9 is not among the loaded assets, so only asset 3 is
        // returned.
        assertEquals(listOf(3L), CategoryFilter.select(Category.DUPLICATES, assets, groups, 5.0).map { it.id })
    }

    @Test
    fun duplicateGroupsKeepTheMarkedOrElseSharpestAndDropGroupsUnderTwo() {
        // Assets 1 and 3 tie on sharpness 9.0, so asset 3's size of 200 decides group 20.
        val assets = listOf(asset(1, sharp = 9.0), asset(2, sharp = 1.0, taken = 0), asset(3, sharp = 9.0, size = 200), asset(4))
        val views = DuplicateGroups.build(
            listOf(
                DupGroupEntity(10, 1, false), DupGroupEntity(10, 2, true), // marked keep
                DupGroupEntity(20, 1, false), DupGroupEntity(20, 3, false), // unmarked: sharpest, then larger
                DupGroupEntity(30, 4, false), DupGroupEntity(30, 99, false), // one member loaded
            ),
            assets,
        )
        // Group 30 yields no view because only asset 4 of its two members is loaded, which leaves
        // fewer than two.
        assertEquals(listOf(2L to listOf(1L), 3L to listOf(1L)), views.map { it.keep.id to it.removable.map { r -> r.id } })
    }
}
