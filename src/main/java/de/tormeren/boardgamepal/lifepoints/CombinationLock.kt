package de.tormeren.boardgamepal.lifepoints

import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.abs
import kotlin.math.roundToInt

/** Max duration (ms) of a touch for it to count as a flick rather than a drag. */
private const val FLICK_MAX_DURATION_MS = 120L

/** Minimum travel (px) of a flick. Below this the gesture is treated as a tap and does nothing. */
private const val FLICK_MIN_TRAVEL_PX = 6f

/** Vertical drag distance (px) of a slow drag required to advance one digit. */
private const val SWIPE_STEP_PX = 72f

/** Duration (ms) of each part of the wheel animation (slide and fade, in and out). */
private const val WHEEL_SLIDE_DURATION_MS = 190

/**
 * For four wheels, combinationLockWidth gives 4 × 52 + 3 × 6 = 226 dp.
 */
private val WHEEL_WIDTH = 52.dp
private val WHEEL_HEIGHT = 108.dp
private val WHEEL_SPACING = 6.dp
private val SLOT_HEIGHT = 42.dp

/** Width of a [CombinationLock] row holding [digitCount] wheels. */
fun combinationLockWidth(digitCount: Int): Dp =
    WHEEL_WIDTH * digitCount + WHEEL_SPACING * (digitCount - 1)

/** A row of vertical number wheels (most significant digit first); drag a wheel up or down to rotate that digit. */
@Composable
fun CombinationLock(
    value: Int,
    digitCount: Int,
    onRotateDigit: (fromRight: Int, delta: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiScale = rememberUiScale()

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(WHEEL_SPACING * uiScale),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Position 0 is the rightmost digit. Counting down puts the most significant wheel on the
        // left, and the same index is passed back as fromRight.
        for (position in digitCount - 1 downTo 0) {
            DigitWheel(
                position = position,
                digit = digitAt(value, position),
                onRotate = { delta -> onRotateDigit(position, delta) },
            )
        }
    }
}

@Composable
private fun DigitWheel(position: Int, digit: Int, onRotate: (Int) -> Unit) {
    val uiScale = rememberUiScale()
    // Direction of the most recent change; drives the rolling animation (+1 = swipe up = value rolls up).
    var lastDelta by remember { mutableIntStateOf(1) }
    // Converted to pixels with the UI scale applied, because the slide offsets are in pixels. For
    // example, 42 dp at density 2 and scale 1 gives 84 px.
    val slotHeightPx = with(LocalDensity.current) { (SLOT_HEIGHT * uiScale).toPx() }
    val cd = stringResource(R.string.cd_life_points_digit_wheel)

    Box(
        modifier = Modifier
            .width(WHEEL_WIDTH * uiScale)
            .height(WHEEL_HEIGHT * uiScale)
            .clip(RoundedCornerShape(6.dp * uiScale))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(1.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(6.dp * uiScale))
            .semantics { contentDescription = cd }
            .pointerInput(position) {
                var drag = 0f       // accumulates drag since the last committed step (single digit)
                var totalDrag = 0f  // accumulates the whole gesture's travel (for flick detection)
                var downTime = 0L   // when this gesture started (uptime ms)
                var committedSlow = false // sticky once drag has lasted long enough to count as a slow drag
                var dragged = false       // a fast drag commits at most one step
                // Track drags so a fast flick can rotate a single digit, while a slow drag keeps
                // rotating step by step. These are committed step-by-step so the drag
                // feels continuous even though the underlying change is a single digit op.
                detectVerticalDragGestures(
                    onDragStart = {
                        drag = 0f
                        totalDrag = 0f
                        downTime = SystemClock.uptimeMillis()
                        committedSlow = false
                        dragged = false
                    },
                    onDragEnd = {
                        // Fast flick: commit one digit from the overall direction. A drag that
                        // already rotated is excluded so it is not counted twice.
                        if (!committedSlow && !dragged && abs(totalDrag) >= FLICK_MIN_TRAVEL_PX) {
                            // Finger up (negative travel) = +1, finger down (positive travel) = -1.
                            val delta = if (totalDrag < 0) 1 else -1
                            // lastDelta must be set before onRotate, because the digit change that
                            // follows makes the transition read lastDelta to choose the slide
                            // direction.
                            lastDelta = delta
                            onRotate(delta)
                        }
                        drag = 0f
                    },
                    onDragCancel = { drag = 0f },
                ) { _, dragAmount ->
                    drag += dragAmount
                    totalDrag += dragAmount
                    // The slow-drag switch is checked only when a move event arrives, so a finger
                    // held still past 120 ms still counts as slow on its next move. Once set, it
                    // stays set until the next drag start.
                    if (!committedSlow && SystemClock.uptimeMillis() - downTime >= FLICK_MAX_DURATION_MS) {
                        committedSlow = true
                    }
                    if (committedSlow) {
                        // Keep rotating step by step. Negative drag (finger up) rolls the value up,
                        // so it advances one digit per step of -drag.
                        while (drag <= -SWIPE_STEP_PX) { lastDelta = 1; onRotate(1); drag += SWIPE_STEP_PX }
                        while (drag >= SWIPE_STEP_PX) { lastDelta = -1; onRotate(-1); drag -= SWIPE_STEP_PX }
                    } else {
                        // In the fast phase only one step is committed. Setting dragged also stops
                        // onDragEnd from adding a second step as a flick.
                        // The committed step uses up its travel, as in the slow phase.
                        if (!dragged && drag <= -SWIPE_STEP_PX) { lastDelta = 1; onRotate(1); dragged = true; drag += SWIPE_STEP_PX }
                        else if (!dragged && drag >= SWIPE_STEP_PX) { lastDelta = -1; onRotate(-1); dragged = true; drag -= SWIPE_STEP_PX }
                        // Clamping keeps at most one step of leftover travel. If the gesture later
                        // turns slow, it can therefore commit at most one extra step straight
                        // away.
                        drag = drag.coerceIn(-SWIPE_STEP_PX, SWIPE_STEP_PX)
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Digits slide by exactly one slot height, so the incoming digit starts where its
        // neighbour was drawn. With lastDelta +1, the new digit enters from below and the old one
        // leaves upward.
        AnimatedContent(
            targetState = digit,
            contentAlignment = Alignment.Center,
            transitionSpec = {
                val dir = if (lastDelta >= 0) 1 else -1
                val offset = (dir * slotHeightPx).roundToInt()
                (slideInVertically(animationSpec = tween(WHEEL_SLIDE_DURATION_MS, easing = LinearEasing)) { offset } +
                    fadeIn(animationSpec = tween(WHEEL_SLIDE_DURATION_MS)))
                    .togetherWith(
                        slideOutVertically(animationSpec = tween(WHEEL_SLIDE_DURATION_MS, easing = LinearEasing)) { -offset } +
                            fadeOut(animationSpec = tween(WHEEL_SLIDE_DURATION_MS)),
                    )
            },
            label = "digitWheel",
        ) { shown ->
            WheelColumn(shown, uiScale)
        }
    }
}

// Shows the active digit with its neighbours above (-1) and below (+1) so drag-rotation feels continuous.
@Composable
private fun WheelColumn(value: Int, uiScale: Float) {
    // Three slots make 126 dp at scale 1, taller than the 108 dp wheel. requiredHeight lets the
    // column overflow, and the Box clip trims 9 dp off the top and bottom neighbours.
    Column(
        modifier = Modifier.requiredHeight(SLOT_HEIGHT * uiScale * 3),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // floorMod wraps the neighbours: 0 shows 9 above it, and 9 shows 0 below it. A plain %
        // would give -1 above 0.
        WheelDigit(Math.floorMod(value - 1, 10), uiScale, highlighted = false)
        WheelDigit(value, uiScale, highlighted = true)
        WheelDigit(Math.floorMod(value + 1, 10), uiScale, highlighted = false)
    }
}

@Composable
private fun WheelDigit(digit: Int, uiScale: Float, highlighted: Boolean) {
    val baseStyle = if (highlighted) {
        MaterialTheme.typography.displaySmall
    } else {
        MaterialTheme.typography.headlineSmall
    }
    Box(
        modifier = Modifier
            .height(SLOT_HEIGHT * uiScale)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        val digitStyle = baseStyle.copy(
            fontFamily = FontFamily.Monospace,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
        )
        val color = if (highlighted) {
            MaterialTheme.colorScheme.onSurface
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f)
        }
        Text(
            text = digit.toString(),
            color = color,
            style = digitStyle,
        )
    }
}
