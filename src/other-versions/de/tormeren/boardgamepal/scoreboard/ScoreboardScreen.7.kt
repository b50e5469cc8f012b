/*
 * Draws the scoreboard: up to four player panels placed in a fixed two-by-two weighted grid. The
 * quadrant, the cell weights, the panel context and the focus order are each derived from the
 * player count and from whether the screen is wider than it is tall. State comes from the view
 * model's uiState, while the dialogs and the shared flip flag are local remembered state that call
 * back into the view model. Placement, weights and focus order are computed in separate when
 * blocks from the same two inputs, so a change to one mapping has to be matched in the others.
 * Panels and callbacks refer to players by name.
 */
package de.tormeren.boardgamepal.scoreboard

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import de.tormeren.boardgamepal.R

/**
 * The view model defaults to hiltViewModel(), so callers normally pass only the drawer callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScoreboardScreen(
    onOpenDrawer: () -> Unit,
    viewModel: ScoreboardViewModel = hiltViewModel()
) {
    // Every emission recomposes the whole screen, including the grid and any open dialog.
    val uiState by viewModel.uiState.collectAsState()
    // Used only to clear focus when a panel is tapped in edit mode.
    val focusManager = LocalFocusManager.current
    // Kept across recompositions so each index keeps the same FocusRequester instance between
    // frames. getOrPut below creates them lazily, and entries are never removed here.
    val focusRequesters = remember { mutableMapOf<Int, FocusRequester>() }

    // These are local flags rather than view-model state. They belong to this composition and are
    // cleared by the dialogs' callbacks.
    var showResetAllDialog by remember { mutableStateOf(false) }
    var showRemoveAllDialog by remember { mutableStateOf(false) }
    // Holds the Player as it was when tapped, so later updates to uiState do not reach the open
    // dialog.
    var editingPlayer by remember { mutableStateOf<Player?>(null) }

    // The two handlers are enabled on opposite conditions, so exactly one is active. Back leaves
    // edit mode while editing and opens the drawer otherwise.
    BackHandler(enabled = uiState.isEditMode) { viewModel.exitEditMode() }
    BackHandler(enabled = !uiState.isEditMode) { onOpenDrawer() }

    // The speech service starts on every resume and stops on pause or when the screen leaves
    // composition, so it runs only while this screen is resumed.
    LifecycleResumeEffect(Unit) {
        SpeechService.start("start_scoreboard")
        onPauseOrDispose { SpeechService.stop("stop_scoreboard") }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    if (uiState.isEditMode) {
                        // In edit mode the navigation slot becomes Done, which does the same as
                        // back.
                        IconButton(onClick = { viewModel.exitEditMode() }) {
                            Icon(
                                imageVector = Icons.Default.Done,
                                contentDescription = stringResource(R.string.action_done)
                            )
                        }
                    } else {
                        // Outside edit mode this does the same as back.
                        IconButton(onClick = onOpenDrawer) {
                            Icon(Icons.Default.Menu, contentDescription = stringResource(R.string.action_open_drawer))
                        }
                    }
                },
                actions = {
                    AnimatedContent(
                        targetState = uiState.isEditMode,
                        transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(200)) },
                        contentAlignment = Alignment.Center,
                        label = "top_bar_actions"
                    ) { isEdit ->
                        if (isEdit) {
                            // In edit mode the top bar shows only the manage-names action.
                            IconButton(onClick = viewModel::manageNames) {
                                Icon(
                                    imageVector = Icons.Default.Subtitles,
                                    contentDescription = stringResource(R.string.action_manage_names)
                                )
                            }
                        } else {
                            Row {
                                // From normal mode, reset goes through a dialog that asks for a
                                // score and spreads it to all players.
                                IconButton(onClick = { showResetAllDialog = true }) {
                                    Icon(
                                        imageVector = Icons.Default.Refresh,
                                        contentDescription = stringResource(R.string.action_reset_all_players)
                                )
                                }
                                // Remove-all from normal mode goes through a confirmation dialog.
                                IconButton(onClick = { showRemoveAllDialog = true }) {
                                    Icon(
                                        imageVector = Icons.Default.Delete,
                                        contentDescription = stringResource(R.string.action_remove_all_players)
                                    )
                                }
                                // Entering edit mode swaps these three actions for the
                                // manage-names action with a 200 ms crossfade, and it slides in
                                // the bottom bar.
                                IconButton(onClick = { viewModel.enterEditMode() }) {
                                    Icon(
                                        imageVector = Icons.Default.Edit,
                                        contentDescription = stringResource(R.string.action_enter_edit_mode)
                                    )
                                }
                            }
                        }
                    }
                }
            )
        },
        bottomBar = {
            AnimatedVisibility(
                visible = uiState.isEditMode,
                enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
            ) {
                // Slides in from its own full height, so the bar starts fully below the screen
                // edge.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Two equal-weight buttons with a 10 dp gap, padded away from the screen
                    // edges.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // In edit mode, remove-all acts at once without the confirmation dialog
                        // used from the top bar.
                        OutlinedButton(
                            onClick = viewModel::removeAllPlayers,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = MaterialTheme.colorScheme.error
                            )
                        ) {
                            Text(stringResource(R.string.scoreboard_remove_all))
                        }
                        Spacer(Modifier.width(10.dp))
                        // Resets directly to zero, whereas the top-bar reset asks for a value
                        // first.
                        Button(
                            onClick = viewModel::resetAllToZero,
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.tertiary
                            )
                        ) {
                            Text(stringResource(R.string.scoreboard_reset_all))
                        }
                    }
                }
            }
        }
    ) { paddingValues ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Players are laid out in list order. Only quadrant placement and focus order vary
            // with count and orientation.
            val players = uiState.players
            // Every mapping below switches on this count. Zero, four and any larger count fall
            // through to the else branches.
            val playerCount = players.size

            // Winner and loser are judged on totalScore, while the edit dialog starts from
            // currentScore.
            val minScore = players.minOfOrNull { it.totalScore }
            val maxScore = players.maxOfOrNull { it.totalScore }

            // 1. Decide layout and rotation logic
            val isWidescreen = maxWidth > maxHeight

            // 2. Map each player to their specific quadrant index (0..3)
            //    0: Top-Start (Local Top-Left)
            //    1: Top-End   (Local Top-Right)
            //    2: Bottom-Start (Local Bottom-Left)
            //    3: Bottom-End   (Local Bottom-Right)
            val playerQuadrants = remember(playerCount, isWidescreen) {
                // Keyed by player index, valued by quadrant (0..3). With no players the else
                // branch iterates an empty range, leaving the map empty.
                val map = mutableMapOf<Int, Int>()

                // With one player only quadrant 0 is mapped, and the other three quadrants stay
                // empty.
                if (playerCount == 1) {
                    // Solo: Defaults to Top Row
                    map[0] = 0
                } else if (playerCount == 2) {
                    if (isWidescreen) {
                        // Widescreen: Side-by-Side
                        // Player 0: Column 0 (Left)
                        map[0] = 0
                        // Player 1: Column 1 (Right)
                        map[1] = 1
                    } else {
                        // Portrait: Top/Bottom
                        map[0] = 1 // Top-End
                        // The two panels sit diagonally, with player 0 top-right and player 1
                        // bottom-left.
                        map[1] = 2 // Bottom-Start
                    }
                } else if (playerCount == 3) {
                    // inverted is only another name for isWidescreen. Widescreen fills the top row
                    // and puts the third player bottom-left.
                    val inverted = isWidescreen
                    if (inverted) {
                        // Widescreen: 3rd player on the Left
                        map[0] = 0 // Top-Start
                        map[1] = 1 // Top-End
                        map[2] = 2 // Bottom-Start

                    } else {
                        // Portrait (Default): 3rd player on the Right (takes both rows)
                        map[0] = 0 // Top-Left
                        map[1] = 2 // Bottom-Left
                        map[2] = 1 // Right Side
                    }
                } else {
                    // 4 Players: Quadrants in index order
                    players.indices.forEach { map[it] = it }
                }
                // The map is remembered on count and orientation only, so reordering or renaming
                // players keeps the same map. Placement always follows the list index.
                map
            }

            // 3. Map Quadrants to Grid Weights
            //    Rows default to 0.5f. In 3-player mode, the side panel spans both rows (1.0f).
            val (colWeights, rowWeights) = remember(playerCount, isWidescreen) {
                // Destructured from a Pair of column weights and row weights, remembered on the
                // same keys as the quadrant map.
                when (playerCount) {
                    // A single player gets all the width and height in cell 0. The second column
                    // and row get zero weight.
                    1 -> listOf(1f, 0f) to listOf(1f, 0f)
                    // Both orientations use an even split here. Side-by-side versus stacked
                    // placement comes from the quadrant map and from the per-cell weights set
                    // below.
                    2 -> {
                        // Widescreen (Side-by-Side) vs Portrait (Stacked)
                        if (isWidescreen) {
                            listOf(0.5f, 0.5f) to listOf(0.5f, 0.5f)
                        } else {
                            listOf(0.5f, 0.5f) to listOf(0.5f, 0.5f)
                        }
                    }
                    3 -> {
                        if (isWidescreen) {
                            // 3rd player moves to Left: [0.5, 0.5]
                            // Top row active in cols 0,1. Bottom row active in col 0 only.
                            // Row Weights: Top is 0.5. Bottom is 1.0 (since col 0 stretches down).
                            listOf(0.5f, 0.5f) to listOf(0.5f, 1f)
                        } else {
                            // Three players in portrait: row weights are 1 for the top row and 0.5
                            // for the bottom.
                            listOf(0.5f, 0.5f) to listOf(1f, 0.5f)
                        }
                    }
                    else -> listOf(0.5f, 0.5f) to listOf(0.5f, 0.5f)
                }
            }

            // 4. Flip state, reset when the player count or orientation changes.
            val isFlippedState = remember { mutableStateOf(false) }
            // Re-runs whenever the player count or orientation changes, resetting the flip to true
            // only for two players in portrait. A manual toggle survives until then. Because the
            // effect runs after composition, the first frame always uses the remembered false.
            LaunchedEffect(playerCount, isWidescreen) {
                isFlippedState.value = (playerCount == 2 && !isWidescreen)
            }
            // Read once per composition and passed to every panel, so all panels share one flip
            // flag and a toggle from any panel flips them all.
            val isFlipped = isFlippedState.value

            // The grid stays two rows by two columns for every player count. The weight lists
            // decide how much of it each row and column gets.
            Grid(
                config = GridConfig(
                    rows = 2,
                    columns = 2,
                    cellSpacing = 0.dp,
                    columnWeights = colWeights,
                    rowWeights = rowWeights,
                ),
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
            ) {
                cells {
                    // Treat uiState.players as the static layout order.
                    // We only calculate Visual Order for focus chaining.
                    val targetQuadrantsInVisualOrder = when (playerCount) {
                        // Quadrants listed in the order focus should move through them. They are
                        // turned into player indices below.
                        1 -> listOf(0)
                        2 -> {
                            if (isWidescreen) {
                                // Widescreen: Player 0 is Top-Start, Player 1 is Top-End.
                                // Visual order (Top->Bottom / Left->Right) corresponds to Player 0, then Player 1.
                                listOf(0, 1)
                            } else {
                                // Portrait: Player 0 is Top-Right.
                                // Visual order corresponds to Player 1 (Bottom-Left), then Player 0 (Top-Right).
                                listOf(2, 1)
                            }
                        }
                        // Both orientations list quadrants 0, 1 and 2. In widescreen each player
                        // sits in the quadrant with its own number, so the mapping below gives [0,
                        // 1, 2].
                        3 -> if (isWidescreen) listOf(0, 1, 2) else listOf(0, 1, 2)
                        else -> List(playerCount) { it }
                    }
                    // Turns the quadrant list into player indices by finding the player placed in
                    // each quadrant, falling back to the quadrant number when none is. With three
                    // players in portrait the map is {0:0, 1:2, 2:1}, so quadrants [0, 1, 2] give
                    // the visual order [0, 2, 1].
                    val visualOrder = targetQuadrantsInVisualOrder.map { quadrant ->
                        playerQuadrants.entries.find { it.value == quadrant }?.key ?: quadrant
                    }

                    // Panels are emitted in list order. targetQuadrant falls back to the player
                    // index when the map has no entry for it.
                    players.forEachIndexed { index, player ->
                        val targetQuadrant = playerQuadrants[index] ?: index
                        // Position in the focus chain. Two players in portrait give visualOrder
                        // [1, 0], so player 1 comes first and hands focus to player 0, which is
                        // last and gets no next requester.
                        val visualPosition = visualOrder.indexOf(index)

                        // Weights are set just before each player's cell is added, from that
                        // player's quadrant.
                        when (playerCount) {
                            // A single player puts all weight on quadrant 0, because the lambdas
                            // return 1f there and 0f everywhere else.
                            1 -> {
                                rowWeights { if (targetQuadrant == 0) 1f else 0f }
                                columnWeights { if (targetQuadrant == 0) 1f else 0f }
                            }
                            // The column lambda gives 0.5 only to the column numbered like the
                            // quadrant. In widescreen, player 1 in quadrant 1 gets column 1 and,
                            // like player 0, row 0.
                            2 -> {
                                // Width handling
                                columnWeights(0..1) { if (targetQuadrant == it) 0.5f else 0f }
                                // Height handling: In Widescreen, both share the top row.
                                // Otherwise (Top or Bottom), span 0.5 (standard row behavior).
                                rowWeights(0..1) {
                                    // In widescreen both players share row 0, so row 1 gets no
                                    // weight from either cell.
                                    if (isWidescreen) {
                                        if (it == 0) 0.5f else 0f
                                    } else {
                                        if (targetQuadrant == it) 0.5f else 0f
                                    }
                                }
                            }
                            // Quadrant numbers decode as column = q % 2 and row = q / 2. Quadrant
                            // 2 is column 0, row 1, and quadrant 1 is column 1, row 0.
                            3 -> {
                                // Unified Quadrant Logic for Weights
                                columnWeights(0..1) { if ((targetQuadrant % 2) == it) 0.5f else 0f }
                                // With three players in portrait, player 2 in quadrant 1 gets
                                // column 1, row 0, and player 1 in quadrant 2 gets column 0, row
                                // 1.
                                rowWeights(0..1) { if ((targetQuadrant / 2) == it) 0.5f else 0f }
                            }
                            else -> {
                                // Four players use the same decoding, so player 3 lands in column
                                // 1, row 1.
                                columnWeights(0..1) { if ((targetQuadrant % 2) == it) 0.5f else 0f }
                                rowWeights(0..1) { if ((targetQuadrant / 2) == it) 0.5f else 0f }
                            }
                        }

                        cell(target = OceanColumns.columnCount) {
                            // A player is flagged only when scores differ. If everyone has the
                            // same total, or the list is empty (min and max are null), nobody is
                            // winner or loser. Scores 5, 9, 9 mark both nines as winners and the
                            // five as loser.
                            val isPlayerWinner = maxScore != null && minScore != maxScore && player.totalScore == maxScore
                            val isPlayerLoser = minScore != null && minScore != maxScore && player.totalScore == minScore

                            // Passed to PlayerPanel as contextIndex. The branches produce only 0,
                            // 1 and 3.
                            val playerContext =
                                when (playerCount) {
                                    // A lone player always uses context 3. With four players, even
                                    // indices use 0 and odd indices use 1.
                                    1 -> 3
                                    2 -> if (isWidescreen) {
                                        // Widescreen:
                                        // Even (Top-Start) -> Inverted (Context 1)
                                        // Odd (Top-End) -> Standard (Context 0)
                                        if (index % 2 == 0) 1 else 0
                                    } else {
                                        // Portrait: Even (Top-Right) -> Inverted (Context 1)
                                        if (index % 2 == 0) 1 else 0
                                    }
                                    3 -> if (isWidescreen) {
                                        // Widescreen:
                                        // Index 0/1 (Top row) -> Standard (Context 0)
                                        // Index 2 (Bottom-Start) -> Inverted (Context 1)
                                        if (index == 2) 1 else 0
                                    } else {
                                        // Default:
                                        // Index 0/2 (Left) -> Standard (Context 0)
                                        // Index 1 (Right) -> Inverted (Context 1)
                                        if (index == 1) 1 else 0
                                    }
                                    else -> if (index % 2 == 0) 0 else 1
                                }

                            // Every callback passes player.name to the view model as the player's
                            // key. Drag start is reported once, and positions are saved once on
                            // drag end through savePlayerPositions rather than on every move.
                            PlayerPanel(
                                player = player,
                                contextIndex = playerContext,
                                isEditMode = uiState.isEditMode,
                                isWinner = isPlayerWinner,
                                isLoser = isPlayerLoser,
                                // Every player attaches its requester; the next one follows the
                                // visual order, and the last in it has none.
                                focusRequester = focusRequesters.getOrPut(index) { FocusRequester() },
                                nextFocusRequester = if (visualPosition < visualOrder.lastIndex) {
                                    // getOrPut may create the next player's requester before that
                                    // player's own panel composes. The map then hands both panels
                                    // the same instance, which links the chain.
                                    focusRequesters.getOrPut(visualOrder[visualPosition + 1]) { FocusRequester() }
                                } else {
                                    null
                                },
                                isFlipped = isFlipped,
                                onFlipToggle = { isFlippedState.value = !isFlippedState.value },
                                onClick = {
                                    if (!uiState.isEditMode) {
                                        // In normal mode a tap opens the score dialog for this
                                        // player. In edit mode it only drops focus.
                                        editingPlayer = player
                                    } else {
                                        focusManager.clearFocus()
                                    }
                                },
                                onDrag = { delta ->
                                    when (targetQuadrant) {
                                        // Quadrants 1 and 3 negate both axes before movePlayer,
                                        // and quadrants 0 and 2 pass the delta unchanged. A drag
                                        // of (10, -4) in quadrant 1 arrives as (-10, 4).
                                        0 -> delta
                                        1 -> Offset(-delta.x, -delta.y)
                                        2 -> delta
                                        3 -> Offset(-delta.x, -delta.y)
                                        else -> delta
                                    }.let { viewModel.movePlayer(player.name, it) }
                                },
                                onDragStart = { viewModel.onPlayerDragStart(player.name) },
                                onDragEnd = { viewModel.savePlayerPositions() },
                                onNameChange = { viewModel.updatePlayerName(player.name, it) },
                                onTotalScoreChange = { viewModel.setTotalScore(player.name, it) },
                                onEditBoxChange = { viewModel.setEditBoxMode(player.name, it) }
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold and show while their local flags are set. Each clears
    // its flag on both confirm and dismiss.
    if (showResetAllDialog) {
        // The value picked in the dialog goes to spreadTotalToPlayers before the flag is cleared.
        ResetAllDialog(
            onDismiss = { showResetAllDialog = false },
            onConfirm = { spread ->
                viewModel.spreadTotalToPlayers(spread)
                showResetAllDialog = false
            }
        )
    }

    if (showRemoveAllDialog) {
        RemoveAllDialog(
            onDismiss = { showRemoveAllDialog = false },
            onConfirm = {
                viewModel.removeAllPlayers()
                showRemoveAllDialog = false
            }
        )
    }

    // The dialog opens with the player captured at tap time, and confirm reports by that player's
    // name.
    editingPlayer?.let { player ->
        EditScoreDialog(
            player = player,
            onDismiss = { editingPlayer = null },
            onConfirm = { delta ->
                viewModel.commitPendingToEditBox(player.name)
                viewModel.updatePlayerScore(player.name, delta)
                editingPlayer = null
            }
        )
    }
}

/**
 * A dialog with two linked fields, a change and a resulting total, where each rewrites the other
 * whenever it parses as an integer. Both start from the Player snapshot passed in, and only the
 * delta leaves the dialog through onConfirm, after which the caller commits it and clears
 * editingPlayer. Its state is remembered without keys, so it is created once per opening and
 * discarded when the dialog leaves composition.
 */
@Composable
private fun EditScoreDialog(
    player: Player,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    var deltaValue by remember { mutableStateOf("") }
    // Starts from the player's current score, so an untouched dialog shows delta empty and total
    // unchanged.
    var newTotalValue by remember { mutableStateOf(player.currentScore.toString()) }

    // Null while the delta field is empty or only partly typed. Both buttons then send 0.
    val deltaInt = deltaValue.toIntOrNull()

    // Focus flags are set by onFocusChanged and handed to selectOnFocusIn as lambdas, so each
    // field reads its own current flag.
    var deltaHasFocus by remember { mutableStateOf(false) }
    var newTotalHasFocus by remember { mutableStateOf(false) }
    // Only the delta field gets a requester, so the total field is reached only by tapping it.
    val deltaFocusRequester = remember { FocusRequester() }

    // Puts the cursor in the delta field as soon as the dialog first composes.
    LaunchedEffect(Unit) {
        deltaFocusRequester.requestFocus()
    }

    // Keeps the new total in sync with the entered delta.
    fun onDeltaChanged(value: String) {
        // The raw text is stored first, so partial input stays visible even when it does not
        // parse.
        deltaValue = value
        // Only text that parses as an integer updates the other field. A partial entry such as "-"
        // leaves the new total at its last value. With a current score of 12, a delta of -5 shows
        // 7.
        value.toIntOrNull()?.let { newTotalValue = (player.currentScore + it).toString() }
    }

    // Keeps the delta in sync with the entered new total.
    fun onNewScoreChanged(value: String) {
        // Same pattern in reverse: the text is stored first, and the delta is rewritten only when
        // the total parses.
        newTotalValue = value
        // With a current score of 12, typing 20 as the new total sets the delta to 8.
        value.toIntOrNull()?.let { deltaValue = (it - player.currentScore).toString() }
    }

    // Dismissing by back or by a tap outside calls onDismiss, which closes the dialog without
    // changing the score.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(player.name) },
        text = {
            Column {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Edits that fail isPartialIntegerInput are dropped before either handler
                    // runs, so both fields keep their previous text.
                    OutlinedTextField(
                        value = deltaValue,
                        onValueChange = { if (isPartialIntegerInput(it)) onDeltaChanged(it) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { deltaHasFocus = it.isFocused }
                            .focusRequester(deltaFocusRequester)
                            .selectOnFocusIn { deltaHasFocus },
                        label = { Text(stringResource(R.string.scoreboard_delta)) }
                    )
                    // Plain separator between the two fields, which share the row width equally
                    // through weight 1f.
                    Text(
                        text = " =",
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                    OutlinedTextField(
                        value = newTotalValue,
                        onValueChange = { if (isPartialIntegerInput(it)) onNewScoreChanged(it) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier
                            .weight(1f)
                            .onFocusChanged { newTotalHasFocus = it.isFocused }
                            .selectOnFocusIn { newTotalHasFocus },
                        label = { Text(stringResource(R.string.scoreboard_new_total)) }
                    )
                }
                Text(
                    text = stringResource(R.string.scoreboard_dialog_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(deltaInt ?: 0) }) {
                // Only the delta is sent. A total left as an unparsable partial entry such as "-"
                // does not reset it, so commit sends the delta last derived from a parsed value.
                Text(stringResource(R.string.action_commit))
            }
        },
        dismissButton = {
            TextButton(onClick = {
                onConfirm(deltaInt ?: 0)
            }) {
                Text(stringResource(R.string.action_done))
            }
        },
    )
}
