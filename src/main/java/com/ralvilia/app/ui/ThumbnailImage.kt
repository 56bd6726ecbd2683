/*
 * Shows a square MediaStore thumbnail that is loaded off the main thread. MediaThumbnail turns an
 * image id into a content Uri and passes it to MediaThumbnailByUri. That function keeps the
 * decoded bitmap in Compose state and fills it from a coroutine keyed on Uri and size. Until a
 * bitmap arrives, or if loading fails, a placeholder box is drawn.
 */
package com.ralvilia.app.ui

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 缩略图组件：通过 [ContentResolver.loadThumbnail] 直接从 MediaStore 加载。
 */
@Composable
fun MediaThumbnail(
    assetId: Long,
    size: Int,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Ids are treated as external-storage images, and the Uri is rebuilt only when assetId
    // changes.
    val uri = remember(assetId) {
        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, assetId)
    }
    MediaThumbnailByUri(uri = uri, size = size, modifier = modifier, contentScale = contentScale)
}

/**
 * 按 content Uri 加载缩略图。
 */
@Composable
fun MediaThumbnailByUri(
    uri: Uri,
    size: Int,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val context = LocalContext.current
    // Keyed on uri and size, so new inputs start from null and show the placeholder rather than
    // the previous bitmap.
    val bitmap = remember(uri, size) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(uri, size) {
        // Decoding runs on the IO dispatcher, and the effect restarts when uri or size changes.
        bitmap.value = withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                context.contentResolver.loadThumbnail(uri, Size(size, size), null)
                    ?.asImageBitmap()
            } catch (_: Throwable) {
                // Any thrown error ends as null, which leaves the placeholder showing.
                null
            }
        }
    }

    val current = bitmap.value
    if (current != null) {
        Image(
            bitmap = current,
            contentDescription = null,
            modifier = modifier,
            contentScale = contentScale,
        )
    } else {
        // 未加载完成或加载失败时显示占位背景
        Box(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant))
    }
}
