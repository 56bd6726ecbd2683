/*
 * Turns a MediaStore URI into a 256×256 row-major array with one luminance value per pixel. It
 * fetches the image through ContentResolver.loadThumbnail and converts each pixel with
 * PHash.luminance.
 */
package com.ralvilia.app.data.mediastore

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import com.ralvilia.app.engine.phash.PHash

/**
 * 缩略图加载器：通过 `loadThumbnail`（API 29+）取 256×256 缩略图并转换为灰度。
 */
object ThumbnailDecoder {

    const val THUMBNAIL_SIZE = 256

    /**
     * 解码成灰度 [IntArray]（行优先）。
     * @throws IllegalStateException 当 loadThumbnail 返回 null 时。
     */
    fun decodeToGray(resolver: ContentResolver, uri: Uri): IntArray {
        val bmp = resolver.loadThumbnail(uri, Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null)
            ?: error("loadThumbnail 返回 null: $uri")
        // loadThumbnail may return a size other than the one requested, so the bitmap is forced to
        // exactly 256×256; the original is recycled only when scaling produced a new object.
        val scaled = if (bmp.width != THUMBNAIL_SIZE || bmp.height != THUMBNAIL_SIZE) {
            Bitmap.createScaledBitmap(bmp, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true)
                .also { if (it !== bmp) bmp.recycle() }
        } else bmp
        val n = THUMBNAIL_SIZE * THUMBNAIL_SIZE
        val argb = IntArray(n)
        scaled.getPixels(argb, 0, THUMBNAIL_SIZE, 0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE)
        scaled.recycle()
        // Each ARGB int is split into its red, green and blue bytes, and alpha is ignored.
        return IntArray(n) { i ->
            val p = argb[i]
            PHash.luminance((p ushr 16) and 0xFF, (p ushr 8) and 0xFF, p and 0xFF)
        }
    }
}
