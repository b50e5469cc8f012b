package de.tormeren.boardgamepal.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import de.tormeren.boardgamepal.cointoss.CoinTossScreen
import de.tormeren.boardgamepal.dice.DiceScreen
import de.tormeren.boardgamepal.home.HomeScreen
import de.tormeren.boardgamepal.hourglass.HourglassScreen
import de.tormeren.boardgamepal.hourglass.HourglassViewModel
import de.tormeren.boardgamepal.lifepoints.LifePointsScreen
import de.tormeren.boardgamepal.randomletter.RandomLetterScreen
import de.tormeren.boardgamepal.randomletter.RandomLetterViewModel
import de.tormeren.boardgamepal.scoreboard.ScoreboardScreen
import de.tormeren.boardgamepal.settings.SettingsScreen
import de.tormeren.boardgamepal.startingplayer.StartingPlayerScreen
import de.tormeren.boardgamepal.teams.TeamsScreen

@Composable
fun AppNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
) {
    NavHost(navController, startDestination = Destination.Home.route, modifier = modifier) {
        composable(Destination.Home.route) {
            // Each navigate call pushes a new entry on top of Home, so back returns here.
            HomeScreen(
                onStartingPlayer = { navController.navigate(Destination.StartingPlayer.route) },
                onTeams = { navController.navigate(Destination.Teams.route) },
                onDice = { navController.navigate(Destination.Dice.route) },
                onCoinToss = { navController.navigate(Destination.CoinToss.route) },
                onRandomLetter = { navController.navigate(Destination.RandomLetter.route) },
                onScoreboard = { navController.navigate(Destination.Scoreboard.route) },
                onLifePoints = { navController.navigate(Destination.LifePoints.route) },
                onHourglass = { navController.navigate(Destination.Hourglass.route) },
            )
        }
        composable(Destination.StartingPlayer.route) { StartingPlayerScreen() }
        composable(Destination.Teams.route) { TeamsScreen() }
        composable(Destination.Dice.route) { DiceScreen() }
        composable(Destination.CoinToss.route) { CoinTossScreen() }
        composable(Destination.RandomLetter.route) {
            // Both view models are scoped to the activity so they are shared across destinations
            val activity = LocalContext.current as ComponentActivity
            // Scoping to the activity keeps the drawn letter after leaving for the hourglass and
            // coming back. A view model scoped to this destination would be cleared when its entry
            // is popped.
            val letterVm: RandomLetterViewModel = viewModel(viewModelStoreOwner = activity)
            // The factory is used only when the activity store has no HourglassViewModel yet.
            // Later calls return the existing instance.
            val hourglassVm: HourglassViewModel = viewModel(
                viewModelStoreOwner = activity,
                factory = HourglassViewModel.factory(activity),
            )
            RandomLetterScreen(
                viewModel = letterVm,
                onHourglass = {
                    hourglassVm.restartAndRun()
                    navController.navigate(Destination.Hourglass.route)
                },
            )
        }
        composable(Destination.Scoreboard.route) { ScoreboardScreen() }
        composable(Destination.LifePoints.route) { LifePointsScreen() }
        composable(Destination.Hourglass.route) { HourglassScreen() }
        composable(Destination.Settings.route) { SettingsScreen() }
    }
}
