/*
 * Renders the scoreboard: action buttons at the top, a wrapping grid of fixed-size player cards
 * with each player's score history, and the modal dialogs for adding, editing, scoring, resetting
 * and removing players. ScoreboardScreen collects the view model's uiState and draws everything
 * from it. Every button and card tap forwards to a view-model method, and each dialog is shown
 * only while its flag or pending player is set in that state. The composables here never hide a
 * dialog on their own, so a dialog closes only when the state changes. Unsaved dialog input lives
 * in local remembered state: keystrokes are filtered through isPartialIntegerInput or a
 * name-length cap, and confirm is enabled only once isCompleteIntegerInput and, for names, the
 * non-blank and not-taken checks pass.
 */
package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

/**
 * Card size before UI scaling; PlayerColumn multiplies both values by rememberUiScale(), so every
 * card in the grid has the same size.
 */
private val PLAYER_COLUMN_WIDTH = 150.dp
private val PLAYER_COLUMN_HEIGHT = 260.dp
/**
 * Offsets for the quick buttons in EditScoreDialog; each press adds its offset to the entered
 * delta, not to the score directly, and the new score then follows from the delta.
 */
private val SCORE_DELTA_OPTIONS = listOf(-10, -5, -1, 1, 5, 10)
/**
 * Text color for positive history diffs and for a positive delta in EditScoreDialog; negative
 * values use the theme's error color instead.
 */
private val POSITIVE_DIFF_COLOR = Color(0xFF2E7D32)
// Gold / silver / bronze.
private val MEDAL_GOLD_COLOR = Color(0xFFFFD700)
private val MEDAL_SILVER_COLOR = Color(0xFFC0C0C0)
private val MEDAL_BRONZE_COLOR = Color(0xFFCD7F32)

// Dialogs that close neither on back press nor on a tap outside.
private val UNDISMISSABLE_DIALOG_PROPERTIES = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
)

/**
 * Apart from the collected uiState, this screen holds no state of its own: every visible element
 * is derived from that state and every action forwards to viewModel.
 */
@Composable
fun ScoreboardScreen(
    viewModel: ScoreboardViewModel,
    modifier: Modifier = Modifier,
) {
    // Each new state emitted by uiState recomposes this screen, including the dialogs drawn below
    // the Column.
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
            Text(text = stringResource(R.string.action_add_player))
        }

        // Reset- und Remove-All-Buttons erscheinen nur, sobald mindestens ein Spieler existiert.
        if (uiState.players.isNotEmpty()) {
            // The Spacer sits inside the if, so the gap only appears together with the buttons.
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) on both buttons splits the row width evenly, whatever the length of
                // each label.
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

        // weight(1f) lets the Box take all the height left below the buttons, so the hint is
        // centered in the free space.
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
            // Arguments are positional: a tap on a card's history calls requestEditScore, and a
            // tap on its header calls requestEditPlayer. weight(1f) limits the board to the height
            // left under the buttons.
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

    // All current names are passed, so a new player cannot take any existing name.
    if (uiState.showAddPlayerDialog) {
        AddPlayerDialog(
            uiState.players.map { it.name },
            onDismiss = viewModel::dismissAddPlayerDialog,
            onConfirm = viewModel::addPlayer,
        )
    }

    // The dialog stays open for as long as playerPendingScoreEdit is non-null, and it shows the
    // player object held in the current state.
    uiState.playerPendingScoreEdit?.let { player ->
        EditScoreDialog(
            player = player,
            onDismiss = viewModel::dismissEditScore,
            onConfirm = viewModel::confirmEditScore,
        )
    }

    // EditPlayerDialog keys its remembered fields on player.id, so switching the pending player
    // starts that dialog with fresh inputs.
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

    // Like the other dialogs, this one is drawn outside the Column and opens in its own window
    // over the screen.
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

    // No DialogProperties are passed here, unlike the other dialogs; closing goes through
    // dismissInfoDialog.
    if (uiState.showInfoDialog) {
        ScoreboardInfoDialog(onDismiss = viewModel::dismissInfoDialog)
    }
}

/**
 * Info dialog for the scoreboard screen.
 */
@Composable
private fun ScoreboardInfoDialog(
    onDismiss: () -> Unit,
) {
    InfoDialog(
        title = stringResource(R.string.scoreboard_info_dialog_title),
        body = stringResource(R.string.scoreboard_info_dialog_body),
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
    // Gaps between cards scale with the same UI factor as the cards themselves, so the grid keeps
    // its proportions.
    val uiScale = rememberUiScale()
    // Columns wrap into further rows when they don't fit the available width.
    FlowRow(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp * uiScale),
        verticalArrangement = Arrangement.spacedBy(12.dp * uiScale),
    ) {
        // Cards follow the order of players. A player with no entry in medalRanks gets null and
        // shows no medal.
        for (player in players) {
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
    // Ranks 1 and 2 map to gold and silver. Every other value falls into the bronze branch, not
    // only 3.
    val (color, description) = when (rank) {
        1 -> MEDAL_GOLD_COLOR to stringResource(R.string.cd_rank_first)
        2 -> MEDAL_SILVER_COLOR to stringResource(R.string.cd_rank_second)
        else -> MEDAL_BRONZE_COLOR to stringResource(R.string.cd_rank_third)
    }
    // The content description states the rank for accessibility, because the tint alone shows it
    // only visually. The icon size follows the UI scale.
    Icon(
        imageVector = Icons.Filled.EmojiEvents,
        contentDescription = description,
        modifier = modifier.size(18.dp * rememberUiScale()),
        tint = color,
    )
}

/**
 * One fixed-size card per player. At the top is a clickable header with the name, an optional
 * medal and totalScore. Below it is the clickable history list, with the newest entry first and
 * each entry's change from the round before.
 */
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
        // Only the card size is scaled; the inner padding stays fixed.
        Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
            // "Name [medal] Score" on one line: a long name ellipsises (weight(1f))
            // and the medal stays attached to it.
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clickable(onClick = onHeaderClick).padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name whatever width the medal and score leave, so a long
                // name ellipsises instead of pushing the score out of the card.
                Text(
                    text = player.name,
                    style = MaterialTheme.typography.titleSmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
                if (medalRank != null) {
                    MedalIcon(medalRank, Modifier.padding(end = 4.dp))
                }
                // The header shows totalScore, while EditScoreDialog bases its fields on
                // currentScore.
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
            // The fixed card height gives this LazyColumn a bounded height inside the vertically
            // scrolling FlowRow; Compose does not let a vertically scrolling lazy list be measured
            // with infinite height. The whole list is a single click target for the score editor.
            LazyColumn(
                modifier = Modifier.weight(1f).clickable(onClick = onHistoryClick),
            ) {
                // Key must be unique per row: the same score can occur in
                // different rounds under the same player, and a duplicate
                // key crashes LazyColumn during layout.
                itemsIndexed(reversed, key = { index, _ -> index }) { index, score ->
                    val previous = reversed.getOrNull(index + 1)
                    // diff compares each entry with the next older one at index + 1; the oldest
                    // entry has none and gets null. Example: history [10, 15, 12] reverses to [12,
                    // 15, 10], giving rows 12 (bold, -3), 15 (+5) and 10 (no diff).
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
        // Only the newest row is emphasised, with bold weight and the larger headlineSmall style.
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
            // Negative numbers already carry their minus sign from toString, so only positive ones
            // get a prefix: 5 gives "+5", -3 gives "-3" and 0 gives "0".
            val diffText = if (diff > 0) "+$diff" else "$diff"
            // Zero uses the neutral onSurfaceVariant color, so an unchanged round reads as neither
            // gain nor loss.
            val diffColor = when {
                diff > 0 -> POSITIVE_DIFF_COLOR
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

/**
 * Collects a name and a starting score in local state that lives only while the dialog is
 * composed. Each time showAddPlayerDialog turns it on, the dialog starts again with a blank name
 * and score 0.
 */
@Composable
private fun AddPlayerDialog(
    takenNames: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (name: String, startingScore: Int) -> Unit
) {
    var name by remember { mutableStateOf("") }
    var scoreText by remember { mutableStateOf("0") }
    // Recomputed from the current text on every recomposition; nothing is cached.
    val isScoreValid = isCompleteIntegerInput(scoreText)
    // A blank name is never flagged as a duplicate, so the error text only appears once something
    // has been typed.
    val isDuplicate = name.isNotBlank() && isNameTaken(name, takenNames)
    // Confirm needs all three conditions. The isScoreValid guard is what lets the confirm handler
    // call scoreText.toInt() directly.
    val canConfirm = name.isNotBlank() && isScoreValid && !isDuplicate

    // Auto-focus the name field as soon as the dialog opens.
    val nameFocusRequester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the dialog enters composition, so focus is requested on
    // opening and not again on later recompositions.
    LaunchedEffect(Unit) { nameFocusRequester.requestFocus() }

    // Back press and taps outside are disabled, so only Cancel calls onDismiss. The name is
    // trimmed on confirm, so leading and trailing spaces are not passed on.
    AlertDialog(
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(name.trim(), scoreText.toInt()) }, enabled = canConfirm) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Add Player") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An edit that would go past MAX_PLAYER_NAME_LENGTH is dropped whole, not cut
                // short: pasting a name that is too long leaves the field unchanged.
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= MAX_PLAYER_NAME_LENGTH) name = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(nameFocusRequester),
                    label = { Text("Name") },
                    supportingText = if (isDuplicate) {
                        { Text("A player with this name already exists") }
                    } else null,
                    isError = isDuplicate,
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // An edit is kept only if isPartialIntegerInput accepts the whole new text. Text
                // it accepts but isCompleteIntegerInput rejects stays in the field, is marked as
                // an error and blocks confirm.
                OutlinedTextField(
                    value = scoreText,
                    onValueChange = { if (isPartialIntegerInput(it)) scoreText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Starting Score") },
                    isError = !isScoreValid,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
        }
    )
}

/**
 * Edits one player's name and total score, or deletes the player when the checkbox is set. The
 * inputs start from the player's stored values. Confirm calls either onDelete, or onConfirm with
 * the trimmed name and the parsed score, never both.
 */
@Composable
private fun EditPlayerDialog(
    player: Player,
    takenNames: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (newName: String, newTotalScore: Int) -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on player.id: if the pending player switches while the dialog stays composed, all
    // three fields reset to the new player's values. A new Player object with the same id keeps
    // the typed input.
    var editName by remember(player.id) { mutableStateOf(player.name) }
    var editTotalScore by remember(player.id) { mutableStateOf(player.totalScore.toString()) }
    var isMarkedForDeletion by remember(player.id) { mutableStateOf(false) }
    val isTotalScoreValid =
        isCompleteIntegerInput(editTotalScore)
    val isDuplicateName =
        editName.isNotBlank() && isNameTaken(editName, takenNames)
    val isNameValid = editName.isNotBlank() && !isDuplicateName
    // Marking for deletion enables confirm even while the name or score is invalid, because those
    // values are ignored on delete.
    val canConfirm = isMarkedForDeletion || (isNameValid && isTotalScoreValid)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { if (isMarkedForDeletion) onDelete() else onConfirm(editName.trim(), editTotalScore.toInt()) },
                enabled = canConfirm
            ) {
                // The label follows the same flag as the click action, so it reads Delete exactly
                // when onDelete will be called.
                Text(
                    text = if (isMarkedForDeletion) {
                        stringResource(R.string.action_delete)
                    } else {
                        stringResource(
                            R.string.action_apply
                        )
                    }
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
        },
        title = { Text(text = stringResource(R.string.scoreboard_edit_player_dialog_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Disabled while marked for deletion, so values that would be discarded cannot be
                // edited. The same length cap as in AddPlayerDialog applies.
                OutlinedTextField(
                    value = editName,
                    onValueChange = { if (it.length <= MAX_PLAYER_NAME_LENGTH) editName = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isMarkedForDeletion,
                    label = { Text(text = stringResource(R.string.scoreboard_player_name_label)) },
                    supportingText = if (isDuplicateName) {
                        {
                            Text(
                                text =
                                    stringResource(R.string.scoreboard_duplicate_name_error)
                            )
                        }
                    } else {
                        null
                    },
                    isError = isDuplicateName,
                    singleLine = true
                )
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = stringResource(R.string.scoreboard_total_score_label),
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // Shows the stored totalScore, not the edited text, so the original value
                    // stays in view while typing.
                    Text(
                        text = player.totalScore.toString(),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = editTotalScore,
                        onValueChange = {
                            if (isPartialIntegerInput(
                                    it
                                )
                            ) {
                                editTotalScore = it
                            }
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !isMarkedForDeletion,
                        label = {
                            Text(
                                text =
                                    stringResource(R.string.scoreboard_new_total_score_label)
                            )
                        },
                        isError = !isTotalScoreValid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Steps from the typed value, or from the stored totalScore when the text does
                    // not parse. Example: with totalScore 40 and the field cleared, -1 sets "39";
                    // with the field at "12", it sets "11".
                    OutlinedButton(
                        onClick = {
                            val current = editTotalScore.toIntOrNull() ?: player.totalScore
                            editTotalScore = (current - 1).toString()
                        },
                        enabled = !isMarkedForDeletion
                    ) {
                        Text(stringResource(R.string.scoreboard_button_minus_one))
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    // Uses the same fallback as the minus button: with totalScore 40 and the field
                    // showing "-", +1 sets "41".
                    OutlinedButton(
                        onClick = {
                            val current = editTotalScore.toIntOrNull() ?: player.totalScore
                            editTotalScore = (current + 1).toString()
                        },
                        enabled = !isMarkedForDeletion
                    ) {
                        Text(stringResource(R.string.scoreboard_button_plus_one))
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                HorizontalDivider()
                // The whole row toggles the flag, so a tap on the label works like a tap on the
                // checkbox.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable { isMarkedForDeletion = !isMarkedForDeletion }
                        .padding(horizontal = 0.dp, vertical = 4.dp)
                ) {
                    Checkbox(
                        checked = isMarkedForDeletion,
                        onCheckedChange = { isMarkedForDeletion = it }
                    )
                    Text(text = stringResource(R.string.scoreboard_delete_player_checkbox_label))
                }
                // The warning appears only while the flag is set, in step with the Delete label on
                // the confirm button.
                if (isMarkedForDeletion) {
                    Text(
                        text = stringResource(R.string.scoreboard_delete_player_warning),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        },
        properties = UNDISMISSABLE_DIALOG_PROPERTIES
    )
}

/**
 * Edits a player's currentScore through two linked fields, a signed delta and the resulting new
 * score. Changing either field rewrites the other, and the quick buttons add to the delta. Only
 * the new score is passed to onConfirm.
 */
@Composable
private fun EditScoreDialog(
    player: Player,
    onDismiss: () -> Unit,
    onConfirm: (newScore: Int) -> Unit,
) {
    // Both states are keyed on player.id, so they reset when a different player is pending. They
    // start at delta 0 and the current score, which keeps confirm disabled until something
    // changes.
    val deltaInput = remember(player.id) { mutableStateOf("0") }
    val newScoreInput = remember(player.id) { mutableStateOf(player.currentScore.toString()) }

    // Keeps the new score in sync with the entered delta.
    fun onDeltaChanged(input: String) {
        // Stores the raw text first, then derives the new score; text that does not parse counts
        // as 0. Example: with currentScore 12, delta "5" gives "17" and delta "-" gives "12".
        deltaInput.value = input
        val parsed = input.toIntOrNull() ?: 0
        newScoreInput.value = (player.currentScore + parsed).toString()
    }

    // Keeps the delta in sync with the entered new score.
    fun onNewScoreChanged(input: String) {
        // Works the other way round from onDeltaChanged, with the same fallback to 0. Example:
        // with currentScore 12, new score "20" gives delta "8", and clearing the field gives delta
        // "-12".
        newScoreInput.value = input
        val newAbsolute = input.toIntOrNull() ?: 0
        deltaInput.value = (newAbsolute - player.currentScore).toString()
    }

    val deltaComplete = isCompleteIntegerInput(deltaInput.value)
    val newScoreComplete = isCompleteIntegerInput(newScoreInput.value)
    // toInt() runs only after both checks pass, because && stops at the first false. A zero delta
    // keeps confirm disabled, so confirming an unchanged score is not offered.
    val canConfirm = deltaComplete && newScoreComplete && deltaInput.value.toInt() != 0

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.scoreboard_edit_score_dialog_title)) },
        text = {
            Column {
                Text(player.name, style = MaterialTheme.typography.titleLarge)
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        stringResource(R.string.scoreboard_edit_score_current_label),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        player.currentScore.toString(),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                Spacer(Modifier.height(12.dp))
                // toIntOrNull, not the complete-input check, picks the color. Text that does not
                // parse and zero both keep the default text color.
                val signedDelta = deltaInput.value.toIntOrNull()
                val deltaColor = when {
                    signedDelta == null -> LocalTextStyle.current.color
                    signedDelta > 0 -> POSITIVE_DIFF_COLOR
                    signedDelta < 0 -> MaterialTheme.colorScheme.error
                    else -> LocalTextStyle.current.color
                }
                // Only edits accepted by isPartialIntegerInput reach onDeltaChanged, so the
                // new-score field is rewritten on every accepted keystroke.
                OutlinedTextField(
                    value = deltaInput.value,
                    onValueChange = { input ->
                        if (isPartialIntegerInput(input)) {
                            onDeltaChanged(input)
                        }
                    },
                    label = { Text(stringResource(R.string.scoreboard_score_delta_label)) },
                    singleLine = true,
                    isError = !deltaComplete,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    textStyle = LocalTextStyle.current.copy(color = deltaColor),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each quick button adds its offset to the parsed delta (0 if the text does
                    // not parse) and goes through onDeltaChanged, so the new score follows.
                    // Example: with delta "3", +5 gives delta "8" and a new score of currentScore
                    // + 8.
                    SCORE_DELTA_OPTIONS.forEach { offset ->
                        OutlinedButton(
                            onClick = {
                                val currentDelta = (deltaInput.value.toIntOrNull() ?: 0)
                                onDeltaChanged((currentDelta + offset).toString())
                            },
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                        ) { with(ScoreDeltaLabel(offset)) { Content() } }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Typing here rewrites the delta through onNewScoreChanged, using the same
                // isPartialIntegerInput filter as the delta field.
                OutlinedTextField(
                    value = newScoreInput.value,
                    onValueChange = { input ->
                        if (isPartialIntegerInput(input)) {
                            onNewScoreChanged(input)
                        }
                    },
                    label = { Text(stringResource(R.string.scoreboard_new_score_label)) },
                    singleLine = true,
                    isError = !newScoreComplete,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(newScoreInput.value.toInt())
                },
                enabled = canConfirm,
            ) { Text(stringResource(R.string.common_action_ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
        },
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
    )
}

/**
 * Asks for a single value, starting at 0 with the field focused, and passes it to onConfirm as an
 * Int.
 */
@Composable
private fun ResetAllDialog(
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    var scoreValue by remember { mutableStateOf("0") }
    // Confirm is enabled only while isCompleteIntegerInput accepts the text, which guards the
    // toInt() call in its click handler.
    val isValid = isCompleteIntegerInput(scoreValue)
    val scoreFocusRequester = remember { FocusRequester() }

    // LaunchedEffect starts after the first composition, by which time the text field below has
    // attached scoreFocusRequester.
    LaunchedEffect(Unit) {
        scoreFocusRequester.requestFocus()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        title = { Text(stringResource(R.string.scoreboard_reset_all_dialog_title)) },
        text = {
            Column {
                Text(stringResource(R.string.scoreboard_reset_all_dialog_message))
                Spacer(modifier = Modifier.height(12.dp))
                OutlinedTextField(
                    value = scoreValue,
                    onValueChange = { if (isPartialIntegerInput(it)) scoreValue = it },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(scoreFocusRequester),
                    label = { Text(stringResource(R.string.scoreboard_reset_value_label)) },
                    isError = !isValid
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(scoreValue.toInt()) },
                enabled = isValid
            ) {
                Text(stringResource(R.string.action_apply))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
        },
    )
}

/**
 * A plain confirmation with no input. The confirm button uses the same label as the screen's
 * remove-all button and calls onConfirm directly.
 */
@Composable
private fun RemoveAllDialog(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        title = { Text(stringResource(R.string.scoreboard_remove_all_dialog_title)) },
        text = { Text(stringResource(R.string.scoreboard_remove_all_dialog_message)) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(R.string.scoreboard_remove_all_button))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
        },
    )
}
