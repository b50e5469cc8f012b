package de.tormeren.boardgamepal.startingplayer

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

private const val RANDOMIZING_DURATION_MS = 3_000L
private const val STABILITY_WAIT_MS = 1_000L

class StartingPlayerViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(StartingPlayerUiState())
    val uiState: StateFlow<StartingPlayerUiState> = _uiState.asStateFlow()

    /** Raw pointer positions keyed by stable pointer id. */
    private val positions = mutableMapOf<PointerId, Offset>()

    /** Permanent color slot per pointer (assigned on press, freed on release). */
    private val colorIndices = mutableMapOf<PointerId, Int>()
    private val usedColorSlots = BooleanArray(MAX_FINGERS)

    private var stabilityJob: Job? = null

    /** Last known canvas size – used to scale positions when the canvas is resized. */
    private var lastCanvasSize = IntSize.Zero

    /**
     * Called when the canvas is resized (e.g. after rotation).
     * Scales all stored pointer positions to keep them at the same
     * relative location on screen.
     */
    fun onCanvasSizeChanged(size: IntSize) {
        val old = lastCanvasSize
        lastCanvasSize = size
        // The first size is only recorded, and zero sizes are skipped because they would divide by
        // zero.
        if (old == IntSize.Zero || size == IntSize.Zero || size == old) return

        // For example, a width change from 1080 to 2160 gives sx = 2, so x = 300 becomes 600.
        val sx = size.width.toFloat() / old.width
        val sy = size.height.toFloat() / old.height

        for (id in positions.keys.toList()) {
            val pos = positions.getValue(id)
            positions[id] = pos.scaled(sx, sy)
        }
        publishPointers()

        // Also scale the winner dot so it stays at the same offset from its finger
        val winnerInfo = _uiState.value.winner
        if (winnerInfo != null) {
            _uiState.update { state ->
                state.copy(
                    winner = winnerInfo.copy(position = winnerInfo.position.scaled(sx, sy)),
                )
            }
        }
    }

    fun onPointerUpdated(id: PointerId, position: Offset) {
        // Once a winner is chosen, touches are ignored until reset, so the chosen layout stays
        // frozen.
        if (_uiState.value.phase == Phase.SELECTED) return

        val isNew = id !in positions
        if (isNew) {
            if (positions.size >= MAX_FINGERS) return // ignore extra fingers
            // Assign first free color slot
            val slot = usedColorSlots.indexOfFirst { !it }
            if (slot == -1) return
            usedColorSlots[slot] = true
            colorIndices[id] = slot
        }

        positions[id] = position
        publishPointers()

        // Only a newly added finger changes the count; plain moves do not restart the timer.
        if (isNew) onPointerCountChanged()
    }

    fun onPointerReleased(id: PointerId) {
        if (_uiState.value.phase == Phase.SELECTED) return

        // Fingers that were ignored as extras have no slot, so their release neither frees a slot
        // nor restarts the timer.
        val slot = colorIndices.remove(id) ?: return
        usedColorSlots[slot] = false
        positions.remove(id)
        publishPointers()
        onPointerCountChanged()
    }

    /** Snapshot the current pointer map into the UI state. */
    private fun publishPointers() {
        // getValue cannot fail here because every id in positions also has a color index.
        val snapshot = positions.mapValues { (id, pos) ->
            PointerInfo(position = pos, colorIndex = colorIndices.getValue(id))
        }
        _uiState.update { it.copy(pointers = snapshot) }
    }

    private fun onPointerCountChanged() {
        // Only one timer may be live; the old one is cancelled before a new one starts, or two
        // could reach selectWinner.
        stabilityJob?.cancel()
        val count = positions.size

        if (count < 2) {
            stabilityJob = null
            _uiState.update { it.copy(phase = Phase.IDLE, winner = null) }
            return
        }

        // When a finger joins or leaves during RANDOMIZING, the phase stays put and the stability
        // wait is skipped, so only the randomizing countdown starts over.
        val wasRandomizing = _uiState.value.phase == Phase.RANDOMIZING
        if (!wasRandomizing) {
            _uiState.update { it.copy(phase = Phase.WAITING) }
        }

        stabilityJob = viewModelScope.launch {
            if (!wasRandomizing) {
                // Short wait to confirm fingers are stable (debounce)
                delay(STABILITY_WAIT_MS)
                _uiState.update { it.copy(phase = Phase.RANDOMIZING) }
            }
            delay(RANDOMIZING_DURATION_MS)
            selectWinner()
        }
    }

    private fun selectWinner() {
        if (positions.size < 2) {
            _uiState.update { it.copy(phase = Phase.IDLE, winner = null) }
            return
        }

        // Randomly select the starting player
        val winnerId = positions.keys.random()
        val winnerPos = positions.getValue(winnerId)
        val winnerColor = colorIndices.getValue(winnerId)
        val winner = PointerInfo(position = winnerPos, colorIndex = winnerColor)

        // All other players get a random play order (2nd, 3rd, 4th, …)
        val others = positions.keys.filter { it != winnerId }.shuffled()
        // The winner is order 1 and the others follow from 2; for example, three fingers give 1, 2
        // and 3.
        val newOrder = mapOf(winnerId to 1) +
            others.mapIndexed { index, id -> id to (index + 2) }

        stabilityJob = null
        _uiState.update {
            it.copy(
                phase = Phase.SELECTED,
                winner = winner,
                winnerId = winnerId,
                playerNumbers = newOrder,
            )
        }
    }

    fun reset() {
        stabilityJob?.cancel()
        stabilityJob = null
        positions.clear()
        colorIndices.clear()
        usedColorSlots.fill(false)
        // Building a fresh state also clears phase, winner, order and the dialog flag.
        _uiState.value = StartingPlayerUiState()
    }

    fun showInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = true) }
    }

    fun dismissInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = false) }
    }

    override fun onCleared() {
        stabilityJob?.cancel()
        super.onCleared()
    }
}

private fun Offset.scaled(sx: Float, sy: Float) = Offset(x * sx, y * sy)
