package de.tormeren.boardgamepal.scoreboard

import kotlinx.serialization.Serializable

/**
 * currentScore throws on an empty history, so history must keep at least one entry.
 */
@Serializable
data class Player(
    val id: Int,
    val name: String,
    val history: List<Int>,
    val totalScore: Int = 0,
) {
    /** Current score = last history entry. */
    val currentScore: Int get() = history.last()
}
