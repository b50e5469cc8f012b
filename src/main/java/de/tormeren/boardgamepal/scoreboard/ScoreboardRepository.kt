package de.tormeren.boardgamepal.scoreboard

interface ScoreboardRepository {
    /**
     * Null means no usable snapshot is stored, not an error.
     */
    suspend fun load(): ScoreboardSnapshot?
    suspend fun save(snapshot: ScoreboardSnapshot)
}
