/*
 * Keeps two screen-drawing lambdas as shared values; each ignores its back stack entry.
 */
package com.ralvilia.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.ralvilia.app.ui.album.AlbumScreen
import com.ralvilia.app.ui.create.CreateScreen

internal object ComposableSingletonsMainScreen {
    /**
     * Built once with the object, so every reader gets this same lambda.
     */
    val albumContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AlbumScreen()
    }
    val createContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CreateScreen()
    }
}
