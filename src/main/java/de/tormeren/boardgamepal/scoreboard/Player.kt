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
) {
    /** Current score = last history entry. */
    val currentScore: Int get() = history.last()
    /** The total shown in the header and ranked for medals is the current score. */
    val totalScore: Int get() = currentScore
}
