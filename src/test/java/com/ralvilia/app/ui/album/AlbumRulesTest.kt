/*
 * Checks AlbumAggregator's grouping by year and by place on hand-built photos, including a photo
 * with no place and places in the southern and western hemispheres.
 */
package com.ralvilia.app.ui.album

import com.ralvilia.app.data.mediastore.MediaStorePhoto
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class AlbumRulesTest {

    /**
     * The timestamp is noon on June 1 in the system zone, so the year is the same in any time
     * zone.
     */
    private fun photo(id: Long, year: Int, lat: Double? = null, lng: Double? = null) = MediaStorePhoto(
        id, "p$id", LocalDateTime.of(year, 6, 1, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        1, 1, 1, null, null, false, 0, lat, lng,
    )

    @Test
    fun yearsNewestFirstPlacesRoundedToOneDecimalByCountThenLabel() {
        val photos = listOf(
            photo(1, 2022, 31.24, 121.46), photo(2, 2024, 31.16, 121.54), photo(3, 2024),
            photo(4, 2022, -33.87, 151.21), photo(5, 2023, 39.9, -116.4),
        )
        assertEquals(listOf(2024 to 2, 2023 to 1, 2022 to 2), AlbumAggregator.byYear(photos).map { it.year to it.count })
        // Photos 1 and 2 (31.24/121.46 and 31.16/121.54) both round to 31.2, 121.5. Photo 3 has no
        // place and counts only for its year. Negative values show as S or W with their absolute
        // value, and equal counts fall back to label order.
        assertEquals(
            listOf("31.2°N, 121.5°E" to 2, "33.9°S, 151.2°E" to 1, "39.9°N, 116.4°W" to 1),
            AlbumAggregator.byLocation(photos).map { it.label to it.count },
        )
    }
}
