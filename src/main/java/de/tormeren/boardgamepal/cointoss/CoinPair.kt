package de.tormeren.boardgamepal.cointoss

/** Which face pair the coins carry. */
enum class CoinPair {
    /**
     * YES_NO is the default in a fresh CoinTossUiState.
     */
    YES_NO,
    HEADS_TAILS,
    ZERO_ONE,
}
