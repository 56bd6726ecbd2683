/*
 * Groups photos into year groups and location groups, with each group's photos ordered newest
 * first. Years come from the system default time zone, so a zone change can move photos near
 * midnight on New Year's Eve into another year. Location groups use coordinates rounded to one
 * decimal.
 */
package com.ralvilia.app.ui.album

import com.ralvilia.app.data.mediastore.MediaStorePhoto
import java.time.Instant
import java.time.ZoneId

/** 从 MediaStorePhoto 照片列表聚合出按年分组和按地点分组. */
object AlbumAggregator {

    fun byYear(photos: List<MediaStorePhoto>): List<YearGroup> =
        photos.groupBy { p ->
            Instant.ofEpochMilli(p.takenAtMillis).atZone(ZoneId.systemDefault()).year
        }.map { (year, list) ->
            YearGroup(year, list.sortedByDescending { it.takenAtMillis })
        }.sortedByDescending { it.year }

    /**
     * Photos missing either coordinate are dropped. Groups sort by photo count descending, with
     * ties broken by label text.
     */
    fun byLocation(photos: List<MediaStorePhoto>): List<LocationGroup> =
        photos
            .filter { it.latitude != null && it.longitude != null }
            .groupBy { p -> key(p.latitude!!, p.longitude!!) }
            .map { (key, list) ->
                LocationGroup(
                    lat = key.first,
                    lng = key.second,
                    photos = list.sortedByDescending { it.takenAtMillis },
                )
            }
            .sortedWith(compareByDescending<LocationGroup> { it.count }.thenBy { it.label })

    private fun key(lat: Double, lng: Double): Pair<Double, Double> {
        // 取整到 1 位小数后作为分组键.
        val rLat = (lat * 10).rounded() / 10.0
        val rLng = (lng * 10).rounded() / 10.0
        return rLat to rLng
    }

    private fun Double.rounded(): Double = kotlin.math.round(this)
}
