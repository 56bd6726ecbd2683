/*
 * Turns the newest stored scan run into a stream of ScanUiState for the UI, and passes start and
 * cancel requests on to ScanScheduler. The UI state comes only from the database flow, so start
 * and cancel show up on screen only once the stored run row changes.
 */
package com.ralvilia.app.ui.scan

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralvilia.app.RalviLiaApp
import com.ralvilia.app.data.db.RalviLiaDatabase
import com.ralvilia.app.scan.ScanScheduler
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class ScanViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application must be a RalviLiaApp, or this cast throws.
     */
    private val db: RalviLiaDatabase = (application as RalviLiaApp).database

    /**
     * Sharing stays active for 5 seconds after the last collector leaves, and readers see the
     * default ScanUiState until the first row arrives.
     */
    val uiState: StateFlow<ScanUiState> =
        db.scanRunDao().observeLatest()
            .map { run ->
                // Run state: 0 = running, 1 = finished, anything else = cancelled
                when (run?.state) {
                    // No run is stored yet, so every flag is false and progress is 0.
                    null -> ScanUiState()
                    // The row's done and total are copied so that progress can be shown.
                    0 -> ScanUiState(
                        exists = true, running = true, done = run.done, total = run.total
                    )
                    1 -> ScanUiState(
                        exists = true, finished = true, done = run.done, total = run.total
                    )
                    else -> ScanUiState(
                        exists = true, cancelled = true, done = run.done, total = run.total
                    )
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ScanUiState())

    fun start() = ScanScheduler.start(getApplication())

    fun cancel() = ScanScheduler.cancel(getApplication())
}
