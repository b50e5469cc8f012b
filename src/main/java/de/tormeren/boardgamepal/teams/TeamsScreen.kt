package de.tormeren.boardgamepal.teams

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.markers.CIRCLE_BASE_RADIUS
import de.tormeren.boardgamepal.common.markers.CORE_PULSE_AMPLITUDE
import de.tormeren.boardgamepal.common.markers.FADE_IN_MS
import de.tormeren.boardgamepal.common.markers.markerColorPalette
import de.tormeren.boardgamepal.common.markers.drawMarker
import de.tormeren.boardgamepal.common.responsive.rememberUiScale
import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.random.Random

private const val FREE_POSITION_SAMPLE_COUNT = 24
private const val JOIN_PULSE_DURATION_MS = 3000L
private val TEAM_COUNT_OPTIONS = listOf(2, 3, 4)
private val UNASSIGNED_COLOR = Color(0xFF9E9E9E)

/**
 * Team randomizer screen: shows the team-count picker first, then the touch board.
 * State lives in [TeamsViewModel]; this composable renders the current [TeamsPhase]
 * and forwards touch/button input.
 */
@Composable
fun TeamsScreen(
    modifier: Modifier = Modifier,
    viewModel: TeamsViewModel = viewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()

    // Every phase other than SETUP shows the board.
    if (uiState.phase == TeamsPhase.SETUP) {
        TeamCountSetup(
            modifier = modifier,
            onSelectTeamCount = viewModel::selectTeamCount,
        )
    } else {
        TeamsBoard(
            modifier = modifier,
            state = uiState,
            onPointerUpdated = viewModel::onPointerUpdated,
            onPointerReleased = viewModel::onPointerReleased,
            onRestart = viewModel::restart,
            onAddPlayer = viewModel::addPlayerManually,
            onShrinkMarkers = viewModel::shrinkMarkers,
            onCanvasSizeChanged = viewModel::onCanvasSizeChanged,
        )
    }

    if (uiState.showInfoDialog) {
        TeamsInfoDialog(onDismiss = viewModel::dismissInfoDialog)
    }
}

@Composable
private fun TeamsInfoDialog(onDismiss: () -> Unit) {
    InfoDialog(
        title = stringResource(R.string.teams_info_dialog_title),
        body = stringResource(R.string.teams_info_dialog_body),
        onDismiss = onDismiss,
    )
}

/** The team-count picker shown before the board exists. */
@Composable
private fun TeamCountSetup(
    modifier: Modifier = Modifier,
    onSelectTeamCount: (Int) -> Unit,
) {
    val uiScale = rememberUiScale()
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp * uiScale),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.teams_setup_prompt),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 24.dp * uiScale),
        )
        for (option in TEAM_COUNT_OPTIONS) {
            Button(
                onClick = { onSelectTeamCount(option) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp * uiScale),
            ) {
                Text(
                    text = stringResource(R.string.teams_count_format, option),
                )
            }
        }
    }
}

/**
 * The board: touch markers (grey before assignment, the assigned team's color
 * after) with the status text overlaying the top. [state] arrives already prepared
 * by the ViewModel.
 *
 * Bottom buttons (only visible and enabled once teams are assigned):
 * - restart the assignment;
 * - add a player marker at a free spot.
 */
@Composable
private fun TeamsBoard(
    modifier: Modifier,
    state: TeamsUiState,
    onPointerUpdated: (id: PointerId, position: Offset) -> Unit,
    onPointerReleased: (id: PointerId) -> Unit,
    onRestart: () -> Unit,
    onAddPlayer: (Offset) -> Unit,
    onShrinkMarkers: () -> Unit,
    onCanvasSizeChanged: (IntSize) -> Unit,
) {
    // Last measured board size, used to place manually added players.
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val uiScale = rememberUiScale()
    // Must match the radius formula in TeamsTouchSurface, so that spacing for added players
    // matches the drawn marker size.
    val markerRadiusPx = with(density) { CIRCLE_BASE_RADIUS.toPx() } * uiScale * state.markerScale

    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        // Touch surface with the status text overlaid.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .onSizeChanged { size ->
                    canvasSize = size
                    onCanvasSizeChanged(size)
                },
        ) {
            TeamsTouchSurface(
                players = state.players,
                phase = state.phase,
                markerScale = state.markerScale,
                onPointerUpdated = onPointerUpdated,
                onPointerReleased = onPointerReleased,
            )
            Text(
                text = stringResource(R.string.teams_status_format, state.teamCount, state.players.size),
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(16.dp * uiScale),
                style = MaterialTheme.typography.titleMedium,
            )
            if (state.phase == TeamsPhase.IDLE) {
                Text(
                    text = stringResource(R.string.teams_instructions),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(32.dp * uiScale),
                    textAlign = TextAlign.Center,
                )
            }
            // Shows which team the last added player joined.
            if (state.phase == TeamsPhase.ASSIGNED && state.lastAddedTeamIndex != null) {
                Text(
                    text = stringResource(
                        R.string.teams_added_to_team,
                        state.lastAddedTeamIndex + 1,
                    ),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .background(
                            Color.Black.copy(alpha = 0.6f),
                            RoundedCornerShape(16.dp * uiScale),
                        )
                        .padding(horizontal = 32.dp * uiScale, vertical = 20.dp * uiScale),
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }

        val isAssigned = state.phase == TeamsPhase.ASSIGNED
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp * uiScale)
                .alpha(if (isAssigned) 1f else 0f),
            horizontalArrangement = Arrangement.spacedBy(16.dp * uiScale),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = onRestart,
                modifier = Modifier.weight(1f),
                enabled = isAssigned,
            ) {
                Text(stringResource(R.string.action_restart))
            }
            Button(
                onClick = {
                    val occupied = state.players.values.map { it.position }
                    val freePosition = findFreePosition(
                        canvasSize = canvasSize,
                        occupied = occupied,
                        markerRadiusPx = markerRadiusPx,
                    )
                    if (freePosition.isCrowded) {
                        // No free spot at the current size: shrink the markers and
                        // search again with half the radius.
                        onShrinkMarkers()
                        // markerRadiusPx was captured in this composition, so the new scale from
                        // onShrinkMarkers is not visible yet; the search halves the radius
                        // itself. This second result is used even if it is still crowded.
                        val halved = findFreePosition(
                            canvasSize = canvasSize,
                            occupied = occupied,
                            markerRadiusPx = markerRadiusPx / 2f,
                        )
                        onAddPlayer(halved.position)
                    } else {
                        onAddPlayer(freePosition.position)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = isAssigned && state.canAddPlayer,
            ) { Text(stringResource(R.string.action_add_player)) }
        }
    }
}

/**
 * Samples random spots inside the canvas (keeping a margin of 1.5 marker radii) and
 * picks the one farthest from all existing markers. The result is crowded when even
 * that spot is within two radii of another marker.
 */
private fun findFreePosition(
    canvasSize: IntSize,
    occupied: List<Offset>,
    markerRadiusPx: Float,
): FreePositionResult {
    val margin = 1.5f * markerRadiusPx
    val width = canvasSize.width.toFloat()
    val height = canvasSize.height.toFloat()
    val span = 2 * margin
    // The margin on both sides takes 3 radii of each dimension. With r = 40 px, margin is 60 and
    // span is 120, so a canvas 100 px wide falls back to the center. Before the first measurement
    // the size is zero, so the fallback lands at (0, 0).
    if (width <= span || height <= span) {
        // Too small to keep the margin: fall back to the center.
        return FreePositionResult(Offset(width / 2f, height / 2f), occupied.isNotEmpty())
    }
    var best = Offset(width / 2f, height / 2f)
    // Starts below any real distance, so the first sample always replaces the center default.
    var bestDistance = -1f
    repeat(FREE_POSITION_SAMPLE_COUNT) {
        // Samples fall in [margin, size − margin). With width 1000 and r = 40, x lies in [60,
        // 940).
        val candidate = Offset(
            Random.nextFloat() * (width - span) + margin,
            Random.nextFloat() * (height - span) + margin,
        )
        val nearest = occupied.minOfOrNull { hypot(it.x - candidate.x, it.y - candidate.y) }
            ?: Float.MAX_VALUE
        if (nearest > bestDistance) {
            bestDistance = nearest
            best = candidate
        }
    }
    // Crowded means even the farthest sample lies within two radii of a marker. With no markers
    // the distance stays Float.MAX_VALUE, so the result is never crowded. With r = 40 px, a best
    // distance of 80 px or less counts as crowded.
    return FreePositionResult(best, bestDistance in 0f..2f * markerRadiusPx)
}

/**
 * The touch surface drawing the player markers. Forwards touches to the ViewModel,
 * animates the markers continuously during the randomize phase and pulses freshly
 * joined markers after assignment.
 */
@Composable
private fun TeamsTouchSurface(
    players: Map<PlayerKey, TeamPlayerInfo>,
    phase: TeamsPhase,
    markerScale: Float,
    onPointerUpdated: (id: PointerId, position: Offset) -> Unit,
    onPointerReleased: (id: PointerId) -> Unit,
) {
    val density = LocalDensity.current
    val uiScale = rememberUiScale()
    val markerRadiusPx = with(density) { CIRCLE_BASE_RADIUS.toPx() } * uiScale * markerScale
    val textMeasurer = rememberTextMeasurer()

    // Milliseconds since the first frame of the randomize phase.
    var animationClockMs by remember(phase) { mutableLongStateOf(0L) }
    LaunchedEffect(phase) {
        if (phase != TeamsPhase.RANDOMIZING) return@LaunchedEffect
        // The first frame time becomes the base, so the clock starts at 0 whatever the frame
        // clock's absolute value is.
        var firstFrameMs = -1L
        while (true) {
            withFrameMillis { frameMs ->
                if (firstFrameMs < 0L) firstFrameMs = frameMs
                animationClockMs = frameMs - firstFrameMs
            }
        }
    }

    // Wall-clock time, refreshed every frame while the latest join pulse is running.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on players, so a new join restarts the loop and times the pulse from the newest
    // joinedAtMs.
    LaunchedEffect(phase, players) {
        if (phase != TeamsPhase.ASSIGNED) return@LaunchedEffect
        val latestJoinMs = players.values.mapNotNull { it.joinedAtMs }.maxOrNull() ?: return@LaunchedEffect
        // joinedAtMs is compared with wall-clock time, so nowMs uses System.currentTimeMillis
        // rather than the frame time. Each write to nowMs redraws the canvas.
        while (System.currentTimeMillis() - latestJoinMs < JOIN_PULSE_DURATION_MS) {
            withFrameMillis { nowMs = System.currentTimeMillis() }
        }
        // A final update after the loop moves nowMs past the pulse window, so the last pulsing
        // marker is drawn at rest.
        nowMs = System.currentTimeMillis()
    }

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        val event = awaitPointerEvent()

                        // All pressed pointers are updated before any releases in the same event
                        // are reported. A lifted change is not pressed, so it is only released.
                        for (change in event.changes) {
                            if (change.pressed) {
                                onPointerUpdated(change.id, change.position)
                            }
                        }
                        // Handle lifted fingers.
                        for (change in event.changes) {
                            if (change.changedToUp()) {
                                onPointerReleased(change.id)
                            }
                        }
                    }
                }
            },
    ) {
        for ((playerId, player) in players) {
            val sinceJoinMs = player.joinedAtMs?.let { joinedAtMs -> nowMs - joinedAtMs }
            val isPulsing = sinceJoinMs != null && sinceJoinMs < JOIN_PULSE_DURATION_MS
            val radiusPx: Float
            val canMorph: Boolean
            val morphIntensity: Float
            val morphTimeMs: Long
            val rampIn: Float
            if (phase == TeamsPhase.RANDOMIZING) {
                // Per-player period and phase offset keep the markers out of sync;
                // the effect ramps in over the first 450 ms.
                val seed = keySeed(playerId)
                // For seeds 0 and up, period takes one of 300, 380, 460, 540 or 620 ms. For seed
                // 13: period 540, phase offset 6 × 0.9 = 5.4 rad, morph time offset 2 × 130 = 260
                // ms.
                val period = 300 + (seed % 5) * 80
                val phaseOffset = (seed % 7) * 0.9f
                val flow = sin(
                    (animationClockMs % period).toFloat() / period * 2 * PI.toFloat() + phaseOffset,
                )
                // rampIn goes from 0 to 1 over 450 ms. The radius swings ±12% scaled by rampIn, so
                // at 225 ms it swings ±6%.
                rampIn = (animationClockMs / FADE_IN_MS).coerceIn(0f, 1f)
                radiusPx = markerRadiusPx * (flow * CORE_PULSE_AMPLITUDE * rampIn + 1f)
                // Maps flow from −1..1 to 0..1, then scales it by rampIn.
                morphIntensity = (flow + 1f) / 2f * rampIn
                morphTimeMs = animationClockMs + (seed % 11) * 130L
                canMorph = true
            } else if (!isPulsing) {
                morphTimeMs = 0L
                morphIntensity = 0f
                rampIn = 0f
                canMorph = false
                radiusPx = markerRadiusPx
            } else {
                // Same animation for a freshly joined marker, timed from its join.
                val elapsedMs = sinceJoinMs!!
                val seed = keySeed(playerId)
                // Same formulas as the randomize branch, timed from the join instead of the phase
                // clock. Both branches must stay in step so a joined marker moves like the others
                // did.
                val period = 300 + (seed % 5) * 80
                val phaseOffset = (seed % 7) * 0.9f
                val flow = sin(
                    (elapsedMs % period).toFloat() / period * 2 * PI.toFloat() + phaseOffset,
                )
                rampIn = (elapsedMs / FADE_IN_MS).coerceIn(0f, 1f)
                radiusPx = markerRadiusPx * (flow * CORE_PULSE_AMPLITUDE * rampIn + 1f)
                morphIntensity = (flow + 1f) / 2f * rampIn
                morphTimeMs = elapsedMs + (seed % 11) * 130L
                canMorph = true
            }

            // A non-null teamIndex must be a valid index into markerColorPalette. Markers without
            // a team are drawn grey.
            val color = player.teamIndex?.let { markerColorPalette[it] } ?: UNASSIGNED_COLOR

            // Once assigned, each marker shows its 1-based team number.
            val centralNumber = if (phase == TeamsPhase.ASSIGNED) {
                // Converts the 0-based teamIndex to the shown team number. A marker without a team
                // gets no number.
                player.teamIndex?.plus(1)
            } else {
                null
            }

            drawMarker(
                color,
                player.position,
                radiusPx,
                canMorph,
                morphIntensity,
                morphTimeMs,
                rampIn,
                number = centralNumber,
                textMeasurer = textMeasurer,
            )
        }
    }
}

/** Stable per-player seed used to desynchronize the marker animations. */
private fun keySeed(key: PlayerKey): Long = when (key) {
    is PlayerKey.Finger -> key.id.value
    is PlayerKey.Added -> key.id * 37L + 11L
}
