/*
 * Computes a perceptual hash and Laplacian sharpness for one asset from a single grayscale
 * thumbnail decoded on the IO dispatcher.
 */
package com.ralvilia.app.scan

import android.content.ContentResolver
import android.net.Uri
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.mediastore.ThumbnailDecoder
import com.ralvilia.app.engine.imaging.GrayDownscale
import com.ralvilia.app.engine.phash.PHash
import com.ralvilia.app.engine.quality.Sharpness
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThumbnailComputer(
    private val resolver: ContentResolver,
    private val uriFor: (Long) -> Uri,
) : PhotoComputer {

    override suspend fun compute(asset: AssetEntity): Computed = withContext(Dispatchers.IO) {
        // uriFor maps the asset id to a content Uri; ScanWorker supplies
        // MediaStoreScanner.contentUri.
        val gray = ThumbnailDecoder.decodeToGray(resolver, uriFor(asset.id))
        val lap = Sharpness.laplacianVariance(gray, ThumbnailDecoder.THUMBNAIL_SIZE, ThumbnailDecoder.THUMBNAIL_SIZE)
        // The same THUMBNAIL_SIZE square gray array is downscaled to PHash.SIZE before hashing.
        val hash = PHash.compute(GrayDownscale.downscale(gray, ThumbnailDecoder.THUMBNAIL_SIZE, ThumbnailDecoder.THUMBNAIL_SIZE, PHash.SIZE))
        Computed(hash, lap)
    }
}
