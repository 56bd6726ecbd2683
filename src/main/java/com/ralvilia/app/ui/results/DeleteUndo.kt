/*
 * Confirms the pending clean, then shows a long snackbar with the freed size and an undo action.
 * runDeleteUndo passes offerUndo the batch the view model recorded for that clean. If the user
 * taps the action, offerUndo asks the coordinator for a restore request and launches it through
 * the supplied launcher. When no request is available, it opens the system gallery and shows a
 * second snackbar instead.
 */
package com.ralvilia.app.ui.results

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.ralvilia.app.delete.DeleteCoordinator
import com.ralvilia.app.ui.Format

/**
 * 删除确认后：提示释放的空间，并提供「撤销」操作。
 * 点「撤销」时通过 DeleteCoordinator.buildRestoreRequest + restoreLauncher 把刚删的图从系统回收站恢复。
 */
suspend fun runDeleteUndo(
    viewModel: ResultsViewModel,
    snackbarHostState: SnackbarHostState,
    coordinator: DeleteCoordinator,
    restoreLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
    // The value confirmClean returns is used as the byte count shown in the message.
    val freed = viewModel.confirmClean()
    // This batch's URIs, read before the wait: a later clean records its own batch meanwhile.
    offerUndo(freed, viewModel.lastDeletedUris.value.map { Uri.parse(it) }, snackbarHostState, coordinator, restoreLauncher)
}

/** 提示释放的空间；点「撤销」时把 [uris] 从系统回收站恢复。 */
suspend fun offerUndo(
    freed: Long,
    uris: List<Uri>,
    snackbarHostState: SnackbarHostState,
    coordinator: DeleteCoordinator,
    restoreLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
    val msg = "已移入系统回收站 · 释放 ${Format.bytes(freed)} · 可撤销"
    // showSnackbar suspends until the snackbar is dismissed, times out or has its action tapped,
    // so any restore below starts only after that.
    val res = snackbarHostState.showSnackbar(
        message = msg,
        actionLabel = "撤销",
        withDismissAction = false,
        duration = SnackbarDuration.Long,
    )
    if (res == SnackbarResult.ActionPerformed) {
        val req = coordinator.buildRestoreRequest(uris)
        if (req != null) {
            restoreLauncher.launch(IntentSenderRequest.Builder(req).build())
        } else {
            // 系统不支持直接恢复 —— 退到系统相册让用户手动还原
            coordinator.openSystemGallery()
            snackbarHostState.showSnackbar("此系统请到系统相册恢复")
        }
    }
}
