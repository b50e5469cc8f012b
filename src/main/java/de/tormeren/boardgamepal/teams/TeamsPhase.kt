package de.tormeren.boardgamepal.teams

/** Game phase visible to the UI layer. */
enum class TeamsPhase {
    SETUP,

    IDLE,

    WAITING,

    RANDOMIZING,

    /**
     * The only phase in which another player can be added.
     */
    ASSIGNED,
}
