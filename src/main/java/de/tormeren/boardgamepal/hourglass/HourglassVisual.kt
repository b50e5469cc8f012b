/*
 * Draws an hourglass whose sand moves from the top bulb to the bottom as fraction rises from 0 to
 * 1. A state animation smooths fraction into animatedFraction, which the Canvas uses to size both
 * sand shapes from the outline's own geometry. An infinite transition shifts the dash phase of a
 * falling stream that shows only while animating. Every dp size is multiplied by
 * rememberUiScale().
 */
package de.tormeren.boardgamepal.hourglass

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import de.tormeren.boardgamepal.common.responsive.rememberUiScale

private const val OUTLINE_WIDTH_DP = 3f
private const val STREAM_DASH_LENGTH_DP = 4f
private const val STREAM_GAP_LENGTH_DP = 4f
private val VISUAL_SIZE = 160.dp

@Composable
fun HourglassVisual(
    fraction: Float,
    animate: Boolean,
    modifier: Modifier = Modifier,
) {
    // With animate false the value jumps at once via snap; with animate true each change eases
    // linearly over 100 ms, so steady small updates look continuous.
    val animatedFraction by animateFloatAsState(
        targetValue = fraction,
        animationSpec = if (animate) {
            tween(
                durationMillis = 100,
                easing = LinearEasing,
            )
        } else {
            snap()
        },
        label = "sandFraction",
    )
    val outlineColor = MaterialTheme.colorScheme.onSurfaceVariant
    val sandColor = MaterialTheme.colorScheme.primary

    val uiScale = rememberUiScale()

    val infiniteTransition = rememberInfiniteTransition(label = "streamDashPhase")
    // The phase runs through one whole dash-plus-gap period of 8 dp and then restarts, so each
    // repeat lines up with the last and the stream scrolls without a jump.
    val streamDashPhase by infiniteTransition.animateFloat(
        initialValue = STREAM_DASH_LENGTH_DP + STREAM_GAP_LENGTH_DP,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 600, easing = LinearEasing)),
        label = "streamDashPhase",
    )

    Canvas(modifier = modifier.size(VISUAL_SIZE * uiScale)) {
        val outlineWidthPx = OUTLINE_WIDTH_DP.dp.toPx() * uiScale

        // The bulbs are two triangles that meet at the centre, each spanning 76% of the width at
        // its wide end.
        val neckPaddingPx = size.width * 0.12f
        val midY = size.height / 2f
        val midX = size.width / 2f
        val fullBulbWidth = size.width - 2 * neckPaddingPx

        val hourglass = Path().apply {
            moveTo(neckPaddingPx, 0f)
            lineTo(size.width - neckPaddingPx, 0f)
            lineTo(midX, midY)
            close()
            moveTo(neckPaddingPx, size.height)
            lineTo(size.width - neckPaddingPx, size.height)
            lineTo(midX, midY)
            close()
        }
        drawPath(hourglass, color = outlineColor, style = Stroke(width = outlineWidthPx))

        if (animatedFraction < 1f) {
            // The top sand is the outline's triangle cut lower down. Its level and half width both
            // scale with the fraction, so its edges stay on the outline. For example, at 160 px
            // wide and fraction 0.5 the level is y 40 and the half width is 30.4, which is the
            // outline's own half width at y 40.
            val topSandLevelY = midY * animatedFraction
            val topSandHalfWidth = (fullBulbWidth / 2f) * (1f - animatedFraction)
            drawPath(
                Path().apply {
                    moveTo(midX - topSandHalfWidth, topSandLevelY)
                    lineTo(midX + topSandHalfWidth, topSandLevelY)
                    lineTo(midX, midY)
                    close()
                },
                color = sandColor,
            )
        }

        if (animatedFraction > 0f) {
            // The bottom sand fills from the base up through the same fraction of the lower bulb,
            // and at fraction 1 its top shrinks to the neck point. In the same example the level
            // is y 120 and the half width is 30.4.
            val sandLevelY = size.height - (size.height - midY) * animatedFraction
            val sandHalfWidth = (fullBulbWidth / 2f) * (1f - animatedFraction)
            drawPath(
                Path().apply {
                    moveTo(midX - sandHalfWidth, sandLevelY)
                    lineTo(midX + sandHalfWidth, sandLevelY)
                    lineTo(size.width - neckPaddingPx, size.height)
                    lineTo(neckPaddingPx, size.height)
                    close()
                },
                color = sandColor,
            )
        }

        // The stream is drawn only while animating and while sand remains in the top bulb.
        if (animate && animatedFraction < 1f) {
            drawLine(
                color = sandColor,
                start = Offset(midX, midY),
                end = Offset(midX, size.height),
                strokeWidth = 2.dp.toPx() * uiScale,
                pathEffect = PathEffect.dashPathEffect(
                    floatArrayOf(STREAM_DASH_LENGTH_DP.dp.toPx() * uiScale, STREAM_GAP_LENGTH_DP.dp.toPx() * uiScale),
                    streamDashPhase.dp.toPx() * uiScale,
                ),
            )
        }
    }
}
