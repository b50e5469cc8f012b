/*
 * Remembers which feature screen was open before the current one and ignores other routes such as
 * home and settings. Callers report each route change through onRouteChanged. Readers see the
 * result through previousRoute, which is backed by Compose state so they recompose when it
 * changes.
 */
package de.tormeren.boardgamepal.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf

object LastFeatureTracker {

    /**
     * Plain field rather than Compose state, because it only feeds the next value of
     * previousRoute.
     */
    private var currentRoute: String? = null

    private val previousRouteState = mutableStateOf<String?>(null)
    val previousRoute: String? by previousRouteState

    private val FEATURE_ROUTES = setOf(
        Destination.StartingPlayer.route,
        Destination.Teams.route,
        Destination.Dice.route,
        Destination.CoinToss.route,
        Destination.RandomLetter.route,
        Destination.Scoreboard.route,
        Destination.LifePoints.route,
        Destination.Hourglass.route
    )

    fun onRouteChanged(route: String) {
        // Example: starting with nothing tracked, the sequence Dice, Home, Dice leaves
        // previousRoute null. A later Teams sets it to Dice.
        if (route in FEATURE_ROUTES && route != currentRoute) {
            previousRouteState.value = currentRoute
            currentRoute = route
        }
    }
}
