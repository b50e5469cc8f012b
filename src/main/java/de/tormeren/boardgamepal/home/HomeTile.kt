/*
 * Pairs title and subtitle string resources with an icon and a click callback for one tile.
 */
package de.tormeren.boardgamepal.home

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeTile(
    @param:StringRes val titleRes: Int,
    @param:StringRes val subtitleRes: Int,
    val icon: ImageVector,
    val onClick: () -> Unit
)
