package de.tormeren.boardgamepal.hourglass

// --- Constants ---
const val DEFAULT_DURATION_MS: Long = 30_000L
const val TICK_INTERVAL_MS: Long = 100L

const val DEFAULT_CUSTOM_MINUTES: Int = 0
const val DEFAULT_CUSTOM_SECONDS: Int = 30
/**
 * The longest custom entry is 99:59, which is 5,999,000 ms.
 */
const val MAX_CUSTOM_MINUTES: Int = 99
const val MAX_CUSTOM_SECONDS: Int = 59

// --- Duration mapping ---

/** Duration in milliseconds for the given preset. */
fun durationForPreset(preset: HourglassPreset, customMinutes: Int, customSeconds: Int): Long = when (preset) {
    HourglassPreset.THIRTY_SECONDS -> 30_000L
    HourglassPreset.ONE_MINUTE -> 60_000L
    HourglassPreset.TWO_MINUTES -> 120_000L
    HourglassPreset.THREE_MINUTES -> 180_000L
    // Long literals widen the multiplication, so Int never overflows. 0 minutes and 0 seconds
    // gives 0 ms, which disables Start/Resume.
    HourglassPreset.CUSTOM -> customMinutes * 60_000L + customSeconds * 1_000L
}

/**
 * Formats a countdown as `M:SS`, rounding up to whole seconds, with a
 * leading `-` for negative values.
 */
fun formatHourglassTime(remainingMs: Long): String {
    // This is ceiling division. 1 ms shows 0:01, 1500 ms shows 0:02, -1 ms shows 0:00, and -1001
    // ms shows -0:01.
    val roundedSeconds = -Math.floorDiv(-remainingMs, 1_000L)
    val sign = if (roundedSeconds < 0L) "-" else ""
    val totalSeconds = kotlin.math.abs(roundedSeconds)
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return "%s%d:%02d".format(sign, minutes, seconds)
}

/** Partial digit entry: empty, digits-only, within range. */
fun isPartialNonNegativeIntegerInput(text: String, maxValue: Int): Boolean =
    text.isEmpty() || (text.all { it.isDigit() } && (text.toIntOrNull() ?: Int.MAX_VALUE) <= maxValue)

/** Complete digit entry: non-empty, digits-only, within range. */
fun isCompleteNonNegativeIntegerInput(text: String, maxValue: Int): Boolean =
    text.isNotEmpty() && isPartialNonNegativeIntegerInput(text, maxValue)
