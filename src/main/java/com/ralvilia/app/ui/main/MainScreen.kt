/*
 * Builds a bottom-bar tab shell in which each MainTab entry becomes both a NavigationBarItem and a
 * NavHost route, and the caller's navigation callbacks are passed through to the Cleanup and Tools
 * screens. Tab switches go through the local tabNav controller, and its current back stack entry
 * decides which item shows as selected. A ResultsViewModel reports whether an initial scan is
 * required.
 */
package com.ralvilia.app.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.compose.runtime.collectAsState
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.scan.ScanScheduler
import com.ralvilia.app.ui.results.ResultsScreen
import com.ralvilia.app.ui.results.ResultsViewModel
import com.ralvilia.app.ui.tools.ToolsScreen

/**
 * 底部四 Tab 容器（相册/清理/创作/工具）+ 子路由，默认落在"清理"Tab。
 *
 * 进入时若 initialScanNeeded=true → 触发 ScanScheduler.start。
 */
@Composable
fun MainScreen(
    initialTab: MainTab = MainTab.CLEANUP,
    onCategoryClick: (Category) -> Unit,
    onRescanClick: () -> Unit,
    onTrashClick: () -> Unit,
    onVideosClick: () -> Unit,
    onIdPhotoClick: () -> Unit,
) {
    // This controller holds only the four tab routes declared in the NavHost below; screens
    // outside the tabs are reached through the callbacks.
    val tabNav = rememberNavController()
    val ctx = LocalContext.current
    val resultsVm: ResultsViewModel = viewModel()

    val needsInitialScan by resultsVm.initialScanNeeded.collectAsState()
    // Keyed on the flag, the effect reruns whenever the flag changes, but only a true value starts
    // a scan.
    LaunchedEffect(needsInitialScan) {
        if (needsInitialScan) ScanScheduler.start(ctx)
    }

    Scaffold(
        bottomBar = {
            val backStackEntry by tabNav.currentBackStackEntryAsState()
            val currentRoute = backStackEntry?.destination?.route

            NavigationBar {
                // The order of MainTab.entries sets the order of items in the bar.
                MainTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = currentRoute == tab.route,
                        onClick = {
                            tabNav.navigate(tab.route) {
                                // Popping back to the start destination keeps the stack one tab
                                // deep and saves the popped tabs' state, so Back leaves the start
                                // tab instead of replaying tab history.
                                popUpTo(tabNav.graph.startDestinationId) { saveState = true }
                                launchSingleTop = true
                                // A reselected tab gets its saved state back, and launchSingleTop
                                // stops a second copy when the current tab is tapped.
                                restoreState = true
                            }
                        },
                        icon = { Text(tab.label, style = MaterialTheme.typography.bodySmall) },
                    )
                }
            }
        },
    ) { padding ->
        NavHost(
            navController = tabNav,
            startDestination = initialTab.route,
            modifier = Modifier.padding(padding),
        ) {
            // The album and create routes use fixed content lambdas with no callbacks wired in.
            composable(MainTab.ALBUM.route, content = ComposableSingletonsMainScreen.albumContent)
            composable(MainTab.CLEANUP.route) {
                ResultsScreen(
                    onCategoryClick = onCategoryClick,
                    onRescanClick = onRescanClick,
                    onTrashClick = onTrashClick,
                    onVideosClick = onVideosClick,
                )
            }
            composable(MainTab.CREATE.route, content = ComposableSingletonsMainScreen.createContent)
            composable(MainTab.TOOLS.route) {
                ToolsScreen(
                    onIdPhotoClick = onIdPhotoClick,
                )
            }
        }
    }
}
