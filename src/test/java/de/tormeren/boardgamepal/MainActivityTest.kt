/*
 * Starts MainActivity under a Compose test rule, checks that the home title appears exactly once,
 * then checks that each of the eight home tiles can be scrolled into view and found. Before the
 * tile checks it prints every text of the unmerged semantics tree, depth first, so the test output
 * records what the first screen reads.
 */
package de.tormeren.boardgamepal

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The start: MainActivity shows the top bar's title and the Home grid's eight tiles. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTitleAndEightTiles() {
        val title = rule.activity.getString(R.string.home_title)
        // Exactly one node may carry the title text, so a tile or a second header with the same
        // text fails the test.
        rule.onAllNodesWithText(title).fetchSemanticsNodes().let { assertEquals(1, it.size) }
        printFirstScreen()
        val tiles = listOf(
            R.string.home_tile_starting_player, R.string.home_tile_teams, R.string.home_tile_dice,
            R.string.home_tile_coin_toss, R.string.home_tile_random_letter,
            R.string.home_tile_scoreboard, R.string.home_tile_life_points, R.string.home_tile_hourglass,
        )
        tiles.forEach { res ->
            val text = rule.activity.getString(res)
            // Tiles lower in the grid may not be composed until scrolled to, so scrolling the one
            // scrollable node first lets assertExists find them; onNode fails if more than one
            // node has a scroll action.
            rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
            rule.onNodeWithText(text).assertExists()
        }
    }

    /** Prints each text of the first screen, top to bottom: what `README.md` calls the start. */
    private fun printFirstScreen() {
        // The unmerged tree keeps each Text as its own node, so texts merged into a clickable
        // parent are still printed one by one.
        val root = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
            // Parent before children gives the top-to-bottom print order.
            node.children.forEach(::walk)
        }
        println("--- first screen ---")
        walk(root)
    }
}
