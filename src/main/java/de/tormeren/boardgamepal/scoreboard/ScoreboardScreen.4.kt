package de.tormeren.boardgamepal.scoreboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

// Dialogs using these properties can't be dismissed by back press or by tapping outside.
private val UNDISMISSABLE_DIALOG_PROPERTIES = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false
)

@Composable
private fun AddPlayerDialog(
    takenNames: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (name: String, startingScore: Int) -> Unit
) {
    // Plain remember keeps these values across recompositions but not across activity recreation.
    var name by remember { mutableStateOf("") }
    var scoreText by remember { mutableStateOf("0") }
    // OK calls scoreText.toInt() only while canConfirm holds, so this check must accept only text
    // that toInt can parse.
    val isScoreValid = isCompleteIntegerInput(scoreText)
    // A blank name never shows the duplicate error.
    val isDuplicate = name.isNotBlank() && isNameTaken(name, takenNames)
    val canConfirm = name.isNotBlank() && isScoreValid && !isDuplicate

    // Auto-focus the name field as soon as the dialog opens.
    val nameFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once each time the dialog enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { nameFocusRequester.requestFocus() }

    // With these properties, back press and outside taps never dismiss the dialog, so onDismiss
    // runs only through Cancel.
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
                // An edit that would exceed 12 chars is dropped whole, so a long paste leaves the
                // name unchanged.
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= 12) name = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(nameFocusRequester),
                    label = { Text("Name") },
                    supportingText = if (isDuplicate) {
                        { Text("A player with this name already exists") }
                    } else null,
                    isError = isDuplicate,
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // Text that passes the partial check but not the complete one stays editable, is
                // flagged as an error, and keeps OK disabled.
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
