package de.tormeren.boardgamepal.teams

import androidx.compose.ui.geometry.Offset

/**
 * Info for a single player marker on the canvas.
 *
 * @param position Canvas position of the marker.
 * @param teamIndex Assigned team index; null when unassigned.
 * @param joinedAtMs Time in milliseconds when the player joined; null when unknown.
 */
data class TeamPlayerInfo(
    val position: Offset,
    val teamIndex: Int? = null,
    val joinedAtMs: Long? = null,
)
