/*
 * Renders a label whose wording follows a shared deletion flag, choosing between the delete and
 * apply strings.
 */
package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import de.tormeren.boardgamepal.R

private class MarkedForDeletionLabel(private val markedForDeletion: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // Reading the state during composition makes the label recompose whenever the flag
        // changes.
        Text(stringResource(if (markedForDeletion.value) R.string.action_delete else R.string.action_apply))
    }
}
