package com.ralvilia.app

import androidx.compose.runtime.Composable
import com.ralvilia.app.ui.AppNavHost
import com.ralvilia.app.ui.theme.RalviLiaTheme

/** 应用根：主题包裹导航。 */
@Composable
fun RalviLiaRoot() {
    RalviLiaTheme {
        AppNavHost()
    }
}
