package com.ralvilia.app.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.ralvilia.app.delete.DeleteCoordinator
import com.ralvilia.app.ui.results.offerUndo
import kotlinx.coroutines.launch

/**
 * 系统删除请求 → 批准后 [confirmDelete] → 带「撤销」的提示；撤销发系统恢复请求（无则打开系统相册），
 * 批准后 [onRestored]。返回发起删除的函数；空列表不做任何事。
 */
@Composable
fun rememberDeleteWithUndo(
    snackbar: SnackbarHostState,
    confirmDelete: suspend () -> Long,
    lastDeletedUris: () -> List<String>,
    onRestored: suspend (List<String>) -> Unit,
): (List<Uri>) -> Unit {
    val context = LocalContext.current
    val coordinator = remember { DeleteCoordinator(context) }
    val scope = rememberCoroutineScope()
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scope.launch {
                val uris = lastDeletedUris()
                onRestored(uris)
                snackbar.showSnackbar("已恢复 ${Format.count(uris.size)} 项")
            }
        }
    }
    val deleteLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            scope.launch {
                val freed = confirmDelete()
                offerUndo(freed, lastDeletedUris().map { Uri.parse(it) }, snackbar, coordinator, restoreLauncher)
            }
        }
    }
    return { uris ->
        if (uris.isNotEmpty()) {
            deleteLauncher.launch(IntentSenderRequest.Builder(coordinator.buildDeleteRequest(uris)).build())
        }
    }
}
