/*
 * Defines the load and save contract for snapshots. Also holds the DataStore and key that the
 * DataStore-backed implementation reads and writes.
 */
package de.tormeren.boardgamepal.lifepoints

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

interface LifePointsRepository {
    suspend fun load(): LifePointsSnapshot?
    suspend fun save(snapshot: LifePointsSnapshot)
}

/**
 * The preferencesDataStore delegate keeps one instance per process, so every caller shares the
 * same "life_points" store.
 */
internal val Context.lifePointsDataStore: DataStore<Preferences> by preferencesDataStore(name = "life_points")

internal val KEY_SNAPSHOT = stringPreferencesKey("snapshot")
