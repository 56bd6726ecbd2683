/*
 * Tests the scan rules directly, without any UI. It covers index diffing against a MediaStore
 * listing, burst keys, duplicate grouping by Hamming distance, and hashing and sharpness on pixels
 * drawn by TestMedia. It runs under AndroidJUnit4 because the last test builds real Bitmaps.
 */
package com.ralvilia.app.scan

import android.graphics.Bitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.data.db.AssetCheap
import com.ralvilia.app.data.mediastore.MediaStorePhoto
import com.ralvilia.app.data.repo.IndexSync
import com.ralvilia.app.engine.classify.BurstClassifier
import com.ralvilia.app.engine.imaging.GrayDownscale
import com.ralvilia.app.engine.phash.DuplicateGrouper
import com.ralvilia.app.engine.phash.Hamming
import com.ralvilia.app.engine.phash.PHash
import com.ralvilia.app.engine.quality.Sharpness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScanRulesTest {

    /**
     * Only the id, size and modified value vary between photos; every other field is fixed.
     */
    private fun photo(id: Long, modified: Long, size: Long) =
        MediaStorePhoto(id, "p$id.jpg", 0, size, 10, 10, null, null, false, modified)

    @Test
    fun indexDiffUpsertsNewAndChangedAndDeletesGone() {
        // The listing gives photo 2 a new modified value, photo 3 a new size, and adds photo 4.
        // Unchanged photo 1 stays out of the upsert list, and nothing is deleted.
        val db = listOf(AssetCheap(1, 100, 10), AssetCheap(2, 100, 10), AssetCheap(3, 100, 10))
        val diff = IndexSync.diff(db, listOf(photo(1, 100, 10), photo(2, 101, 10), photo(3, 100, 11), photo(4, 1, 1)))
        assertEquals(listOf(2L, 3L, 4L), diff.toUpsert.map { it.id })
        assertEquals(emptyList<Long>(), diff.toDeleteIds)
        // An empty listing deletes every stored id, and an identical listing yields an empty diff.
        assertEquals(listOf(1L, 2L, 3L), IndexSync.diff(db, emptyList()).toDeleteIds)
        assertTrue(IndexSync.diff(db, listOf(photo(1, 100, 10), photo(2, 100, 10), photo(3, 100, 10))).isEmpty)
    }

    @Test
    fun burstKeysJoinGapsUpToOneSecondInInputOrder() {
        // 12_345_678 and +1000 join (key is the earliest, whole seconds); +1001 after that breaks.
        val keys = BurstClassifier.assignBurstKeys(listOf(12_346_678, 50_000_000, 12_345_678, 12_347_679))
        // Keys come back in input order, not sorted. Lone frames get null: 12_347_679, which is
        // 1001 ms after its neighbour, then 50_000_000, and the single-element input.
        assertEquals(listOf(12_345_000L, null, 12_345_000L, null), keys)
        assertEquals(listOf<Long?>(null), BurstClassifier.assignBurstKeys(listOf(5)))
    }

    @Test
    fun duplicateGroupsChainThroughSimilarHashesAndDropSingles() {
        val a = 0L
        val b = (1L shl 10) - 1 // 10 bits from a
        val c = b or (((1L shl 10) - 1) shl 10) // 10 bits from b, 20 from a
        val far = -1L
        // With threshold 10, a–b and b–c are each 10 bits apart, so c joins a's group through b
        // even though c is 20 bits from a. The repeated a at index 4 is included too. `far` is all
        // ones, 44 bits from c, and is dropped as a single.
        val groups = DuplicateGrouper(10).group(listOf(far, c, a, b, a))
        assertEquals(listOf(listOf(1, 2, 3, 4)), groups.map { it.indices })
        // At threshold 9, a and c are 20 bits apart with nothing to link them, so no group forms.
        assertEquals(emptyList<DuplicateGrouper.Group>(), DuplicateGrouper(9).group(listOf(a, c)))
    }

    /**
     * Scales to 256×256 with filtering and turns each pixel's red, green and blue bytes into one
     * value via `PHash.luminance`.
     */
    private fun gray(bmp: Bitmap): IntArray {
        val scaled = Bitmap.createScaledBitmap(bmp, 256, 256, true)
        val argb = IntArray(256 * 256)
        scaled.getPixels(argb, 0, 256, 0, 0, 256, 256)
        return IntArray(argb.size) { PHash.luminance((argb[it] shr 16) and 0xFF, (argb[it] shr 8) and 0xFF, argb[it] and 0xFF) }
    }

    /**
     * Hashes the 256×256 grey values after `GrayDownscale.downscale` with a last argument of 64.
     */
    private fun hash(g: IntArray) = PHash.compute(GrayDownscale.downscale(g, 256, 256, 64))

    @Test
    fun hashAndSharpnessOnRealPixels() {
        val original = gray(TestMedia.pattern(7))
        val copy = gray(TestMedia.pattern(7, dot = true))
        val other = gray(TestMedia.pattern(8))
        val smooth = gray(TestMedia.blurred())
        // The distance of 10 matches the `DuplicateGrouper(10)` threshold above: the dotted copy
        // must fall within it and a different seed outside it.
        assertTrue(Hamming.distance(hash(original), hash(copy)) <= 10)
        assertTrue(Hamming.distance(hash(original), hash(other)) > 10)
        assertTrue(Sharpness.laplacianVariance(smooth, 256, 256) < Sharpness.PROVISIONAL_BLUR_THRESHOLD)
        assertTrue(Sharpness.laplacianVariance(original, 256, 256) > Sharpness.PROVISIONAL_BLUR_THRESHOLD)
    }
}
