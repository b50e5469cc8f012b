/*
 * Renders the coin toss screen as a Compose view of CoinTossViewModel state: a row of coin-pair
 * chips, a coin tile filling the free space, a toss button, and an optional info dialog. Every
 * user action goes back to the model through method references, and the screen redraws from the
 * next emitted state. A single controlsLocked flag disables the chips, the tile's swipe and the
 * button together. A toss can start from either the swipe or the button, and the tile reports the
 * end of its animation back to the model.
 */
package de.tormeren.boardgamepal.cointoss

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog

/**
 * The default viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
 * recompositions keep the same model. Callers can pass their own model instead.
 */
@Composable
fun CoinTossScreen(
    modifier: Modifier = Modifier,
    model: CoinTossViewModel = viewModel(),
) {
    // collectAsState + by: unwraps the StateFlow so `state` is the plain CoinTossUiState,
    // not a StateFlow object. The Composable re-runs automatically on every new emission.
    val state by model.uiState.collectAsState()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The chips read the pair from state and report a choice through selectPair, so the
        // highlight changes only after the model emits a new selectedPair.
        PairSelector(
            selectedPair = state.selectedPair,
            enabled = !state.controlsLocked,
            onSelect = model::selectPair,
        )

        // weight(1f) gives the tile all the height left after the chips, the spacer and the
        // button, and centres the tile in that space.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The tile receives the shown side, the pending result, the revision and the tossing
            // flag from one state snapshot. A swipe calls the same toss as the button.
            CoinTossTile(
                pair = state.selectedPair,
                currentSide = state.result,
                targetResult = state.pendingResult,
                revision = state.revision,
                tossing = state.isTossing,
                swipeEnabled = !state.controlsLocked,
                onToss = model::toss,
                onTossAnimationFinished = model::onTossAnimationFinished,
            )
        }

        Spacer(Modifier.height(16.dp))

        Button(
            onClick = model::toss,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.controlsLocked,
        ) {
            Icon(
                imageVector = Icons.Outlined.Info,
                contentDescription = stringResource(R.string.coin_toss_action_toss),
            )
        }
    }

    // The flag lives in the model, so the dialog stays composed until a state with showInfoDialog
    // false arrives.
    if (state.showInfoDialog) {
        CoinTossInfoDialog(
            onDismiss = model::dismissInfoDialog,
        )
    }
}

// One filter chip per coin pair, 8dp apart: YES · NO / HEADS · TAILS / 0 · 1.
// `enabled` is false while the controls are locked.
@Composable
private fun PairSelector(
    selectedPair: CoinPair,
    enabled: Boolean,
    onSelect: (CoinPair) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips follow the enum's declaration order, and exactly one of them matches selectedPair.
        CoinPair.entries.forEach { pair ->
            FilterChip(
                selected = pair == selectedPair,
                onClick = { onSelect(pair) },
                label = { Text(pairLabel(pair)) },
                enabled = enabled,
            )
        }
    }
}

@Composable
private fun pairLabel(pair: CoinPair): String = when (pair) {
    CoinPair.YES_NO -> stringResource(R.string.coin_toss_pair_yes_no)
    CoinPair.HEADS_TAILS -> stringResource(R.string.coin_toss_pair_heads_tails)
    CoinPair.ZERO_ONE -> stringResource(R.string.coin_toss_pair_zero_one)
}

@Composable
private fun CoinTossInfoDialog(onDismiss: () -> Unit) {
    // Fills the shared InfoDialog with this screen's title and body strings.
    InfoDialog(
        title = stringResource(R.string.coin_toss_info_dialog_title),
        body = stringResource(R.string.coin_toss_info_dialog_body),
        onDismiss = onDismiss,
    )
}
