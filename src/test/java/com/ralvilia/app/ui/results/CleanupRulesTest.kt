/*
 * Checks the cleanup rules without a UI. StatsCalculator.compute turns asset rows, duplicate-group
 * rows and a blur threshold into counts and byte totals, and CleanableSelection picks each
 * category's photos. ReportStore.prune trims a report folder, and freeFraction maps the stats to a
 * fraction. One shared fixture of ten assets and three group rows feeds the stats and selection
 * tests, so each expected number traces back to it.
 */
package com.ralvilia.app.ui.results

import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.db.DupGroupEntity
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.data.repo.CleanableSelection
import com.ralvilia.app.data.repo.StatsCalculator
import com.ralvilia.app.report.ReportStore
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Test

class CleanupRulesTest {

    private fun asset(id: Long, size: Long = 100, sharp: Double? = 50.0, shot: Boolean = false, burst: Long? = null) =
        AssetEntity(id, "a$id", id, size, 1, 1, null, shot, burst, null, sharp, 0, 1, 1)

    /**
     * Each size is the id times 100, so a byte total names its members; assets 1 to 10 add up to
     * 5500.
     */
    private val assets = listOf(
        asset(1, 100), asset(2, 200), // duplicates, 2 removable
        asset(3, 300, sharp = 4.9), asset(4, 400, sharp = 5.0), asset(5, 500, sharp = null), // one blurred
        asset(6, 600, shot = true),
        asset(7, 700, sharp = 9.0, burst = 9), asset(8, 800, sharp = 9.0, burst = 9), asset(9, 900, sharp = 1.0, burst = 9),
        asset(10, 1000, burst = 10), // a single-photo burst key
    )
    /**
     * Asset 2 is unkept in two groups, so it counts as two removable rows although it is one
     * photo.
     */
    private val groups = listOf(DupGroupEntity(1, 1, true), DupGroupEntity(1, 2, false), DupGroupEntity(2, 2, false))

    @Test
    fun statsCountRemovableRowsBlurBelowThresholdAndBurstExtras() {
        val s = StatsCalculator.compute(assets, groups, 5.0)
        assertEquals(2, s.duplicateRemovable) // group rows, not distinct photos
        // The two rows of asset 2, at 200 bytes each, give 400.
        assertEquals(400L, s.duplicateRemovableBytes)
        assertEquals(2, s.blur) // 4.9 and the burst's 1.0; 5.0 and null are not blurred
        // 300 for asset 3 plus 900 for asset 9.
        assertEquals(1200L, s.blurBytes)
        assertEquals(600L, s.screenshotBytes)
        // Key 9 and the single-photo key 10 are both expected to count as groups.
        assertEquals(2, s.burstGroups)
        assertEquals(listOf(7L, 9L), CleanableSelection.selectBurstExtras(assets).map { it.id }) // 8: same sharpness, larger
        // Extras 7 and 9 give 700 + 900 = 1600.
        assertEquals(1600L, s.burstRemovableBytes)
        // The expected total takes duplicates, blur and screenshots, but not the burst extras.
        assertEquals(400L + 1200 + 600, s.potentialFreeBytes)
        assertEquals(5500L, s.indexedBytes)
    }

    @Test
    fun selectionPerCategory() {
        assertEquals(listOf(2L), CleanableSelection.select(Category.DUPLICATES, assets, groups, 5.0).map { it.id })
        // Asset 9 is selected as blurred even though it is also a burst extra.
        assertEquals(listOf(3L, 9L), CleanableSelection.select(Category.BLUR, assets, groups, 5.0).map { it.id })
        assertEquals(listOf(6L), CleanableSelection.select(Category.SCREENSHOTS, assets, groups, 5.0).map { it.id })
        assertEquals(listOf(7L, 9L), CleanableSelection.select(Category.BURSTS, assets, groups, 5.0).map { it.id })
    }

    @Test
    fun reportStoreKeepsTheNewestReportsOnly() {
        val dir = Files.createTempDirectory("reports").toFile()
        // Modification times of 1000 to 4000 ms make report_3 and report_4 the newest; the two
        // older ones are expected to be removed.
        val reports = (1..4).map { i -> File(dir, "report_$i.png").apply { writeText("x"); setLastModified(i * 1000L) } }
        // A file not named like a report must survive pruning.
        val other = File(dir, "keep.txt").apply { writeText("x") }
        ReportStore.prune(dir)
        assertEquals(listOf(false, false, true, true), reports.map { it.exists() })
        assertEquals(true, other.exists())
        ReportStore.prune(File(dir, "missing")) // not a directory: nothing happens
    }

    @Test
    fun freeFractionIsClampedAndEmptyWithoutBytes() {
        val s = StatsCalculator.compute(assets, groups, 5.0)
        // 2200 is the potential free total, 400 + 1200 + 600, over the 5500 indexed bytes.
        assertEquals(2200f / 5500f, freeFraction(s), 1e-6f)
        assertEquals(0f, freeFraction(s.copy(indexedBytes = 0)))
        assertEquals(0f, freeFraction(s.copy(potentialFreeBytes = 0)))
        // With one indexed byte the raw ratio would be 2200, so the result is clamped to 1.
        assertEquals(1f, freeFraction(s.copy(indexedBytes = 1)))
    }
}
