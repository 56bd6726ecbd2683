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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralvilia.app.ui.Format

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
    // The latest run is still the previous, finished one until the new run is recorded, so a
    // rescan waits to see its own run running before it counts a finish.
    var started by rememberSaveable { mutableStateOf(false) }
    var sawRunning by rememberSaveable { mutableStateOf(!rescan) }
    LaunchedEffect(Unit) {
        if (rescan && !started) {
            started = true
            viewModel.start()
        }
    }
    LaunchedEffect(state) {
        if (state.running) sawRunning = true
        if (state.finished && sawRunning) onDone()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = if (state.finished && sawRunning) "扫描完成" else "正在扫描相册…",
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
