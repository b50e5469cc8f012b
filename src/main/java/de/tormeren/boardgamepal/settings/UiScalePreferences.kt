/*
 * Holds the chosen UI scale in Compose state and saves it by enum name in private shared
 * preferences. Call init before reading it, or it stays AUTO.
 */
package de.tormeren.boardgamepal.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private const val PREFS_NAME = "settings"
private const val KEY_UI_SCALE_OPTION = "ui_scale_option"

object UiScalePreferences {
    /**
     * Composables that read this recompose when it changes.
     */
    var uiScaleOption: UiScaleOption by mutableStateOf(UiScaleOption.AUTO)
        private set

    fun init(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_UI_SCALE_OPTION, UiScaleOption.AUTO.name)
        // Unknown or missing stored names fall back to AUTO
        uiScaleOption = UiScaleOption.entries.find { it.name == stored } ?: UiScaleOption.AUTO
    }

    fun setUiScaleOption(context: Context, option: UiScaleOption) {
        // The state changes at once, and apply() writes to disk in the background.
        uiScaleOption = option
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_UI_SCALE_OPTION, option.name).apply()
    }
}
