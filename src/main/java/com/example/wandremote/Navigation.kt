/*
 * Shows app navigation as a saved back stack of keys that starts at Main and is drawn by
 * NavDisplay. MainScreen pushes keys onto the stack, and back removes the top one.
 */
package com.example.wandremote

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

import com.example.wandremote.ui.main.MainScreen
import kotlinx.serialization.Serializable

/**
 * Serializable lets rememberNavBackStack save and restore this key.
 */
@Serializable
data object Main : NavKey

@Composable
fun MainNavigation() {
    val backStack = rememberNavBackStack(Main)

    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            // Only the Main key is mapped to a screen here.
            entry<Main> {
                MainScreen(
                    onNavTo = { key -> backStack.add(key) },
                    modifier = Modifier.safeDrawingPadding().padding(16.dp)
                )
            }
        },
    )
}
