/*
 * Renders the random-letter screen entirely from the view model's state flow and sends every user
 * action back to the model as a method reference, so the screen itself keeps no state. A switch
 * chooses whether the hourglass starts after a result, a weighted reel fills the middle, a fixed
 * slot below it shows an optional countdown, and a full-width button starts a spin. Navigation to
 * the hourglass is a one-shot event: the model raises a flag, the screen calls the navigation
 * callback, then acknowledges it so the model can clear the flag.
 */
package de.tormeren.boardgamepal.randomletter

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog

/**
 * A fixed height keeps the reel's weighted area the same size whether or not the countdown is
 * showing, so the reel does not jump when the countdown appears or disappears.
 */
private val COUNTDOWN_SLOT_HEIGHT = 100.dp

@Composable
fun RandomLetterScreen(
    modifier: Modifier = Modifier,
    model: RandomLetterViewModel = viewModel(),
    onNavigateToHourglass: () -> Unit = {},
) {
    // Each new state emitted by the model triggers a recomposition of everything below.
    val uiState by model.uiState.collectAsState()
    // The lock applies only to the swipe and the start button; the switch is disabled by
    // isSpinning instead.
    val controlsEnabled = !uiState.controlsLocked

    // The effect restarts only when the flag's value changes. Acknowledging the event lets the
    // model reset the flag, so a later composition does not find it still true and navigate a
    // second time.
    LaunchedEffect(uiState.navigateToHourglass) {
        if (uiState.navigateToHourglass) {
            onNavigateToHourglass()
            model.onHourglassNavigationHandled()
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                stringResource(R.string.random_letter_start_hourglass_toggle),
                style = MaterialTheme.typography.bodyLarge,
            )
            Switch(
                checked = uiState.startHourglassAfterResult,
                onCheckedChange = model::setStartHourglassAfterResult,
                enabled = !uiState.isSpinning,
            )
        }
        // The hint appears only while the toggle is on; its line height is 1.2 times its font
        // size.
        if (uiState.startHourglassAfterResult) {
            Spacer(Modifier.height(2.dp))
            val hintStyle = MaterialTheme.typography.bodySmall
            Text(
                stringResource(R.string.random_letter_start_hourglass_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = hintStyle.copy(lineHeight = hintStyle.fontSize * 1.2),
            )
        }
        // The weight makes this box take whatever vertical space the toggle row, countdown slot,
        // spacer and button leave over.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The reel receives both the shown result and the pending one, and reports the end of
            // its animation back through onSpinAnimationFinished, which the model handles. Swipes
            // on the reel call spin with the reel's own direction.
            RandomLetterReel(
                result = uiState.result,
                pendingResult = uiState.pendingResult,
                direction = uiState.direction,
                isSpinning = uiState.isSpinning,
                swipeEnabled = controlsEnabled,
                onSpin = model::spin,
                onSpinAnimationFinished = model::onSpinAnimationFinished,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(COUNTDOWN_SLOT_HEIGHT),
            contentAlignment = Alignment.Center,
        ) {
            // When the countdown is null, the slot stays empty but keeps its reserved height.
            uiState.hourglassCountdownSeconds?.let { seconds ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = stringResource(R.string.random_letter_hourglass_countdown),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        text = seconds.toString(),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.displayLarge,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Always spins LEFT; the reel's swipe callback lets the reel pass its own direction.
        Button(
            onClick = { model.spin(LetterSpinDirection.LEFT) },
            modifier = Modifier.fillMaxWidth(),
            enabled = controlsEnabled,
        ) {
            Text(stringResource(R.string.random_letter_action_start))
        }
    }
    // The dialog sits outside the Column, so it is not laid out in the column's order and is shown
    // over the screen content.
    if (uiState.showInfoDialog) {
        InfoDialog(
            title = stringResource(R.string.random_letter_info_dialog_title),
            body = stringResource(R.string.random_letter_info_dialog_body),
            onDismiss = model::dismissInfoDialog,
        )
    }
}
