package de.tormeren.boardgamepal.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The material icons of the player action bar.
 */
object Mp {
    val Add: ImageVector = Icons.Filled.Add
    val Reset: ImageVector = Icons.Filled.RestartAlt
    val DeleteAll: ImageVector = Icons.Filled.DeleteSweep
}
