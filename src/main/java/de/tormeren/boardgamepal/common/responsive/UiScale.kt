package de.tormeren.boardgamepal.common.responsive

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import kotlin.ranges.coerceIn

/**
 * Maximum scale-up applied on wider-than-phone screens.
 */
private const val MAX_UI_SCALE = 1.4f

/**
 * Below this smallest-width the UI is left at 1.0x.
 */
private const val REFERENCE_SMALLEST_WIDTH_DP = 600f

/** Width span above the reference at which the scale reaches [MAX_UI_SCALE]. */
private const val SCALE_RAMP_RANGE_DP = 300f

/**
 * Returns a UI scale factor (≥1.0f) based on the smallest screen width. Ramps linearly
 * from 1.0 at 600dp to [MAX_UI_SCALE] at 900dp, and is capped at [MAX_UI_SCALE] beyond.
 */
@Composable
fun rememberUiScale(): Float {
    val smallestWidthDp = LocalConfiguration.current.smallestScreenWidthDp
    // Recomputed only when the smallest screen width changes.
    return remember(smallestWidthDp) {
        // Example: 750dp gives progress 0.5, so scale 1.2; under 600dp clamps to 1.0, over 900dp
        // to 1.4.
        val progress = ((smallestWidthDp - REFERENCE_SMALLEST_WIDTH_DP) / SCALE_RAMP_RANGE_DP)
            .coerceIn(0f, 1f)
        1f + (MAX_UI_SCALE - 1f) * progress
    }
}
