/*
 * Draws one die as a square tile and turns touches into a tap, a hold-to-shake, or a swipe reroll.
 * The pointer handler sets isShaking, a frame-driven effect keyed on that flag writes shakeAngle,
 * and graphicsLayer reads the angle to rotate the tile. A locked die gets a pulsing orange outline
 * from lockedGlowModifier. The face slides vertically whenever the die's revision changes, and it
 * shows either a number or pips from PipFace.
 */
package de.tormeren.boardgamepal.dice

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.PI
import kotlin.math.sin

private val DIE_CORNER_RADIUS = 12.dp
private val LOCKED_BORDER_COLOR = Color(0xFFFF9800)
private val LOCKED_BORDER_WIDTH = 3.dp
private const val GLOW_PULSE_DURATION_MS = 1100
private const val GLOW_PULSE_MIN_ALPHA = 0.55f
private const val GLOW_PULSE_MAX_ALPHA = 1f
/**
 * Each pair is a stroke width and a base alpha, drawn widest and faintest first. At the lowest
 * pulse, the 20 dp layer ends at an alpha of 0.08 × 0.55 = 0.044.
 */
private val GLOW_LAYERS = listOf(20.dp to 0.08f, 14.dp to 0.16f, 8.dp to 0.32f)

private const val LONG_PRESS_TIMEOUT_MS = 500L
/**
 * The hold must last 500 ms before shaking starts, plus 300 ms more before a drag counts, so the
 * earliest reroll comes 800 ms after the press.
 */
private const val MIN_SHAKE_BEFORE_SWIPE_MS = 300L
/**
 * This is raw pixels and is not multiplied by uiScale.
 */
private const val SWIPE_THRESHOLD_PX = 24f
/**
 * One full sine cycle takes 160 ms and swings the tile between −6 and +6 degrees.
 */
private const val SHAKE_PERIOD_MS = 160L
private const val SHAKE_ROTATION_DEGREES = 6f

/**
 * Square die tile. A short tap (or any tap on a locked die) calls [onTap]; holding an
 * unlocked die starts a shake, and a swipe after the shake has run for a moment calls
 * [onSwipeReroll]. Gestures are only handled while [enabled] is `true`.
 */
@Composable
fun DiceTile(
    die: Die,
    showPips: Boolean,
    enabled: Boolean,
    onTap: () -> Unit,
    onSwipeReroll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on die.id, so a tile that starts showing a different die also starts with fresh shake
    // state.
    val isShaking = remember(die.id) { mutableStateOf(false) }
    val shakeAngle = remember(die.id) { mutableFloatStateOf(0f) }
    val uiScale = rememberUiScale()

    // Disabling the tile also swaps out the pointerInput modifier, so no gesture remains to clear
    // the flag; this effect clears it instead.
    LaunchedEffect(enabled) {
        if (!enabled) {
            isShaking.value = false
        }
    }

    // Restarts on every flip of the flag. A false flag snaps the angle back to 0, and a true flag
    // loops once per frame until the flag changes and cancels this effect.
    LaunchedEffect(isShaking.value) {
        if (!isShaking.value) {
            shakeAngle.floatValue = 0f
            return@LaunchedEffect
        }
        // The −1 sentinel makes the first frame phase 0. A frame 40 ms later gives t = 40, a phase
        // of π/2 and an angle of +6°; a frame at 200 ms wraps to t = 40 again.
        var baseMillis = -1L
        while (true) {
            withFrameMillis { frameTimeMillis ->
                if (baseMillis < 0L) baseMillis = frameTimeMillis
                val t = (frameTimeMillis - baseMillis) % SHAKE_PERIOD_MS
                val phase = (t.toFloat() / SHAKE_PERIOD_MS) * 2f * PI.toFloat()
                shakeAngle.floatValue = sin(phase) * SHAKE_ROTATION_DEGREES
            }
        }
    }

    // The rotation is read inside the graphicsLayer block, so each frame's new angle updates the
    // layer rather than recomposing the tile.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .graphicsLayer { rotationZ = shakeAngle.floatValue }
            .then(lockedGlowModifier(locked = die.locked, uiScale = uiScale))
            .background(
                color = MaterialTheme.colorScheme.surfaceVariant,
                shape = RoundedCornerShape(DIE_CORNER_RADIUS * uiScale),
            )
            .then(
                if (!enabled) {
                    Modifier
                } else {
                    // Keyed on die.locked, so the handler restarts when the lock changes and the
                    // locked branch below sees the current value.
                    Modifier.pointerInput(die.id, die.locked) {
                        awaitEachGesture {
                            val down = awaitFirstDown()
                            // A locked die calls onTap once the press ends, however long it was
                            // held.
                            if (die.locked) {
                                waitForUpOrCancellation()
                                onTap()
                                return@awaitEachGesture
                            }
                            // True if the pointer went up within 500 ms, false if the press was
                            // cancelled, null if it was held: only a hold starts the shake.
                            val releasedQuickly = withTimeoutOrNull(LONG_PRESS_TIMEOUT_MS) {
                                waitForUpOrCancellation() != null
                            }
                            // A cancelled press (false) ends the gesture without any callback.
                            if (releasedQuickly != null) {
                                if (releasedQuickly) onTap()
                                return@awaitEachGesture
                            }
                            isShaking.value = true
                            // Inside the block, the loop returns once the pointer lifts, so a
                            // non-null result means it was released within 300 ms. A null result
                            // means it is still held and a swipe may now count.
                            val releasedDuringRamp = withTimeoutOrNull(MIN_SHAKE_BEFORE_SWIPE_MS) {
                                var event = awaitPointerEvent()
                                while (event.changes.firstOrNull()?.pressed == true) {
                                    event = awaitPointerEvent()
                                }
                            }
                            if (releasedDuringRamp != null) {
                                isShaking.value = false
                                return@awaitEachGesture
                            }
                            // From here the pointer is tracked until it lifts or moves past the
                            // threshold, whichever comes first.
                            var triggered = false
                            var event = awaitPointerEvent()
                            while (event.changes.firstOrNull()?.pressed == true) {
                                val change = event.changes.first()
                                // Measured from the first down, so a slow drag moving 10 px per
                                // event passes the 24 px threshold on its third event.
                                if ((change.position - down.position).getDistance() > SWIPE_THRESHOLD_PX) {
                                    // Marks the move as consumed, so other pointer handlers that
                                    // respect consumption skip it.
                                    change.consume()
                                    triggered = true
                                    break
                                }
                                event = awaitPointerEvent()
                            }
                            // Shaking stops both when a swipe fires and when the finger lifts
                            // without one.
                            isShaking.value = false
                            if (triggered) {
                                onSwipeReroll()
                                // Holds the gesture until the pointer lifts, so the rest of the
                                // same drag cannot fire a second reroll.
                                waitForUpOrCancellation()
                            }
                        }
                    }
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        // contentKey means only a new revision animates. The new face enters from a full height
        // above (−it) while the old one leaves downward (it), both linearly over the die's
        // slideDurationMs.
        AnimatedContent(
            targetState = die,
            transitionSpec = {
                val durationMs = targetState.slideDurationMs
                (slideInVertically(tween(durationMs, easing = LinearEasing)) { -it } togetherWith
                    slideOutVertically(tween(durationMs, easing = LinearEasing)) { it })
            },
            contentKey = { it.revision },
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
            label = "dieValue",
        ) { current ->
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                if (showPips) {
                    PipFace(value = current.value)
                } else {
                    // Without pips, the value is drawn at twice the headlineMedium font size.
                    val base = MaterialTheme.typography.headlineMedium
                    Text(
                        text = current.value.toString(),
                        style = base.copy(fontSize = base.fontSize * 2),
                    )
                }
            }
        }
    }
}

/**
 * Soft glow layers plus an outline drawn behind the tile while [locked] is `true`;
 * the alpha pulses via [rememberInfiniteTransition].
 */
@Composable
private fun lockedGlowModifier(locked: Boolean, uiScale: Float): Modifier {
    // The infinite transition is only created while the die is locked, so unlocked tiles run no
    // pulse animation.
    if (!locked) return Modifier
    val transition = rememberInfiniteTransition(label = "lockGlow")
    val pulseAlpha by transition.animateFloat(
        initialValue = GLOW_PULSE_MIN_ALPHA,
        targetValue = GLOW_PULSE_MAX_ALPHA,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = GLOW_PULSE_DURATION_MS, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "lockGlowAlpha",
    )
    // Strokes are centred on the tile's edge, so half of each width spills outside the tile. The
    // 20 dp layer reaches 10 dp beyond the tile.
    return Modifier.drawBehind {
        val cornerPx = (DIE_CORNER_RADIUS * uiScale).toPx()
        GLOW_LAYERS.forEach { (width, baseAlpha) ->
            drawRoundRect(
                color = LOCKED_BORDER_COLOR.copy(alpha = baseAlpha * pulseAlpha),
                cornerRadius = CornerRadius(cornerPx),
                style = Stroke(width = (width * uiScale).toPx()),
            )
        }
        drawRoundRect(
            color = LOCKED_BORDER_COLOR.copy(alpha = pulseAlpha),
            cornerRadius = CornerRadius(cornerPx),
            style = Stroke(width = (LOCKED_BORDER_WIDTH * uiScale).toPx()),
        )
    }
}

/**
 * Each pair is (row, col) on a 3×3 grid with indices 0 to 2.
 */
private val PIP_PATTERNS: Map<Int, List<Pair<Int, Int>>> = mapOf(
    1 to listOf(1 to 1),
    2 to listOf(0 to 0, 2 to 2),
    3 to listOf(0 to 0, 1 to 1, 2 to 2),
    4 to listOf(0 to 0, 0 to 2, 2 to 0, 2 to 2),
    5 to listOf(0 to 0, 0 to 2, 1 to 1, 2 to 0, 2 to 2),
    6 to listOf(0 to 0, 0 to 2, 1 to 0, 1 to 2, 2 to 0, 2 to 2),
)

@Composable
private fun PipFace(value: Int, modifier: Modifier = Modifier) {
    // Values without a pattern, such as 0 or 7, draw an empty face.
    val positions = PIP_PATTERNS[value] ?: emptyList()
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    val uiScale = rememberUiScale()
    val paddingDp = 16.dp * uiScale
    Canvas(modifier = modifier.fillMaxSize().padding(paddingDp)) {
        val cellW = size.width / 3f
        val cellH = size.height / 3f
        // A 240 px canvas gives 80 px cells and a 22.4 px radius, so a pip's 44.8 px diameter fits
        // inside its cell.
        val radius = minOf(cellW, cellH) * 0.28f
        // Each pip sits at its cell's centre. For row 2, col 0 on 80 px cells, that is x = 40 and
        // y = 200.
        positions.forEach { (row, col) ->
            drawCircle(
                color = color,
                radius = radius,
                center = Offset(
                    x = col * cellW + cellW / 2f,
                    y = row * cellH + cellH / 2f,
                ),
            )
        }
    }
}
