/*
 * Renders one row of a score history in a lazy list, emphasizing the first row.
 */
package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class PlayerColumnItem(
    private val items: List<Int>,
    private val entries: List<Int>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        val olderIndex = index + 1
        // Compares with the entry one index later: 12 against entries[1]=7 gives 5, and the last
        // index gets null.
        val delta = if (olderIndex < entries.size) entry - entries[olderIndex] else null
        HistoryRow(
            score = entry,
            diff = delta,
            emphasized = index == 0,
        )
    }
}
