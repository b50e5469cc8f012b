/*
 * Builds the app's navigation graph by mapping each Destination route to the composable that
 * renders it. Home is the start destination and gets one callback per feature, each pushing that
 * feature's route onto the back stack through the supplied controller. Most routes hand their
 * back-stack entry to a Destination helper. The random-letter route instead wires its screen to
 * activity-scoped view models, so it can restart the hourglass before opening it.
 */
package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import de.tormeren.boardgamepal.home.HomeScreen
import de.tormeren.boardgamepal.hourglass.HourglassViewModel
import de.tormeren.boardgamepal.randomletter.RandomLetterScreen
import de.tormeren.boardgamepal.randomletter.RandomLetterViewModel

@Composable
fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
) {
    // With Home as the start destination, the back stack begins there, and each navigate call
    // pushes on top of it.
    NavHost(navController, startDestination = Destination.Home.route, modifier = modifier) {
        composable(Destination.Home.route) {
            HomeScreen(
                onNavigateToStartingPlayer = { navController.navigate(Destination.StartingPlayer.route) },
                onNavigateToTeams = { navController.navigate(Destination.Teams.route) },
                onNavigateToDice = { navController.navigate(Destination.Dice.route) },
                onNavigateToCoinToss = { navController.navigate(Destination.CoinToss.route) },
                onNavigateToRandomLetter = { navController.navigate(Destination.RandomLetter.route) },
                onNavigateToScoreboard = { navController.navigate(Destination.Scoreboard.route) },
                onNavigateToLifePoints = { navController.navigate(Destination.LifePoints.route) },
                onNavigateToHourglass = { navController.navigate(Destination.Hourglass.route) },
            )
        }
        // The lambda's it is the NavBackStackEntry for this route, passed through unchanged.
        composable(Destination.StartingPlayer.route) { StartingPlayerDestination(it) }
        composable(Destination.Teams.route) { TeamsDestination(it) }
        composable(Destination.Dice.route) { DiceDestination(it) }
        composable(Destination.CoinToss.route) { CoinTossDestination(it) }
        composable(Destination.RandomLetter.route) {
            // Both view models are scoped to the activity so they are shared across destinations
            val activity = LocalContext.current as ComponentActivity
            val letterVm: RandomLetterViewModel = viewModel(viewModelStoreOwner = activity)
            // The factory is only used when the activity's store has no HourglassViewModel yet;
            // otherwise the stored instance is returned.
            val hourglassVm: HourglassViewModel = viewModel(
                viewModelStoreOwner = activity,
                factory = HourglassViewModel.factory(activity),
            )
            // restartAndRun runs before navigate, so every entry from this screen triggers it
            // first, whereas Home's hourglass callback only navigates.
            RandomLetterScreen(
                model = letterVm,
                onNavigateToHourglass = {
                    hourglassVm.restartAndRun()
                    navController.navigate(Destination.Hourglass.route)
                },
            )
        }
        composable(Destination.Scoreboard.route) { ScoreboardDestination(it) }
        composable(Destination.LifePoints.route) { LifePointsDestination(it) }
        composable(Destination.Hourglass.route) { HourglassDestination(it) }
        composable(Destination.Settings.route) { SettingsDestination(it) }
    }
}
