/*
 * Keeps the coin-toss state in a StateFlow and splits a toss into two phases. toss draws the
 * outcome at once into pendingResult and locks the controls. onTossAnimationFinished then moves it
 * into result, unlocks the controls and bumps revision.
 */
package de.tormeren.boardgamepal.cointoss

import androidx.lifecycle.ViewModel
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class CoinTossViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(CoinTossUiState())
    val uiState: StateFlow<CoinTossUiState> = _uiState.asStateFlow()

    fun selectPair(pair: CoinPair) {
        // Changing the pair clears the last result, so it is never shown against the new faces;
        // the call is ignored while a toss runs.
        if (_uiState.value.controlsLocked) return
        _uiState.update { it.copy(selectedPair = pair, result = null) }
    }

    fun toss() {
        if (_uiState.value.controlsLocked) return
        // Locks the buttons; commits onTossAnimationFinished.
        _uiState.update { it.copy(pendingResult = Random.nextBoolean(), isTossing = true) }
    }

    fun onTossAnimationFinished() {
        // With no pending result it returns early, so a repeated finish call cannot bump revision
        // twice for one toss.
        val result = _uiState.value.pendingResult ?: return
        _uiState.update {
            it.copy(
                result = result,
                pendingResult = null,
                isTossing = false,
                revision = it.revision + 1,
            )
        }
    }

    fun showInfoDialog() = _uiState.update { it.copy(showInfoDialog = true) }

    fun dismissInfoDialog() = _uiState.update { it.copy(showInfoDialog = false) }
}
