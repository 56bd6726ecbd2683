package com.ralvilia.app.ui.trash

import android.app.Application
import android.content.IntentSender
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.delete.DeleteCoordinator
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Trash screen: lists locally recorded trashed items with their remaining
 * retention days, restores them through the system and removes the local
 * records.
 */
class TrashViewModel(application: Application) : AndroidViewModel(application) {

    private val db = (application as RalviLiaApp).database

    private val coordinator = DeleteCoordinator(application)

    /**
     * Remaining days are computed only when the DAO emits, so they do not count down while the
     * stored list is unchanged. WhileSubscribed(5_000) keeps collecting through brief gaps such as
     * rotation.
     */
    val items: StateFlow<List<TrashItemView>> = db.trashItemDao().observeAll()
        .map { entities ->
            entities.map { e ->
                TrashItemView(e, remainingDays(e.deletedAt))
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Builds the system IntentSender that restores the given URIs from the
     * trash. The caller launches it and, once it succeeds, calls
     * confirmRestored(...) to drop the local records.
     */
    fun buildRestoreRequest(uris: List<Uri>): IntentSender? = coordinator.buildRestoreRequest(uris)

    suspend fun confirmRestored(uriStrings: List<String>) {
        for (s in uriStrings) {
            db.trashItemDao().deleteByUri(s) // remove the local record
        }
    }

    /** Manual sweep: drops local records already past the retention window. */
    fun removeExpired() {
        viewModelScope.launch {
            // This reads the cached state, so without an active collector it may still be the
            // initial empty list and nothing is removed.
            items.value.filter { it.expired }.forEach { db.trashItemDao().deleteByUri(it.item.uriString) }
        }
    }

    fun openSystemGallery() = coordinator.openSystemGallery()

    companion object {
        const val SYSTEM_TRASH_RETENTION_DAYS = 30

        /** Days left before the system purges an item trashed at [deletedAt]. */
        fun remainingDays(deletedAt: Long): Int {
            // Integer division drops partial days: an item trashed 29.9 days ago gives 29 elapsed
            // and 1 remaining day, while 30.2 days gives 0, which is expired.
            val elapsedDays = ((System.currentTimeMillis() - deletedAt) / (24L * 60 * 60 * 1000)).toInt()
            return SYSTEM_TRASH_RETENTION_DAYS - elapsedDays
        }
    }
}
