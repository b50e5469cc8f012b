/*
 * Drives the random-letter screen. spin draws the letter at once and marks a spin in progress. The
 * UI animates and then calls onSpinAnimationFinished, which publishes the letter. If the hourglass
 * option is on, a three-second countdown follows and ends by setting a one-shot navigation flag.
 * All screen state lives in one StateFlow; the countdown job is the only other mutable field. The
 * UI must call onHourglassNavigationHandled after navigating so the flag clears.
 */
package de.tormeren.boardgamepal.randomletter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RandomLetterViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(RandomLetterUiState())
    val uiState: StateFlow<RandomLetterUiState> = _uiState.asStateFlow()
    /**
     * Kept so that a new countdown, a new spin or turning the option off can cancel the running
     * one.
     */
    private var hourglassCountdownJob: Job? = null

    fun spin(direction: LetterSpinDirection) {
        // The lock also covers a running countdown, so a spin cannot interrupt it.
        if (_uiState.value.controlsLocked) {
            return
        }

        cancelHourglassCountdown()
        _uiState.update {
            it.copy(
                pendingResult = randomLetter(),
                direction = direction,
                isSpinning = true,
            )
        }
    }

    fun onSpinAnimationFinished() {
        // Does nothing when no letter is pending, for example on a repeated finish callback.
        val result = _uiState.value.pendingResult ?: return
        _uiState.update {
            it.copy(
                result = result,
                pendingResult = null,
                isSpinning = false,
                revision = it.revision + 1,
            )
        }

        // Reads the option after publishing the result, so the countdown starts only once the
        // letter is shown.
        if (_uiState.value.startHourglassAfterResult) {
            startHourglassCountdown()
        }
    }

    fun setStartHourglassAfterResult(enabled: Boolean) {
        // The option cannot change mid-spin. Turning it off also stops a countdown that is already
        // showing.
        if (_uiState.value.isSpinning) {
            return
        }

        if (!enabled) {
            cancelHourglassCountdown()
        }

        _uiState.update {
            it.copy(
                startHourglassAfterResult = enabled,
            )
        }
    }

    private fun startHourglassCountdown() {
        hourglassCountdownJob?.cancel()
        hourglassCountdownJob = viewModelScope.launch {
            // Shows 3, 2 and 1 for one second each, so navigation is requested about three seconds
            // after the result.
            for (seconds in HOURGLASS_COUNTDOWN_SECONDS downTo 1) {
                _uiState.update {
                    it.copy(hourglassCountdownSeconds = seconds)
                }
                delay(1_000)
            }
            // Reached only if the job was not cancelled, because delay throws when the job is
            // cancelled.
            _uiState.update {
                it.copy(
                    hourglassCountdownSeconds = null,
                    navigateToHourglass = true,
                )
            }
        }
    }

    private fun cancelHourglassCountdown() {
        hourglassCountdownJob?.cancel()
        hourglassCountdownJob = null
        // Touches state only when a countdown number is actually showing.
        if (_uiState.value.hourglassCountdownSeconds != null) {
            _uiState.update {
                it.copy(hourglassCountdownSeconds = null)
            }
        }
    }

    fun onHourglassNavigationHandled() {
        _uiState.update {
            it.copy(navigateToHourglass = false)
        }
    }

    fun showInfoDialog() {
        _uiState.update {
            it.copy(showInfoDialog = true)
        }
    }

    fun dismissInfoDialog() {
        _uiState.update {
            it.copy(showInfoDialog = false)
        }
    }

    private fun randomLetter(): Char {
        // Gives an offset from 0 to 25, so 2 becomes 'C'; only uppercase A to Z can result.
        val letterOffset = Random.nextInt(LETTER_COUNT)
        return ('A' + letterOffset)
    }

    private companion object {
        const val LETTER_COUNT = 26
        const val HOURGLASS_COUNTDOWN_SECONDS = 3
    }
}
