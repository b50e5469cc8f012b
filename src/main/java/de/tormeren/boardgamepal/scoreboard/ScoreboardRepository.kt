/*
 * Defines the snapshot load/save contract plus the shared DataStore and key the DataStore-backed
 * repository uses.
 */
package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

interface ScoreboardRepository {
    suspend fun load(): ScoreboardSnapshot?
    suspend fun save(snapshot: ScoreboardSnapshot)
}

/**
 * The delegate keeps a single store instance per process for this name.
 */
internal val Context.scoreboardDataStore: DataStore<Preferences> by preferencesDataStore(name = "scoreboard")

internal val KEY_SNAPSHOT = stringPreferencesKey("snapshot")
