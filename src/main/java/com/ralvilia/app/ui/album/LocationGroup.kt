/*
 * Holds one location cluster's photos and renders its coordinates as a hemisphere-lettered label.
 */
package com.ralvilia.app.ui.album

import com.ralvilia.app.data.mediastore.MediaStorePhoto
import java.util.Locale
import kotlin.math.abs

data class LocationGroup(
    val lat: Double,
    val lng: Double,
    val photos: List<MediaStorePhoto>,
) {
    val count: Int get() = photos.size
    val label: String get() {
        // Zero and positive latitudes print as N. For example, -33.9 becomes "33.9°S".
        val latStr = "%.1f°%s".format(Locale.US, abs(lat), if (lat >= 0) "N" else "S")
        val lngStr = "%.1f°%s".format(Locale.US, abs(lng), if (lng >= 0) "E" else "W")
        return "$latStr, $lngStr"
    }
}
