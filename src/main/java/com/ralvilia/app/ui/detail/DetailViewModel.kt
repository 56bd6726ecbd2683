/*
 * Holds the list, selection and duplicate-group state for one category screen, all derived from
 * the asset and duplicate-group tables. Items come from filtering every asset through
 * CategoryFilter, and the selection is a set of asset ids that the summary joins back against
 * those items for count and bytes. For duplicates, choosing a keeper rewrites the group's keep
 * flags and swaps the selection between the old and new keeper. Deleting records content URIs
 * first, then runs DeleteExecutor and clears the selection; clearUndo later drops those URIs from
 * the trash table.
 */
package com.ralvilia.app.ui.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.delete.DeleteExecutor
import com.ralvilia.app.engine.quality.Sharpness
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DetailViewModel(
    application: Application,
    private val category: Category,
    private val autoSelectOnce: Boolean = false,
) : AndroidViewModel(application) {
    private val db = (application as RalviLiaApp).database

    /**
     * Recomputes whenever either table emits, and stays collected for 5 seconds after the last
     * subscriber leaves; the value is an empty list until the first emission.
     */
    val items: StateFlow<List<AssetEntity>> = combine(
        db.assetDao().observeAll(), db.dupGroupDao().observeAll()
    ) { assets, groups -> CategoryFilter.select(category, assets, groups, Sharpness.PROVISIONAL_BLUR_THRESHOLD) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _selected = MutableStateFlow<Set<Long>>(emptySet())
    val selected: StateFlow<Set<Long>> = _selected.asStateFlow()

    val summary: StateFlow<SelectionSummary> = combine(items, selected) { list, sel ->
        val chosen = list.filter { it.id in sel }
        // The count uses every selected id, but bytes come only from ids still present in items,
        // so an id whose asset left the list adds to the count and 0 bytes.
        SelectionSummary(sel.size, chosen.sumOf { it.sizeBytes })
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SelectionSummary(0, 0L))

    /**
     * Other categories get a fixed empty list, so setKeep does nothing for them.
     */
    val duplicateGroups: StateFlow<List<DuplicateGroupView>> =
        if (category == Category.DUPLICATES)
            combine(db.assetDao().observeAll(), db.dupGroupDao().observeAll()) { assets, groups ->
                DuplicateGroups.build(groups, assets)
            }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
        else MutableStateFlow(emptyList())

    fun setKeep(assetId: Long) {
        // Reads the cached value, so before the flow has emitted, no group matches and the call is
        // ignored.
        val group = duplicateGroups.value.firstOrNull { g ->
            g.keep.id == assetId || g.removable.any { it.id == assetId }
        } ?: return
        if (group.keep.id == assetId) return   // already kept
        viewModelScope.launch {
            db.dupGroupDao().setKeep(assetId, true)
            group.members.filter { it.id != assetId }.forEach { db.dupGroupDao().setKeep(it.id, false) }
            // Example: keeper 1, removable 2 and 3, selection {2,3}; setKeep(2) gives {3,1}.
            _selected.update { (it - assetId) + group.keep.id }   // new keeper deselected, previous keeper selected
        }
    }

    fun toggle(id: Long) = _selected.update { if (id in it) it - id else it + id }
    fun selectAll() = _selected.update { items.value.map { it.id }.toSet() }
    fun clearSelection() = _selected.update { emptySet() }

    private var autoSelectDone = false
    /** Call after items load; selects all once if the flag is set. */
    fun autoSelectIfNeeded() {
        // With an empty list nothing is marked done, so a later call after items arrive can still
        // select all.
        if (autoSelectOnce && !autoSelectDone && items.value.isNotEmpty()) {
            autoSelectDone = true
            selectAll()
        }
    }

    /** Deletes the selected items via DeleteExecutor, clears the selection and returns the freed bytes. */
    suspend fun confirmDelete(): Long {
        val chosen = _selected.value
        if (chosen.isEmpty()) return 0L
        val toDelete = items.value.filter { it.id in chosen }
        // Record URIs for undo before executing the delete
        _lastDeletedUris.value = DeleteExecutor(db).contentUris(toDelete).map { it.toString() }
        val freed = DeleteExecutor(db).execute(toDelete)
        clearSelection()
        return freed
    }

    private val _lastDeletedUris = MutableStateFlow<List<String>>(emptyList())
    val lastDeletedUris: StateFlow<List<String>> = _lastDeletedUris.asStateFlow()

    /** Removes the given URIs from the trash table and clears the recorded deletion URIs. */
    suspend fun clearUndo(uris: List<String>) {
        // Each URI is deleted in its own call, in list order.
        uris.forEach { db.trashItemDao().deleteByUri(it) }
        _lastDeletedUris.value = emptyList()
    }
}
