package de.tormeren.boardgamepal.cointoss

import androidx.compose.ui.unit.Dp

/** What a coin face displays: a word or a vector icon. */
internal sealed class CoinFaceContent {
    data class TextFace(
        val text: String,
        val contentDescription: String? = null,
        /** Uniform scale applied to the text size. */
        val sizeScale: Float = 1f,
    ) : CoinFaceContent()

    /**
     * Unlike TextFace, contentDescription is non-null because an icon carries no text of its own.
     */
    data class VectorFace(
        val iconRes: Int,
        val contentDescription: String,
        val width: Dp = COIN_VECTOR_ICON_WIDTH,
        val height: Dp = COIN_VECTOR_ICON_HEIGHT,
    ) : CoinFaceContent()
}
