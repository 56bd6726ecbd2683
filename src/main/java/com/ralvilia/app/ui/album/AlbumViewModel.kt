/*
 * Holds the device's image list as a StateFlow, which starts empty and is filled by a scan at
 * construction and on every refresh.
 */
package com.ralvilia.app.ui.album

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.data.mediastore.MediaStorePhoto
import com.ralvilia.app.data.mediastore.MediaStoreScanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AlbumViewModel(application: Application) : AndroidViewModel(application) {

    private val resolver = application.contentResolver

    private val _photos = MutableStateFlow<List<MediaStorePhoto>>(emptyList())
    val photos: StateFlow<List<MediaStorePhoto>> = _photos.asStateFlow()

    init { refresh() }

    /**
     * Each call launches an independent scan on the IO dispatcher. Earlier scans are not
     * cancelled, so whichever finishes last sets the value.
     */
    fun refresh() {
        viewModelScope.launch {
            _photos.value = withContext(Dispatchers.IO) {
                // Results are sorted newest first. Any exception from the scan publishes an empty
                // list, which looks the same as having no images.
                runCatching { MediaStoreScanner(resolver).enumerateImages().sortedByDescending { it.takenAtMillis } }
                    .getOrElse { emptyList() }
            }
        }
    }
}
