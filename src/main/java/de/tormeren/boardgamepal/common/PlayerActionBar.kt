/*
 * Lays out a full-width row of player-management icon buttons. It places an add button on the
 * left, a weighted slot in the center for optional caller content, and on the right either the
 * reset and delete-all buttons or a spacer of the same width. Each button sits inside a plain
 * tooltip showing its label, and the same label becomes the icon's content description. All sizes
 * and the gap come from the constants at the end.
 */
package de.tormeren.boardgamepal.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Bottom action row with the add-player button, optional reset and delete-all buttons, and an
 * optional centered content slot between them.
 */
@Composable
fun PlayerActionBar(
    addLabel: String,
    resetLabel: String,
    deleteAllLabel: String,
    showReset: Boolean,
    onAdd: () -> Unit,
    onReset: () -> Unit,
    onDeleteAll: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(ACTION_BUTTON_GAP),
    ) {
        // The add button is always shown, so the row never starts empty.
        LabeledActionButton(label = addLabel) {
            FilledIconButton(
                onClick = onAdd,
                modifier = Modifier.size(ACTION_BUTTON_SIZE),
            ) { ActionIcon(Icons.Filled.Add, addLabel) }
        }

        // The weight takes all width left over by the side buttons, so the content is centered
        // between them. The box is still laid out when content is null, which keeps add on the
        // left and the other buttons on the right.
        Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
            content?.invoke()
        }

        if (showReset) {
            LabeledActionButton(label = resetLabel) {
                FilledTonalIconButton(
                    onClick = onReset,
                    modifier = Modifier.size(ACTION_BUTTON_SIZE),
                ) { ActionIcon(Icons.Filled.RestartAlt, resetLabel) }
            }

            // Error-container colors set delete-all apart from the tonal reset button beside it.
            LabeledActionButton(label = deleteAllLabel) {
                FilledIconButton(
                    onClick = onDeleteAll,
                    modifier = Modifier.size(ACTION_BUTTON_SIZE),
                    colors =
                        IconButtonDefaults.filledIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                            contentColor = MaterialTheme.colorScheme.onErrorContainer,
                        ),
                ) { ActionIcon(Icons.Filled.DeleteSweep, deleteAllLabel) }
            }
        } else {
            // Keeps the layout width stable when the reset/delete buttons are hidden
            Spacer(Modifier.width(ACTION_BUTTON_SIZE * 2 + ACTION_BUTTON_GAP))
        }
    }
}

@Composable
private fun ActionIcon(icon: ImageVector, label: String) {
    Icon(
        icon,
        contentDescription = label,
        modifier = Modifier.size(ACTION_ICON_SIZE),
    )
}

/**
 * The opt-in is needed because TooltipBox and its helpers are marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LabeledActionButton(
    label: String,
    button: @Composable () -> Unit,
) {
    TooltipBox(
        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(label) } },
        state = rememberTooltipState(),
    ) { button() }
}

/**
 * The spacer width is computed from these values, so changing the size or the gap keeps both
 * branches the same width.
 */
private val ACTION_BUTTON_SIZE = 48.dp
private val ACTION_ICON_SIZE = 26.dp
private val ACTION_BUTTON_GAP = 8.dp
