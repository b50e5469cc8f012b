package de.tormeren.boardgamepal.cointoss

/**
 * pendingResult is non-null only while isTossing, between toss() and onTossAnimationFinished();
 * result and revision change only on commit.
 */
data class CoinTossUiState(
    /** Selected pair. */
    val selectedPair: CoinPair = CoinPair.YES_NO,
    /** Settled result of the last toss. Null before any toss. */
    val result: Boolean? = null,
    /** Drawn at the start of a toss, committed to [result] when the animation finishes. */
    val pendingResult: Boolean? = null,
    /** True while the flip runs; locks the buttons so tosses can't overlap. */
    val isTossing: Boolean = false,
    /** Bumped exactly once per commit. */
    val revision: Int = 0,
    val showInfoDialog: Boolean = false,
) {
    /** Controls are locked while a toss runs. */
    val controlsLocked: Boolean get() = isTossing
}
