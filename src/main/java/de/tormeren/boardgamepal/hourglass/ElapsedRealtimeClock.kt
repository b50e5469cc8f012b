/*
 * Declares one replaceable source of millisecond timestamps.
 */
package de.tormeren.boardgamepal.hourglass

interface ElapsedRealtimeClock {
    fun elapsedRealtimeMs(): Long
}
