/*
 * Displays the starting player screen with a StartingPlayerViewModel scoped to the activity, so
 * the same model and its state return whenever this destination is opened again.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.startingplayer.StartingPlayerScreen
import de.tormeren.boardgamepal.startingplayer.StartingPlayerViewModel

@Composable
internal fun AnimatedContentScope.StartingPlayerDestination(backStackEntry: NavBackStackEntry) {
    // The cast throws ClassCastException when the context is not a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val model: StartingPlayerViewModel = viewModel(viewModelStoreOwner = activity)
    StartingPlayerScreen(model = model)
}
