package de.tormeren.boardgamepal.common.markers

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

val CIRCLE_BASE_RADIUS = 54.dp

const val FADE_IN_MS = 450f

const val CORE_PULSE_AMPLITUDE = 0.12f

const val WAVE_DURATION_MS = 1400
const val WAVE_COUNT = 3
const val WAVE_MAX_EXPANSION_FACTOR = 1.6f

const val HIGHLIGHT_HALO_EXPANSION_FACTOR = 2.2f
const val HIGHLIGHT_RING_WIDTH_FACTOR = 0.08f
const val HIGHLIGHT_RING_ALPHA = 0.6f
const val NUMBER_FONT_SIZE_FACTOR = 0.5f

/**
 * Draws a single marker dot: an optional highlight halo and wave rings, the solid core with a soft
 * outer fade, optional glow, an optional highlight ring, and an optional centered number.
 *
 * @param color The marker color
 * @param center The pixel position in this DrawScope's coordinate space
 * @param radius The marker radius in pixels
 * @param isPulsing Whether to draw the expanding wave effect
 * @param glowStrength Intensity of the inner white glow
 * @param waveClockMs Animation clock driving the wave
 * @param waveIntensity Opacity multiplier for the wave rings
 * @param alpha Plain opacity multiplier (0f–1f), e.g. for fade-in
 * @param isHighlighted Whether this marker is highlighted (halo + ring)
 * @param number Optional number to draw centered in the core
 * @param textMeasurer Required when [number] is non-null
 */
fun DrawScope.drawMarker(
    color: Color,
    center: Offset,
    radius: Float,
    isPulsing: Boolean,
    glowStrength: Float,
    waveClockMs: Long,
    waveIntensity: Float,
    alpha: Float = 1f,
    isHighlighted: Boolean = false,
    number: Int? = null,
    textMeasurer: TextMeasurer? = null
) {
    // Highlight halo (big soft tinted glow)
    if (isHighlighted) {
        // It reaches 2.2 × radius and is drawn first, so the waves and core paint over its center.
        val haloRadius = radius * HIGHLIGHT_HALO_EXPANSION_FACTOR
        drawCircle(
            brush = Brush.radialGradient(
                colorStops = arrayOf(
                    0f to Color.White.copy(alpha = 0.55f),
                    0.4f to color.copy(alpha = 0.35f),
                    1f to color.copy(alpha = 0f)
                ),
                center = center,
                radius = haloRadius
            ),
            center = center,
            radius = haloRadius
        )
    }

    // Expanding waves, evenly staggered over the wave duration
    if (isPulsing) {
        for (i in WAVE_COUNT - 1 downTo 0) {
            // Offsets space the rings a third of a cycle apart. With Int division they are 0, 466
            // and 933 ms, so at clock 0 their progress is 0, 0.33 and 0.67.
            val waveTime = ((waveClockMs + i * WAVE_DURATION_MS / WAVE_COUNT) % WAVE_DURATION_MS).toFloat()
            val waveProgress = waveTime / WAVE_DURATION_MS

            // Each ring grows from radius to 2.6 × radius and fades from 0.45 × waveIntensity to
            // zero. For example, radius 20 px reaches 52 px.
            val waveRadius = radius + (waveProgress * (radius * WAVE_MAX_EXPANSION_FACTOR))
            val waveAlpha = (1f - waveProgress) * 0.45f * waveIntensity

            // Rings near the end of their cycle are skipped once they are practically invisible.
            if (waveAlpha > 0.01f) {
                drawCircle(
                    color = color.copy(alpha = waveAlpha),
                    center = center,
                    radius = waveRadius
                )
            }
        }
    }

    // Solid core with a soft outer fade
    val coreColor = color.copy(alpha = color.alpha * alpha)
    // The gradient is solid out to 0.8 of 1.2 × radius, which is 0.96 × radius, then fades out by
    // 1.2 × radius. Only the core and the number use alpha.
    val coreRadius = radius * 1.2f
    drawCircle(
        brush = Brush.radialGradient(
            colorStops = arrayOf(
                0f to coreColor,
                0.8f to coreColor,
                1f to coreColor.copy(alpha = 0f)
            ),
            center = center,
            radius = coreRadius
        ),
        center = center,
        radius = coreRadius
    )

    // Inner glow
    if (glowStrength > 0f) {
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color.White.copy(alpha = glowStrength * 0.4f),
                    Color.White.copy(alpha = 0f)
                ),
                center = center,
                radius = radius * 0.8f
            ),
            center = center,
            radius = radius * 0.8f
        )
    }

    // Highlight ring
    if (isHighlighted) {
        // The stroke is centered on radius and is 8% of it wide, for example 1.6 px for radius 20.
        drawCircle(
            color = Color.White.copy(alpha = HIGHLIGHT_RING_ALPHA),
            center = center,
            radius = radius,
            style = Stroke(width = radius * HIGHLIGHT_RING_WIDTH_FACTOR)
        )
    }

    // Centered number
    number?.let { num ->
        textMeasurer?.let { measurer ->
            val textStyle = TextStyle(
                fontSize = (radius * NUMBER_FONT_SIZE_FACTOR).toSp(),
                fontWeight = FontWeight.Bold,
                color = Color.White.copy(alpha = alpha),
                textAlign = TextAlign.Center
            )
            // The number is drawn only when textMeasurer is also given; otherwise it is silently
            // left out. The font size is the pixel radius times the factor, turned into sp.
            val textLayout = measurer.measure(
                text = num.toString(),
                style = textStyle
            )
            // Shifting by half the measured size centers the text box on center.
            drawText(
                textLayoutResult = textLayout,
                topLeft = Offset(
                    center.x - textLayout.size.width / 2f,
                    center.y - textLayout.size.height / 2f
                )
            )
        }
    }
}
