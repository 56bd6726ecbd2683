package com.ralvilia.app.ui.theme

import androidx.compose.material3.Typography

/** Material 3 默认字体层级。 */
val appTypography = Typography()
