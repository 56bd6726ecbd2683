/*
 * Builds the results screen from four ResultsViewModel state flows: the estimated freeable size, a
 * per-category checklist, and actions to clean the checked photos or share an image report.
 * Cleanup follows a fixed order. The button opens a confirmation dialog, the dialog launches
 * deleteLauncher with the request from DeleteCoordinator, and only an OK result calls
 * runDeleteUndo. runDeleteUndo is handed restoreLauncher, whose OK result in turn runs
 * runRestoreUndo. Sharing is driven by a counter: incrementing renderRequestId asks the off-screen
 * ReportExporter for a file, and its callback clears rendering and opens a share chooser. Local UI
 * state is held in remember, so it survives recomposition but resets when the screen leaves the
 * composition.
 */
package com.ralvilia.app.ui.results

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.delete.DeleteCoordinator
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.theme.Accent
import com.ralvilia.app.ui.theme.Danger
import kotlinx.coroutines.launch

/**
 * The headline is the big "可释放" number + the category breakdown, which can be SHARED as an
 * image with a download link. The report visual lives OFF-SCREEN here (rendered to a bitmap on
 * demand) — only the screen content is shown. Secondary: 一键清理 (multi-select) and a Videos teaser.
 */
@Composable
fun ResultsScreen(
    onCategoryClick: (Category) -> Unit,
    onRescanClick: () -> Unit,
    onTrashClick: () -> Unit,
    onVideosClick: () -> Unit,
    viewModel: ResultsViewModel = viewModel(),
) {
    // Each of these four values recomposes the screen when its flow emits; stats feeds both the
    // headline and the share text.
    val stats by viewModel.stats.collectAsState()
    val checked by viewModel.checked.collectAsState()
    val cleanable by viewModel.cleanableAssets.collectAsState()
    val initialNeeded by viewModel.initialScanNeeded.collectAsState()
    val context = LocalContext.current
    // Request counter passed to ReportExporter; the share button's increment is the only place
    // this screen changes it.
    var renderRequestId by remember { mutableIntStateOf(0) }
    // Stays true from a share tap until the exporter callback runs, disabling the share button so
    // repeated taps cannot pile up render requests.
    var rendering by remember { mutableStateOf(false) }
    // Shows the confirmation dialog; it is cleared on dismiss, on cancel, and whenever
    // deleteLauncher returns a result.
    var confirming by remember { mutableStateOf(false) }
    // Created once with the current context; the same instance builds the delete request and is
    // passed to runDeleteUndo.
    val coordinator = remember { DeleteCoordinator(context) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Declared before deleteLauncher because runDeleteUndo receives it; any result code other than
    // RESULT_OK is ignored.
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scope.launch { runRestoreUndo(viewModel, context, snackbar) }
        }
    }

    // confirming is reset for every result code, so the dialog closes even when the user cancels
    // the system prompt; undo work starts only on RESULT_OK.
    val deleteLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        confirming = false
        if (result.resultCode == Activity.RESULT_OK) {
            scope.launch { runDeleteUndo(viewModel, snackbar, coordinator, restoreLauncher) }
        }
    }

    // Recomputed only when cleanable changes; each asset id is appended to the external images
    // collection URI, so id 42 becomes that URI followed by /42.
    val cleanUris = remember(cleanable) {
        cleanable.map { ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.id) }
    }

    // The Box stacks the scrolling content, the snackbar host and the off-screen exporter so each
    // can be positioned on its own.
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(32.dp))

            // Stats still draining? Say so (doesn't block the screen).
            if (initialNeeded) {
                Text(
                    "正在首次扫描相册，稍候自动出结果…",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
            }

            // ── HERO: shareable headline ──────────────────────────────────
            Text("预计可释放", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Uses the same potentialFreeBytes value that is inserted into the share text, so the
            // headline and the message agree.
            Text(
                Format.bytes(stats.potentialFreeBytes),
                style = MaterialTheme.typography.displayLarge,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Spacer(Modifier.height(24.dp))

            // ── category checklist (multi-select → 一键清理) ───────────────
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(Modifier.padding(vertical = 8.dp)) {
                    // Each row's checkbox state is membership of its category in checked; toggling
                    // calls toggleCategory and ignores the Boolean, while "查看" navigates through
                    // onCategoryClick.
                    CleanRow("重复照片", "${Format.count(stats.duplicateRemovable)} 张 · 约 ${Format.bytes(stats.duplicateRemovableBytes)}",
                        Category.DUPLICATES in checked, { viewModel.toggleCategory(Category.DUPLICATES) }) { onCategoryClick(Category.DUPLICATES) }
                    CleanRow("模糊照片", "${Format.count(stats.blur)} 张 · 约 ${Format.bytes(stats.blurBytes)}",
                        Category.BLUR in checked, { viewModel.toggleCategory(Category.BLUR) }) { onCategoryClick(Category.BLUR) }
                    CleanRow("截图", "${Format.count(stats.screenshot)} 张 · 约 ${Format.bytes(stats.screenshotBytes)}",
                        Category.SCREENSHOTS in checked, { viewModel.toggleCategory(Category.SCREENSHOTS) }) { onCategoryClick(Category.SCREENSHOTS) }
                    // Shows group count and removable count separately, since one photo per group
                    // is kept.
                    CleanRow("连拍（每组保留最清晰）", "${Format.count(stats.burstGroups)} 组 · 可清 ${Format.count(stats.burstRemovable)} 张 · 约 ${Format.bytes(stats.burstRemovableBytes)}",
                        Category.BURSTS in checked, { viewModel.toggleCategory(Category.BURSTS) }) { onCategoryClick(Category.BURSTS) }
                }
            }

            Spacer(Modifier.height(16.dp))
            // Disabled when cleanable is empty, so the dialog cannot be opened from here with zero
            // photos.
            Button(
                onClick = { confirming = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = cleanable.isNotEmpty(),
                colors = ButtonDefaults.buttonColors(containerColor = Accent),
            ) {
                if (cleanable.isNotEmpty()) {
                    // Sums sizeBytes over cleanable; for example, assets of 1,000,000, 2,000,000
                    // and 500,000 bytes give 3,500,000, which is passed to Format.bytes. The
                    // dialog recomputes the same sum.
                    val size = cleanable.sumOf { it.sizeBytes }
                    Text("一键清理已选（${Format.count(cleanable.size)} 张 · 约 ${Format.bytes(size)}）")
                } else {
                    Text("没有可清理的照片")
                }
            }
            Spacer(Modifier.height(12.dp))
            // SHARE: asks the off-screen ReportExporter for a fresh image.
            Button(
                onClick = {
                    if (!rendering) {
                        // Setting rendering before incrementing disables the button in the same
                        // recomposition that triggers the new render.
                        rendering = true
                        renderRequestId++
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !rendering,
            ) { Text(if (rendering) "生成中…" else "分享清理成果") }
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = onVideosClick,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("看看哪些视频最占空间 →") }
            Spacer(Modifier.height(24.dp))
            // Rescan/Trash tucked away as secondary row.
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                TextButton(onClick = onRescanClick) { Text("重新扫描") }
                TextButton(onClick = onTrashClick) { Text("查看回收站") }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "照片未离开设备",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
        }

        // Snackbar floats over the bottom to report cleanup results.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier.align(Alignment.BottomCenter),
        )

        // Report visual composed far off-screen; hands back the rendered file for sharing.
        Box(Modifier.offset(x = (-2000).dp)) {
            // Offset by -2000 dp, the exporter stays in the composition but outside the visible
            // area; it receives stats and the counter and reports back with a file.
            ReportExporter(stats, renderRequestId) { file ->
                rendering = false
                // The authority is the package name plus ".fileprovider"; it must match the app's
                // declared provider or getUriForFile throws IllegalArgumentException.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    // The PNG type must match the file the exporter hands back so receiving apps
                    // treat the stream as an image.
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "我用 Family Photo 给相册做了次体检，发现可清理 ${Format.bytes(stats.potentialFreeBytes)} 空间。照片全程不出手机，下载：https://app.photo-vendor.example/download",
                    )
                    // Grants the receiving app read access to the content URI; without it the
                    // target cannot open the shared image.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser lets the user pick a target each time instead of reusing a default
                // app.
                context.startActivity(Intent.createChooser(intent, "分享清理成果"))
            }
        }
    }

    if (confirming) {
        // Dismissing only closes the dialog; nothing is requested from the system until the
        // confirm button is pressed.
        Dialog(onDismissRequest = { confirming = false }) {
            Surface(Modifier.fillMaxWidth(0.9f), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
                Column(Modifier.padding(24.dp)) {
                    // Count and size come from the current cleanable, the same list cleanUris was
                    // built from, so the dialog matches what gets requested.
                    Text("清理 ${Format.count(cleanable.size)} 张照片？", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "共约 ${Format.bytes(cleanable.sumOf { it.sizeBytes })}。将移入系统回收站，30 天内可恢复。",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onBackground,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "提示：系统弹窗若提供「永久删除」选项，请选择移到回收站以保留恢复机会。",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(20.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        OutlinedButton(onClick = { confirming = false }, modifier = Modifier.weight(1f)) { Text("取消") }
                        // buildDeleteRequest runs at click time with the current cleanUris; the
                        // outcome of the system prompt arrives in deleteLauncher's callback.
                        Button(
                            onClick = { deleteLauncher.launch(IntentSenderRequest.Builder(coordinator.buildDeleteRequest(cleanUris)).build()) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = Danger),
                        ) { Text("移入回收站") }
                    }
                }
            }
        }
    }
}

/**
 * Draws one checklist row. The row click and the checkbox both go through onCheckedChange with a
 * Boolean, and the view button calls onView without changing the selection.
 */
@Composable
private fun CleanRow(
    title: String,
    desc: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onView: () -> Unit,
) {
    // Whole row toggles its checkbox; "查看" opens the category screen to pick individual photos.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(start = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox forwards its own new value, while the row click sends the inverse of
        // checked; both reach the same callback.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = Accent),
        )
        // weight(1f) gives the texts the remaining width and pushes the view button to the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
            Text(desc, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Kept separate from the row's clickable, so tapping it opens the category without
        // toggling the checkbox.
        TextButton(onClick = onView) { Text("查看") }
    }
}
