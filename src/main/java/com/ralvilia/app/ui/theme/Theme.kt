package com.ralvilia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Only a light scheme exists, and RalviLiaTheme never checks system dark mode, so these colours
 * always apply.
 */
private val AppLightColorScheme = lightColorScheme(
    primary = Accent,
    onPrimary = CardWhite,
    background = WarmWhite,
    onBackground = TextPrimary,
    surface = CardWhite,
    onSurface = TextPrimary,
    onSurfaceVariant = TextSecondary,
    error = Danger,
    outline = Divider
)

@Composable
fun RalviLiaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppLightColorScheme,
        typography = appTypography,
        content = content
    )
}
