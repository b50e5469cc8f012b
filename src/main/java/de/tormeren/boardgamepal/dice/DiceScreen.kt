package de.tormeren.boardgamepal.dice

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

/** Minimum tile size of the adaptive dice grid, before UI scaling. */
private val DICE_TILE_MIN_SIZE = 96.dp

/** Sides offered by the sides dropdown. */
private val DICE_SIDE_OPTIONS = listOf(4, 6, 8, 10, 12, 20)

/**
 * Dice roller screen: a settings row (dice count, sides, view mode, sort) above an
 * adaptive grid of dice that can be locked or rerolled one by one, docked by a button
 * that rerolls all dice.
 */
@Composable
fun DiceScreen(
    modifier: Modifier = Modifier,
    model: DiceViewModel = viewModel(),
) {
    val state by model.uiState.collectAsState()
    // Derived once from controlsLocked and passed to every control, so they all lock and unlock
    // together.
    val interactive = !state.controlsLocked
    // UI scale factor; every fixed dp size on this screen is multiplied by it.
    val uiScale = rememberUiScale()
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp * uiScale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DiceSettingsBar(state, model, interactive)

        Spacer(Modifier.height(24.dp * uiScale))

        DiceGrid(
            dice = state.dice,
            showPips = state.effectiveShowPips,
            lockControlsEnabled = interactive,
            onToggleLock = model::toggleLock,
            onReroll = model::rerollSingle,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )

        Spacer(Modifier.height(16.dp * uiScale))

        Button(
            onClick = model::rerollAll,
            modifier = Modifier.fillMaxWidth(),
            enabled = interactive,
        ) {
            Text(stringResource(R.string.action_reroll))
        }
    }

    // Composed outside the Column, so the dialog never takes space in the screen layout.
    if (state.showInfoDialog) DiceInfoDialog(model::dismissInfoDialog)
}

/**
 * The settings row above the dice grid: the dice-count stepper, the sides dropdown, and the
 * view-mode and sort toggles. All of them are disabled while the controls are locked.
 */
@Composable
private fun DiceSettingsBar(state: DiceUiState, model: DiceViewModel, interactive: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        DiceCountStepper(state, model, interactive)

        SidesDropdown(
            sides = state.sides,
            enabled = interactive,
            onSelect = model::setSides,
        )

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            DisplayModeToggle(state, model, interactive)
            SortToggleButton(
                selected = state.sortEnabled,
                onClick = model::toggleSort,
                enabled = interactive,
            )
        }
    }
}

/** The ± dice-count stepper; the buttons are disabled at the bounds of 1 and 9 dice. */
@Composable
private fun DiceCountStepper(state: DiceUiState, model: DiceViewModel, interactive: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Stepping reads the current count, and the enabled checks keep the value within 1..9.
        IconButton(
            onClick = { model.setDiceCount(state.diceCount - 1) },
            enabled = interactive && state.diceCount > 1,
        ) { Text("−", style = MaterialTheme.typography.titleLarge) }
        Text(
            text = "${state.diceCount}",
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
        IconButton(
            onClick = { model.setDiceCount(state.diceCount + 1) },
            enabled = interactive && state.diceCount < 9,
        ) { Text("+", style = MaterialTheme.typography.titleLarge) }
    }
}

/** Sides dropdown over [DICE_SIDE_OPTIONS]; disabled while the controls are locked. */
@Composable
private fun SidesDropdown(sides: Int, enabled: Boolean, onSelect: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    val uiScale = rememberUiScale()
    Box {
        OutlinedButton(onClick = { open = true }, enabled = enabled) {
            Text(stringResource(R.string.dice_side_option_format, sides))
            Icon(
                imageVector = Icons.Filled.ArrowDropDown,
                contentDescription = null,
                modifier = Modifier
                    .offset(x = 18.dp * uiScale),
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            DICE_SIDE_OPTIONS.forEach { sideOption ->
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.dice_side_option_format, sideOption)) },
                    onClick = {
                        onSelect(sideOption)
                        open = false
                    },
                )
            }
        }
    }
}

/**
 * Two mutually exclusive buttons, pips and numbers; exactly one is shown as selected.
 */
@Composable
private fun DisplayModeToggle(state: DiceUiState, model: DiceViewModel, interactive: Boolean) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Selection follows effectiveShowPips, the same value the grid renders with, so the toggle
        // and the dice always agree. Pips can't be chosen while pipsAvailable is false.
        DisplayModeButton(
            selected = state.effectiveShowPips,
            onClick = { model.setShowPips(true) },
            enabled = interactive && state.pipsAvailable,
            contentDescription = stringResource(R.string.dice_display_pips),
        ) { MiniPipIcon() }
        DisplayModeButton(
            selected = !state.effectiveShowPips,
            onClick = { model.setShowPips(false) },
            enabled = interactive,
            contentDescription = stringResource(R.string.dice_display_numbers),
        ) { Text("123", style = MaterialTheme.typography.labelMedium) }
    }
}

/** Sort toggle — pressed while sorting, disabled while the controls are locked. */
@Composable
private fun SortToggleButton(selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    DisplayModeButton(
        selected = selected,
        onClick = onClick,
        enabled = enabled,
        contentDescription = stringResource(R.string.dice_sort_toggle),
    ) { Text("A\u2193Z", style = MaterialTheme.typography.labelMedium) }
}

/** A square stateful icon button for the toggles — primary-container when selected. */
@Composable
private fun DisplayModeButton(
    selected: Boolean,
    onClick: () -> Unit,
    contentDescription: String,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val container = if (selected) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    val tint = if (selected) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    val uiScale = rememberUiScale()
    Box(
        modifier = Modifier
            .size(44.dp * uiScale)
            .clip(RoundedCornerShape(10.dp * uiScale))
            .background(container)
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.4f)
            .semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center,
    ) { CompositionLocalProvider(LocalContentColor provides tint) { content() } }
}

/** Hand-drawn 3×3-grid pip icon for the display toggle, tinted by [LocalContentColor]. */
@Composable
private fun MiniPipIcon() {
    val color = LocalContentColor.current
    Canvas(Modifier.size(22.dp * rememberUiScale())) {
        val cell = size.width / 3f
        val dotCell = size.height / 3f
        // The icon is 22dp × uiScale square, so cell and dotCell are equal. minOf keeps each dot
        // inside its cell if the canvas were not square. At uiScale = 1, cell ≈ 7.33dp and
        // r ≈ 2.35dp, so each dot spans about 64% of its cell.
        val r = minOf(cell, dotCell) * 0.32f
        // Each dot is centred in its cell. For example, (2, 2) sits at 2.5 cells on both axes,
        // about 18.3dp at uiScale = 1.
        DISPLAY_ICON_PIP_PATTERN.forEach { (row, col) ->
            drawCircle(
                color = color,
                radius = r,
                center = Offset(col * cell + cell / 2f, row * dotCell + dotCell / 2f),
            )
        }
    }
}

/** (row, col) coordinates of the five pips forming the display-toggle icon. */
private val DISPLAY_ICON_PIP_PATTERN =
    listOf(0 to 0, 0 to 2, 1 to 1, 2 to 0, 2 to 2)

/**
 * The dice grid with adaptive columns, keyed by die id. Tapping a die toggles its lock
 * ([onToggleLock]); its label rerolls it alone ([onReroll]) while the controls are enabled.
 */
@Composable
private fun DiceGrid(
    dice: List<Die>,
    showPips: Boolean,
    lockControlsEnabled: Boolean,
    onToggleLock: (Int) -> Unit,
    onReroll: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiScale = rememberUiScale()
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = DICE_TILE_MIN_SIZE * uiScale),
        modifier = modifier,
        contentPadding = PaddingValues(12.dp * uiScale),
        verticalArrangement = Arrangement.spacedBy(16.dp * uiScale),
        horizontalArrangement = Arrangement.spacedBy(16.dp * uiScale),
    ) {
        // Keying by die id keeps each card's composition and animation state with its die when the
        // list order changes.
        items(dice, key = { it.id }) { die ->
            Column(
                horizontalAlignment = Alignment.Start,
            ) {
                DiceTile(
                    die = die,
                    showPips = showPips,
                    enabled = lockControlsEnabled,
                    onTap = { onToggleLock(die.id) },
                    onSwipeReroll = { onReroll(die.id) },
                )
                Text(
                    "#${die.id}",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (die.locked) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    maxLines = 1,
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(top = 2.dp)
                        .then(if (lockControlsEnabled) Modifier.clickable { onReroll(die.id) } else Modifier),
                )
            }
        }
    }
}

/** Informational dialog of the dice screen. */
@Composable
private fun DiceInfoDialog(onDismiss: () -> Unit) {
    InfoDialog(
        title = stringResource(R.string.dice_info_dialog_title),
        body = stringResource(R.string.dice_info_dialog_body),
        onDismiss = onDismiss,
    )
}
