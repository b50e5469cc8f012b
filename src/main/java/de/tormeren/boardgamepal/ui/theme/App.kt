/*
 * Wraps the whole app in a Material colour scheme chosen from the stored theme mode.
 */
package de.tormeren.boardgamepal.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import de.tormeren.boardgamepal.BoardgameToolApp

/**
 * The app's root: the shell in a light or dark colour scheme, as ThemeController.themeMode says.
 * SYSTEM follows the system's dark setting.
 */
@Composable
fun App() {
    // themeMode is Compose state, so setThemeMode recomposes this function and swaps the scheme at
    // once.
    val dark = when (ThemeController.themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        BoardgameToolApp()
    }
}
