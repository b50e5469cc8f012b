/*
 * Implements a touch screen where each finger resting on a canvas gets a colored marker, and the
 * markers are drawn according to the view model's phase. The view model owns all state. Pointer
 * events and canvas size changes flow into it as callbacks, and its uiState flows back down to
 * drive what is drawn. While the phase is RANDOMIZING, a per-phase frame clock animates the
 * markers. In SELECTED, the winner stays fully opaque and shows its player number, the rest are
 * dimmed, and a restart button becomes usable.
 */
package de.tormeren.boardgamepal.startingplayer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.markers.CIRCLE_BASE_RADIUS
import de.tormeren.boardgamepal.common.markers.CORE_PULSE_AMPLITUDE
import de.tormeren.boardgamepal.common.markers.FADE_IN_MS
import de.tormeren.boardgamepal.common.markers.drawMarker
import de.tormeren.boardgamepal.common.markers.markerColorPalette
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.PI
import kotlin.math.sin

/** Alpha of the markers that were not picked. */
private const val UNSELECTED_ALPHA = 0.25f

/**
 * Screen that picks a starting player: every touching finger gets a colored marker, and once a
 * winner is selected the other markers are dimmed and a reset button is shown.
 */
@Composable
fun StartingPlayerScreen(
    modifier: Modifier = Modifier,
    model: StartingPlayerViewModel = viewModel(),
) {
    // Collecting the flow as state makes every new uiState emission recompose this screen and the
    // surface below it.
    val uiState by model.uiState.collectAsState()
    val uiScale = rememberUiScale()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The weight gives the canvas all the height the button row leaves over, and each new
        // pixel size is reported to the view model.
        Box(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .onSizeChanged(model::onCanvasSizeChanged),
        ) {
            TouchTrackingSurface(
                pointers = uiState.pointers,
                phase = uiState.phase,
                winnerId = uiState.winnerId,
                playerNumbers = uiState.playerNumbers,
                onPointerUpdated = model::onPointerUpdated,
                onPointerReleased = model::onPointerReleased,
            )

            // The instruction text is laid over the canvas only while idle, so it disappears as
            // soon as play moves past that phase.
            if (uiState.phase == Phase.IDLE) {
                Text(
                    stringResource(R.string.starting_player_instructions),
                    modifier = Modifier.align(Alignment.Center).padding(32.dp * uiScale),
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Visibility only -- its space is always reserved so the canvas doesn't resize when it
        // appears.
        val buttonVisible = uiState.phase == Phase.SELECTED && uiState.winner != null
        Button(
            onClick = model::reset,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp * uiScale)
                    .alpha(if (buttonVisible) 1f else 0f),
            enabled = buttonVisible,
        ) {
            Text(stringResource(R.string.action_restart))
        }
    }

    // The dialog sits outside the Column, so it overlays the whole screen and is shown purely from
    // the state flag; dismissing it goes back through the view model.
    if (uiState.showInfoDialog) {
        StartingPlayerInfoDialog(onDismiss = model::dismissInfoDialog)
    }
}

/**
 * Wraps the shared InfoDialog with this screen's title and body strings.
 */
@Composable
private fun StartingPlayerInfoDialog(onDismiss: () -> Unit) {
    InfoDialog(
        stringResource(R.string.starting_player_info_dialog_title),
        stringResource(R.string.starting_player_info_dialog_body),
        onDismiss,
    )
}

/**
 * Canvas that tracks every pointer and draws a marker for each one, pulsing while the phase is
 * [Phase.RANDOMIZING] and dimming all but the winner once it is [Phase.SELECTED].
 */
@Composable
private fun TouchTrackingSurface(
    pointers: Map<PointerId, PointerInfo>,
    phase: Phase,
    winnerId: PointerId?,
    playerNumbers: Map<PointerId, Int>,
    onPointerUpdated: (PointerId, Offset) -> Unit,
    onPointerReleased: (PointerId) -> Unit,
) {
    val density = LocalDensity.current
    val uiScale = rememberUiScale()
    // The marker radius is converted from dp to pixels and then multiplied by the same UI scale
    // used for paddings, so markers grow with the layout.
    val baseRadiusPx = with(density) { CIRCLE_BASE_RADIUS.toPx() } * uiScale

    val textMeasurer = rememberTextMeasurer()

    // Animation clock in ms; it only runs during RANDOMIZING and restarts from zero whenever the
    // phase changes.
    val animationClockMs = remember(phase) { mutableLongStateOf(0L) }
    // Keyed on phase, so the running loop is cancelled on every phase change. Only RANDOMIZING
    // starts a new loop, which leaves the fresh clock at zero in every other phase.
    LaunchedEffect(phase) {
        if (phase != Phase.RANDOMIZING) return@LaunchedEffect
        // The negative sentinel makes the first frame time become the origin, so the clock reads 0
        // on that first frame instead of the raw frame timestamp.
        var start = -1L
        while (true) {
            withFrameMillis { frameMs ->
                if (start < 0L) start = frameMs
                animationClockMs.longValue = frameMs - start
            }
        }
    }

    Canvas(
        modifier =
            Modifier
                .fillMaxSize()
                // Reports every pointer change: pressed pointers as updates, the rest as releases.
                .pointerInput(Unit) {
                    // Keyed on Unit, so this loop is never restarted by recomposition and keeps
                    // using the callbacks captured when it was first launched.
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            for (change in event.changes) {
                                if (change.pressed) {
                                    onPointerUpdated(change.id, change.position)
                                } else {
                                    onPointerReleased(change.id)
                                }
                                // Consuming each change marks it as handled for any other pointer
                                // handlers that see the same event.
                                change.consume()
                            }
                        }
                    }
                },
    ) {
        // Markers are drawn in the map's iteration order, so a later entry paints over an earlier
        // one where they overlap. Each colorIndex must be a valid index into markerColorPalette.
        pointers.forEach { (pointerId, info) ->
            val markerRadiusPx: Float
            val burstTimeMs: Long
            val burstIntensity: Float
            val burstProgress: Float
            if (phase == Phase.RANDOMIZING) {
                // Each pointer gets its own period and phase shift derived from its id, so the
                // markers don't pulse in lockstep.
                val periodMs = 300 + (pointerId.value % 5) * 80
                // Example for a pointer with id value 12: the period is 300 + (12 % 5) * 80 = 460
                // ms, and the shift is (12 % 7) * 0.9 = 4.5 radians.
                val phaseShift = (pointerId.value % 7) * 0.9f
                val wave =
                    sin(
                        ((animationClockMs.longValue % periodMs).toFloat() / periodMs) *
                            (2f * PI.toFloat()) + phaseShift,
                    )
                // Ramps up to full strength over the first 450 ms.
                val burst = (animationClockMs.longValue / FADE_IN_MS).coerceIn(0f, 1f)
                // The sine wave lies in -1..1, so the radius swings between baseRadiusPx times (1
                // - amplitude * burst) and (1 + amplitude * burst). Before the burst ramp has
                // grown, it stays near the base size.
                markerRadiusPx = baseRadiusPx * (1f + CORE_PULSE_AMPLITUDE * wave * burst)
                // A further id-based offset of (id % 11) * 130 ms staggers the marker's wave
                // clock. For id 12 this adds 130 ms.
                burstTimeMs = animationClockMs.longValue + (pointerId.value % 11) * 130L
                // This maps the wave from -1..1 to 0..1 and scales it by the ramp, so the
                // intensity never exceeds the current burst value.
                burstIntensity = (wave + 1f) / 2f * burst
                burstProgress = burst
            } else {
                markerRadiusPx = baseRadiusPx
                burstTimeMs = 0L
                burstIntensity = 0f
                burstProgress = 0f
            }
            // Outside SELECTED both flags are false, so every marker draws at full alpha without a
            // highlight.
            val isWinner = phase == Phase.SELECTED && pointerId == winnerId
            val isUnselected = phase == Phase.SELECTED && !isWinner
            // A player number is passed only in SELECTED. It is null for any pointer without an
            // entry in playerNumbers.
            drawMarker(
                color = markerColorPalette[info.colorIndex],
                center = info.position,
                radius = markerRadiusPx,
                isPulsing = phase == Phase.RANDOMIZING,
                glowStrength = burstProgress,
                waveClockMs = burstTimeMs,
                waveIntensity = burstIntensity,
                alpha = if (isUnselected) UNSELECTED_ALPHA else 1f,
                isHighlighted = isWinner,
                number = if (phase == Phase.SELECTED) playerNumbers[pointerId] else null,
                textMeasurer = textMeasurer,
            )
        }
    }
}
