/*
 * Shared OK and Cancel labels for dialogs, resolved through stringResource on each read, so they
 * are usable only inside composition.
 */
package de.tormeren.boardgamepal.lifepoints

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.tormeren.boardgamepal.R

/** Dialog button texts, read from the string resources. */
object Strings {
    val ActionOk: String
        @Composable get() = stringResource(R.string.common_action_ok)
    val ActionCancel: String
        @Composable get() = stringResource(R.string.action_cancel)
}
