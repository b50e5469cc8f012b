/*
 * Stores one life-points snapshot as a single encoded string in a preferences DataStore. Each save
 * replaces the previous one, and load returns null when nothing is stored.
 */
package de.tormeren.boardgamepal.lifepoints

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class DataStoreLifePointsRepository(private val context: Context) : LifePointsRepository {

    override suspend fun load(): LifePointsSnapshot? {
        val raw = context.lifePointsDataStore.data.first()[KEY_SNAPSHOT] ?: return null
        // Any exception from decoding also yields null, so unreadable stored text looks like an
        // empty store.
        return runCatching { decodeLifePointsSnapshot(raw) }.getOrNull()
    }

    override suspend fun save(snapshot: LifePointsSnapshot) {
        context.lifePointsDataStore.edit { it[KEY_SNAPSHOT] = encodeLifePointsSnapshot(snapshot) }
    }
}
