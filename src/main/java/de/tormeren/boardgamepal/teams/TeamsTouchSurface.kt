package de.tormeren.boardgamepal.teams

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId

/**
 * Pointer loop for the teams touch surface: reports the position of every pressed pointer and
 * every released pointer, consuming each change.
 */
internal suspend fun AwaitPointerEventScope.trackTouchPointers(
    onPointerUpdated: (PointerId, Offset) -> Unit,
    onPointerReleased: (PointerId) -> Unit,
) {
    // Never returns on its own; only cancellation of the pointer-input coroutine ends the loop.
    while (true) {
        val event = awaitPointerEvent()
        for (change in event.changes) {
            if (change.pressed) onPointerUpdated(change.id, change.position)
            else onPointerReleased(change.id)
            // Consumed so other pointer handlers skip these changes.
            change.consume()
        }
    }
}
