package de.tormeren.boardgamepal.lifepoints

/**
 * State of the Life Points Calculator mini-game: the counters, their shared digit count and
 * which dialog is open or which counter is pending an edit.
 */
data class LifePointsUiState(
    val counters: List<LifeCounter> = emptyList(),
    /** Current number of digits per spinner (all counters share it); between MIN..MAX_DIGIT_COUNT digits. */
    val digitCount: Int = DEFAULT_DIGIT_COUNT,
    val showAddDialog: Boolean = false,
    val showResetDialog: Boolean = false,
    val counterPendingEdit: LifeCounter? = null,
    /** Whether the game-info dialog is currently visible. */
    val showInfoDialog: Boolean = false,
) {
    /** Maximum value of a single spinner with the current [digitCount]. */
    val maxValue: Int get() = maxValueForDigits(digitCount)

    /** Whether another digit may be added (each spinner carries at most [MAX_DIGIT_COUNT] digits). */
    val canIncreaseDigits: Boolean get() = digitCount < MAX_DIGIT_COUNT

    /** Whether a digit may be removed again (downscaling must not truncate existing values). */
    val canDecreaseDigits: Boolean get() = canDecreaseDigitCount(digitCount, counters)
}
