/*
 * Shows a fixed placeholder for the create screen: a centered heading and a short description. It
 * takes no parameters and holds no state. Colors and text styles come from the current
 * MaterialTheme, so it follows whatever color scheme the app supplies.
 */
package com.ralvilia.app.ui.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// 创作页仅展示占位文案
@Composable
fun CreateScreen() {
    // The Column fills the screen and centers its children on both axes. The 24dp horizontal
    // padding keeps the wrapped description away from the screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "创作",
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.onBackground,
        )
        Spacer(Modifier.height(12.dp))
        // This text contains a line break. TextAlign.Center centers each of its lines, because the
        // Column's alignment only centers the text block as a whole.
        Text(
            text = "结合 AI 的创作功能正在规划中\n照片精选成片 · 智能排版 · 年度回顾",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
