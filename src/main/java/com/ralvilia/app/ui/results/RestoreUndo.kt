/*
 * Uses the last deleted URI list both to clear its undo record and to count the restored photos,
 * then restarts scanning.
 */
package com.ralvilia.app.ui.results

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.ralvilia.app.scan.ScanScheduler
import com.ralvilia.app.ui.Format

/**
 * 从回收站恢复成功后：清除撤销记录、重新启动扫描，并提示恢复的照片数量。
 */
suspend fun runRestoreUndo(
    viewModel: ResultsViewModel,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // The list is held locally so the count still reflects the restored batch after clearUndo
    // runs.
    val uris = viewModel.lastDeletedUris.value
    viewModel.clearUndo(uris)
    ScanScheduler.start(context)
    snackbarHostState.showSnackbar("已恢复 ${Format.count(uris.size)} 张照片")
}
