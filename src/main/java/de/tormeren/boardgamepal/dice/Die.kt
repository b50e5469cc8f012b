package de.tormeren.boardgamepal.dice

/**
 * A single die.
 *
 * @property slideDurationMs Duration of the slide animation in ms.
 */
data class Die(
    val id: Int,
    val value: Int,
    val locked: Boolean = false,
    val isRolling: Boolean = false,
    val revision: Int = 0,
    val slideDurationMs: Int = 200
)
