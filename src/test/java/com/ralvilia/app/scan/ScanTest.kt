package com.ralvilia.app.scan

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvilia.app.TestMedia
import com.ralvilia.app.appRules
import com.ralvilia.app.db
import com.ralvilia.app.tap
import com.ralvilia.app.texts
import com.ralvilia.app.waitForText
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScanTest {
    private val app = appRules { dir ->
        TestMedia.library(dir)
        repeat(30) { TestMedia.write(File(dir, "DCIM/More/p$it.jpg"), TestMedia.pattern(100 + it), "2023:01:%02d 10:00:00".format(it + 1)) }
    }
    private val compose = app.first

    @get:Rule
    val rules = app.second

    private fun latestRun() = runBlocking { compose.db.scanRunDao().getLatest() }

    @Test
    fun firstScanRunsByItselfThenRescanShowsProgressAndCancelIsRecorded() {
        // The first scan starts by itself; the tab then shows what it found in the library.
        compose.waitUntil(60_000) { latestRun()?.state == 1 }
        compose.waitForText("可清 1 张")
        val rows = compose.texts()
        for (row in listOf("重复照片", "模糊照片", "截图")) {
            assert(rows[rows.indexOf(row) + 1].startsWith("1 张")) { "$row: $rows" }
        }
        assert("1 组 · 可清 1 张" in rows[rows.indexOf("连拍（每组保留最清晰）") + 1]) { rows }

        // Rescan of an emptied index: the scan screen shows its progress and returns to main
        // once the run has finished.
        val first = latestRun()!!.version
        runBlocking { compose.db.assetDao().clear() }
        compose.tap("重新扫描")
        compose.waitForText("正在扫描相册")
        assert(compose.texts().any { it.matches(Regex("\\d+ / \\d+")) })
        compose.waitForText("可清 1 张")
        assertEquals(1, latestRun()?.state)
        assertEquals(first + 1, latestRun()?.version)

        // Cancel while it runs: the run is recorded as cancelled and the user is back on main.
        runBlocking { compose.db.assetDao().clear() }
        compose.tap("重新扫描")
        compose.waitUntil(60_000) { latestRun()?.version == first + 2 }
        compose.tap("取消")
        compose.waitUntil(60_000) { latestRun()?.state != 0 }
        assertEquals(2, latestRun()?.state)
        compose.waitForText("连拍（每组保留最清晰）")
    }
}
