/*
 * Checks scoreboard rules without any screen. It covers medal ranks computed from player totals,
 * and the snapshot's JSON round trip, including an older stored format without a version. It also
 * covers rejecting garbage, both directly and through the repository's load.
 */
package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScoreboardRulesTest {
    /**
     * Player ids follow the argument order, and each history is [0, t], so the total under test is
     * t.
     */
    private fun players(vararg totals: Int) = totals.mapIndexed { i, t -> Player(i, "P$i", listOf(0, t)) }

    @Test
    fun medalRanksShareTiesAndNeedAPositiveTopScore() {
        // Ties share a rank; only the three highest distinct totals get medals.
        assertEquals(mapOf(0 to 1, 1 to 2, 2 to 2, 3 to 3), computeMedalRanks(players(50, 30, 30, 20, 10)))
        // Only the top total must be positive.
        assertEquals(mapOf(0 to 1, 1 to 2, 2 to 3), computeMedalRanks(players(5, 0, -3)))
        // With no positive top total, no one gets a medal.
        assertEquals(emptyMap<Int, Int>(), computeMedalRanks(players(0, -2)))
        // An empty list gives an empty map, not an error.
        assertEquals(emptyMap<Int, Int>(), computeMedalRanks(emptyList()))
    }

    @Test
    fun snapshotDecodesAndGarbageLoadsAsNull() = runBlocking {
        val snapshot = ScoreboardSnapshot(nextPlayerId = 3, players = listOf(Player(2, "Ann", listOf(1, 4))))
        // Encoding and then decoding gives back an equal snapshot.
        assertEquals(snapshot, decodeSnapshot(encodeSnapshot(snapshot)))
        // A stored snapshot without a version is the first format.
        assertEquals(snapshot, decodeSnapshot("""{"nextPlayerId":3,"players":[{"id":2,"name":"Ann","history":[1,4]}]}"""))

        val context: Context = ApplicationProvider.getApplicationContext()
        val repository = DataStoreScoreboardRepository(context)
        for (garbage in listOf("not json", "[1]", """{"players":[]}""")) {
            // Non-JSON text, a JSON array and an object without nextPlayerId each fail to decode.
            assertTrue(runCatching { decodeSnapshot(garbage) }.isFailure)
            context.scoreboardDataStore.edit { it[KEY_SNAPSHOT] = garbage }
            // load returns null instead of passing the error on.
            assertNull(repository.load())
        }
    }
}
