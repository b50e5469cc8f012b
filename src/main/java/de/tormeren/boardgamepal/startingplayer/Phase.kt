/*
 * Starting player selection phases; StartingPlayerUiState.phase begins at IDLE.
 */
package de.tormeren.boardgamepal.startingplayer

enum class Phase { IDLE, WAITING, RANDOMIZING, SELECTED }
