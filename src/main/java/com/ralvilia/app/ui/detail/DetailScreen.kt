package com.ralvilia.app.ui.detail

import android.content.ContentUris
import android.provider.MediaStore
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.scan.ScanScheduler
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.MediaThumbnail
import com.ralvilia.app.ui.SelectionBar
import com.ralvilia.app.ui.TitleBar
import com.ralvilia.app.ui.rememberDeleteWithUndo
import com.ralvilia.app.ui.theme.Accent
import com.ralvilia.app.ui.theme.Danger

/** 分类详情：逐张挑选并删除；重复照片按组显示，可改保留的那张。 */
@Composable
fun DetailScreen(category: Category, onBack: () -> Unit, autoSelectAll: Boolean = false) {
    val viewModel: DetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                DetailViewModel(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]!!, category, autoSelectAll)
            }
        },
    )
    val context = LocalContext.current
    val items by viewModel.items.collectAsState()
    val selected by viewModel.selected.collectAsState()
    val summary by viewModel.summary.collectAsState()
    val groups by viewModel.duplicateGroups.collectAsState()
    LaunchedEffect(items) { viewModel.autoSelectIfNeeded() }

    val snackbar = remember { SnackbarHostState() }
    val delete = rememberDeleteWithUndo(
        snackbar = snackbar,
        confirmDelete = { viewModel.confirmDelete() },
        lastDeletedUris = { viewModel.lastDeletedUris.value },
        onRestored = { uris ->
            viewModel.clearUndo(uris)
            ScanScheduler.start(context)
        },
    )

    Scaffold(
        topBar = { TitleBar(category.title, onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            SelectionBar(
                "已选 ${Format.count(summary.count)} 张 · ${Format.bytes(summary.totalBytes)}",
                onSelectAll = { viewModel.selectAll() },
                onClear = { viewModel.clearSelection() },
            )
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                if (category == Category.DUPLICATES) {
                    groups.forEachIndexed { i, g ->
                        item(key = "group-${g.groupId}", span = { GridItemSpan(maxLineSpan) }) {
                            Text(
                                "第 ${i + 1} 组 · ${g.members.size} 张",
                                modifier = Modifier.padding(8.dp),
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.onBackground,
                            )
                        }
                        items(g.members, key = { "${g.groupId}-${it.id}" }) { a ->
                            val kept = a.id == g.keep.id
                            PhotoTile(a, a.id in selected, if (kept) "保留" else null, { viewModel.toggle(a.id) }) {
                                if (!kept) TextButton(onClick = { viewModel.setKeep(a.id) }) { Text("设为保留") }
                            }
                        }
                    }
                } else {
                    items(items, key = { it.id }) { a ->
                        PhotoTile(a, a.id in selected, null, { viewModel.toggle(a.id) }) {}
                    }
                }
            }
            Button(
                onClick = {
                    delete(items.filter { it.id in selected }.map {
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.id)
                    })
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = summary.count > 0,
                colors = ButtonDefaults.buttonColors(containerColor = Danger),
            ) { Text("删除所选（${Format.count(summary.count)} 张）") }
        }
    }
}

@Composable
private fun PhotoTile(
    asset: AssetEntity,
    selected: Boolean,
    badge: String?,
    onClick: () -> Unit,
    footer: @Composable () -> Unit,
) {
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .then(if (selected) Modifier.border(3.dp, Accent) else Modifier),
        ) {
            MediaThumbnail(assetId = asset.id, size = 256, modifier = Modifier.fillMaxSize())
            val mark = listOfNotNull(badge, if (selected) "已选" else null).joinToString(" · ")
            if (mark.isNotEmpty()) {
                Text(mark, modifier = Modifier.align(Alignment.TopStart).padding(4.dp), color = Accent, style = MaterialTheme.typography.labelMedium)
            }
        }
        Text(asset.displayName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        footer()
    }
}
