package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import de.tormeren.boardgamepal.R

/**
 * Lets the user edit a score either as a delta or as an absolute value, keeping both fields in
 * step. On confirm it reports the absolute new score, not the delta.
 */
@Composable
private fun EditScoreDialog(
    player: Player,
    onDismiss: () -> Unit,
    onConfirm: (newScore: Int) -> Unit,
) {
    // Both fields reset whenever the dialog is shown for a different player id. Otherwise they
    // keep their values across recompositions.
    val deltaInput = remember(player.id) { mutableStateOf("0") }
    val newScoreInput = remember(player.id) { mutableStateOf(player.currentScore.toString()) }

    // Keeps the new score in sync with the entered delta.
    fun onDeltaChanged(input: String) {
        deltaInput.value = input
        // Input that is not yet a number, such as "" or "-", counts as 0, so the new score shows
        // the current score. For example, current 12 and "-3" give "9".
        val parsed = input.toIntOrNull() ?: 0
        newScoreInput.value = (player.currentScore + parsed).toString()
    }

    // Keeps the delta in sync with the entered new score.
    fun onNewScoreChanged(input: String) {
        newScoreInput.value = input
        // An empty or unparsable score counts as 0, so the delta becomes the negated current
        // score. For example, current 12 and "" give a delta of "-12".
        val newAbsolute = input.toIntOrNull() ?: 0
        deltaInput.value = (newAbsolute - player.currentScore).toString()
    }

    val deltaComplete = deltaInput.value.isCompleteIntegerInput()
    val newScoreComplete = newScoreInput.value.isCompleteIntegerInput()
    // The && order means toInt() runs only once both fields pass isCompleteIntegerInput. A zero
    // delta keeps OK disabled.
    val canConfirm = deltaComplete && newScoreComplete && deltaInput.value.toInt() != 0

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.scoreboard_edit_score_title)) },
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
                val signedDelta = deltaInput.value.toIntOrNull()
                // Partial input and zero keep the default text color. Only a parsed nonzero delta
                // is tinted.
                val deltaColor = when {
                    signedDelta == null -> LocalTextStyle.current.color
                    signedDelta > 0 -> POSITIVE_DIFF_COLOR
                    signedDelta < 0 -> MaterialTheme.colorScheme.error
                    else -> LocalTextStyle.current.color
                }
                OutlinedTextField(
                    value = deltaInput.value,
                    onValueChange = { input ->
                        if (input.isPartialIntegerInput()) {
                            onDeltaChanged(input)
                        }
                    },
                    label = { Text(stringResource(R.string.scoreboard_edit_score_delta_label)) },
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
                    // Each button adds its offset to the delta already entered instead of
                    // replacing it. For example, a delta of 5 plus the -10 button gives -5. An
                    // unparsable delta counts as 0.
                    SCORE_DELTA_OPTIONS.forEach { offset ->
                        OutlinedButton(
                            onClick = {
                                val currentDelta = (deltaInput.value.toIntOrNull() ?: 0)
                                onDeltaChanged((currentDelta + offset).toString())
                            },
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 8.dp),
                        ) { ScoreDeltaLabel(offset) }
                    }
                }
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = newScoreInput.value,
                    onValueChange = { input ->
                        if (input.isPartialIntegerInput()) {
                            onNewScoreChanged(input)
                        }
                    },
                    label = { Text(stringResource(R.string.scoreboard_edit_score_new_label)) },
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
                Text(stringResource(R.string.common_action_cancel))
            }
        },
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
    )
}

private val SCORE_DELTA_OPTIONS = listOf(-10, -5, -1, 1, 5, 10)

private val POSITIVE_DIFF_COLOR = Color(0xFF2E7D32)

/**
 * Back presses and outside taps do not close the dialog, so only the Cancel and OK buttons end it.
 */
private val UNDISMISSABLE_DIALOG_PROPERTIES = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
)
