/*
 * Defines the closed set of screens the app can navigate to. Each object carries the route string
 * that navigation code and LastFeatureTracker compare against.
 */
package de.tormeren.boardgamepal.navigation

/**
 * Routes are matched as plain strings, so every subclass needs a distinct route.
 */
sealed class Destination(val route: String) {
    data object Home : Destination("home")

    data object StartingPlayer : Destination("starting_player")

    data object Teams : Destination("teams")

    data object Dice : Destination("dice")

    data object CoinToss : Destination("coin_toss")

    data object RandomLetter : Destination("random_letter")

    data object Scoreboard : Destination("scoreboard")

    data object LifePoints : Destination("life_points")

    data object Hourglass : Destination("hourglass")

    data object Settings : Destination("settings")
}
