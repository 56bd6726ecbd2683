/*
 * Hosts the app's single screen: on creation it turns on edge-to-edge drawing, then hands all
 * content to the RalviLiaRoot composable.
 */
package com.ralvilia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

/**
 * 主界面。
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            RalviLiaRoot()
        }
    }
}
