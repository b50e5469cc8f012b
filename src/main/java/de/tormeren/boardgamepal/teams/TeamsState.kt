package de.tormeren.boardgamepal.teams

/** Maximum number of tracked player markers allowed at once. */
internal const val MAX_TRACKED_PLAYERS = 50
