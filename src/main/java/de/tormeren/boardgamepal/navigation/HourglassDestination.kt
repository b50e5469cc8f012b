/*
 * Builds the hourglass destination by looking up or creating a HourglassViewModel in the
 * activity's ViewModel store and passing it to HourglassScreen.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.hourglass.HourglassScreen
import de.tormeren.boardgamepal.hourglass.HourglassViewModel

@Composable
internal fun AnimatedContentScope.HourglassDestination(backStackEntry: NavBackStackEntry) {
    val context = LocalContext.current
    val activity = context as ComponentActivity
    // HourglassViewModel.factory is consulted only when the store holds no instance yet; later
    // calls return the stored one, scoped to the activity instead of this back stack entry.
    val model: HourglassViewModel = viewModel(
        viewModelStoreOwner = activity,
        factory = HourglassViewModel.factory(activity),
    )
    HourglassScreen(viewModel = model)
}
