package com.ralvilia.app.ui.scan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ralvilia.app.scan.ScanScheduler
import com.ralvilia.app.ui.Format
import java.util.UUID
import kotlinx.coroutines.flow.first

/**
 * 扫描进度页。rescan 时进入即开始扫描；完成后 onDone，取消扫描后 onCancel。
 */
@Composable
fun ScanScreen(
    rescan: Boolean,
    onDone: () -> Unit,
    onCancel: () -> Unit,
    viewModel: ScanViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    var started by rememberSaveable { mutableStateOf(false) }
    // Until this scan records its own run, the latest run is the previous, finished one, and a
    // scan with nothing new may finish unseen: so the finish is that of this scan's own work.
    val work = remember { WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow(ScanScheduler.UNIQUE_WORK_NAME) }
    val infos by work.collectAsState(emptyList())
    var before by remember { mutableStateOf<List<UUID>?>(null) }
    LaunchedEffect(Unit) {
        before = if (rescan) work.first().map { it.id } else emptyList()
        if (rescan && !started) {
            started = true
            viewModel.start()
        }
    }
    val finished = before?.let { old -> infos.any { it.id !in old && it.state == WorkInfo.State.SUCCEEDED } } == true
    LaunchedEffect(finished) {
        if (finished) onDone()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "正在扫描相册…",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(16.dp))
        LinearProgressIndicator(progress = { state.progress }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        Text(
            text = "${Format.count(state.done)} / ${Format.count(state.total)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(32.dp))
        OutlinedButton(
            onClick = {
                viewModel.cancel()
                onCancel()
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("取消") }
    }
}
