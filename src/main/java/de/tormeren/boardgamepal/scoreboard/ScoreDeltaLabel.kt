/*
 * Renders a score change as a small signed label.
 */
package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ScoreDeltaLabel(private val delta: Int) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = if (delta > 0) "+$delta" else delta.toString(),
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
