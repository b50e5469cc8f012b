/*
 * Keeps the screen lock choice as Compose state, stored under its own key in the same "settings"
 * preferences file the hourglass sound uses. init loads the value and defaults to SYSTEM_DEFAULT;
 * setScreenLockOption updates state first, then persists asynchronously with apply.
 */
package de.tormeren.boardgamepal.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private const val PREFS_NAME = "settings"

private const val KEY_SCREEN_LOCK_OPTION = "screen_lock_option"

object ScreenLockPreferences {
    var screenLockOption: ScreenLockOption by mutableStateOf(ScreenLockOption.SYSTEM_DEFAULT)
        private set

    fun init(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_SCREEN_LOCK_OPTION, ScreenLockOption.SYSTEM_DEFAULT.name)
        // An unknown stored name falls back to SYSTEM_DEFAULT rather than throwing.
        screenLockOption = ScreenLockOption.entries.firstOrNull { it.name == stored }
            ?: ScreenLockOption.SYSTEM_DEFAULT
    }

    fun setScreenLockOption(context: Context, option: ScreenLockOption) {
        screenLockOption = option
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SCREEN_LOCK_OPTION, option.name).apply()
    }
}
