/*
 * Draws a coin that spins about its horizontal axis and lands on a chosen side. CoinTossTile gets
 * the current X rotation from coinSpinAngle; that angle tilts the circular background and, through
 * its count of completed half turns, decides which side coinFaceContent builds. The face itself is
 * never rotated, only squashed vertically, so it stays upright. A swipe on the coin calls onToss.
 * A spin runs only while tossing is true and targetResult is non-null, and ends with
 * onTossAnimationFinished.
 */
package de.tormeren.boardgamepal.cointoss

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.random.Random

/** Eine Münze auf secondaryContainer mit Rand in onSecondaryContainer. Wischen wirft. */
@Composable
fun CoinTossTile(
    pair: CoinPair,
    currentSide: Boolean?,
    targetResult: Boolean?,
    revision: Int,
    tossing: Boolean,
    swipeEnabled: Boolean,
    onToss: () -> Unit,
    onTossAnimationFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An unknown side counts as false, so the spin parity and the alternating faces still have a
    // starting side.
    val displaySide = currentSide ?: false
    val rotationX =
        coinSpinAngle(
            tossing = tossing,
            currentSide = displaySide,
            targetResult = targetResult,
            onFinished = onTossAnimationFinished,
        )
    // Truncation gives the number of completed half turns, e.g. 450° gives 2 and 539° also gives
    // 2.
    val halfTurns = (rotationX / 180f).toInt()
    // With no known side, a question mark is shown while not tossing.
    var face: CoinFaceContent =
        if (currentSide == null) {
            CoinFaceContent.TextFace("?")
        } else {
            coinFaceContent(pair, currentSide)
        }
    // Während des Werfens wechselt die gezeigte Seite mit jeder halben Umdrehung.
    if (tossing && (currentSide != null || halfTurns != 0)) {
        face = coinFaceContent(pair, if (halfTurns % 2 == 0) displaySide else !displaySide)
    }
    val scale = rememberUiScale()
    Box(modifier = modifier.size(COIN_SIZE * scale), contentAlignment = Alignment.Center) {
        Box(
            modifier =
                Modifier
                    .matchParentSize()
                    .graphicsLayer {
                        this.rotationX = rotationX
                        // Scaling the camera distance with density keeps the perspective of the
                        // tilt similar across screens.
                        cameraDistance = 12f * density
                    }
                    .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape)
                    .border(2.dp, MaterialTheme.colorScheme.onSecondaryContainer, CircleShape)
                    .then(
                        if (swipeEnabled) {
                            // The toss trigger exists only while swipes are enabled. Otherwise the
                            // background takes no pointer input.
                            Modifier.pointerInput(swipeEnabled) { detectSwipe(onToss) }
                        } else {
                            Modifier
                        },
                    ),
        )
        // Inhalt folgt der Drehung über die y-Skalierung (mindestens 0,05).
        Box(
            modifier =
                Modifier.graphicsLayer {
                    // The face shrinks toward its edge-on width. At 0° or 180° it is full height,
                    // and at 90° cos is 0, so it is clamped to 5% rather than vanishing.
                    scaleY =
                        abs(cos(Math.toRadians(rotationX.toDouble())).toFloat())
                            .coerceAtLeast(0.05f)
                },
            contentAlignment = Alignment.Center,
        ) {
            // Because contentKey is the revision, the fade runs only when revision changes. Face
            // swaps during a spin keep the same revision and update in place without a fade.
            AnimatedContent(
                targetState = CoinFace(revision, face),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "coinFace",
                contentKey = { it.revision },
            ) { shown ->
                CoinFaceView(shown.content, scale)
            }
        }
    }
}

@Composable
private fun coinFaceContent(
    pair: CoinPair,
    side: Boolean,
): CoinFaceContent =
    when (pair) {
        // For every pair, true maps to yes, heads or one and false to no, tails or zero.
        CoinPair.YES_NO ->
            CoinFaceContent.TextFace(
                stringResource(
                    if (side) R.string.coin_toss_option_yes else R.string.coin_toss_option_no,
                ),
                sizeScale = 2f,
            )
        CoinPair.HEADS_TAILS ->
            if (side) {
                // Heads is drawn at 1.5 times the base size, 96 by 132 dp, while tails uses 1.1
                // times.
                CoinFaceContent.VectorFace(
                    R.drawable.ic_coin_heads_silhouette,
                    stringResource(R.string.coin_toss_option_heads),
                    width = COIN_VECTOR_ICON_WIDTH * 1.5f,
                    height = COIN_VECTOR_ICON_HEIGHT * 1.5f,
                )
            } else {
                CoinFaceContent.VectorFace(
                    R.drawable.ic_coin_tails_one,
                    stringResource(R.string.coin_toss_option_tails),
                    width = COIN_VECTOR_ICON_WIDTH * 1.1f,
                    height = COIN_VECTOR_ICON_HEIGHT * 1.1f,
                )
            }
        CoinPair.ZERO_ONE ->
            CoinFaceContent.TextFace(
                stringResource(
                    if (side) R.string.coin_toss_option_one else R.string.coin_toss_option_zero,
                ),
                sizeScale = 3f,
            )
    }

@Composable
private fun CoinFaceView(
    content: CoinFaceContent,
    scale: Float,
) {
    // The text size is headlineMedium times the face's own factor times the UI scale. An
    // accessibility description is attached only when the face provides one.
    when (content) {
        is CoinFaceContent.TextFace ->
            Text(
                text = content.text,
                style =
                    MaterialTheme.typography.headlineMedium.copy(
                        fontSize =
                            MaterialTheme.typography.headlineMedium.fontSize * content.sizeScale *
                                scale,
                    ),
                fontWeight = FontWeight.Bold,
                modifier =
                    content.contentDescription?.let { description ->
                        Modifier.semantics {
                            contentDescription = description
                        }
                    }
                        ?: Modifier,
            )
        is CoinFaceContent.VectorFace ->
            Icon(
                painter = painterResource(content.iconRes),
                contentDescription = content.contentDescription,
                modifier = Modifier.size(content.width * scale, content.height * scale),
            )
    }
}

/** Münzflug: zufällig 9–14 halbe Umdrehungen, so gewählt, dass am Ende die Zielseite oben liegt.
 * Die Dauer wächst mit der Anzahl der halben Umdrehungen. */
@Composable
private fun coinSpinAngle(
    tossing: Boolean,
    currentSide: Boolean,
    targetResult: Boolean?,
    onFinished: () -> Unit,
): Float {
    // Outside a toss, or while the target is still null, the angle is 0°.
    if (tossing && targetResult != null) {
        // Both the Animatable and the effect are keyed on tossing, so each new toss starts again
        // from 0°. The target captured at launch is used even if targetResult changes mid-spin.
        val animatable = remember(tossing) { Animatable(0f) }
        LaunchedEffect(tossing) {
            val needSame = targetResult == currentSide
            // nextInt excludes its upper bound, so this draws 9 to 13 half turns. The parity step
            // below can raise that to 14.
            var halfTurns = Random.nextInt(MIN_HALF_TURNS, MAX_HALF_TURNS + 1)
            // An even count lands on the same side and an odd count flips. For example, from false
            // to true needSame is false; drawing 10 becomes 11, which spins for 11 × 220 = 2420
            // ms.
            if ((halfTurns % 2 == 0) != needSame) halfTurns++
            animatable.animateTo(
                targetValue = halfTurns * 180f,
                animationSpec = tween(halfTurns * HALF_TURN_DURATION_MS, easing = LinearEasing),
            )
            // This runs only if animateTo completes. If the effect is cancelled, the coroutine
            // stops before reaching it.
            onFinished()
        }
        return animatable.value
    }
    return 0f
}

private suspend fun PointerInputScope.detectSwipe(onSwipe: () -> Unit) {
    // Only the first pointer of each gesture is tracked. Lifting it or losing its change ends the
    // gesture without a toss.
    awaitEachGesture {
        val down = awaitFirstDown()
        var totalDrag = Offset.Zero
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            totalDrag += change.positionChange()
            // The drag distance is summed over all moves in any direction. Once it passes 24 px,
            // the change is consumed and the toss fires once for that gesture.
            if (totalDrag.getDistance() > SWIPE_THRESHOLD_PX) {
                change.consume()
                onSwipe()
                break
            }
        }
    }
}

/**
 * The half-turn range is 9 to 13 before the parity adjustment.
 */
private const val MIN_HALF_TURNS = 9
private const val MAX_HALF_TURNS = 13

/** Dauer einer halben Umdrehung (180°). */
private const val HALF_TURN_DURATION_MS = 220
private const val SWIPE_THRESHOLD_PX = 24f
/**
 * The coin diameter, multiplied by the UI scale.
 */
private val COIN_SIZE = 180.dp

// Grundgröße der Kopf- und Zahl-Silhouetten.
internal val COIN_VECTOR_ICON_WIDTH = 64.dp
internal val COIN_VECTOR_ICON_HEIGHT = 88.dp
