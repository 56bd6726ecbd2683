/*
 * Keeps the scanned device videos, the set of selected video ids and a derived count-and-size
 * summary, all exposed to the UI as state flows. refresh runs the scan on the IO dispatcher, both
 * at construction and on demand. confirmDelete writes the selected videos as trash rows, keeps
 * their content URIs for undo, and removes them from the list and the selection. clearUndo deletes
 * those trash rows again by URI.
 */
package com.ralvilia.app.ui.videos

import android.app.Application
import android.content.ContentUris
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.data.db.TrashItemEntity
import com.ralvilia.app.data.mediastore.MediaStoreVideo
import com.ralvilia.app.data.mediastore.VideoScanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class VideoViewModel(application: Application) : AndroidViewModel(application) {

    data class Summary(val count: Int, val totalBytes: Long)

    private val app = application as RalviLiaApp
    private val db = app.database
    private val resolver = app.contentResolver

    private val _videos = MutableStateFlow<List<MediaStoreVideo>>(emptyList())
    val videos: StateFlow<List<MediaStoreVideo>> = _videos.asStateFlow()

    private val _selected = MutableStateFlow<Set<Long>>(emptySet())
    val selected: StateFlow<Set<Long>> = _selected.asStateFlow()

    // Count and total size of the selected videos, collected into a state flow for the lifetime of the view model.
    val summary: StateFlow<Summary> = combine(_videos, _selected) { vids, sel ->
        val selVids = vids.filter { it.id in sel }
        // Selected ids missing from the list still count but add no bytes, e.g. selection {1, 2}
        // with only video 1 (100 bytes) loaded gives Summary(2, 100).
        Summary(sel.size, selVids.sumOf { it.sizeBytes })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, Summary(0, 0L))

    init {
        // The list stays empty until this first scan finishes.
        refresh()
    }

    private val _lastDeletedUris = MutableStateFlow<List<String>>(emptyList())
    val lastDeletedUris: StateFlow<List<String>> = _lastDeletedUris.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            _videos.value = withContext(Dispatchers.IO) {
                // Any scan failure replaces the current list with an empty one rather than keeping
                // the old list.
                runCatching { VideoScanner(resolver).enumerateVideos() }.getOrDefault(emptyList())
            }
        }
    }

    fun toggle(id: Long) {
        _selected.update { curr -> if (id in curr) curr - id else curr + id }
    }

    /**
     * Replaces the selection outright with the ids of the currently loaded videos.
     */
    fun selectAll() = _selected.update { _videos.value.map { it.id }.toSet() }

    fun clearSelection() = _selected.update { emptySet() }

    suspend fun confirmDelete(): Long {
        val ids = _selected.value
        // An empty selection returns 0 without touching the database or any flow.
        if (ids.isEmpty()) return 0L
        val toDelete = _videos.value.filter { it.id in ids }
        val freed = toDelete.sumOf { it.sizeBytes }
        val now = System.currentTimeMillis()
        db.trashItemDao().insertAll(toDelete.map { v ->
            val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v.id).toString()
            // Every row in one batch shares the same timestamp.
            TrashItemEntity(0L, uri, v.displayName, v.sizeBytes, now)
        })
        // These URIs match the ones stored in the trash rows, so clearUndo can find the rows by
        // URI.
        _lastDeletedUris.value = toDelete.map { v -> ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v.id).toString() }
        // This runs only after insertAll returns, so if the insert throws, the list and selection
        // stay unchanged.
        _videos.update { curr -> curr.filter { it.id !in ids } }
        _selected.update { emptySet() }
        return freed
    }

    suspend fun clearUndo(uris: List<String>) {
        uris.forEach { db.trashItemDao().deleteByUri(it) }
        // The pending undo list is cleared whatever URIs were passed in.
        _lastDeletedUris.value = emptyList()
    }
}
