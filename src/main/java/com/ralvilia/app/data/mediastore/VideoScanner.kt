/*
 * Returns up to 1000 MediaStore videos, largest first, from a single query with no paging, and
 * maps each row into a MediaStoreVideo.
 */
package com.ralvilia.app.data.mediastore

import android.content.ContentResolver
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

class VideoScanner(private val resolver: ContentResolver) {

    fun enumerateVideos(): List<MediaStoreVideo> {
        // DURATION is in the projection only on API 29+, so index 3 exists and is read only there.
        val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION
            )
        } else {
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE
            )
        }
        // On API 30+ trashed videos are excluded; below that the selection is null and the let
        // below puts nothing.
        val selection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            "${MediaStore.Video.Media.IS_TRASHED} = 0"
        } else null

        val bundle = Bundle().apply {
            selection?.let { putString(ContentResolver.QUERY_ARG_SQL_SELECTION, it) }
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "${MediaStore.Video.Media.SIZE} DESC")
            // Together with the SIZE DESC sort, this keeps the 1000 largest videos and drops the
            // rest.
            putInt(ContentResolver.QUERY_ARG_LIMIT, 1000)
        }

        val results = mutableListOf<MediaStoreVideo>()
        resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, bundle, null)?.use { c ->
            while (c.moveToNext()) {
                results += MediaStoreVideo(
                    id = c.getLong(0),
                    displayName = c.getString(1) ?: "unknown",
                    sizeBytes = c.getLong(2),
                    durationMillis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) c.getLong(3) else 0L
                )
            }
        }
        return results
    }
}
