/*
 * Immutable snapshot of the random-letter screen state. The view model replaces it as a whole
 * through copy.
 */
package de.tormeren.boardgamepal.randomletter

data class RandomLetterUiState(
    val result: Char? = null,
    val pendingResult: Char? = null,
    val direction: LetterSpinDirection = LetterSpinDirection.LEFT,
    val isSpinning: Boolean = false,
    val revision: Int = 0,
    val showInfoDialog: Boolean = false,
    val startHourglassAfterResult: Boolean = false,
    val hourglassCountdownSeconds: Int? = null,
    val navigateToHourglass: Boolean = false,
) {
    /**
     * True while a spin runs or the hourglass countdown is shown; spin ignores calls while it is
     * true.
     */
    val controlsLocked: Boolean
        get() = isSpinning || hourglassCountdownSeconds != null
}
