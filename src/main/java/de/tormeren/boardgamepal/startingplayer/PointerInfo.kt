package de.tormeren.boardgamepal.startingplayer

import androidx.compose.ui.geometry.Offset

/**
 * Positional and color data for a single active touch pointer.
 */
data class PointerInfo(
    val position: Offset,
    val colorIndex: Int
)
