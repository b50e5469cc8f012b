package de.tormeren.boardgamepal.cointoss

/** What one coin face draws. */
internal data class CoinFace(
    /** [CoinTossUiState.revision] this face was committed for. */
    val revision: Int,
    val content: CoinFaceContent,
)
