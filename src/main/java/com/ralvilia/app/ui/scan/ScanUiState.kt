/*
 * Snapshot of one scan run's status flags and progress counts.
 */
package com.ralvilia.app.ui.scan

data class ScanUiState(
    val exists: Boolean = false,
    val running: Boolean = false,
    val cancelled: Boolean = false,
    val finished: Boolean = false,
    val done: Int = 0,
    val total: Int = 0
) {
    /**
     * Zero total gives 0, and 3 of 4 gives 0.75.
     */
    val progress: Float get() = if (total > 0) done.toFloat() / total else 0f
}
