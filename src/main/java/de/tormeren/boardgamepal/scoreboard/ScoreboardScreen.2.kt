package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

// ─── Medal (top-3 highlight) ─────────────────────────────────────────────────

// Gold / silver / bronze.
private val MEDAL_GOLD_COLOR = Color(0xFFFFD700)
private val MEDAL_SILVER_COLOR = Color(0xFFC0C0C0)
private val MEDAL_BRONZE_COLOR = Color(0xFFCD7F32)

/**
 * Info dialog for the scoreboard screen.
 */
@Composable
private fun ScoreboardInfoDialog(
    onDismiss: () -> Unit,
) {
    InfoDialog(
        title = stringResource(R.string.scoreboard_info_dialog_title),
        message = stringResource(R.string.scoreboard_info_dialog_body),
        onDismiss = onDismiss,
    )
}

/**
 * Vertically scrollable board with one column per player.
 */
@Composable
private fun PlayerBoard(
    players: List<Player>,
    onHistoryClick: (Player) -> Unit,
    onHeaderClick: (Player) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Precompute each player's medal rank once per player-list change.
    val medalRanks = remember(players) { computeMedalRanks(players) }
    // Spacing scales with the UI factor, e.g. 12.dp at a scale of 1.5 gives 18.dp gaps.
    val uiScale = rememberUiScale()
    // Columns wrap into further rows when they don't fit the available width.
    FlowRow(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp * uiScale),
        verticalArrangement = Arrangement.spacedBy(12.dp * uiScale),
    ) {
        // Columns appear in the order of the players list, not in rank order.
        for (player in players) {
            // The rank is looked up by player id, so a player with no entry in the map gets null.
            PlayerColumn(
                player = player,
                medalRank = medalRanks[player.id],
                onHistoryClick = { onHistoryClick(player) },
                onHeaderClick = { onHeaderClick(player) },
            )
        }
    }
}

/** Small trophy — gold/silver/bronze for the current 1st/2nd/3rd player score. */
@Composable
private fun MedalIcon(
    rank: Int,
    modifier: Modifier = Modifier,
) {
    // Any rank other than 1 or 2 falls to the else branch, so it gets bronze and the "third"
    // description, not just rank 3.
    val (color, description) = when (rank) {
        1 -> MEDAL_GOLD_COLOR to stringResource(R.string.cd_rank_first)
        2 -> MEDAL_SILVER_COLOR to stringResource(R.string.cd_rank_second)
        else -> MEDAL_BRONZE_COLOR to stringResource(R.string.cd_rank_third)
    }
    // The trophy size follows the same UI scale as the board, e.g. 18.dp at scale 2 becomes 36.dp.
    Icon(
        imageVector = Icons.Filled.EmojiEvents,
        contentDescription = description,
        modifier = modifier.size(18.dp * rememberUiScale()),
        tint = color,
    )
}
