package de.tormeren.boardgamepal.scoreboard

import kotlinx.serialization.Serializable

/**
 * Version defaults to the current format, so new snapshots need not set it.
 */
@Serializable
data class ScoreboardSnapshot(
    val version: Int = CURRENT_SNAPSHOT_VERSION,
    val nextPlayerId: Int,
    val players: List<Player>,
)
