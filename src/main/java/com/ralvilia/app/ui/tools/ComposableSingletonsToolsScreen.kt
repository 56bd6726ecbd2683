/*
 * Holds the ID photo tool card's content as a composable lambda in an object, so one instance is
 * reused. It lays out a padded row with a title and subtitle column and a trailing chevron.
 */
package com.ralvilia.app.ui.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralvilia.app.ui.theme.Accent

object ComposableSingletonsToolsScreen {
    // Card content for the ID photo tool entry
    val idPhotoCardContent: @Composable ColumnScope.() -> Unit = {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives this column all the width the chevron leaves, which pins
                    // the chevron to the row's right end.
                    Column(modifier = Modifier.weight(1f)) {
                        // Colours come from MaterialTheme, so under RalviLiaTheme they resolve to
                        // TextPrimary and TextSecondary.
                        Text("证件照制作", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
                        Text("本地生成一寸/二寸证件照，不出设备", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Text("›", style = MaterialTheme.typography.titleMedium, color = Accent)
                }
    }
}
