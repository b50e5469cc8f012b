/*
 * Hosts the app's single activity and the Compose shell that frames every board-game tool.
 * onCreate installs the splash screen, fixes the orientation, initialises the theme,
 * hourglass-sound and screen-lock holders, and then sets the content. BoardgameToolApp reads the
 * current back-stack route and builds a Scaffold from it: the top bar's title, back button, info
 * button, last-feature shortcut, settings button and feature menu all depend on that route, and
 * AppNavHost fills the body. Feature view models are fetched with the activity as their store
 * owner, so repeated lookups reach the same instance across routes. Menu, history and settings
 * navigation all go through navateToFeature, which trims the back stack to Home first.
 */
package de.tormeren.boardgamepal

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Abc
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.cointoss.CoinTossViewModel
import de.tormeren.boardgamepal.dice.DiceViewModel
import de.tormeren.boardgamepal.hourglass.HourglassViewModel
import de.tormeren.boardgamepal.lifepoints.LifePointsViewModel
import de.tormeren.boardgamepal.navigation.AppNavHost
import de.tormeren.boardgamepal.navigation.Destination
import de.tormeren.boardgamepal.navigation.LastFeatureTracker
import de.tormeren.boardgamepal.randomletter.RandomLetterViewModel
import de.tormeren.boardgamepal.scoreboard.ScoreboardViewModel
import de.tormeren.boardgamepal.settings.HourglassSoundPreferences
import de.tormeren.boardgamepal.settings.ScreenLockOption
import de.tormeren.boardgamepal.settings.ScreenLockPreferences
import de.tormeren.boardgamepal.startingplayer.StartingPlayerViewModel
import de.tormeren.boardgamepal.teams.TeamsViewModel
import de.tormeren.boardgamepal.ui.theme.App
import de.tormeren.boardgamepal.ui.theme.ThemeController

/**
 * Single-activity entry point.
 *
 * Orientation follows the `allow_landscape` resource.
 */
class MainActivity : AppCompatActivity() {
    /**
     * The three init calls come before setContent, so they have run before the first composition
     * can read any of those holders.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate() and before setContent().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // When allow_landscape is true the system picks the orientation (UNSPECIFIED); when it is
        // false the activity is locked to portrait.
        setRequestedOrientation(
            if (resources.getBoolean(R.bool.allow_landscape)) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            },
        )
        ThemeController.init(this)
        HourglassSoundPreferences.init(this)
        ScreenLockPreferences.init(this)
        // Content is drawn behind the system bars, and the Scaffold's innerPadding below is what
        // keeps the nav host clear of the top bar.
        enableEdgeToEdge()
        setContent { App() }
    }
}

/**
 * Eight entries, in the order the switch menu lists them; Home and Settings are left out and are
 * reached through the back and settings buttons instead.
 */
private val FEATURE_MENU_ITEMS = listOf(
    FeatureMenuItem(Destination.StartingPlayer, R.string.starting_player_title, Icons.Filled.TouchApp),
    FeatureMenuItem(Destination.Teams, R.string.teams_title, Icons.Filled.Groups),
    FeatureMenuItem(Destination.Dice, R.string.dice_title, Icons.Filled.Casino),
    FeatureMenuItem(Destination.CoinToss, R.string.coin_toss_title, Icons.Filled.MonetizationOn),
    FeatureMenuItem(Destination.RandomLetter, R.string.random_letter_title, Icons.Filled.Abc),
    FeatureMenuItem(Destination.Scoreboard, R.string.scoreboard_title, Icons.Filled.Leaderboard),
    FeatureMenuItem(Destination.LifePoints, R.string.life_points_title, Icons.Filled.Favorite),
    FeatureMenuItem(Destination.Hourglass, R.string.hourglass_title, Icons.Filled.HourglassEmpty),
)

// Pops back to Home before opening the feature, so features never stack on each other.
private fun navigateToFeature(navController: NavHostController, route: String) {
    // popUpTo without inclusive keeps Home itself, and launchSingleTop stops a second copy when
    // the route is already on top. For example, with Home→Dice on the stack, choosing Teams pops
    // Dice and leaves Home→Teams, so back then returns to Home.
    navController.navigate(route) {
        popUpTo(Destination.Home.route)
        launchSingleTop = true
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoardgameToolApp() {
    // currentRoute falls back to the Home route while there is no back-stack entry yet, so the
    // title and buttons always have a route to work from.
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route ?: Destination.Home.route
    // The cast assumes the composition is hosted in a ComponentActivity; MainActivity qualifies
    // through AppCompatActivity. Because the activity is the store owner, this hourglass instance
    // is the same one InfoAction fetches on the hourglass route, so the touch handler below
    // reaches it from every screen.
    val activity = LocalContext.current as ComponentActivity
    // Scoped to the Activity rather than the NavBackStackEntry.
    val hourglassViewModel: HourglassViewModel = viewModel(
        viewModelStoreOwner = activity,
        factory = HourglassViewModel.factory(activity),
    )
    // Keyed on the route, so the tracker is told once per route change, and the last-feature
    // button reads previousRoute from it.
    LaunchedEffect(currentRoute) {
        LastFeatureTracker.onRouteChanged(currentRoute)
    }

    // Keep the screen on while the screen-lock option is NEVER; the flag is set/cleared on the Activity window.
    val screenLockOption = ScreenLockPreferences.screenLockOption
    // Keyed on the value read during composition, so the window flag is only touched when that
    // value changes. The flag stays on the window until the else branch clears it.
    LaunchedEffect(screenLockOption) {
        if (ScreenLockPreferences.screenLockOption == ScreenLockOption.NEVER) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // awaitEachGesture restarts for every new gesture, and requireUnconsumed = false lets it see
    // presses that child buttons consume. Since nothing is consumed here, every touch anywhere
    // stops the expiry sound and still reaches the control underneath.
    Scaffold(
        modifier = Modifier.pointerInput(Unit) {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false)
                hourglassViewModel.stopExpirySound()
            }
        },
        topBar = {
            TopAppBar(
                title = { Text(titleForRoute(currentRoute)) },
                navigationIcon = {
                    if (currentRoute != Destination.Home.route) {
                        // The back button appears only off Home. Features and Settings are pushed
                        // directly above Home, so popping normally lands there.
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
                        }
                    }
                },
                actions = {
                    InfoAction(currentRoute)
                    // Shown once a feature was used before the current one.
                    LastFeatureTracker.previousRoute?.let { previousRoute ->
                        IconButton(onClick = { navigateToFeature(navController, previousRoute) }) {
                            // The shortcut goes through navigateToFeature as well, so it replaces
                            // the open feature instead of stacking on top of it. The route
                            // LaunchedEffect then reports the new route to the tracker.
                            Icon(
                                Icons.Filled.History,
                                contentDescription = stringResource(R.string.cd_last_feature),
                            )
                        }
                    }
                    IconButton(
                        onClick = { navigateToFeature(navController, Destination.Settings.route) },
                    ) {
                        // Settings is opened the same way as a feature, so it too sits directly
                        // above Home.
                        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.cd_settings))
                    }
                    SwitchFeatureMenuAction(navController, currentRoute)
                },
            )
        },
    ) { innerPadding ->
        AppNavHost(
            navController = navController,
            modifier = Modifier.padding(innerPadding),
        )
    }
}

/**
 * Adds a menu button that lists every feature and marks the one that was open when the menu was
 * opened. routeWhenOpened changes only when the button is tapped, so a navigation while the menu
 * is still shown does not move the mark.
 */
@Composable
private fun SwitchFeatureMenuAction(navController: NavHostController, route: String) {
    var expanded by remember { mutableStateOf(false) }
    // Route at the moment the menu was opened; marks the current feature in the list.
    var routeWhenOpened by remember { mutableStateOf(route) }

    // The snapshot is refreshed before expanding, so each opening marks the route that is current
    // at that moment.
    IconButton(onClick = { routeWhenOpened = route; expanded = true }) {
        Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.cd_switch_feature))
    }
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false },
    ) {
        // Opened on the Dice route, the Dice item is disabled and checked while the other seven
        // stay enabled; opened on Home or Settings, no item matches and all eight are enabled.
        FEATURE_MENU_ITEMS.forEach { item ->
            val itemRoute = item.destination.route
            val isCurrent = itemRoute == routeWhenOpened
            DropdownMenuItem(
                text = { Text(stringResource(item.titleRes)) },
                onClick = {
                    expanded = false
                    navigateToFeature(navController, itemRoute)
                },
                leadingIcon = { Icon(item.icon, contentDescription = null) },
                // The currently-open feature stays visible but is disabled and shows a check,
                // so it can't be re-opened from itself.
                trailingIcon = {
                    if (isCurrent) {
                        Icon(
                            Icons.Filled.Check,
                            contentDescription = stringResource(R.string.cd_current_feature),
                        )
                    }
                },
                enabled = !isCurrent,
            )
        }
    }
}

/**
 * Picks the info button for the current route. Each branch fetches that feature's view model with
 * the activity as owner, so a repeat lookup returns the existing instance. Home, Settings and any
 * unknown route match no branch, so no info button is shown for them.
 */
@Composable
private fun InfoAction(route: String) {
    val activity = LocalContext.current as ComponentActivity
    when (route) {
        Destination.StartingPlayer.route -> {
            val vm: StartingPlayerViewModel = viewModel(viewModelStoreOwner = activity)
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_starting_player_info),
            )
        }
        Destination.Teams.route -> {
            val vm: TeamsViewModel = viewModel(viewModelStoreOwner = activity)
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_teams_info),
            )
        }
        Destination.Dice.route -> {
            val vm: DiceViewModel = viewModel(viewModelStoreOwner = activity)
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_dice_info),
            )
        }
        Destination.CoinToss.route -> {
            val vm: CoinTossViewModel = viewModel(viewModelStoreOwner = activity)
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_coin_toss_info),
            )
        }
        Destination.RandomLetter.route -> {
            val vm: RandomLetterViewModel = viewModel(viewModelStoreOwner = activity)
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_random_letter_info),
            )
        }
        // Scoreboard, LifePoints and Hourglass need a factory that takes the activity; the other
        // features use the default factory.
        Destination.Scoreboard.route -> {
            val vm: ScoreboardViewModel = viewModel(
                viewModelStoreOwner = activity,
                factory = ScoreboardViewModel.factory(activity),
            )
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_scoreboard_info),
            )
        }
        Destination.LifePoints.route -> {
            val vm: LifePointsViewModel = viewModel(
                viewModelStoreOwner = activity,
                factory = LifePointsViewModel.factory(activity),
            )
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_life_points_info),
            )
        }
        Destination.Hourglass.route -> {
            val vm: HourglassViewModel = viewModel(
                viewModelStoreOwner = activity,
                factory = HourglassViewModel.factory(activity),
            )
            InfoIconButton(
                onClick = vm::showInfoDialog,
                contentDescription = stringResource(R.string.cd_hourglass_info),
            )
        }
    }
}

/**
 * Shared help-icon button, so every feature's info action looks the same and differs only in its
 * click target and description.
 */
@Composable
private fun InfoIconButton(onClick: () -> Unit, contentDescription: String) {
    IconButton(onClick = onClick) {
        Icon(Icons.Filled.Help, contentDescription = contentDescription)
    }
}

/**
 * Composable only because stringResource needs a composition. Any route not listed, including Home
 * and the fallback used before the first entry exists, yields the home title.
 */
@Composable
private fun titleForRoute(route: String): String = when (route) {
    Destination.StartingPlayer.route -> stringResource(R.string.starting_player_title)
    Destination.Teams.route -> stringResource(R.string.teams_title)
    Destination.Dice.route -> stringResource(R.string.dice_title)
    Destination.CoinToss.route -> stringResource(R.string.coin_toss_title)
    Destination.RandomLetter.route -> stringResource(R.string.random_letter_title)
    Destination.Scoreboard.route -> stringResource(R.string.scoreboard_title)
    Destination.LifePoints.route -> stringResource(R.string.life_points_title)
    Destination.Hourglass.route -> stringResource(R.string.hourglass_title)
    Destination.Settings.route -> stringResource(R.string.settings_title)
    else -> stringResource(R.string.home_title)
}
