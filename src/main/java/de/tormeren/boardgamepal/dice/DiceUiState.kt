/*
 * Holds the dice screen's immutable state; derived flags hide pips above six sides and lock the
 * controls while any die rolls or a sort runs.
 */
package de.tormeren.boardgamepal.dice

data class DiceUiState(
    val diceCount: Int = 1,
    val sides: Int = 6,
    val showPips: Boolean = true,
    val dice: List<Die> = emptyList(),
    val showInfoDialog: Boolean = false,
    val sortEnabled: Boolean = false,
    val isSorting: Boolean = false
) {
    val pipsAvailable: Boolean get() = sides <= 6
    val effectiveShowPips: Boolean get() = showPips && pipsAvailable

    val isAnyDieRolling: Boolean get() = dice.any { it.isRolling }

    val controlsLocked: Boolean get() = isAnyDieRolling || isSorting
}
