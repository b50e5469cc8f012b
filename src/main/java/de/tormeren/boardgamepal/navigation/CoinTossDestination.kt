/*
 * Shows the coin toss screen as a navigation destination, handing it a CoinTossViewModel held by
 * the hosting activity, so the same instance is reused each time this route is shown.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.cointoss.CoinTossScreen
import de.tormeren.boardgamepal.cointoss.CoinTossViewModel

@Composable
internal fun AnimatedContentScope.CoinTossDestination(backStackEntry: NavBackStackEntry) {
    // Throws ClassCastException if the composition's context is not a ComponentActivity.
    val activity = LocalContext.current as ComponentActivity
    val model: CoinTossViewModel = viewModel(viewModelStoreOwner = activity)
    CoinTossScreen(model = model)
}
