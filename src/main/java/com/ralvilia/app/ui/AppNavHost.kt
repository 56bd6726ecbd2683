/*
 * Builds the app's single navigation graph, which starts at the welcome route and hands each
 * screen callbacks that either navigate or pop one shared controller. Onboarding runs welcome,
 * then permission, then main. Reaching main from the permission or scan screens pops everything up
 * to and including welcome, so back exits instead of reopening onboarding. The scan and detail
 * routes carry optional boolean arguments that default to false.
 */
package com.ralvilia.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralvilia.app.data.repo.Category
import com.ralvilia.app.ui.detail.DetailScreen
import com.ralvilia.app.ui.main.MainScreen
import com.ralvilia.app.ui.main.MainTab
import com.ralvilia.app.ui.onboarding.PermissionScreen
import com.ralvilia.app.ui.onboarding.WelcomeScreen
import com.ralvilia.app.ui.scan.ScanScreen
import com.ralvilia.app.ui.tools.idphoto.IdPhotoScreen
import com.ralvilia.app.ui.trash.TrashScreen
import com.ralvilia.app.ui.videos.VideoScreen

@Composable
fun AppNavHost() {
    val nav = rememberNavController()

    NavHost(navController = nav, startDestination = Routes.WELCOME) {
        composable(Routes.WELCOME) {
            val context = LocalContext.current
            val prefs = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
            // If user has already seen welcome, auto-navigate to main
            LaunchedEffect(Unit) {
                // The flag is only written when Continue is pressed, so returning users skip
                // welcome here. The inclusive pop removes welcome from the back stack.
                if (prefs.getBoolean("seen", false)) {
                    nav.navigate(Routes.MAIN) { popUpTo(Routes.WELCOME) { inclusive = true } }
                }
            }
            // The flag is saved before permission is granted, so a later launch goes straight to
            // main even if the permission screen was left unfinished.
            WelcomeScreen(onContinue = {
                prefs.edit().putBoolean("seen", true).apply()
                nav.navigate(Routes.PERMISSION)
            })
        }
        composable(Routes.PERMISSION) {
            PermissionScreen(onGranted = {
                nav.navigate(Routes.MAIN) {
                    popUpTo(Routes.WELCOME) { inclusive = true }
                }
            })
        }
        // Main always opens on the cleanup tab, and every action here pushes a destination onto
        // the back stack.
        composable(Routes.MAIN) {
            MainScreen(
                MainTab.CLEANUP,
                onCategoryClick = { cat -> nav.navigate(Routes.detail(cat)) },
                onRescanClick = { nav.navigate(Routes.scan(rescan = true)) },
                onTrashClick = { nav.navigate(Routes.TRASH) },
                onVideosClick = { nav.navigate(Routes.VIDEOS) },
                onIdPhotoClick = { nav.navigate(Routes.ID_PHOTO) }
            )
        }
        composable(Routes.ID_PHOTO) {
            IdPhotoScreen(
                onBack = { nav.popBackStack() }
            )
        }
        composable(
            route = Routes.SCAN_PATTERN,
            arguments = listOf(navArgument("rescan") {
                type = NavType.BoolType
                // With this default, a scan route built without a rescan value still matches and
                // reads as false.
                defaultValue = false
            })
        ) { entry ->
            val rescan = entry.arguments?.getBoolean("rescan") ?: false
            ScanScreen(
                rescan = rescan,
                onDone = {
                    nav.navigate(Routes.MAIN) {
                        // Popping up to welcome inclusive leaves main as the root after a scan, so
                        // back from main leaves the app.
                        popUpTo(Routes.WELCOME) { inclusive = true }
                    }
                },
                onCancel = { nav.popBackStack() }
            )
        }
        composable(Routes.TRASH) {
            TrashScreen(onBack = { nav.popBackStack() })
        }
        composable(Routes.VIDEOS) {
            VideoScreen(onBack = { nav.popBackStack() })
        }
        composable(
            route = Routes.DETAIL_PATTERN,
            arguments = listOf(navArgument("auto") {
                type = NavType.BoolType
                defaultValue = false
            })
        ) { entry ->
            val raw = entry.arguments?.getString("category") ?: return@composable
            // If the raw name matches no category's routeName, the destination shows nothing but
            // stays on the back stack.
            val category = Category.entries.firstOrNull { it.routeName == raw } ?: return@composable
            // A missing auto argument falls back to the declared default, false, which then
            // becomes autoSelectAll.
            val auto = entry.arguments?.getBoolean("auto") ?: false
            DetailScreen(
                category = category,
                onBack = { nav.popBackStack() },
                autoSelectAll = auto
            )
        }
    }
}
