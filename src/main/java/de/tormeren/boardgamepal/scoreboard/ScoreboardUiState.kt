package de.tormeren.boardgamepal.scoreboard

/**
 * Immutable snapshot of the scoreboard screen state.
 *
 * @property players Ordered list of scoreboard players.
 * @property showAddPlayerDialog True when the "Add Player" dialog is visible.
 * @property playerPendingScoreEdit The [Player] whose score is pending an edit, or null.
 * @property playerPendingPlayerEdit The [Player] currently pending a player edit, or null.
 * @property showResetAllDialog True when the "Reset All" confirmation dialog is visible.
 * @property showRemoveAllDialog True when the "Remove All" confirmation dialog is visible.
 * @property showInfoDialog True when the info dialog is visible.
 */
data class ScoreboardUiState(
    val players: List<Player> = emptyList(),
    val showAddPlayerDialog: Boolean = false,
    val playerPendingScoreEdit: Player? = null,
    val playerPendingPlayerEdit: Player? = null,
    val showResetAllDialog: Boolean = false,
    val showRemoveAllDialog: Boolean = false,
    val showInfoDialog: Boolean = false
)
