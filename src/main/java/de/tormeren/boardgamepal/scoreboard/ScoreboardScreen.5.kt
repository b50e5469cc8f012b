package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import de.tormeren.boardgamepal.R

// Dialogs using these properties close neither on back press nor on a tap outside.
private val UNDISMISSABLE_DIALOG_PROPERTIES =
    DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false
    )

@Composable
private fun EditPlayerDialog(
    player: Player,
    existingPlayers: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (newName: String, newTotalScore: Int) -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on player.id, so opening the dialog for another player starts from that player's saved
    // values, while recompositions for the same player keep the edits in progress.
    var editName by remember(player.id) { mutableStateOf(player.name) }
    var editTotalScore by remember(player.id) { mutableStateOf(player.totalScore.toString()) }
    var isMarkedForDeletion by remember(player.id) { mutableStateOf(false) }
    val isTotalScoreValid =
        isCompleteIntegerInput(editTotalScore)
    // A blank name is not reported as a duplicate, so the duplicate error never shows under an
    // empty field; blank names are still blocked by isNameValid.
    val isDuplicateName =
        editName.isNotBlank() && isNameTaken(editName, existingPlayers)
    val isNameValid = editName.isNotBlank() && !isDuplicateName
    // Deletion skips the name and score checks, so a player can be removed even while the edit
    // fields hold invalid text.
    val canRename = isMarkedForDeletion || (isNameValid && isTotalScoreValid)

    // With UNDISMISSABLE_DIALOG_PROPERTIES, back press and outside taps do not call
    // onDismissRequest; the dialog closes through its buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { if (isMarkedForDeletion) onDelete() else onConfirm(editName.trim(), editTotalScore.toInt()) },
                enabled = canRename
            ) {
                Text(
                    text = if (isMarkedForDeletion) {
                        stringResource(R.string.scoreboard_delete_player_confirm)
                    } else {
                        stringResource(
                            R.string.scoreboard_rename_button
                        )
                    }
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.scoreboard_cancel_button))
            }
        },
        title = { Text(text = stringResource(R.string.scoreboard_edit_player_dialog_title)) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = editName,
                    onValueChange = { if (it.length <= 12) editName = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isMarkedForDeletion,
                    label = { Text(text = stringResource(R.string.scoreboard_player_name_label)) },
                    supportingText = if (isDuplicateName) {
                        {
                            Text(
                                text =
                                    stringResource(R.string.scoreboard_error_duplicate_name)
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
                    // Shows the saved total, not the value being typed, so both stay visible for
                    // comparison.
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
                                    stringResource(R.string.scoreboard_set_total_score_label)
                            )
                        },
                        isError = !isTotalScoreValid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    Spacer(modifier = Modifier.width(8.dp))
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
                // The whole row toggles deletion, not just the checkbox; the disabled fields keep
                // their text, so unchecking restores the pending edits.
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
