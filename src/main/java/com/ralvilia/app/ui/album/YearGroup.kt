/*
 * Pairs a calendar year with its photos, and count is their size.
 */
package com.ralvilia.app.ui.album

import com.ralvilia.app.data.mediastore.MediaStorePhoto

data class YearGroup(
    val year: Int,
    val photos: List<MediaStorePhoto>,
) {
    val count: Int get() = photos.size
}
