/*
 * Reads every external image row from MediaStore in ascending id order and turns each into a
 * MediaStorePhoto with a screenshot flag from ScreenshotClassifier. Each query returns at most
 * BATCH_SIZE rows and resumes after the last id seen. enumerateImages drives the loop, and
 * queryBatch builds each query from the shared projection. The column order of that projection
 * fixes the cursor indexes read back. The projection and the row reader branch on the same API 29
 * check, so the two must change together.
 */
package com.ralvilia.app.data.mediastore

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.ralvilia.app.engine.classify.ScreenshotClassifier

/**
 * MediaStore 图片分页扫描器。
 *
 * - 查询 `_id > ?`，使用 LIMIT 500 分页，避免一次拉取所有行。
 */
class MediaStoreScanner(private val resolver: ContentResolver) {

    companion object {
        /**
         * Upper bound on rows per query; also the initial capacity of each batch list.
         */
        const val BATCH_SIZE = 500
    }

    /**
     * Column order here is the index contract for queryBatch: on API 29+ RELATIVE_PATH is 8, DATA
     * is 9, and latitude and longitude are 10 and 11.
     */
    private val projection: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.RELATIVE_PATH,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE
        )
    } else {
        // Without RELATIVE_PATH every later column moves up one: DATA is 8, latitude 9, longitude
        // 10.
        arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE
        )
    }

    /** 枚举所有图片（id 升序）。 */
    fun enumerateImages(): List<MediaStorePhoto> {
        val results = mutableListOf<MediaStorePhoto>()
        // Starting below any real id makes the first query "_id > -1", so it begins at the first
        // row.
        var lastId = -1L
        while (true) {
            val batch = queryBatch(lastId)
            // Only an empty batch ends the loop, so a final partial batch costs one more query;
            // for example, 1,200 images give batches of 500, 500 and 200, and then a fourth query
            // returns nothing.
            if (batch.isEmpty()) break
            results += batch
            // Paging resumes from the largest id seen, which is the last one because rows come
            // back sorted ascending; rows deleted mid-scan do not shift the position the way an
            // offset would.
            lastId = batch.last().id
        }
        return results
    }

    /**
     * 分页查询：按 _id 升序，每批最多 BATCH_SIZE 条；API 30+ 排除回收站中的条目。
     */
    private fun queryBatch(afterId: Long): List<MediaStorePhoto> {
        // On API 30+ rows marked is_trashed are left out; older versions apply only the id bound.
        val selection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "${MediaStore.MediaColumns._ID} > ? AND is_trashed = 0"
        } else "${MediaStore.MediaColumns._ID} > ?"
        val selectionArgs = arrayOf(afterId.toString())
        val sortOrder = "${MediaStore.MediaColumns._ID} ASC"

        val bundle = Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
            // The row cap goes through QUERY_ARG_LIMIT in the Bundle, alongside the selection and
            // sort order.
            putInt(ContentResolver.QUERY_ARG_LIMIT, BATCH_SIZE)
        }

        val out = ArrayList<MediaStorePhoto>(BATCH_SIZE)
        resolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            bundle,
            null
        )?.use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                // A missing display name becomes "unknown", and the screenshot check also receives
                // that value.
                val name = c.getString(1) ?: "unknown"
                val dateTaken = c.getLong(2)
                val dateAdded = c.getLong(3)
                val dateModified = c.getLong(4)
                val size = c.getLong(5)
                val w = c.getInt(6)
                val h = c.getInt(7)
                // The same API check as the projection picks the indexes; below API 29 the
                // relative path is null and DATA is read from index 8.
                val (relPath, dataPath) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    c.getString(8) to c.getString(9)
                } else {
                    null to c.getString(8)
                }
                val latIdx = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 10 else 9
                val lngIdx = latIdx + 1
                // isNull keeps absent coordinates as null instead of reading a number from an
                // empty column.
                val lat = if (c.isNull(latIdx)) null else c.getDouble(latIdx)
                val lng = if (c.isNull(lngIdx)) null else c.getDouble(lngIdx)
                val isShot = ScreenshotClassifier.isScreenshot(relPath, dataPath, name)
                // A zero DATE_TAKEN falls back to DATE_ADDED, which is in seconds, so it is
                // multiplied by 1000; for example, dateTaken 0 and dateAdded 5 give takenAtMillis
                // 5000.
                out += MediaStorePhoto(
                    id = id,
                    displayName = name,
                    takenAtMillis = if (dateTaken != 0L) dateTaken else dateAdded * 1000L,
                    sizeBytes = size,
                    width = w,
                    height = h,
                    relativePath = relPath,
                    dataPath = dataPath,
                    isScreenshot = isShot,
                    dateModified = dateModified,
                    latitude = lat,
                    longitude = lng
                )
            }
        }
        return out
    }

    /** 把 id 转成 content URI。 */
    fun contentUri(id: Long): Uri =
        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
}
