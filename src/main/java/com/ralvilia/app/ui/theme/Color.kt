/*
 * Defines the fixed palette that RalviLiaTheme maps into its only, light Material colour scheme.
 */
package com.ralvilia.app.ui.theme

import androidx.compose.ui.graphics.Color

val WarmWhite = Color(0xFFFAF7F2)
val CardWhite = Color(0xFFFFFFFF)
val TextPrimary = Color(0xFF2A2622)
val TextSecondary = Color(0xFF8C8378)
val Accent = Color(0xFFC8794A)   // 柔和陶土色
val Divider = Color(0xFFE8E1D6)
val Danger = Color(0xFFB4433A)
