/*
 * Compose UI for a life-point tracker: LifePointsScreen collects the view model's uiState and
 * shows a digit-count row, add and reset buttons, and either an empty hint or a scrolling board of
 * counter cards. Each card pairs a CombinationLock for the counter's value with a 2×2 grid of step
 * buttons, and card actions go to LifePointsViewModel methods with the counter's id bound in. The
 * add, reset, edit and info dialogs appear only while the matching state flag or pending counter
 * is set, so closing them depends on the view model changing uiState. Dialogs keep local draft
 * text and pass out only a trimmed name or a parsed number when OK is pressed.
 */
package de.tormeren.boardgamepal.lifepoints

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.InfoDialog
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

/**
 * Root screen: every value shown comes from a single uiState snapshot, and callbacks are
 * view-model method references, so this composable holds no state of its own.
 */
@Composable
fun LifePointsScreen(
    viewModel: LifePointsViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the screen each time the view model emits a new state, which is
    // how dialog flags and counter values reach the UI.
    val state by viewModel.uiState.collectAsState()
    // Outer padding and spacers are multiplied by uiScale so spacing grows along with the scaled
    // cards.
    val uiScale = rememberUiScale()

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp * uiScale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Whether each arrow is enabled comes from the state flags, so the digit limits are
        // enforced by the view model, not here.
        DigitCountRow(
            digitCount = state.digitCount,
            canDecrease = state.canDecreaseDigits,
            canIncrease = state.canIncreaseDigits,
            onDecrease = viewModel::decreaseDigitCount,
            onIncrease = viewModel::increaseDigitCount,
        )

        Spacer(Modifier.height(12.dp * uiScale))
        Button(
            onClick = viewModel::showAddDialog,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(LifePointsStrings.AddCounterButton)
        }
        // Reset is offered only when at least one counter exists, since resetting an empty board
        // has nothing to act on.
        if (state.counters.isNotEmpty()) {
            Spacer(Modifier.height(8.dp * uiScale))
            OutlinedButton(
                onClick = viewModel::showResetDialog,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(LifePointsStrings.ResetCountersButton)
            }
        }

        Spacer(Modifier.height(16.dp * uiScale))

        // weight(1f) makes the hint box take all height left below the buttons, so
        // Alignment.Center puts the hint in the middle of the free area.
        if (state.counters.isEmpty()) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.life_points_empty_hint),
                    modifier = Modifier.padding(32.dp),
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // The board also takes weight(1f), giving its vertical scroll a bounded height to
            // scroll within.
            CounterBoard(
                counters = state.counters,
                digitCount = state.digitCount,
                onRotateDigit = viewModel::rotateCounterDigit,
                onAdjust = viewModel::adjustCounter,
                onEdit = viewModel::requestEditCounter,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
        }
    }

    // Dialogs sit outside the Column because AlertDialog opens its own window; they stay visible
    // until the view model clears the flag.
    if (state.showAddDialog) {
        AddCounterDialog(
            maxValue = state.maxValue,
            names = state.counters.map { it.name },
            onDismiss = viewModel::dismissAddDialog,
            onConfirm = viewModel::addCounter,
        )
    }
    if (state.showResetDialog) {
        ResetDialog(
            maxValue = state.maxValue,
            onDismiss = viewModel::dismissResetDialog,
            onConfirm = viewModel::confirmReset,
        )
    }
    // The edit dialog is shown whenever a counter is pending; its own name is filtered out by id
    // so only other counters count as clashes.
    state.counterPendingEdit?.let { pending ->
        val otherNames = state.counters.filter { it.id != pending.id }.map { it.name }
        EditCounterDialog(
            counter = pending,
            names = otherNames,
            onDismiss = viewModel::dismissEditCounter,
            onConfirm = viewModel::confirmEditCounter,
            onDelete = viewModel::confirmDeleteCounter,
        )
    }

    if (state.showInfoDialog) {
        InfoDialog(
            title = stringResource(R.string.life_points_info_dialog_title),
            body = stringResource(R.string.life_points_info_dialog_body),
            onDismiss = viewModel::dismissInfoDialog,
        )
    }
}

/**
 * Shows the current digit count between a down and an up button; it has no logic beyond enabling
 * each button from its flag.
 */
@Composable
private fun DigitCountRow(
    digitCount: Int,
    canDecrease: Boolean,
    canIncrease: Boolean,
    onDecrease: () -> Unit,
    onIncrease: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(R.string.life_points_digits_label),
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        IconButton(onClick = onDecrease, enabled = canDecrease) {
            Text(LifePointsStrings.DigitsDown)
        }
        Text(
            text = digitCount.toString(),
            modifier = Modifier.padding(horizontal = 4.dp),
            style = MaterialTheme.typography.titleLarge,
        )
        IconButton(onClick = onIncrease, enabled = canIncrease) {
            Text(LifePointsStrings.DigitsUp)
        }
    }
}

/**
 * Lays cards out left to right, wrapping to new rows, and scrolls vertically when they overflow.
 */
@Composable
private fun CounterBoard(
    counters: List<LifeCounter>,
    digitCount: Int,
    onRotateDigit: (Int, Int, Int) -> Unit,
    onAdjust: (Int, Int) -> Unit,
    onEdit: (LifeCounter) -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiScale = rememberUiScale()
    FlowRow(
        modifier = modifier
            .verticalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp * uiScale),
        verticalArrangement = Arrangement.spacedBy(12.dp * uiScale),
    ) {
        // Each card gets lambdas that close over counter.id (or the whole counter for editing), so
        // CounterCard never has to know ids: a digit turn on counter 3 at index 1 by +1 becomes
        // onRotateDigit(3, 1, 1).
        counters.forEach { counter ->
            CounterCard(
                counter = counter,
                digitCount = digitCount,
                onRotateDigit = { index, delta -> onRotateDigit(counter.id, index, delta) },
                onAdjust = { delta -> onAdjust(counter.id, delta) },
                onEdit = { onEdit(counter) },
            )
        }
    }
}

/**
 * One counter's card: a tappable name row for editing, then the lock and the step buttons side by
 * side.
 */
@Composable
private fun CounterCard(
    counter: LifeCounter,
    digitCount: Int,
    onRotateDigit: (Int, Int) -> Unit,
    onAdjust: (Int) -> Unit,
    onEdit: () -> Unit,
) {
    val uiScale = rememberUiScale()
    val wheelWidth = combinationLockWidth(digitCount)
    // Width is the lock plus the 106dp button block, the 10dp gap between lock and buttons, and
    // 10dp padding on each side; e.g. a 100dp lock gives 236dp, which uiScale 1.5 turns into
    // 354dp.
    val cardWidth = wheelWidth + STEP_BUTTON_BLOCK_WIDTH + 10.dp + 20.dp
    Card(
        modifier = Modifier.width(cardWidth * uiScale),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp * uiScale),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Tapping the name row opens the edit dialog.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onEdit),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the name take the space left beside the edit button and
                // ellipsize on one line rather than push the button off the card.
                Text(
                    text = counter.name,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The icon button calls the same onEdit as the row, so both the name and the icon
                // open the editor.
                IconButton(onClick = onEdit, modifier = Modifier.size(32.dp * uiScale)) {
                    EditIcon(uiScale)
                }
            }
            Spacer(Modifier.height(10.dp * uiScale))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp * uiScale),
            ) {
                CombinationLock(
                    value = counter.value,
                    digitCount = digitCount,
                    onRotateDigit = onRotateDigit,
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(STEP_BUTTON_GAP * uiScale),
                ) {
                    // Rows come from LIFE_STEP_BUTTON_ROWS, and each button passes its value
                    // straight to onAdjust as the delta, so a -5 button calls onAdjust(-5).
                    LIFE_STEP_BUTTON_ROWS.forEach { rowValues ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(STEP_BUTTON_GAP * uiScale),
                            verticalAlignment = Alignment.Top,
                        ) {
                            rowValues.forEach { value ->
                                OutlinedButton(
                                    onClick = { onAdjust(value) },
                                    modifier = Modifier
                                        .width(STEP_BUTTON_WIDTH * uiScale)
                                        .height(STEP_BUTTON_HEIGHT * uiScale),
                                    contentPadding = PaddingValues(0.dp),
                                ) {
                                    StepLabel(value)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Collects a name and a start value for a new counter; OK stays disabled until the name is
 * non-blank, not taken, and the number passes isCompleteCountInput for maxValue.
 */
@Composable
private fun AddCounterDialog(
    maxValue: Int,
    names: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (String, Int) -> Unit,
) {
    // Draft fields live only in this dialog, so each time it opens it starts blank with a value of
    // "0".
    var name by remember { mutableStateOf("") }
    var numberText by remember { mutableStateOf("0") }

    val canCommit = isCompleteCountInput(numberText, maxValue)
    val nameFilled = name.isNotBlank()
    // The clash check runs only for a non-blank name, so an empty field shows no duplicate hint.
    val duplicateName = nameFilled && isLifeCounterNameTaken(name, names)
    val canConfirm = nameFilled && canCommit && !duplicateName
    val nameFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, this runs once when the dialog enters composition and puts the cursor in the
    // name field.
    LaunchedEffect(Unit) {
        nameFocusRequester.requestFocus()
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(name.trim(), numberText.toInt()) },
                enabled = canConfirm,
            ) {
                Text(Strings.ActionOk)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(Strings.ActionCancel) }
        },
        title = { Text(LifePointsStrings.AddDialogTitle) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= MAX_LIFE_COUNTER_NAME_LENGTH) name = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(nameFocusRequester),
                    label = { Text(LifePointsStrings.NameLabel) },
                    supportingText = if (duplicateName) {
                        { Text(LifePointsStrings.DuplicateNameHint) }
                    } else {
                        null
                    },
                    isError = duplicateName,
                    singleLine = true,
                )
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = numberText,
                    onValueChange = { input ->
                        if (isPartialCountInput(input) && input.length <= MAX_DIGIT_COUNT) numberText = input
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(LifePointsStrings.ValueLabel) },
                    isError = !canCommit,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        },
    )
}

/**
 * Asks for the value every counter is reset to; it uses the same number checks as the add dialog,
 * starting from "0".
 */
@Composable
private fun ResetDialog(
    maxValue: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    var numberText by remember { mutableStateOf("0") }
    val canCommit = isCompleteCountInput(numberText, maxValue)
    val focusRequester = remember { FocusRequester() }
    // Focus goes to the number field once when the dialog opens, as there is no name field here.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    AlertDialog(
        onDismissRequest = onDismiss,
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(numberText.toInt()) },
                enabled = canCommit,
            ) { Text(Strings.ActionOk) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(Strings.ActionCancel) }
        },
        title = { Text(LifePointsStrings.ResetDialogTitle) },
        text = {
            Column {
                Text(stringResource(R.string.life_points_reset_dialog_message))
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = numberText,
                    onValueChange = { input ->
                        if (isPartialCountInput(input) && input.length <= MAX_DIGIT_COUNT) numberText = input
                    },
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    label = { Text(LifePointsStrings.ValueLabel) },
                    isError = !canCommit,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }
        },
    )
}

/**
 * Renames a counter or, with the checkbox ticked, deletes it; the same confirm button does either,
 * and its label changes to match.
 */
@Composable
private fun EditCounterDialog(
    counter: LifeCounter,
    names: List<String>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // Keying remember on counter.id resets the draft name and delete flag when a different counter
    // becomes pending, instead of carrying over the last counter's edits.
    var name by remember(counter.id) { mutableStateOf(counter.name) }
    var deleteMode by remember(counter.id) { mutableStateOf(false) }
    // The names list excludes the counter being edited, so keeping its current name is no clash.
    val duplicateName = name.isNotBlank() && isLifeCounterNameTaken(name, names)
    // In delete mode OK is enabled even if the name is blank or clashes, because the name is not
    // used when deleting.
    val canConfirm = deleteMode || (name.isNotBlank() && !duplicateName)

    AlertDialog(
        onDismissRequest = onDismiss,
        properties = UNDISMISSABLE_DIALOG_PROPERTIES,
        confirmButton = {
            TextButton(
                onClick = {
                    if (deleteMode) onDelete() else onConfirm(name.trim())
                },
                enabled = canConfirm,
            ) {
                Text(if (deleteMode) LifePointsStrings.DeletePlayerConfirm else Strings.ActionOk)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(Strings.ActionCancel) }
        },
        title = { Text(LifePointsStrings.EditDialogTitle) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { if (it.length <= MAX_LIFE_COUNTER_NAME_LENGTH) name = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !deleteMode,
                    label = { Text(LifePointsStrings.NameLabel) },
                    supportingText = if (duplicateName) {
                        { Text(LifePointsStrings.DuplicateNameHint) }
                    } else {
                        null
                    },
                    isError = duplicateName,
                    singleLine = true,
                )
                Spacer(Modifier.height(16.dp))
                HorizontalDivider()
                // The whole row toggles delete mode, so a tap on the label acts like a tap on the
                // checkbox.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { deleteMode = !deleteMode }
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = deleteMode,
                        onCheckedChange = { deleteMode = it },
                    )
                    Text(stringResource(R.string.life_points_delete_player_checkbox_label))
                }
                // The warning text appears only while delete mode is on, right under the checkbox.
                if (deleteMode) {
                    Text(
                        text = stringResource(R.string.life_points_delete_player_warning),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
    )
}

/**
 * Draws the edit icon on a Canvas whose side is 20dp times uiScale, using the theme's
 * onSurfaceVariant color.
 */
@Composable
private fun EditIcon(uiScale: Float) {
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Canvas(modifier = Modifier.size(20.dp * uiScale)) {
        // Path coordinates use a 24×24 space; scaling by size over 24 from the top-left corner
        // maps them onto the canvas, e.g. a 60px canvas gives a factor of 2.5.
        scale(
            scaleX = size.width / 24f,
            scaleY = size.height / 24f,
            pivot = Offset.Zero,
        ) {
            val body = Path().apply {
                moveTo(20.84f, 4.61f)
                cubicTo(20.29f, 4.06f, 19.60f, 3.78f, 18.89f, 3.78f)
                cubicTo(18.18f, 3.78f, 17.49f, 4.06f, 16.94f, 4.61f)
                lineTo(8.14f, 13.41f)
                lineTo(7.21f, 16.70f)
                lineTo(10.50f, 15.77f)
                lineTo(19.30f, 6.97f)
                cubicTo(19.85f, 6.42f, 20.13f, 5.73f, 20.13f, 5.02f)
                cubicTo(20.13f, 4.31f, 19.85f, 3.62f, 19.30f, 3.07f)
                close()
            }
            val pencil = Path().apply {
                moveTo(5.52f, 2.16f)
                lineTo(5.52f, 4.08f)
                lineTo(4.08f, 4.08f)
                lineTo(4.08f, 5.52f)
                lineTo(2.16f, 5.52f)
                lineTo(2.16f, 7.45f)
                lineTo(0.24f, 7.45f)
                lineTo(0.24f, 11.29f)
                lineTo(2.16f, 11.29f)
                lineTo(2.16f, 9.37f)
                lineTo(4.08f, 9.37f)
                lineTo(4.08f, 7.93f)
                lineTo(5.52f, 7.93f)
                lineTo(5.52f, 6.49f)
                lineTo(7.44f, 6.49f)
                lineTo(7.44f, 2.16f)
                close()
            }
            // paths and alphas are read by the same index, so both lists must stay the same
            // length; the first path is drawn opaque and the second at 30% alpha on top of it.
            val paths = listOf(body, pencil)
            val alphas = floatArrayOf(1f, 0.3f)
            for (i in paths.indices) {
                drawPath(
                    path = paths[i],
                    color = color,
                    alpha = alphas[i],
                )
            }
        }
    }
}

/** Fixed size of the life step buttons. */
private val STEP_BUTTON_WIDTH: Dp = 50.dp
/**
 * Height matches the width, so each step button is square before uiScale is applied.
 */
private val STEP_BUTTON_HEIGHT: Dp = 50.dp
/**
 * Used both between buttons in a row and between the two rows.
 */
private val STEP_BUTTON_GAP: Dp = 6.dp
/**
 * Two buttons plus one gap, 50 + 50 + 6 = 106dp, which CounterCard adds when sizing the card; it
 * must change if the button grid gets more columns.
 */
private val STEP_BUTTON_BLOCK_WIDTH: Dp = STEP_BUTTON_WIDTH * 2 + STEP_BUTTON_GAP
/**
 * Each inner list is one row of buttons: +1 and +5 on top, -1 and -5 below.
 */
private val LIFE_STEP_BUTTON_ROWS: List<List<Int>> = listOf(listOf(1, 5), listOf(-1, -5))

// Dialogs in this screen cannot be dismissed by back press or a tap outside; the user has to
// use the explicit Cancel/OK buttons.
private val UNDISMISSABLE_DIALOG_PROPERTIES = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
    usePlatformDefaultWidth = true,
)
