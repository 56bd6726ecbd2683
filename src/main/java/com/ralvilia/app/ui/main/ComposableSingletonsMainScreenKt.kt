package com.ralvilia.app.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.ralvilia.app.ui.album.AlbumScreen
import com.ralvilia.app.ui.create.CreateScreen

@Suppress("all")
internal object `ComposableSingletons$MainScreenKt` {
    /**
     * Album destination body, held here as one shared instance.
     */
    val `lambda$-458018766`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AlbumScreen()
    }
    /**
     * Create destination body, also a single shared instance.
     */
    val `lambda$1120805802`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        CreateScreen()
    }
}
