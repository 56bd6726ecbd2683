/*
 * Lets the user pick a photo from a 4-column grid of the view model's photos, then shows a preview
 * with a row of spec chips and a save button. The Scaffold body swaps between these two views
 * depending on whether `viewModel.result` is null. A tap calls `selectPhoto`, and the screen
 * learns the outcome only through the `result` flow; it holds no selection of its own. The title
 * bar arrow and the system back key share `back`, so both behave the same. Saving runs
 * `generateAndSave` in the composition's coroutine scope, using the spec held in local state.
 */
package com.ralvilia.app.ui.tools.idphoto

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.ui.MediaThumbnail
import com.ralvilia.app.ui.TitleBar
import kotlinx.coroutines.launch

/** 证件照：选照片 → 5:7 裁剪预览 → 选规格保存到 Pictures/IDPhoto/。 */
@Composable
fun IdPhotoScreen(onBack: () -> Unit, viewModel: IdPhotoViewModel = viewModel()) {
    val photos by viewModel.photos.collectAsState()
    val result by viewModel.result.collectAsState()
    val scope = rememberCoroutineScope()
    // `spec` is remembered at screen level, not inside the preview branch, so the chosen size
    // stays selected after `clearResult` and a new photo.
    var spec by remember { mutableStateOf(IdPhotoSpec.ONE_INCH) }
    var message by remember { mutableStateOf<String?>(null) }
    // Clearing `message` first keeps an old save status from showing under the next photo's
    // preview. While a result exists, back only drops it and the screen stays open.
    val back = {
        message = null
        if (result != null) viewModel.clearResult() else onBack()
    }
    // The handler is active only in the preview view; on the grid the system back key goes to
    // outer handlers instead of this lambda.
    BackHandler(enabled = result != null) { back() }

    Scaffold(topBar = { TitleBar("证件照制作", back) }) { padding ->
        val r = result
        if (r == null) {
            Column(Modifier.fillMaxSize().padding(padding)) {
                Text(
                    "选择一张正脸清晰的照片",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Keying by photo id ties each cell's state to its photo rather than its
                    // position when the list changes.
                    items(photos, key = { it.id }) { p ->
                        // The tap target stays put while the thumbnail swaps its placeholder for the picture.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f)
                                .clickable { viewModel.selectPhoto(p) }
                                .semantics { contentDescription = p.displayName },
                        ) { MediaThumbnail(assetId = p.id, size = 256, modifier = Modifier.fillMaxSize()) }
                    }
                }
            }
        } else {
            Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp)) {
                // Width is 60% of the padded column and height follows 5:7; for example, a 300dp
                // column gives a 180dp by 252dp preview.
                Image(
                    bitmap = r.preview,
                    contentDescription = "证件照预览",
                    modifier = Modifier.fillMaxWidth(0.6f).aspectRatio(5f / 7f),
                )
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips follow the enum's declaration order, and exactly one is selected
                    // because it is compared with `spec`.
                    IdPhotoSpec.entries.forEach { s ->
                        FilterChip(selected = s == spec, onClick = { spec = s }, label = { Text(s.label) })
                    }
                }
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = {
                        scope.launch {
                            // A null URI is treated as failure. The coroutine belongs to
                            // `rememberCoroutineScope`, so leaving the screen cancels a save still
                            // in progress.
                            val uri = viewModel.generateAndSave(spec)
                            message = if (uri != null) "已保存到 Pictures/IDPhoto/" else "保存失败"
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("保存") }
                // The status line appears only after a save attempt and disappears on back.
                message?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground)
                }
            }
        }
    }
}
