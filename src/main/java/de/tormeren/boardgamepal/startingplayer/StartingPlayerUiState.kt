package de.tormeren.boardgamepal.startingplayer

import androidx.compose.ui.input.pointer.PointerId

/**
 * Immutable UI state for the starting player feature.
 */
data class StartingPlayerUiState(
    val phase: Phase = Phase.IDLE,
    val pointers: Map<PointerId, PointerInfo> = emptyMap(),
    val winner: PointerInfo? = null,
    val winnerId: PointerId? = null,
    val playerNumbers: Map<PointerId, Int> = emptyMap(),
    val showInfoDialog: Boolean = false
)
