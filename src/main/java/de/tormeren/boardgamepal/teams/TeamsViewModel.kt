/*
 * Tracks the fingers touching a canvas, waits for that set of fingers to stop changing, then
 * splits them at random into teams, publishing every change through one StateFlow of TeamsUiState.
 * Pointer updates and releases feed a private positions map, and each change is mirrored into the
 * state's players map as fingers with no team yet. Each change in finger count restarts a
 * coroutine that moves the phase through WAITING and RANDOMIZING to ASSIGNED. After assignment,
 * players can be added by tap into a smallest team, gated by a cooldown. A canvas resize rescales
 * both the private and the published positions in proportion.
 */
package de.tormeren.boardgamepal.teams

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val ADDED_TEAM_LABEL_DELAY_MS = 1000L
private const val ADD_PLAYER_COOLDOWN_MS = 2000L
private const val MARKER_SHRINK_FACTOR = 0.5f
private const val MIN_MARKER_SCALE = 0.15f
private const val RANDOMIZING_DURATION_MS = 3000L
private const val STABILITY_WAIT_MS = 1000L

class TeamsViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(TeamsUiState())
    val uiState: StateFlow<TeamsUiState> = _uiState.asStateFlow()

    /**
     * Live finger positions and the source for assignment; cleared by restart and selectTeamCount,
     * and left unchanged while the phase is SETUP or ASSIGNED.
     */
    private val positions = mutableMapOf<PointerId, Offset>()
    private var stabilityJob: Job? = null
    private var addPlayerCooldownJob: Job? = null
    /**
     * Counter for PlayerKey.Added keys, so each manual add gets a distinct key; it is reset to 0
     * whenever the state is replaced.
     */
    private var nextAddedId = 0
    /**
     * Starts at Zero, so the first reported size is only recorded and nothing is rescaled.
     */
    private var lastCanvasSize = IntSize.Zero

    fun onCanvasSizeChanged(size: IntSize) {
        val previous = lastCanvasSize
        lastCanvasSize = size
        // Example: going from 1000x500 to 2000x500 gives sx 2 and sy 1, so a point at (100, 200)
        // moves to (200, 200).
        if (previous != IntSize.Zero && size != IntSize.Zero && size != previous) {
            val sx = size.width.toFloat() / previous.width
            val sy = size.height.toFloat() / previous.height

            // Iterates over a copy of the keys because the map is written inside the loop.
            positions.keys.toList().forEach { id ->
                positions[id] = scaled(positions.getValue(id), sx, sy)
            }

            _uiState.update { state ->
                state.copy(
                    players = state.players.mapValues { (_, info) ->
                        info.copy(position = scaled(info.position, sx, sy))
                    },
                )
            }
        }
    }

    fun selectTeamCount(count: Int) {
        stabilityJob?.cancel()
        stabilityJob = null
        positions.clear()
        nextAddedId = 0
        _uiState.value = TeamsUiState(phase = TeamsPhase.IDLE, teamCount = count)
    }

    fun onPointerUpdated(id: PointerId, position: Offset) {
        val currentPhase = _uiState.value.phase
        if (currentPhase == TeamsPhase.SETUP || currentPhase == TeamsPhase.ASSIGNED) return

        // Only a newly seen pointer counts as a change in finger count, so moving a finger never
        // restarts the countdown; a new pointer beyond MAX_TRACKED_PLAYERS is dropped.
        val wasNew = id !in positions
        if (wasNew && positions.size >= MAX_TRACKED_PLAYERS) return
        positions[id] = position
        publishPendingPointers()
        if (wasNew) onPointerCountChanged()
    }

    fun onPointerReleased(id: PointerId) {
        val currentPhase = _uiState.value.phase
        if (currentPhase == TeamsPhase.SETUP || currentPhase == TeamsPhase.ASSIGNED) return

        // Releasing an untracked pointer, such as one dropped at the cap, does nothing and keeps
        // the running countdown.
        if (positions.remove(id) == null) return
        publishPendingPointers()
        onPointerCountChanged()
    }

    private fun publishPendingPointers() {
        // Rebuilds the whole players map from positions, with no team index, replacing whatever
        // was published before.
        val pendingPlayers = positions.mapKeys<PointerId, Offset, PlayerKey> { (pointerId, _) ->
            PlayerKey.Finger(pointerId)
        }.mapValues { (_, position) ->
            TeamPlayerInfo(position)
        }
        _uiState.update { state ->
            state.copy(players = pendingPlayers)
        }
    }

    private fun onPointerCountChanged() {
        stabilityJob?.cancel()

        if (positions.size < 2) {
            stabilityJob = null
            _uiState.update { it.copy(phase = TeamsPhase.IDLE) }
            return
        }

        // When already RANDOMIZING, a change only restarts the 3 s randomizing delay, with no
        // return to WAITING; otherwise the last change leads to assignment after 1 s plus 3 s.
        val alreadyInRandomizing = _uiState.value.phase == TeamsPhase.RANDOMIZING

        if (!alreadyInRandomizing) {
            _uiState.update { it.copy(phase = TeamsPhase.WAITING) }
        }

        // Wait for the set of fingers to settle, then show the randomizing phase before assigning.
        stabilityJob = viewModelScope.launch {
            if (!alreadyInRandomizing) {
                delay(STABILITY_WAIT_MS)
                _uiState.update { it.copy(phase = TeamsPhase.RANDOMIZING) }
            }
            delay(RANDOMIZING_DURATION_MS)
            assignTeams()
        }
    }

    private fun assignTeams() {
        if (positions.size < 2) {
            _uiState.update { it.copy(phase = TeamsPhase.IDLE) }
            return
        }

        val teamCount = _uiState.value.teamCount
        val shuffledPointers = positions.keys.shuffled()
        val allocation = createAllocation(shuffledPointers, teamCount)

        val assignedPlayers = mutableMapOf<PlayerKey, TeamPlayerInfo>()
        var pointerIndex = 0
        // Walks the shuffled pointers in order: with 5 fingers and allocation [2, 3], the first
        // two go to team 0 and the next three to team 1.
        allocation.forEachIndexed { teamIndex, teamSize ->
            repeat(teamSize) {
                val pointer = shuffledPointers[pointerIndex]
                pointerIndex++
                assignedPlayers[PlayerKey.Finger(pointer)] =
                    TeamPlayerInfo(positions.getValue(pointer), teamIndex)
            }
        }

        stabilityJob = null
        _uiState.update {
            it.copy(phase = TeamsPhase.ASSIGNED, players = assignedPlayers)
        }
    }

    // Team sizes differ by at most one; the teams getting the extra player are chosen at random.
    private fun createAllocation(pointers: List<PointerId>, teamCount: Int): List<Int> {
        val baseSize = pointers.size / teamCount
        val remainder = pointers.size % teamCount

        // With 2 fingers and 3 teams, baseSize is 0 and remainder is 2, so two random teams get
        // one player each and one team stays empty.
        val teamsWithExtraPlayers = (0 until teamCount).shuffled().take(remainder).toSet()
        return (0 until teamCount).map { teamIndex ->
            if (teamIndex in teamsWithExtraPlayers) baseSize + 1 else baseSize
        }
    }

    fun shrinkMarkers() {
        _uiState.update {
            // Each call halves the scale but stops at the floor: 1.0 becomes 0.5, then 0.25, then
            // 0.15, because 0.125 is raised to the minimum.
            val newScale = (it.markerScale * MARKER_SHRINK_FACTOR)
                .coerceAtLeast(MIN_MARKER_SCALE)
            it.copy(markerScale = newScale)
        }
    }

    fun addPlayerManually(position: Offset) {
        if (!_uiState.value.canAddPlayer) return

        // Clears the previous team label at once; the label for this add appears only after the 1
        // s delay.
        _uiState.update {
            it.copy(
                lastAddedTeamIndex = null,
                addPlayerOnCooldown = true,
            )
        }

        val teamIndex = addPlayer(PlayerKey.Added(nextAddedId++), position)

        // These label jobs are never cancelled, so after rapid adds each one writes its own index
        // in turn and the last write stays.
        viewModelScope.launch {
            delay(ADDED_TEAM_LABEL_DELAY_MS)
            _uiState.update { it.copy(lastAddedTeamIndex = teamIndex) }
        }

        // Each add restarts the cooldown, so it ends 2 s after the latest add.
        addPlayerCooldownJob?.cancel()
        addPlayerCooldownJob = viewModelScope.launch {
            delay(ADD_PLAYER_COOLDOWN_MS)
            _uiState.update { it.copy(addPlayerOnCooldown = false) }
        }
    }

    // Puts the player into one of the currently smallest teams, picked at random.
    private fun addPlayer(key: PlayerKey, position: Offset): Int {
        val state = _uiState.value
        val teamSizes = IntArray(state.teamCount)
        // Only players with a team index are counted. With sizes [3, 2, 2], minSize is 2 and the
        // player goes to team 1 or 2.
        state.players.values.forEach { info ->
            val teamIdx = info.teamIndex
            if (teamIdx != null) {
                teamSizes[teamIdx]++
            }
        }
        val minSize = teamSizes.min()
        val smallestTeams = teamSizes.indices.filter { teamSizes[it] == minSize }
        val targetTeam = smallestTeams.random()

        val info = TeamPlayerInfo(
            position = position,
            teamIndex = targetTeam,
            joinedAtMs = System.currentTimeMillis(),
        )
        // Appends to the current map inside update; the team sizes above were read from the
        // earlier snapshot.
        _uiState.update { current ->
            current.copy(players = current.players + (key to info))
        }
        return targetTeam
    }

    /**
     * Cancels both timers and returns to the default state, dropping the chosen team count and all
     * players.
     */
    fun restart() {
        stabilityJob?.cancel()
        stabilityJob = null
        addPlayerCooldownJob?.cancel()
        addPlayerCooldownJob = null
        positions.clear()
        nextAddedId = 0
        _uiState.value = TeamsUiState()
    }

    override fun onCleared() {
        stabilityJob?.cancel()
        addPlayerCooldownJob?.cancel()
        super.onCleared()
    }

    fun showInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = true) }
    }

    fun dismissInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = false) }
    }

    private companion object {
        fun scaled(offset: Offset, scaleX: Float, scaleY: Float): Offset =
            Offset(offset.x * scaleX, offset.y * scaleY)
    }
}
