/*
 * Renders a scan summary as an off-screen report card and saves it as an image file.
 * ReportExporter composes ReportContent at a fixed density, records its drawing into a graphics
 * layer, and, once per positive requestId, waits a frame before capturing that layer to a bitmap.
 * The bitmap is written to the cache on the IO dispatcher, and the resulting File is passed to the
 * caller's callback. freeFraction turns the stats into the share of the ring filled on the card.
 */
package com.ralvilia.app.ui.results

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.ralvilia.app.R
import com.ralvilia.app.data.repo.ScanStats
import com.ralvilia.app.report.ReportStore
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.theme.Accent
import com.ralvilia.app.ui.theme.Divider
import com.ralvilia.app.ui.theme.WarmWhite
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ReportExporter(stats: ScanStats, requestId: Int, onFileReady: (File) -> Unit) {
    // Read before the early return, so the effect below can reach the cache directory.
    val context = LocalContext.current
    // Remembered ahead of the early return, so the same layer is kept whether or not a request is
    // active.
    val graphicsLayer = rememberGraphicsLayer()
    // A zero or negative id means no export is pending, so nothing is composed or captured.
    if (requestId <= 0) return
    // The report is drawn at a fixed density into a graphics layer so it can be snapshotted.
    CompositionLocalProvider(LocalDensity provides Density(3f)) {
        // At density 3, the 360 by 480 dp card becomes a 1080 by 1440 pixel bitmap, whatever the
        // device's screen density.
        Box(
            Modifier
                .size(360.dp, 480.dp)
                .drawWithContent {
                    // Content is only recorded into the layer here, and the layer itself is not
                    // drawn in this modifier.
                    graphicsLayer.record { this@drawWithContent.drawContent() }
                },
            contentAlignment = Alignment.TopStart,
        ) { ReportContent(stats) }
    }
    // Keyed on requestId, so each new positive id restarts the capture and yields one file.
    LaunchedEffect(requestId) {
        // Wait one frame so the layer has been recorded before capturing it.
        withFrameNanos { }
        // Reads the layer recorded during the frame awaited above.
        val bitmap = graphicsLayer.toImageBitmap().asAndroidBitmap()
        // Saving runs off the main thread, and the callback is only invoked once the save returns
        // a file.
        val file = withContext(Dispatchers.IO) {
            ReportStore.save(File(context.cacheDir, "reports"), bitmap)
        }
        onFileReady(file)
    }
}

@Composable
fun ReportContent(stats: ScanStats) {
    // Fixed at the same size as the box in ReportExporter, so the card fills the captured area
    // exactly.
    Column(
        Modifier.size(360.dp, 480.dp).background(WarmWhite).padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("相册体检报告", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
        Spacer(Modifier.height(4.dp))
        // ISO form of today's date in the device's default zone, for example 2000-01-31.
        Text(LocalDate.now().toString(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(28.dp))
        Box(contentAlignment = Alignment.Center) {
            // A full grey track is drawn first, then an accent arc over it showing the freeable
            // share.
            Canvas(Modifier.size(140.dp)) {
                drawCircle(color = Divider, style = Stroke(width = 14.dp.toPx()))
                // Starts at -90 degrees, which is twelve o'clock, and sweeps clockwise. For
                // example, a fraction of 0.25 gives a 90-degree quarter ring.
                drawArc(
                    color = Accent,
                    startAngle = -90f,
                    sweepAngle = 360f * freeFraction(stats),
                    useCenter = false,
                    style = Stroke(width = 14.dp.toPx()),
                )
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("预计可释放", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(Format.bytes(stats.potentialFreeBytes), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
            }
        }
        Spacer(Modifier.height(20.dp))
        ReportRow("重复照片", "${Format.count(stats.duplicateRemovable)} 张")
        Spacer(Modifier.height(6.dp))
        ReportRow("模糊照片", "${Format.count(stats.blur)} 张")
        Spacer(Modifier.height(6.dp))
        ReportRow("截图", "${Format.count(stats.screenshot)} 张")
        Spacer(Modifier.height(6.dp))
        ReportRow("连拍", "${Format.count(stats.burstGroups)} 组")
        // The weighted spacer takes up the leftover height, pinning the footer row to the bottom
        // of the card.
        Spacer(Modifier.weight(1f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.qr_download), contentDescription = "下载 Family Photo", modifier = Modifier.size(92.dp))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("下载 Family Photo", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
                // A single line that is cut off with an ellipsis if it is too wide for the
                // weighted column.
                Text("https://app.example/download", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1)
                Text("照片未离开设备", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Returns 0 when either byte total is zero or negative, which also avoids dividing by zero.
 * Otherwise it returns the ratio clamped to 0..1. For example, 2 GB freeable out of 8 GB indexed
 * gives 0.25, and a freeable value larger than the indexed total gives 1.
 */
fun freeFraction(stats: ScanStats): Float =
    if (stats.indexedBytes <= 0L || stats.potentialFreeBytes <= 0L) 0f
    else (stats.potentialFreeBytes.toDouble() / stats.indexedBytes).toFloat().coerceIn(0f, 1f)

@Composable
private fun ReportRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Because the label is weighted, it takes all remaining width, which pushes the value to
        // the row's right edge.
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
        Text(value, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
    }
}
