/*
 * Keeps the scoreboard screen's state in one StateFlow and turns dialog actions into changes to
 * that state. Each dialog has a show or request call, a dismiss call and a confirm call. A flag or
 * pending player in the state marks the open dialog, and the confirm call reads it, rewrites the
 * player list and clears it. After every confirm that changes players, a snapshot of the players
 * and the id counter is saved through the repository. The init block loads the last snapshot once,
 * in a coroutine.
 */
package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScoreboardViewModel(
    private val repository: ScoreboardRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ScoreboardUiState())
    val uiState: StateFlow<ScoreboardUiState> = _uiState.asStateFlow()

    /**
     * Source of player ids. It only grows until remove-all resets it, so ids of deleted players
     * are not handed out again. It is saved and restored with the players, so ids stay unique
     * across reloads.
     */
    private var nextPlayerId = 0

    init {
        viewModelScope.launch {
            // When load returns null, the empty default state is kept.
            repository.load()?.let { snapshot ->
                nextPlayerId = snapshot.nextPlayerId
                _uiState.update { it.copy(players = snapshot.players) }
            }
        }
    }

    private fun persist() {
        viewModelScope.launch {
            // The snapshot is built inside the coroutine, so it holds the players and counter as
            // they are when the coroutine runs.
            repository.save(ScoreboardSnapshot(players = _uiState.value.players, nextPlayerId = nextPlayerId))
        }
    }

    // Add player
    fun showAddPlayerDialog() = _uiState.update { it.copy(showAddPlayerDialog = true) }
    fun dismissAddPlayerDialog() = _uiState.update { it.copy(showAddPlayerDialog = false) }

    fun addPlayer(name: String, initialScore: Int) {
        // For example, "  Ann  " becomes "Ann" before the length cut. If the name is already
        // taken, the call returns without a change and the dialog stays open.
        val trimmed = name.trim().take(MAX_PLAYER_NAME_LENGTH)
        if (isNameTaken(trimmed, _uiState.value.players.map { it.name })) return
        // The id is post-incremented, so the first player gets 0 and the counter moves to 1.
        val newPlayer = Player(
            id = nextPlayerId++,
            name = trimmed,
            history = listOf(initialScore),
        )
        _uiState.update { it.copy(players = it.players + newPlayer, showAddPlayerDialog = false) }
        persist()
    }

    // Edit / delete player
    fun requestEditPlayer(player: Player) = _uiState.update { it.copy(playerPendingPlayerEdit = player) }
    fun dismissEditPlayer() = _uiState.update { it.copy(playerPendingPlayerEdit = null) }

    fun confirmEditPlayer(name: String, totalScore: Int) {
        val target = _uiState.value.playerPendingPlayerEdit ?: return
        val trimmed = name.trim().take(MAX_PLAYER_NAME_LENGTH)
        // The edited player is left out, so it can keep its own name.
        val others = _uiState.value.players.filter { it.id != target.id }.map { it.name }
        if (trimmed.isBlank() || isNameTaken(trimmed, others)) return
        _uiState.update { state ->
            state.copy(players = state.players.map { p ->
                // A changed total becomes the newest history entry, which the total is read from.
                val history = if (totalScore != p.totalScore) p.history + totalScore else p.history
                if (p.id == target.id) p.copy(name = trimmed, history = history) else p
            }, playerPendingPlayerEdit = null)
        }
        persist()
    }

    fun confirmDeletePlayer() {
        // Delete acts on the same pending player that the edit dialog uses.
        val target = _uiState.value.playerPendingPlayerEdit ?: return
        _uiState.update {
            it.copy(players = it.players.filter { p -> p.id != target.id }, playerPendingPlayerEdit = null)
        }
        persist()
    }

    // Edit / add score
    fun requestEditScore(player: Player) = _uiState.update { it.copy(playerPendingScoreEdit = player) }
    fun dismissEditScore() = _uiState.update { it.copy(playerPendingScoreEdit = null) }

    fun confirmEditScore(newValue: Int) {
        val target = _uiState.value.playerPendingScoreEdit ?: return
        _uiState.update { state ->
            state.copy(players = state.players.map { p ->
                if (p.id == target.id) p.copy(history = p.history + newValue) else p
            }, playerPendingScoreEdit = null)
        }
        persist()
    }

    // Reset all
    fun showResetAllDialog() = _uiState.update { it.copy(showResetAllDialog = true) }
    fun dismissResetAllDialog() = _uiState.update { it.copy(showResetAllDialog = false) }

    fun confirmResetAll(value: Int) {
        _uiState.update { state ->
            state.copy(
                players = state.players.map { p -> p.copy(history = listOf(value)) },
                showResetAllDialog = false,
            )
        }
        persist()
    }

    // Remove all
    fun showRemoveAllDialog() = _uiState.update { it.copy(showRemoveAllDialog = true) }
    fun dismissRemoveAllDialog() = _uiState.update { it.copy(showRemoveAllDialog = false) }

    fun confirmRemoveAll() {
        nextPlayerId = 0
        // A fresh state also closes every dialog, and with the counter at 0, ids start again from
        // 0.
        _uiState.value = ScoreboardUiState()
        persist()
    }

    // Info
    fun showInfoDialog() = _uiState.update { it.copy(showInfoDialog = true) }
    fun dismissInfoDialog() = _uiState.update { it.copy(showInfoDialog = false) }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ScoreboardViewModel(
                    repository = DataStoreScoreboardRepository(context.applicationContext)
                )
            }
        }
    }
}
