/*
 * Renders the dice screen for its route with a DiceViewModel kept in the activity's ViewModel
 * store, so its state outlives leaving and reentering this destination.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.dice.DiceScreen
import de.tormeren.boardgamepal.dice.DiceViewModel

@Composable
internal fun AnimatedContentScope.DiceDestination(backStackEntry: NavBackStackEntry) {
    // The cast fails at runtime unless the host context is a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val model: DiceViewModel = viewModel(viewModelStoreOwner = activity)
    DiceScreen(model = model)
}
