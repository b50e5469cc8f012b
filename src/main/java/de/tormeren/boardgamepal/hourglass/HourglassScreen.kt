/*
 * Renders the hourglass timer from one state object collected from the view model: preset chips,
 * optional custom minute and second fields, the sand visual with the remaining time, a muted-sound
 * warning, and the start/pause/resume and reset buttons. Every user action is a method reference
 * back into the view model, and the screen keeps no timer logic of its own, so each emission
 * simply redraws. State flags decide which controls are enabled and whether the info dialog shows,
 * which leaves the view model to decide what each phase allows. The custom fields hold their text
 * locally and pass on only complete numbers.
 */
package de.tormeren.boardgamepal.hourglass

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog

@Composable
fun HourglassScreen(
    viewModel: HourglassViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes while this composable is in composition, and each new state
    // emission recomposes the screen from the latest snapshot.
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PresetSelector(
            selectedPreset = state.preset,
            enabled = state.selectorEnabled,
            onSelect = viewModel::selectPreset,
        )

        // The custom fields exist only for the CUSTOM preset. Choosing another preset removes them
        // from composition and drops their remembered text, so coming back seeds each field again
        // from customMinutes or customSeconds.
        if (state.preset == HourglassPreset.CUSTOM) {
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CustomTimeField(
                    initialValue = state.customMinutes,
                    maxValue = MAX_CUSTOM_MINUTES,
                    label = stringResource(R.string.hourglass_custom_minutes_label),
                    enabled = state.selectorEnabled,
                    onValueChange = viewModel::setCustomMinutes,
                    modifier = Modifier.weight(1f),
                )
                CustomTimeField(
                    initialValue = state.customSeconds,
                    maxValue = MAX_CUSTOM_SECONDS,
                    label = stringResource(R.string.hourglass_custom_seconds_label),
                    enabled = state.selectorEnabled,
                    onValueChange = viewModel::setCustomSeconds,
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Takes the height left over by the selector and the buttons.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The sand moves only in the RUNNING phase. In INITIAL and PAUSED the visual holds
                // still at sandFraction.
                HourglassVisual(
                    fraction = state.sandFraction,
                    animate = state.phase == HourglassPhase.RUNNING,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    text = formatHourglassTime(state.remainingMs),
                    style = MaterialTheme.typography.displayMedium,
                )
            }
        }

        // The warning sits between the time and the buttons and appears only while the state
        // reports sound as muted.
        if (state.soundMuted) {
            Text(
                text = stringResource(R.string.hourglass_sound_muted_warning),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(Modifier.height(16.dp))
        // One button starts, pauses and resumes through toggleRunning. Its label follows the
        // phase, and startResumeEnabled can disable all three uses at once.
        Button(
            onClick = viewModel::toggleRunning,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.startResumeEnabled,
        ) {
            Text(
                stringResource(
                    when (state.phase) {
                        // The when covers every phase without an else, so a new phase fails to
                        // compile until it gets a label here.
                        HourglassPhase.INITIAL -> R.string.hourglass_action_start
                        HourglassPhase.RUNNING -> R.string.hourglass_action_pause
                        HourglassPhase.PAUSED -> R.string.hourglass_action_resume
                    },
                ),
            )
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = viewModel::reset,
            modifier = Modifier.fillMaxWidth(),
            enabled = state.resetEnabled,
        ) {
            Text(stringResource(R.string.action_reset))
        }
    }

    // The dialog is placed after the Column, so it draws over the screen. Dismissing it calls
    // dismissInfoDialog, and the state flag then decides whether it shows again.
    if (state.showInfoDialog) {
        InfoDialog(
            title = stringResource(R.string.hourglass_info_dialog_title),
            body = stringResource(R.string.hourglass_info_dialog_body),
            onDismiss = viewModel::dismissInfoDialog,
        )
    }
}

// One filter chip per preset, wrapping onto a second line when the width runs out.
@Composable
private fun PresetSelector(
    selectedPreset: HourglassPreset,
    enabled: Boolean,
    onSelect: (HourglassPreset) -> Unit,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow the enum's declaration order. The highlighted chip is the preset equal to
        // selectedPreset, and a tap reports its preset even when that preset is already selected.
        HourglassPreset.entries.forEach { preset ->
            FilterChip(
                selected = preset == selectedPreset,
                onClick = { onSelect(preset) },
                label = { Text(presetLabel(preset)) },
                enabled = enabled,
            )
        }
    }
}

/**
 * This is composable because stringResource needs the composition. The when has no else, so a new
 * preset needs its label added here.
 */
@Composable
private fun presetLabel(preset: HourglassPreset): String = when (preset) {
    HourglassPreset.THIRTY_SECONDS -> stringResource(R.string.hourglass_preset_30_seconds)
    HourglassPreset.ONE_MINUTE -> stringResource(R.string.hourglass_preset_1_minute)
    HourglassPreset.TWO_MINUTES -> stringResource(R.string.hourglass_preset_2_minutes)
    HourglassPreset.THREE_MINUTES -> stringResource(R.string.hourglass_preset_3_minutes)
    HourglassPreset.CUSTOM -> stringResource(R.string.hourglass_preset_custom)
}

// Keeps the typed text, so an empty field can be shown while editing; only complete input
// reaches the view model.
@Composable
private fun CustomTimeField(
    initialValue: Int,
    maxValue: Int,
    label: String,
    enabled: Boolean,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so the text is seeded once from initialValue. Later changes of
    // initialValue in state do not overwrite what the user has typed.
    var text by remember { mutableStateOf(initialValue.toString()) }
    OutlinedTextField(
        value = text,
        onValueChange = { input ->
            if (isPartialNonNegativeIntegerInput(input, maxValue)) {
                // Input that fails the partial check is ignored, so the field keeps its previous
                // text.
                text = input
                // Accepted text is always shown, but only input that passes the complete check is
                // parsed with toInt and sent on. An emptied field therefore leaves the view
                // model's last value in place.
                if (isCompleteNonNegativeIntegerInput(input, maxValue)) onValueChange(input.toInt())
            }
        },
        modifier = modifier,
        enabled = enabled,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}
