/*
 * Mirrors the hourglass sound choice and custom sound URI between the "settings"
 * shared-preferences file and Compose state, so composables that read the properties recompose
 * when they change. Call init first to load stored values; until then the properties hold NONE and
 * null. Each setter updates state at once and then persists with apply, which writes
 * asynchronously.
 */
package de.tormeren.boardgamepal.settings

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

private const val PREFS_NAME = "settings"

private const val KEY_SOUND_OPTION = "hourglass_sound_option"

private const val KEY_CUSTOM_SOUND_URI = "hourglass_custom_sound_uri"

/**
 * Holds the hourglass alarm sound preference as observable Compose state.
 * Call [init] to load the stored values.
 */
object HourglassSoundPreferences {
    var soundOption by mutableStateOf(HourglassSoundOption.NONE)
        private set

    var customSoundUri by mutableStateOf<String?>(null)
        private set

    fun init(context: Context) {
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_SOUND_OPTION, HourglassSoundOption.NONE.name)
        // A stored name that matches no constant, such as after a rename, falls back to NONE
        // instead of throwing as valueOf would.
        soundOption = HourglassSoundOption.entries.firstOrNull { it.name == stored }
            ?: HourglassSoundOption.NONE
        customSoundUri = prefs.getString(KEY_CUSTOM_SOUND_URI, null)
    }

    fun setSoundOption(context: Context, option: HourglassSoundOption) {
        soundOption = option
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit().putString(KEY_SOUND_OPTION, option.name).apply()
    }

    fun setCustomSoundUri(context: Context, uri: String) {
        // Choosing a custom sound also selects CUSTOM, and both keys are written in one edit.
        soundOption = HourglassSoundOption.CUSTOM
        customSoundUri = uri
        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putString(KEY_SOUND_OPTION, HourglassSoundOption.CUSTOM.name)
            .putString(KEY_CUSTOM_SOUND_URI, uri)
            .apply()
    }
}
