/*
 * Runs the album tab end to end on four JPEGs: two taken near one place in 2024, one elsewhere in
 * 2023, and one with no GPS in 2023. `shown` reports which file names are on screen through the
 * thumbnails' content descriptions. Each tab switch is confirmed by waiting for its label text.
 */
package com.ralvilia.app.ui.album

import androidx.compose.ui.test.hasContentDescription
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForScan
import com.ralvilia.app.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AlbumTest {
    /**
     * `shown` filters this list, so its result follows this order, not screen order.
     */
    private val names = listOf("sh1.jpg", "sh2.jpg", "bj.jpg", "noplace.jpg")
    private val app = appRules { dir ->
        TestMedia.write(File(dir, "DCIM/sh1.jpg"), TestMedia.pattern(1), "2024:03:01 10:00:00", 31.23, 121.47)
        TestMedia.write(File(dir, "DCIM/sh2.jpg"), TestMedia.pattern(2), "2024:04:01 10:00:00", 31.21, 121.52)
        TestMedia.write(File(dir, "DCIM/bj.jpg"), TestMedia.pattern(3), "2023:05:01 10:00:00", 39.9, 116.4)
        TestMedia.write(File(dir, "DCIM/noplace.jpg"), TestMedia.pattern(4), "2023:06:01 10:00:00")
    }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    private fun shown() = names.filter { compose.onAllNodes(hasContentDescription(it)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun allByYearByPlaceAndPeople() {
        // Waiting for the scan ensures all four photos are indexed before the album opens.
        compose.waitForScan()
        compose.tap("相册")
        compose.waitUntil(10_000) { shown() == names }

        compose.tap("年份")
        compose.waitForText("2024 年 · 2 张")
        val texts = compose.texts()
        // The newer year must come first in tree order.
        assertTrue(texts.indexOf("2024 年 · 2 张") < texts.indexOf("2023 年 · 2 张"))

        compose.tap("地点")
        // sh1 (31.23, 121.47) and sh2 (31.21, 121.52) both round to one place label, which counts
        // 2.
        compose.waitForText("31.2°N, 121.5°E · 2 张")
        compose.waitForText("39.9°N, 116.4°E · 1 张")
        // noplace.jpg has no GPS, so the place view leaves it out.
        assertEquals(listOf("sh1.jpg", "sh2.jpg", "bj.jpg"), shown())

        compose.tap("人物")
        compose.waitForText("按人物分组正在规划中")
    }
}
