package de.tormeren.boardgamepal.teams

import androidx.compose.runtime.Immutable
import androidx.compose.ui.input.pointer.PointerId

/** Key identifying a player marker on the canvas. */
@Immutable
sealed class PlayerKey {
    /** A player added explicitly, keyed by a numeric id. */
    @Immutable
    data class Added(val id: Int) : PlayerKey()

    /** A player tracked by a touch pointer. */
    @Immutable
    data class Finger(val id: PointerId) : PlayerKey()
}
