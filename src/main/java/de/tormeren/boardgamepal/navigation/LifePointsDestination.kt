/*
 * Shows the life points screen with a LifePointsViewModel owned by the activity, created through a
 * factory the first time and reused on every later visit to this route.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.lifepoints.LifePointsScreen
import de.tormeren.boardgamepal.lifepoints.LifePointsViewModel

@Composable
internal fun AnimatedContentScope.LifePointsDestination(backStackEntry: NavBackStackEntry) {
    val context = LocalContext.current
    // A context that is not a ComponentActivity makes this cast throw ClassCastException.
    val activity = context as ComponentActivity
    // Because the activity is the store owner, the ViewModel is retained while the activity lives,
    // not cleared when this entry is popped.
    val model: LifePointsViewModel = viewModel(
        viewModelStoreOwner = activity,
        factory = LifePointsViewModel.factory(activity),
    )
    LifePointsScreen(viewModel = model)
}
