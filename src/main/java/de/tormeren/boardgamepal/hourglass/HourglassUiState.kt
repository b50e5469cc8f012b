/*
 * Holds an immutable hourglass screen snapshot and derives button enablement and sand fill from
 * its fields; remainingMs may drop below zero, so derived values compare or clamp it against zero.
 */
package de.tormeren.boardgamepal.hourglass

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Defaults describe a fresh INITIAL thirty-second timer whose remainingMs equals
 * configuredDurationMs.
 */
data class HourglassUiState(
    val preset: HourglassPreset = HourglassPreset.THIRTY_SECONDS,
    val customMinutes: Int = DEFAULT_CUSTOM_MINUTES,
    val customSeconds: Int = DEFAULT_CUSTOM_SECONDS,
    val configuredDurationMs: Long = DEFAULT_DURATION_MS,
    val phase: HourglassPhase = HourglassPhase.INITIAL,
    val remainingMs: Long = DEFAULT_DURATION_MS,
    val showInfoDialog: Boolean = false,
    val soundMuted: Boolean = false,
) {
    /**
     * Zero counts as expired, so a countdown at exactly 0 ms reads as finished.
     */
    val isExpired: Boolean get() = remainingMs <= 0L

    /** Reset: when PAUSED, or RUNNING and expired. */
    val resetEnabled: Boolean
        get() = phase == HourglassPhase.PAUSED || (phase == HourglassPhase.RUNNING && remainingMs <= 0L)

    /** Selector disabled while RUNNING. */
    val selectorEnabled: Boolean get() = phase != HourglassPhase.RUNNING

    /** Start/Resume disabled when the configured duration is not positive. */
    val startResumeEnabled: Boolean get() = configuredDurationMs > 0L

    /**
     * Sand-fill fraction: 0.0 = full reservoir, 1.0 = empty.
     */
    val sandFraction: Float
        get() = if (configuredDurationMs <= 0L) {
            // A zero or negative duration, such as a 0:00 custom entry, shows the reservoir fully
            // drained.
            1f
        } else {
            (1f - (remainingMs.coerceAtLeast(0L).toFloat() / configuredDurationMs.toFloat()))
                .coerceIn(0f, 1f)
        }
}
