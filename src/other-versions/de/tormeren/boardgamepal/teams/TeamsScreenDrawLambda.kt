/*
 * Packages the teams canvas inputs into a reusable function object: the constructor captures the
 * markers, phase, scale, text measurer and two long states, and each call hands them with the
 * current DrawScope to drawTeamsCanvas.
 */
package de.tormeren.boardgamepal.teams

import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer

/** Draw callback for the teams canvas, forwarding its captured state to [drawTeamsCanvas]. */
internal class TeamsScreenDrawLambda(
    private val markers: Map<PlayerKey, TeamPlayerInfo>,
    private val phase: TeamsPhase,
    private val markerScale: Float,
    private val measurer: TextMeasurer,
    private val firstState: MutableLongState,
    private val secondState: MutableLongState,
) : (DrawScope) -> Unit {
    /**
     * The two MutableLongState holders are passed as objects rather than as their values, so
     * drawTeamsCanvas sees their contents at draw time.
     */
    override fun invoke(drawScope: DrawScope) =
        drawTeamsCanvas(markers, phase, markerScale, measurer, firstState, secondState, drawScope)
}
