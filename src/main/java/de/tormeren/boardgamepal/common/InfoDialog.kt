/*
 * Shows a title and message text in a Material 3 alert dialog that the caller closes through one
 * callback.
 */
package de.tormeren.boardgamepal.common

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Lightweight informational dialog with a single dismiss button and a scrollable body. */
@Composable
fun InfoDialog(title: String, body: String, onDismiss: () -> Unit) {
    // A tap outside, the back key and the button all call the same onDismiss, so the caller must
    // stop composing this dialog there for it to close.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Got it") } },
        title = { Text(title) },
        text = { Text(body, modifier = Modifier.verticalScroll(rememberScrollState())) },
    )
}
