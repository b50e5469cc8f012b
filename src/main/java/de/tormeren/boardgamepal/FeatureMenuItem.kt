package de.tormeren.boardgamepal

import androidx.compose.ui.graphics.vector.ImageVector
import de.tormeren.boardgamepal.navigation.Destination

/**
 * One entry in the feature menu.
 */
internal data class FeatureMenuItem(
    val destination: Destination,
    val titleRes: Int,
    val icon: ImageVector,
)
