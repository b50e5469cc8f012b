/*
 * Renders the teams screen with a TeamsViewModel taken from the activity's ViewModel store, so the
 * model survives navigating away from this route and back.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.teams.TeamsScreen
import de.tormeren.boardgamepal.teams.TeamsViewModel

@Composable
internal fun AnimatedContentScope.TeamsDestination(backStackEntry: NavBackStackEntry) {
    // Fails with ClassCastException unless the host context is a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val model: TeamsViewModel = viewModel(viewModelStoreOwner = activity)
    TeamsScreen(viewModel = model)
}
