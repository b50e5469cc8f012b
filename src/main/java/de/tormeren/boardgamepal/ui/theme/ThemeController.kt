/*
 * Keeps the theme choice in one process-wide Compose state and mirrors it into shared preferences
 * under a single key. Until init runs, themeMode reads SYSTEM.
 */
package de.tormeren.boardgamepal.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The same file name is used by the settings preferences, so keys must stay distinct across them.
 */
private const val PREFS_NAME = "settings"

private const val KEY_THEME_MODE = "theme_mode"

/**
 * Holds the theme choice as observable Compose state. Call init to load the stored value.
 */
object ThemeController {
    /**
     * The setter is private, so only init and setThemeMode change the value. Composables that read
     * it recompose on each change.
     */
    var themeMode: AppThemeMode by mutableStateOf(AppThemeMode.SYSTEM)
        private set

    fun init(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With no stored key, the SYSTEM name comes back, which gives the same result as a fresh
        // install.
        val stored = prefs.getString(KEY_THEME_MODE, AppThemeMode.SYSTEM.name)
        // An unrecognised stored name falls back to SYSTEM.
        themeMode = AppThemeMode.entries.firstOrNull { it.name == stored }
            ?: AppThemeMode.SYSTEM
    }

    fun setThemeMode(context: Context, mode: AppThemeMode) {
        // State updates immediately, and apply() persists asynchronously.
        themeMode = mode
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_THEME_MODE, mode.name).apply()
    }
}
