package de.tormeren.boardgamepal.dice

/**
 * Total duration of a roll, in milliseconds.
 */
private const val TOTAL_ROLL_DURATION_MS = 2000L

private const val MIN_STEP_MS = 140

private const val MAX_STEP_MS = 260
