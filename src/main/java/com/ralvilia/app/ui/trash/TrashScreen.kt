/*
 * Lists the view model's trash entries, each with its size and either the days left or an expired
 * mark in the danger colour. A top button asks the view model to remove expired records. Restoring
 * a row is a handshake: `buildRestoreRequest` yields an IntentSender, the row's URI is stored in
 * `restoring`, the system dialog is launched, and `confirmRestored` receives those URIs only when
 * the result is RESULT_OK. If no request can be built, the button opens the system gallery
 * instead.
 */
package com.ralvilia.app.ui.trash

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.ui.Format
import com.ralvilia.app.ui.TitleBar
import com.ralvilia.app.ui.theme.Danger
import kotlinx.coroutines.launch

/** 回收站：本 App 删除的条目与剩余天数；逐条经系统请求恢复，或清除过期记录。 */
@Composable
fun TrashScreen(onBack: () -> Unit, viewModel: TrashViewModel = viewModel()) {
    val items by viewModel.items.collectAsState()
    val scope = rememberCoroutineScope()
    // The URIs of the restore request in flight; their records go once the system approves it.
    var restoring by remember { mutableStateOf<List<String>>(emptyList()) }
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // `restoring` is copied before launching so the coroutine works on the URIs of this
            // result. Any other result code, such as a dismissed dialog, leaves the records alone,
            // and `restoring` keeps its value until the next tap overwrites it.
            val uris = restoring
            scope.launch { viewModel.confirmRestored(uris) }
        }
    }

    Scaffold(topBar = { TitleBar("回收站", onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedButton(
                onClick = { viewModel.removeExpired() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            ) { Text("清除过期记录") }
            // The empty notice sits above the list; the LazyColumn is still composed but has no
            // rows.
            if (items.isEmpty()) {
                Text("回收站是空的", modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by the trash item's id so row state stays with its entry when
                // expired records are removed.
                items(items, key = { it.item.id }) { view ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The text column takes the leftover width, and the name is cut to one
                        // line so the restore button keeps its size.
                        Column(Modifier.weight(1f)) {
                            Text(view.item.displayName, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onBackground, maxLines = 1)
                            // The line reads as size, a dot, then either the expired label or the
                            // remaining day count, for example "1.2 MB · 剩余 3 天".
                            Text(
                                "${Format.bytes(view.item.sizeBytes)} · " +
                                    if (view.expired) "已过期" else "剩余 ${view.remainingDays} 天",
                                style = MaterialTheme.typography.bodySmall,
                                color = if (view.expired) Danger else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        // Each request covers a single URI. `restoring` is set before `launch` so
                        // the result callback finds this row's URI.
                        TextButton(onClick = {
                            val req = viewModel.buildRestoreRequest(listOf(Uri.parse(view.item.uriString)))
                            if (req != null) {
                                restoring = listOf(view.item.uriString)
                                restoreLauncher.launch(IntentSenderRequest.Builder(req).build())
                            } else {
                                viewModel.openSystemGallery()
                            }
                        }) { Text("恢复") }
                    }
                }
            }
        }
    }
}
