package de.tormeren.boardgamepal.teams

/** UI state of the teams screen. */
data class TeamsUiState(
    val phase: TeamsPhase = TeamsPhase.SETUP,
    val teamCount: Int = 0,
    val players: Map<PlayerKey, TeamPlayerInfo> = emptyMap(),
    val lastAddedTeamIndex: Int? = null,
    val addPlayerOnCooldown: Boolean = false,
    val markerScale: Float = 1f,
    val showInfoDialog: Boolean = false,
) {
    /** Whether another player can currently be added. */
    val canAddPlayer: Boolean
        get() = phase == TeamsPhase.ASSIGNED && !addPlayerOnCooldown && players.size < MAX_TRACKED_PLAYERS
}
