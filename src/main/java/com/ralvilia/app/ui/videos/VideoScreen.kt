/*
 * Lists the view model's videos as rows with a thumbnail, name, size and m:ss length. A
 * checkbox-driven selection held in the view model is summarised by the bar at the top. The delete
 * button collects the selected rows' content URIs in list order and passes them to
 * `rememberDeleteWithUndo`. That helper is given `confirmDelete`, a reader for the last deleted
 * URIs, and a restore callback that clears the undo record and refreshes the list. Its messages
 * appear through this screen's own snackbar host.
 */
package com.ralvilia.app.ui.videos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.MediaThumbnailByUri
import com.ralvilia.app.ui.SelectionBar
import com.ralvilia.app.ui.TitleBar
import com.ralvilia.app.ui.rememberDeleteWithUndo
import com.ralvilia.app.ui.theme.Accent
import com.ralvilia.app.ui.theme.Danger
import java.util.Locale

/** 大视频：按大小从大到小，勾选后经系统请求删除，可撤销。 */
@Composable
fun VideoScreen(onBack: () -> Unit, viewModel: VideoViewModel = viewModel()) {
    val videos by viewModel.videos.collectAsState()
    val selected by viewModel.selected.collectAsState()
    val summary by viewModel.summary.collectAsState()
    // One remembered host state is shared by the delete helper, which posts to it, and the
    // Scaffold, which displays it.
    val snackbar = remember { SnackbarHostState() }
    // `lastDeletedUris` is passed as a lambda, so the helper reads the value current at undo time
    // rather than at composition.
    val delete = rememberDeleteWithUndo(
        snackbar = snackbar,
        confirmDelete = { viewModel.confirmDelete() },
        lastDeletedUris = { viewModel.lastDeletedUris.value },
        onRestored = { uris ->
            viewModel.clearUndo(uris)
            viewModel.refresh()
        },
    )

    Scaffold(
        topBar = { TitleBar("最占空间的视频", onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            SelectionBar(
                "已选 ${Format.count(summary.count)} 个 · ${Format.bytes(summary.totalBytes)}",
                onSelectAll = { viewModel.selectAll() },
                onClear = { viewModel.clearSelection() },
            )
            if (videos.isEmpty()) {
                Text("没有视频", modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The weight gives the list all the space between the selection bar and the delete
            // button, which keeps the button pinned at the bottom.
            LazyColumn(Modifier.weight(1f)) {
                items(videos, key = { it.id }) { v ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.toggle(v.id) }
                            .padding(horizontal = 16.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The thumbnail is requested at 128 and drawn into a 64dp box.
                        MediaThumbnailByUri(uri = v.contentUri(), size = 128, modifier = Modifier.size(64.dp))
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(v.displayName, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground, maxLines = 1)
                            Text(
                                "${Format.bytes(v.sizeBytes)} · ${duration(v.durationMillis)}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // The row click and the checkbox both call `toggle`, so a tap anywhere on
                        // the row flips the selection.
                        Checkbox(
                            checked = v.id in selected,
                            onCheckedChange = { viewModel.toggle(v.id) },
                            colors = CheckboxDefaults.colors(checkedColor = Accent),
                        )
                    }
                }
            }
            // Selected ids missing from the current `videos` list produce no URI. The button stays
            // disabled while the summary count is zero.
            Button(
                onClick = { delete(videos.filter { it.id in selected }.map { it.contentUri() }) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = summary.count > 0,
                colors = ButtonDefaults.buttonColors(containerColor = Danger),
            ) { Text("删除所选（${Format.count(summary.count)} 个）") }
        }
    }
}

/** 时长 m:ss。 */
private fun duration(millis: Long): String {
    // Integer division drops the leftover milliseconds: 125_999 ms becomes 125 s, shown as "2:05".
    // Minutes are not folded into hours, so 3_725_000 ms shows as "62:05".
    val s = millis / 1000
    return String.format(Locale.US, "%d:%02d", s / 60, s % 60)
}
