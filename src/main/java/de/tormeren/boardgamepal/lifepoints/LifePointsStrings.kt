/*
 * Collects the life points screen's texts behind composable getters, so each read calls
 * stringResource in the current composition and follows the active locale. The getters can only be
 * read from composable code.
 */
package de.tormeren.boardgamepal.lifepoints

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.tormeren.boardgamepal.R

/** Texts of the life points screen, read from the string resources. */
object LifePointsStrings {
    /**
     * No text is cached, and every access resolves the resource again. AddCounterButton and
     * AddDialogTitle read the same resource, so changing that resource changes both.
     */
    val AddCounterButton: String
        @Composable get() = stringResource(R.string.action_add_player)
    val ResetCountersButton: String
        @Composable get() = stringResource(R.string.life_points_reset_button)
    val DigitsDown: String
        @Composable get() = stringResource(R.string.cd_decrease_digits)
    val DigitsUp: String
        @Composable get() = stringResource(R.string.cd_increase_digits)
    val AddDialogTitle: String
        @Composable get() = stringResource(R.string.action_add_player)
    val NameLabel: String
        @Composable get() = stringResource(R.string.life_points_name_label)
    val DuplicateNameHint: String
        @Composable get() = stringResource(R.string.life_points_duplicate_name_error)
    val ValueLabel: String
        @Composable get() = stringResource(R.string.life_points_start_value_label)
    val ResetDialogTitle: String
        @Composable get() = stringResource(R.string.life_points_reset_dialog_title)
    val DeletePlayerConfirm: String
        @Composable get() = stringResource(R.string.action_delete)
    val EditDialogTitle: String
        @Composable get() = stringResource(R.string.life_points_edit_dialog_title)
}
