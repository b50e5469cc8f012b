package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import de.tormeren.boardgamepal.R

private val PLAYER_COLUMN_WIDTH = 150.dp
private val PLAYER_COLUMN_HEIGHT = 260.dp
private val SCORE_DELTA_OPTIONS = listOf(-10, -5, -1, 1, 5, 10)
private val POSITIVE_DIFF_COLOR = Color(0xFF2E7D32)
private val MEDAL_GOLD_COLOR = Color(0xFFFFD700)
private val MEDAL_SILVER_COLOR = Color(0xFFC0C0C0)
private val MEDAL_BRONZE_COLOR = Color(0xFFCD7F32)

// Dialogs that close neither on back press nor on a tap outside.
private val UNDISMISSABLE_DIALOG_PROPERTIES = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
)

@Composable
fun ScoreboardScreen(
    viewModel: ScoreboardViewModel,
    modifier: Modifier = Modifier,
) {
    // Every emission of uiState recomposes this screen, so each dialog below appears and
    // disappears only through the flags or pending players the view model sets and clears.
    val uiState by viewModel.uiState.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Add-Player-Button immer ganz oben
        Button(
            onClick = viewModel::showAddPlayerDialog,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text = stringResource(R.string.scoreboard_add_player_button))
        }

        // Reset- und Remove-All-Buttons erscheinen nur, sobald mindestens ein Spieler existiert.
        if (uiState.players.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = viewModel::showResetAllDialog,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(text = stringResource(R.string.scoreboard_reset_all_button))
                }
                OutlinedButton(
                    onClick = viewModel::showRemoveAllDialog,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(text = stringResource(R.string.scoreboard_remove_all_button))
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // weight(1f) makes the hint box take all height left under the buttons, so the hint sits
        // centred in the free space and not at the top.
        if (uiState.players.isEmpty()) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.scoreboard_empty_hint),
                    modifier = Modifier.padding(32.dp),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // Arguments are positional, so the two callbacks must stay in the order PlayerBoard
            // declares them. weight(1f) gives the board the same remaining height as the empty
            // hint.
            PlayerBoard(
                uiState.players,
                viewModel::requestEditScore,
                viewModel::requestEditPlayer,
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
            )
        }
    }

    if (uiState.showAddPlayerDialog) {
        // Unlike the edit dialog below, the name list is not filtered, since a new player has no
        // name of its own to exclude.
        AddPlayerDialog(
            uiState.players.map { it.name },
            onDismiss = viewModel::dismissAddPlayerDialog,
            onConfirm = viewModel::addPlayer,
        )
    }

    // The dialog stays open for as long as playerPendingEdit is non-null, and it shows the player
    // object held in the current state.
    uiState.playerPendingEdit?.let { player ->
        EditScoreDialog(
            player = player,
            onDismiss = viewModel::dismissEditScore,
            onConfirm = viewModel::confirmEditScore,
        )
    }

    // onDelete goes through this same dialog, so deleting a player depends on
    // playerPendingPlayerEdit being set.
    uiState.playerPendingPlayerEdit?.let { player ->
        // Names of all other players, so the edited player may keep its own name.
        EditPlayerDialog(
            player,
            uiState.players.filter { it.id != player.id }.map { it.name },
            onDismiss = viewModel::dismissEditPlayer,
            onConfirm = viewModel::confirmEditPlayer,
            onDelete = viewModel::confirmDeletePlayer,
        )
    }

    if (uiState.showResetAllDialog) {
        ResetAllDialog(
            onDismiss = viewModel::dismissResetAllDialog,
            onConfirm = viewModel::confirmResetAll,
        )
    }

    if (uiState.showRemoveAllDialog) {
        RemoveAllDialog(
            onDismiss = viewModel::dismissRemoveAllDialog,
            onConfirm = viewModel::confirmRemoveAll,
        )
    }

    if (uiState.showInfoDialog) {
        ScoreboardInfoDialog(onDismiss = viewModel::dismissInfoDialog)
    }
}
