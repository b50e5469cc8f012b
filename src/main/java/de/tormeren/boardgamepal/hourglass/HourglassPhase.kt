package de.tormeren.boardgamepal.hourglass

/** Lifecycle phase of the hourglass. */
enum class HourglassPhase {
    INITIAL,
    /**
     * While RUNNING the preset selector is disabled; reset is only allowed after expiry.
     */
    RUNNING,
    PAUSED,
}
