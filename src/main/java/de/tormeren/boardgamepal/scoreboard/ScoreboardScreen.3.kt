package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

/**
 * These are base sizes. PlayerColumn multiplies them by the UI scale, while the inner padding
 * stays unscaled.
 */
private val PLAYER_COLUMN_WIDTH = 150.dp
private val PLAYER_COLUMN_HEIGHT = 260.dp
private val POSITIVE_DIFF_COLOR = Color(0xFF2E7D32)

@Composable
private fun PlayerColumn(
    player: Player,
    medalRank: Int?,
    onHistoryClick: () -> Unit,
    onHeaderClick: () -> Unit,
) {
    val uiScale = rememberUiScale()
    Card(
        // Fixed, UI-scaled size so the columns match. The name/score header
        // and the history are separate click targets.
        modifier = Modifier
            .width(PLAYER_COLUMN_WIDTH * uiScale)
            .height(PLAYER_COLUMN_HEIGHT * uiScale),
    ) {
        Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
            // "Name [medal] Score" on one line: a long name ellipsises (weight(1f))
            // and the medal stays attached to it.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clickable(onClick = onHeaderClick).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = player.name,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                // Without a rank no medal is drawn, and the name takes that space too.
                if (medalRank != null) {
                    MedalIcon(medalRank, Modifier.padding(end = 4.dp))
                }
                Text(
                    text = player.totalScore.toString(),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            HorizontalDivider()
            // Newest entry first.
            val reversed = remember(player.history) { player.history.reversed() }
            // weight(1f) gives the list whatever card height the header and divider leave. The
            // click handler covers the whole list area, not single rows.
            LazyColumn(
                modifier = Modifier.weight(1f).clickable(onClick = onHistoryClick),
            ) {
                // Key must be unique per row: the same score can occur in
                // different rounds under the same player, and a duplicate
                // key crashes LazyColumn during layout.
                itemsIndexed(reversed, key = { index, _ -> index }) { index, score ->
                    val previous = reversed.getOrNull(index + 1)
                    // Because the list is reversed, index + 1 is the next older round. With
                    // history [10, 15, 12], reversed is [12, 15, 10]: the 12 row shows -3, the 15
                    // row shows +5, and the oldest 10 row has no older entry, so its diff is null.
                    HistoryRow(
                        score = score,
                        diff = previous?.let { score - it },
                        emphasized = index == 0,
                    )
                }
            }
        }
    }
}

/** One history score, optionally emphasised and with its diff to the previous round. */
@Composable
fun HistoryRow(
    score: Int,
    diff: Int?,
    emphasized: Boolean,
) {
    // diff is the difference to the previous round; null if no previous round
    // exists. diff==0 is rendered too (as "0"), so "no change"
    // is distinguishable from "first entry".
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only index 0, the newest round, is emphasised, so the current score stands out at the
        // top.
        Text(
            text = score.toString(),
            fontWeight = if (emphasized) FontWeight.Bold else FontWeight.Normal,
            style = if (emphasized) {
                MaterialTheme.typography.headlineSmall
            } else {
                MaterialTheme.typography.bodyLarge
            },
        )
        if (diff != null) {
            Spacer(Modifier.width(6.dp))
            // Negative values already carry "-" from toString, so only positive ones get a sign
            // added. For example, 3 gives "+3", -2 gives "-2" and 0 gives "0".
            val diffText = if (diff > 0) "+$diff" else "$diff"
            val diffColor = when {
                diff > 0 -> POSITIVE_DIFF_COLOR
                // A drop uses the theme's error colour. A zero change falls through to the muted
                // onSurfaceVariant colour.
                diff < 0 -> MaterialTheme.colorScheme.error
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Text(
                text = diffText,
                style = MaterialTheme.typography.labelSmall,
                color = diffColor,
            )
        }
    }
}
