package de.tormeren.boardgamepal.teams

import androidx.compose.ui.geometry.Offset

/** A chosen marker position and whether the area around it is crowded. */
internal data class FreePositionResult(val position: Offset, val isCrowded: Boolean)
