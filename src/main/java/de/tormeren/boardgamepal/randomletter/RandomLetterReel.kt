package de.tormeren.boardgamepal.randomletter

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt

/** Cell size of one reel slot, kept in dp so the reel scales with the UI scale. */
private val CELL_WIDTH = 54.dp
private val CELL_HEIGHT = 96.dp

/** Slots visible in the viewport: the center slot plus two on each side. */
private const val VISIBLE_SLOTS = 5

/** Index of the center slot in the viewport; also the number of extra slots rendered on each side. */
private const val CENTER_SLOT = 2

/** Slots the strip travels per spin. */
private const val SPIN_CELLS = 42

private val HIGHLIGHT_COLOR = Color(0xFFFF9800)

private val SPIN_EASING = CubicBezierEasing(0.1f, 0.7f, 0.9f, 1f)

private const val SPIN_DURATION_MS = 4400

/** Horizontal drag past this many pixels counts as a swipe. */
private const val SWIPE_THRESHOLD_PX = 24f

private val LETTERS = ('A'..'Z').toList()

/**
 * Endless horizontal slot-machine for the random-letter screen.
 *
 * The strip is a plain Row whose offset is driven directly by the spin position. Letters are
 * generated lazily per strip slot and memoized, so positions scrolled away from stay the same.
 * Only slots near the viewport are rendered.
 *
 * When settled with a result, the center slot and its frame are highlighted and the result is
 * exposed as a content description.
 *
 * @param result the settled letter; highlights the center slot while not spinning.
 * @param pendingResult the letter the spin will land on, baked into the strip up front, or `null`.
 * @param direction spin direction driving the scroll motion.
 * @param isSpinning starts the strip animation when it becomes true.
 * @param swipeEnabled whether horizontal swipes are detected.
 * @param onSpin called with the swipe direction when a horizontal swipe is detected.
 * @param onSpinAnimationFinished called when the scroll animation ends.
 */
@Composable
fun RandomLetterReel(
    result: Char?,
    pendingResult: Char?,
    direction: LetterSpinDirection,
    isSpinning: Boolean,
    swipeEnabled: Boolean,
    onSpin: (LetterSpinDirection) -> Unit,
    onSpinAnimationFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiScale = rememberUiScale()
    // Pixels are needed because the strip offset is an IntOffset.
    val cellWidthPx = with(LocalDensity.current) { (CELL_WIDTH * uiScale).toPx() }

    /** Memoized letters so the spin path keeps its content; scrolled-away slots stay resolvable. */
    val tape = remember { hashMapOf<Int, Char>() }
    val position = remember { Animatable(0f) }

    /** Scrolls the strip from the settled slot to a target one spin away with the pending letter on it. */
    LaunchedEffect(isSpinning) {
        // Without a pending letter nothing moves and onSpinAnimationFinished is not called.
        if (!isSpinning || pendingResult == null) return@LaunchedEffect
        // LEFT raises the position, which moves the strip left, matching a leftward swipe.
        val step = if (direction == LetterSpinDirection.LEFT) 1 else -1
        // Rounding keeps the target a whole slot even if a previous spin left the position
        // fractional, so the pending letter ends up exactly centered.
        val start = position.value.roundToInt()
        position.snapTo(start.toFloat())
        val target = start + step * SPIN_CELLS
        // Written before animating, so the pending letter replaces any random letter already
        // memoized there and is never regenerated.
        tape[target] = pendingResult
        position.animateTo(
            targetValue = target.toFloat(),
            animationSpec = tween(durationMillis = SPIN_DURATION_MS, easing = SPIN_EASING),
        )
        // Reached only when animateTo completes; if isSpinning changes first, the effect is
        // cancelled and this callback is skipped.
        onSpinAnimationFinished()
    }

    val showResult = !isSpinning && result != null
    // floor keeps the slot at or below the position even when it is negative, e.g. -1.3 gives slot
    // -2 with progress 0.7, where toInt would give -1 and a negative progress.
    val slot = floor(position.value).toInt()
    val slotProgress = position.value - slot
    val landedDescription = result?.let {
        stringResource(R.string.random_letter_result_cd, it.toString())
    }

    // Five cells wide; clipping hides the extra rendered cells on both sides.
    Box(
        modifier = modifier
            .width(CELL_WIDTH * VISIBLE_SLOTS * uiScale)
            .height(CELL_HEIGHT * uiScale)
            .clipToBounds()
            .then(if (swipeEnabled) Modifier.pointerInput(Unit) { detectHorizontalSwipe(onSpin) } else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .offset { IntOffset(-(slotProgress * cellWidthPx).roundToInt(), 0) },
        ) {
            // Nine cells from -2 to 6 are rendered and centered in the Box; cell 2 is their middle
            // and maps to strip index slot. The two extra cells on each side fill the viewport
            // while the strip is shifted.
            for (cell in -CENTER_SLOT until VISIBLE_SLOTS + CENTER_SLOT) {
                val letter = letterAt(tape, slot - CENTER_SLOT + cell)
                // A center slot with no result gets no highlight and no description, because
                // landedDescription is null then.
                val settledHere = !isSpinning && cell == CENTER_SLOT
                LetterCell(
                    letter = letter,
                    highlighted = settledHere && result != null,
                    uiScale = uiScale,
                    landedDescription = if (settledHere) landedDescription else null,
                )
            }
        }
        // Centered by contentAlignment, so the frame always surrounds the center slot.
        Box(
            modifier = Modifier
                .width(CELL_WIDTH * uiScale)
                .height(CELL_HEIGHT * uiScale)
                .border(
                    width = 3.dp,
                    color = if (showResult) HIGHLIGHT_COLOR else MaterialTheme.colorScheme.outline,
                    shape = RoundedCornerShape(8.dp),
                ),
        )
    }
}

/** Returns the letter for [index], generating and memoizing a random one on first access. */
private fun letterAt(tape: HashMap<Int, Char>, index: Int): Char =
    tape.getOrPut(index) { LETTERS.random() }

@Composable
private fun LetterCell(
    letter: Char,
    highlighted: Boolean,
    uiScale: Float,
    landedDescription: String?,
) {
    val scale by animateFloatAsState(targetValue = if (highlighted) 1.25f else 1f, label = "letterScale")
    val letterColor by animateColorAsState(
        targetValue = if (highlighted) HIGHLIGHT_COLOR else MaterialTheme.colorScheme.onSurface,
        label = "letterColor",
    )
    Box(
        modifier = Modifier
            .width(CELL_WIDTH * uiScale)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = letter.toString(),
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
            color = letterColor,
            softWrap = false,
            maxLines = 1,
            modifier = Modifier
                .graphicsLayer {
                    // Scaling in the graphics layer enlarges the drawn letter without changing
                    // layout, so neighbouring cells do not shift.
                    scaleX = scale
                    scaleY = scale
                }
                .then(
                    if (landedDescription != null) {
                        Modifier.semantics { contentDescription = landedDescription }
                    } else {
                        Modifier
                    },
                ),
        )
    }
}

/**
 * Detects a swipe once horizontal travel passes [SWIPE_THRESHOLD_PX]; shorter drags are ignored.
 * Travel to the left reports [LetterSpinDirection.LEFT], to the right [LetterSpinDirection.RIGHT].
 */
private suspend fun PointerInputScope.detectHorizontalSwipe(onSwipe: (LetterSpinDirection) -> Unit) {
    awaitEachGesture {
        val down = awaitFirstDown()
        var dragX = 0f
        while (true) {
            val event = awaitPointerEvent()
            // A lost or lifted pointer ends the gesture without reporting a swipe.
            val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
            if (!change.pressed) return@awaitEachGesture
            // Only horizontal travel is summed across events; vertical movement never triggers a
            // swipe.
            dragX += change.positionChange().x
            if (abs(dragX) > SWIPE_THRESHOLD_PX) {
                // Consuming the change keeps other pointer handlers from also acting on the same
                // swipe.
                change.consume()
                onSwipe(if (dragX < 0) LetterSpinDirection.LEFT else LetterSpinDirection.RIGHT)
                return@awaitEachGesture
            }
        }
    }
}
