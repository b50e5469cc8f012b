/*
 * Runs a countdown timer whose state is published as a StateFlow of HourglassUiState. Remaining
 * time is never counted down step by step. It is derived from the clock as the remaining time at
 * run start minus the time elapsed since then, so late or skipped ticks cause no drift.
 * startOrResume records that snapshot before it launches the tick coroutine, because the loop
 * reads it on every pass. Preset and custom-duration changes are ignored while running; otherwise
 * they return the timer to INITIAL with the new duration.
 */
package de.tormeren.boardgamepal.hourglass

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class HourglassViewModel(
    private val soundPlayer: HourglassSoundPlayer,
    private val clock: ElapsedRealtimeClock = SystemElapsedRealtimeClock(),
) : ViewModel() {
    private val _uiState = MutableStateFlow(HourglassUiState())
    val uiState: StateFlow<HourglassUiState> = _uiState.asStateFlow()

    private var tickJob: Job? = null
    /**
     * Snapshot pair for the current run: remaining = remainingAtRunStartMs - (now -
     * runStartElapsedRealtimeMs). For example, with 60000 ms left when the clock reads 1000, a
     * clock reading of 16000 gives 45000 ms left.
     */
    private var runStartElapsedRealtimeMs: Long = 0L
    private var remainingAtRunStartMs: Long = 0L

    fun selectPreset(preset: HourglassPreset) {
        // A running countdown keeps its duration, so preset changes only apply in INITIAL or
        // PAUSED.
        if (_uiState.value.phase == HourglassPhase.RUNNING) return
        tickJob?.cancel()
        _uiState.update { state ->
            val duration = durationForPreset(preset, state.customMinutes, state.customSeconds)
            state.copy(
                preset = preset,
                phase = HourglassPhase.INITIAL,
                configuredDurationMs = duration,
                remainingMs = duration,
                soundMuted = false,
            )
        }
    }

    fun setCustomMinutes(minutes: Int) {
        resetToNewDuration {
            // The clamped value is used for both fields, so an input of 999 stores
            // MAX_CUSTOM_MINUTES and derives the duration from it. The duration is built for
            // CUSTOM whatever preset is currently selected.
            it.copy(
                customMinutes = minutes.coerceIn(0, MAX_CUSTOM_MINUTES),
                configuredDurationMs = durationForPreset(HourglassPreset.CUSTOM, minutes.coerceIn(0, MAX_CUSTOM_MINUTES), it.customSeconds),
            )
        }
    }

    fun setCustomSeconds(seconds: Int) {
        resetToNewDuration {
            it.copy(
                customSeconds = seconds.coerceIn(0, MAX_CUSTOM_SECONDS),
                configuredDurationMs = durationForPreset(HourglassPreset.CUSTOM, it.customMinutes, seconds.coerceIn(0, MAX_CUSTOM_SECONDS)),
            )
        }
    }

    /**
     * Applies the caller's change, then forces INITIAL with remainingMs set to the new configured
     * duration, so a paused partial time is discarded.
     */
    private fun resetToNewDuration(transform: (HourglassUiState) -> HourglassUiState) {
        if (_uiState.value.phase == HourglassPhase.RUNNING) return
        tickJob?.cancel()
        _uiState.update { state ->
            val nextState = transform(state)
            nextState.copy(
                phase = HourglassPhase.INITIAL,
                remainingMs = nextState.configuredDurationMs,
                soundMuted = false,
            )
        }
    }

    fun toggleRunning() {
        if (_uiState.value.phase == HourglassPhase.RUNNING) pause() else startOrResume()
    }

    private fun startOrResume() {
        val current = _uiState.value
        if (!current.startResumeEnabled || current.phase == HourglassPhase.RUNNING) return
        // The snapshot must be taken before startTicking, since the loop computes from these two
        // fields on its first pass.
        runStartElapsedRealtimeMs = clock.elapsedRealtimeMs()
        remainingAtRunStartMs = current.remainingMs
        _uiState.update { it.copy(phase = HourglassPhase.RUNNING) }
        soundPlayer.prepare()
        startTicking()
    }

    fun pause() {
        if (_uiState.value.phase != HourglassPhase.RUNNING) return
        tickJob?.cancel()
        val nowMs = clock.elapsedRealtimeMs()
        // Uses the same formula as the tick loop but with the current clock, so the stored value
        // is exact to this moment rather than to the last tick.
        val remainingMs = remainingAtRunStartMs - (nowMs - runStartElapsedRealtimeMs)
        _uiState.update { it.copy(phase = HourglassPhase.PAUSED, remainingMs = remainingMs) }
    }

    fun reset() {
        if (!_uiState.value.resetEnabled) return
        tickJob?.cancel()
        _uiState.update { state ->
            state.copy(
                phase = HourglassPhase.INITIAL,
                remainingMs = state.configuredDurationMs,
                soundMuted = false,
            )
        }
    }

    /**
     * Unlike reset, this has no phase guard. Once the state is set back to INITIAL, startOrResume
     * no longer sees RUNNING and takes a fresh snapshot, so this also restarts a running timer.
     */
    fun restartAndRun() {
        tickJob?.cancel()
        _uiState.update { state ->
            state.copy(
                phase = HourglassPhase.INITIAL,
                remainingMs = state.configuredDurationMs,
                soundMuted = false,
            )
        }
        startOrResume()
    }

    private fun startTicking() {
        tickJob = viewModelScope.launch {
            while (isActive) {
                val elapsedMs = clock.elapsedRealtimeMs() - runStartElapsedRealtimeMs
                val remainingMs = remainingAtRunStartMs - elapsedMs
                // True only on the tick where the remaining time crosses zero.
                val justExpired = _uiState.value.remainingMs > 0L && remainingMs <= 0L
                // Must follow the justExpired check, which compares against the value published
                // before this update. The loop does not stop at zero, so remainingMs keeps going
                // negative until paused or reset.
                _uiState.update { it.copy(remainingMs = remainingMs) }
                if (justExpired) {
                    soundPlayer.playExpirySound()
                    // The muted flag is read after playback is attempted and stays set until a
                    // reset or a new duration clears it.
                    if (soundPlayer.isSoundMuted()) {
                        _uiState.update { it.copy(soundMuted = true) }
                    }
                }
                delay(TICK_INTERVAL_MS)
            }
        }
    }

    /**
     * Only silences the player and leaves the phase and remaining time unchanged.
     */
    fun stopExpirySound() {
        soundPlayer.stop()
    }

    fun showInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = true) }
    }

    fun dismissInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = false) }
    }

    override fun onCleared() {
        tickJob?.cancel()
        super.onCleared()
    }

    companion object {
        /**
         * The application context is passed so the player does not hold an Activity, and the
         * default system clock is used.
         */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                HourglassViewModel(SystemHourglassSoundPlayer(context.applicationContext))
            }
        }
    }
}
