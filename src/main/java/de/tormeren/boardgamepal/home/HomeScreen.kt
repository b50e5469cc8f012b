/*
 * Builds the home menu: HomeScreen pairs each of its eight navigation callbacks with a title,
 * subtitle and icon in a HomeTile, and lays the tiles out in an adaptive lazy grid where
 * HomeTileCard draws each one as a square clickable card. Padding, spacing, the grid's minimum
 * cell width and the icon size are all multiplied by the factor from rememberUiScale, so the whole
 * layout grows or shrinks together. Tapping a card only invokes the callback passed in for it; the
 * caller decides where it leads.
 */
package de.tormeren.boardgamepal.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Abc
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.common.responsive.rememberUiScale

@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onNavigateToStartingPlayer: () -> Unit,
    onNavigateToTeams: () -> Unit,
    onNavigateToDice: () -> Unit,
    onNavigateToCoinToss: () -> Unit,
    onNavigateToRandomLetter: () -> Unit,
    onNavigateToScoreboard: () -> Unit,
    onNavigateToLifePoints: () -> Unit,
    onNavigateToHourglass: () -> Unit,
) {
    // The list is rebuilt on every recomposition, and its order is the display order, filled row
    // by row from the top left.
    val tiles = listOf(
        HomeTile(
            R.string.home_tile_starting_player,
            R.string.home_tile_starting_player_subtitle,
            Icons.Filled.TouchApp,
            onClick = onNavigateToStartingPlayer
        ),
        HomeTile(
            R.string.home_tile_teams,
            R.string.home_tile_teams_subtitle,
            Icons.Filled.Groups,
            onClick = onNavigateToTeams
        ),
        HomeTile(
            R.string.home_tile_dice,
            R.string.home_tile_dice_subtitle,
            Icons.Filled.Casino,
            onClick = onNavigateToDice
        ),
        HomeTile(
            R.string.home_tile_coin_toss,
            R.string.home_tile_coin_toss_subtitle,
            Icons.Filled.MonetizationOn,
            onClick = onNavigateToCoinToss
        ),
        HomeTile(
            R.string.home_tile_random_letter,
            R.string.home_tile_random_letter_subtitle,
            Icons.Filled.Abc,
            onClick = onNavigateToRandomLetter
        ),
        HomeTile(
            R.string.home_tile_scoreboard,
            R.string.home_tile_scoreboard_subtitle,
            Icons.Filled.Leaderboard,
            onClick = onNavigateToScoreboard
        ),
        HomeTile(
            R.string.home_tile_life_points,
            R.string.home_tile_life_points_subtitle,
            Icons.Filled.Favorite,
            onClick = onNavigateToLifePoints
        ),
        HomeTile(
            R.string.home_tile_hourglass,
            R.string.home_tile_hourglass_subtitle,
            Icons.Filled.HourglassEmpty,
            onClick = onNavigateToHourglass
        ),
    )

    val uiScale = rememberUiScale()
    // Adaptive fits as many columns as possible that are each at least the scaled minimum width,
    // then stretches them to share the leftover space. For example, at scale 1 on a 400dp-wide
    // screen, 368dp remain after padding, and (368 + 16) / (150 + 16) rounds down to 2 columns.
    val cells = GridCells.Adaptive(HOME_TILE_MIN_SIZE * uiScale)
    LazyVerticalGrid(
        columns = cells,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp * uiScale),
        verticalArrangement = Arrangement.spacedBy(16.dp * uiScale),
        horizontalArrangement = Arrangement.spacedBy(16.dp * uiScale),
    ) {
        // Each tile becomes one grid item with no explicit key, so items are identified by their
        // position in the list.
        items(tiles) { tile -> HomeTileCard(tile) }
    }
}

@Composable
private fun HomeTileCard(tile: HomeTile) {
    val uiScale = rememberUiScale()
    // aspectRatio(1f) makes each card as tall as its column is wide, so cards stay square whatever
    // width Adaptive picks, and the whole card is the click target.
    Card(
        modifier = Modifier
            .aspectRatio(1f)
            .clickable(onClick = tile.onClick),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp * uiScale),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription marks the icon as decorative, leaving the title text to
            // describe the tile. Because padding comes after size, the 12dp lies inside the scaled
            // 72dp box and shrinks the drawn icon rather than adding space below it.
            Icon(
                imageVector = tile.icon,
                contentDescription = null,
                modifier = Modifier
                    .size(HOME_TILE_ICON_SIZE * uiScale)
                    .padding(bottom = 12.dp * uiScale),
            )
            Text(
                text = stringResource(tile.titleRes),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(tile.subtitleRes),
                modifier = Modifier.padding(top = 4.dp * uiScale),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Unscaled base sizes, which are multiplied by rememberUiScale wherever they are used.
 */
private val HOME_TILE_MIN_SIZE = 150.dp
private val HOME_TILE_ICON_SIZE = 72.dp
