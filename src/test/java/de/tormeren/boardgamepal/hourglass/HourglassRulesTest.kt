/*
 * Checks the hourglass's pure functions without the UI: time formatting, preset durations, custom
 * input checks and the sand fraction.
 */
package de.tormeren.boardgamepal.hourglass

import org.junit.Assert.assertEquals
import org.junit.Test

/** The hourglass's pure rules: time text, preset durations, custom input checks, sand fraction. */
class HourglassRulesTest {
    @Test
    fun timeTextDurationsInputChecksAndSandFraction() {
        // Seconds are ms / 1000 rounded up for either sign: 1500 gives 0:02, 1 gives 0:01, -1001
        // gives -0:01, and -1 rounds to 0, which shows without a sign.
        mapOf(
            0L to "0:00", 1L to "0:01", 1_500L to "0:02", 20_000L to "0:20", 65_000L to "1:05",
            5_999_000L to "99:59", -1L to "0:00", -1_000L to "-0:01", -1_001L to "-0:01", -2_001L to "-0:02", -61_000L to "-1:01",
        ).forEach { (ms, text) -> assertEquals("$ms ms", text, formatHourglassTime(ms)) }

        // Presets in entry order; the last entry, CUSTOM, uses 1 minute and 5 seconds, which is
        // 65000 ms.
        assertEquals(
            listOf(30_000L, 60_000L, 120_000L, 180_000L, 65_000L),
            HourglassPreset.entries.map { durationForPreset(it, 1, 5) },
        )
        // The largest custom input gives 99:59, or 5999000 ms.
        assertEquals(5_999_000L, durationForPreset(HourglassPreset.CUSTOM, MAX_CUSTOM_MINUTES, MAX_CUSTOM_SECONDS))
        assertEquals(0L, durationForPreset(HourglassPreset.CUSTOM, 0, 0))

        // Partial input accepts empty text while typing and leading zeros, and rejects values
        // above the limit, non-digits, signs, spaces and numbers too long to parse.
        mapOf("" to true, "0" to true, "05" to true, "59" to true, "60" to false, "5a" to false,
            "-1" to false, " 1" to false, "99999999999" to false,
        ).forEach { (text, ok) -> assertEquals("partial '$text'", ok, isPartialNonNegativeIntegerInput(text, 59)) }
        // Complete input applies the same checks but rejects empty text.
        mapOf("" to false, "0" to true, "05" to true, "59" to true, "60" to false, "x" to false,
            "99999999999" to false)
            .forEach { (text, ok) -> assertEquals("complete '$text'", ok, isCompleteNonNegativeIntegerInput(text, 59)) }

        fun sand(remaining: Long, duration: Long) =
            HourglassUiState(configuredDurationMs = duration, remainingMs = remaining).sandFraction
        // The fraction is elapsed over duration, clamped to 0..1: 22500 left of 30000 gives 7500 /
        // 30000 = 0.25, negative remaining gives 1, remaining above the duration gives 0, and a
        // zero duration gives 1.
        assertEquals(0f, sand(30_000, 30_000), 0f)
        assertEquals(0.25f, sand(22_500, 30_000), 1e-6f)
        assertEquals(1f, sand(0, 30_000), 0f)
        assertEquals(1f, sand(-5_000, 30_000), 0f)
        assertEquals(0f, sand(40_000, 30_000), 0f)
        assertEquals(1f, sand(0, 0), 0f)
    }
}
