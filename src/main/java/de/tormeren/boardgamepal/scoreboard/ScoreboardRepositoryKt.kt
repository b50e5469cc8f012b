@file:JvmName("ScoreboardRepositoryKt")

package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process; two active DataStores on the same file name are
 * not allowed.
 */
internal val Context.scoreboardDataStore: DataStore<Preferences> by preferencesDataStore(name = "scoreboard")

internal val KEY_SNAPSHOT = stringPreferencesKey("snapshot")
