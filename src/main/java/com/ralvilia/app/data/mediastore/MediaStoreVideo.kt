/*
 * Holds one video's MediaStore id, name, size and duration.
 */
package com.ralvilia.app.data.mediastore

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

data class MediaStoreVideo(
    val id: Long,
    val displayName: String,
    val sizeBytes: Long,
    val durationMillis: Long
) {
    /**
     * Builds this video's content URI from its id.
     */
    fun contentUri(): Uri =
        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
}
