/*
 * Stores one scoreboard snapshot as an encoded string under a single DataStore key; save
 * overwrites it.
 */
package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class DataStoreScoreboardRepository(
    private val context: Context,
) : ScoreboardRepository {

    override suspend fun load(): ScoreboardSnapshot? {
        val encoded = context.scoreboardDataStore.data.first()[KEY_SNAPSHOT] ?: return null
        // Stored text that fails to decode is treated like no snapshot, returning null instead of
        // throwing.
        return runCatching { decodeSnapshot(encoded) }.getOrNull()
    }

    override suspend fun save(snapshot: ScoreboardSnapshot) {
        context.scoreboardDataStore.edit { it[KEY_SNAPSHOT] = encodeSnapshot(snapshot) }
    }
}
