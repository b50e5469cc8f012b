/*
 * Walks the scoreboard screen through MainActivity: adding players, changing a score by delta or
 * by new value, renaming, deleting, resetting, removing everyone, and reloading in a fresh
 * activity. Each column is matched by two kinds of node. header finds the node carrying a player's
 * name, total and medal description. history finds the clickable node holding score entries but no
 * player name. The shared DataStore is emptied before each test. Medal checks follow the totals
 * after every change, so they also test the ranking seen on screen.
 */
package de.tormeren.boardgamepal.scoreboard

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The scoreboard job, used through MainActivity as a person would. */
@RunWith(AndroidJUnit4::class)
// Not wider than 320dp: on a wider screen a wrap-content dialog window is measured twice per pass,
// and a text field in it then keeps asking for layout, so Compose under Robolectric never idles.
@Config(qualifiers = "w320dp-h891dp")
class ScoreboardScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Uses the same per-process DataStore as the app, so tests can clear saved players and read
     * them back.
     */
    private val repository = DataStoreScoreboardRepository(context)

    // The DataStore is one per process, so a former test's players would still be there.
    @Before
    fun clearStore() = runBlocking { repository.save(ScoreboardSnapshot(nextPlayerId = 0, players = emptyList())) }

    private fun s(id: Int) = context.getString(id)

    private fun openScoreboard() {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.home_tile_scoreboard)))
        rule.onNodeWithText(s(R.string.home_tile_scoreboard)).performClick()
    }

    private fun dialog(open: SemanticsNodeInteraction, block: () -> Unit) {
        open.performClick()
        block()
    }

    private fun type(label: String, text: String) {
        rule.onNodeWithText(label).performTextReplacement(text)
    }

    private fun tap(label: String) {
        rule.onNodeWithText(label).performClick()
    }

    /**
     * The labels here are literal English, unlike the resource-based steps below, so this helper
     * depends on an English locale.
     */
    private fun addPlayer(name: String, score: String) = dialog(rule.onNodeWithText(s(R.string.action_add_player))) {
        type("Name", name)
        type("Starting Score", score)
        tap("OK")
    }

    /** The header of [name]'s column, showing [total] and the medal of [rank]. */
    private fun header(name: String, total: String, rank: Int): SemanticsMatcher {
        // A rank from 1 to 3 picks the medal description; any other rank is out of the list's
        // bounds.
        val medal = listOf(R.string.cd_rank_first, R.string.cd_rank_second, R.string.cd_rank_third)[rank - 1]
        // All three matchers must hold on one node, so name, total and medal are checked together.
        return hasText(name) and hasText(total) and hasContentDescription(s(medal))
    }

    private fun history(vararg texts: String) =
        texts.fold(hasClickAction() and !hasText("Ann") and !hasText("Bob")) { acc, t -> acc and hasText(t) }

    @Test
    fun addEditRenameDeleteResetAndRemoveAll() {
        openScoreboard()
        addPlayer("Ann", "20")
        addPlayer("Bob", "10")
        rule.onNode(header("Ann", "20", 1)).assertExists()
        // 20 beats 10, so Ann has the first medal.
        rule.onNode(header("Bob", "10", 2)).assertExists()

        // A name taken in another case is refused with its error.
        dialog(rule.onNodeWithText(s(R.string.action_add_player))) {
            type("Name", "ann")
            rule.onNodeWithText("A player with this name already exists").assertExists()
            rule.onNodeWithText("OK").assertIsNotEnabled()
            tap("Cancel")
        }

        // By delta: the history grows and the total, and with it the medal, follows.
        dialog(rule.onNode(history("10"))) {
            type(s(R.string.scoreboard_score_delta_label), "15")
            tap(s(R.string.common_action_ok))
        }
        // The new total 25 and its delta +15 sit with the earlier 10.
        rule.onNode(history("25", "+15", "10")).assertExists()
        // 25 beats 20, so Bob moves to first place.
        rule.onNode(header("Bob", "25", 1)).assertExists()
        rule.onNode(header("Ann", "20", 2)).assertExists()

        // By new value.
        dialog(rule.onNode(history("25"))) {
            type(s(R.string.scoreboard_new_score_label), "7")
            tap(s(R.string.common_action_ok))
        }
        // Setting 7 over 25 records the delta 7 − 25 = −18.
        rule.onNode(history("7", "-18", "25", "+15", "10")).assertExists()
        rule.onNode(header("Bob", "7", 2)).assertExists()
        // 20 beats 7, so Ann is first again.
        rule.onNode(header("Ann", "20", 1)).assertExists()

        // Edit player: rename and set a new total.
        dialog(rule.onNode(hasText("Bob") and hasClickAction())) {
            type(s(R.string.scoreboard_player_name_label), "Bea")
            type(s(R.string.scoreboard_new_total_score_label), "30")
            tap(s(R.string.action_apply))
        }
        // The new total 30 beats 20, so Bea is first.
        rule.onNode(header("Bea", "30", 1)).assertExists()
        rule.onAllNodesWithText("Bob").assertCountEquals(0)

        // Delete through the same dialog.
        dialog(rule.onNode(hasText("Bea") and hasClickAction())) {
            // The checkbox is ticked before Delete is tapped.
            tap(s(R.string.scoreboard_delete_player_checkbox_label))
            tap(s(R.string.action_delete))
        }
        rule.onAllNodesWithText("Bea").assertCountEquals(0)

        // Reset all: one history entry of the value.
        dialog(rule.onNodeWithText(s(R.string.scoreboard_reset_all_button))) {
            type(s(R.string.scoreboard_reset_value_label), "5")
            tap(s(R.string.action_apply))
        }
        rule.onNode(header("Ann", "5", 1)).assertExists()
        // No node still shows Ann's former total of 20.
        rule.onAllNodesWithText("20").assertCountEquals(0)

        dialog(rule.onNodeWithText(s(R.string.scoreboard_remove_all_button))) {
            // The label is both on the screen button and in the confirmation dialog; limiting the
            // match to the dialog picks the confirm button.
            rule.onNode(hasText(s(R.string.scoreboard_remove_all_button)) and hasAnyAncestor(isDialog())).performClick()
        }
        // With no players left, the empty hint shows.
        rule.onNodeWithText(s(R.string.scoreboard_empty_hint)).assertExists()
        rule.onAllNodesWithText("Ann").assertCountEquals(0)
    }

    @Test
    fun playersSurviveANewActivity() {
        openScoreboard()
        addPlayer("Ann", "12")
        addPlayer("Bob", "3")
        // The save runs in the view model's scope, which ends with the activity.
        // Its DataStore edit also needs the main looper, which waitForIdle runs.
        rule.waitUntil(5_000) { rule.waitForIdle(); runBlocking { repository.load() }?.players?.size == 2 }
        // Destroying the first activity ends its view model, so the next screen must load from
        // storage.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)

        ActivityScenario.launch(MainActivity::class.java).use {
            openScoreboard()
            // Waits until the loaded players are composed before checking the headers.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Bob").fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(header("Ann", "12", 1)).assertExists()
            // Totals and medals come back from the stored histories.
            rule.onNode(header("Bob", "3", 2)).assertExists()
        }
    }
}
