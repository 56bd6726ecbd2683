package com.ralvilia.app.ui.results

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.data.db.AssetEntity
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.data.repo.CleanableSelection
import com.ralvilia.app.data.repo.ScanStats
import com.ralvilia.app.data.repo.StatsCalculator
import com.ralvilia.app.delete.DeleteExecutor
import com.ralvilia.app.engine.quality.Sharpness
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class ResultsViewModel(application: Application) : AndroidViewModel(application) {

    private val db = (application as RalviLiaApp).database

    /** True while no scan run has been recorded yet. */
    val initialScanNeeded: StateFlow<Boolean> = db.scanRunDao().observeLatest()
        .map { it == null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val stats: StateFlow<ScanStats> =
        combine(db.assetDao().observeAll(), db.dupGroupDao().observeAll()) { assets, groups ->
            StatsCalculator.compute(assets, groups, Sharpness.PROVISIONAL_BLUR_THRESHOLD)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ScanStats(0, 0, 0, 0, 0L, 0L, 0L, 0L, 0L, 0, 0L))

    /** Categories the user has ticked for cleanup (default: duplicates only). */
    private val _checked = MutableStateFlow(setOf(Category.DUPLICATES))
    val checked = _checked.asStateFlow()

    val cleanableAssets: StateFlow<List<AssetEntity>> = combine(
        db.assetDao().observeAll(), db.dupGroupDao().observeAll(), _checked,
    ) { a, g, checked ->
        checked.flatMap { CleanableSelection.select(it, a, g, Sharpness.PROVISIONAL_BLUR_THRESHOLD) }
            .distinctBy { it.id }
            .sortedBy { it.id }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** URIs of the most recent deletion batch. */
    private val _lastDeletedUris = MutableStateFlow<List<String>>(emptyList())
    val lastDeletedUris = _lastDeletedUris.asStateFlow()

    fun toggleCategory(category: Category) {
        // update retries on concurrent change, so rapid toggles are never lost.
        _checked.update { if (category in it) it - category else it + category }
    }

    /**
     * Executes the deletion: records the content URIs first (for "Undo"), then runs the
     * delete executor and returns its result.
     */
    suspend fun confirmClean(): Long {
        // This reads the cached value. With no collector for longer than five seconds it may be
        // stale, or the initial empty list, and the call then returns 0.
        val work = cleanableAssets.value
        // Returning early leaves the previous batch's undo URIs in place.
        if (work.isEmpty()) return 0L
        val executor = DeleteExecutor(db)
        // Record URIs before the deletion runs.
        _lastDeletedUris.value = executor.contentUris(work).map { it.toString() }
        // If execute throws, lastDeletedUris still holds this batch.
        return executor.execute(work)
    }

    /** Removes the trash records for the given URIs and clears the undo state. */
    suspend fun clearUndo(uris: List<String>) {
        uris.forEach { db.trashItemDao().deleteByUri(it) }
        // Reached only if every deleteByUri succeeded. A failure keeps the undo state.
        _lastDeletedUris.value = emptyList()
    }
}
