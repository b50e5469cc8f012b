/*
 * Wires the scoreboard route to ScoreboardScreen, supplying a ScoreboardViewModel that lives in
 * the activity's ViewModel store and is built with ScoreboardViewModel.factory on first use.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.scoreboard.ScoreboardScreen
import de.tormeren.boardgamepal.scoreboard.ScoreboardViewModel

@Composable
internal fun AnimatedContentScope.ScoreboardDestination(backStackEntry: NavBackStackEntry) {
    val context = LocalContext.current
    // Throws ClassCastException if the composition's context is any other kind of Context.
    val activity = context as ComponentActivity
    // The factory runs only when no ScoreboardViewModel exists in the activity's store yet.
    val model: ScoreboardViewModel = viewModel(
        viewModelStoreOwner = activity,
        factory = ScoreboardViewModel.factory(activity),
    )
    ScoreboardScreen(viewModel = model)
}
