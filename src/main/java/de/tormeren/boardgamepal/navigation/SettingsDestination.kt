/*
 * Maps the settings route straight to SettingsScreen, which this code calls with no ViewModel or
 * parameters.
 */
package de.tormeren.boardgamepal.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import de.tormeren.boardgamepal.settings.SettingsScreen

@Composable
internal fun AnimatedContentScope.SettingsDestination(backStackEntry: NavBackStackEntry) {
    SettingsScreen()
}
