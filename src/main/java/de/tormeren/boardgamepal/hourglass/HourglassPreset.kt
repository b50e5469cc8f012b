/*
 * Selectable durations; CUSTOM takes its length from entered minutes and seconds.
 */
package de.tormeren.boardgamepal.hourglass

enum class HourglassPreset {
    THIRTY_SECONDS,
    ONE_MINUTE,
    TWO_MINUTES,
    THREE_MINUTES,
    CUSTOM,
}
