package com.ralvilia.app.ui.album

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.data.mediastore.MediaStorePhoto
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.MediaThumbnail

/** 相册 Tab：按 [AlbumMode] 切换全部 / 年份 / 地点 / 人物。 */
@Composable
fun AlbumScreen(viewModel: AlbumViewModel = viewModel()) {
    val photos by viewModel.photos.collectAsState()
    var mode by rememberSaveable { mutableStateOf(AlbumMode.ALL) }
    val years = remember(photos) { AlbumAggregator.byYear(photos) }
    val places = remember(photos) { AlbumAggregator.byLocation(photos) }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AlbumMode.entries.forEach { m ->
                FilterChip(selected = m == mode, onClick = { mode = m }, label = { Text(m.label) })
            }
        }
        when {
            photos.isEmpty() -> EmptyState("暂无照片", "相册里还没有照片")
            mode == AlbumMode.PEOPLE -> EmptyState("人物", "按人物分组正在规划中")
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                when (mode) {
                    AlbumMode.YEAR -> years.forEach { photoGroup("${it.year} 年 · ${Format.count(it.count)} 张", it.photos) }
                    AlbumMode.LOCATION -> places.forEach { photoGroup("${it.label} · ${Format.count(it.count)} 张", it.photos) }
                    else -> photoGroup(null, photos)
                }
            }
        }
    }
}

/** 一组缩略图，可带一整行的标题。 */
private fun LazyGridScope.photoGroup(title: String?, photos: List<MediaStorePhoto>) {
    if (title != null) {
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
            )
        }
    }
    items(photos, key = { it.id }) { p ->
        MediaThumbnail(
            assetId = p.id,
            size = 256,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).semantics { contentDescription = p.displayName },
        )
    }
}

@Composable
private fun EmptyState(title: String, text: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.onBackground)
        Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}
