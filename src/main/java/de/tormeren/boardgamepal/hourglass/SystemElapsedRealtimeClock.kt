package de.tormeren.boardgamepal.hourglass

import android.os.SystemClock

/**
 * [ElapsedRealtimeClock] backed by [SystemClock.elapsedRealtime], which is monotonic and unaffected by user
 * (or game) changes to the system clock.
 */
class SystemElapsedRealtimeClock : ElapsedRealtimeClock {
    /**
     * Milliseconds since boot, including time spent in deep sleep.
     */
    override fun elapsedRealtimeMs(): Long = SystemClock.elapsedRealtime()
}
