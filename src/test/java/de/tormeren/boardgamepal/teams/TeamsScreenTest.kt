/*
 * Runs the Teams flow of MainActivity under Robolectric: choosing a team count, holding fingers
 * until teams are drawn, restarting, and adding players afterwards. assignTwoTeams is the shared
 * setup. It opens the screen from Home, picks two teams, stops the compose clock, and walks
 * through the 1 s hold and the 3 s randomizing to ASSIGNED. acted wraps each touch or click and
 * records when it finished. advanceTo then moves both the main looper and the compose clock
 * relative to that moment. teamSizes reduces the view model's players to a head count per team
 * index, which both tests compare against.
 */
package de.tormeren.boardgamepal.teams

import android.os.SystemClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Teams through MainActivity: pick the team count, fingers on the board, restart, add player. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class TeamsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val model get() = ViewModelProvider(rule.activity)[TeamsViewModel::class.java]
    /**
     * Looks up a node by its resolved resource text, with any format arguments filled in, so
     * checks follow the displayed strings.
     */
    private fun text(id: Int, vararg args: Any) = rule.onNodeWithText(rule.activity.getString(id, *args))

    /**
     * Reference time for advanceTo. Only acted updates it.
     */
    private var actedAt = 0L

    /**
     * Notes the time after a touch or click. Injecting events takes some tens of ms of
     * Robolectric's clock, so checks keep 50 ms from the exact ends of the waits.
     */
    private fun <T> acted(result: T): T = result.also { actedAt = SystemClock.uptimeMillis() }

    /** The view model's timers run on the main looper, the drawing on the compose clock. */
    private fun advanceTo(msAfterAct: Long) {
        // Advances only what remains after injection. For example, actedAt 2000, a target of 1000
        // and a current time of 2040 gives 960.
        val ms = actedAt + msAfterAct - SystemClock.uptimeMillis()
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        rule.mainClock.advanceTimeBy(ms)
    }

    /** Opens Teams from Home, picks two teams, and holds [count] fingers until teams are assigned. */
    private fun assignTwoTeams(count: Int): List<Int> {
        text(R.string.home_tile_teams).performClick()
        // The team-count option's label is formatted with the number of teams, so this finds the
        // option for 2.
        text(R.string.teams_count_format, 2).performClick()
        text(R.string.teams_instructions).assertExists()
        // Switched off only after the screen has settled, so the randomizing animation cannot keep
        // the clock running on its own.
        rule.mainClock.autoAdvance = false
        acted(rule.onRoot().performTouchInput {
            // Pointer i goes to x = -160 + 80·i, with y alternating between -60 and +60. For five
            // fingers that gives (-160,-60), (-80,60), (0,-60), (80,60) and (160,-60), all
            // distinct.
            repeat(count) { down(it, center + Offset(-160f + 80f * it, (it % 2) * 120f - 60f)) }
        })
        assertEquals(TeamsPhase.WAITING, model.uiState.value.phase)
        advanceTo(950)
        assertEquals(TeamsPhase.WAITING, model.uiState.value.phase)
        advanceTo(1_000)
        assertEquals(TeamsPhase.RANDOMIZING, model.uiState.value.phase)
        advanceTo(3_950)
        assertEquals(TeamsPhase.RANDOMIZING, model.uiState.value.phase)
        advanceTo(4_000)
        assertEquals(TeamsPhase.ASSIGNED, model.uiState.value.phase)
        // Lifting the fingers keeps the teams on the board.
        acted(rule.onRoot().performTouchInput { repeat(count) { up(it) } })
        advanceTo(16)
        // Every finger is still counted as a player after the lift.
        assertEquals(count, model.uiState.value.players.size)
        return teamSizes()
    }

    /**
     * The `!!` fails the test if any player has no team. The sorted map puts team sizes in
     * team-index order, so team 0 with 3 and team 1 with 2 gives [3, 2].
     */
    private fun teamSizes() = model.uiState.value.players.values.groupingBy { it.teamIndex!! }
        .eachCount().toSortedMap().values.toList()

    @Test
    fun fourFingersInTwoTeamsGiveTwoTeamsOfTwoAndRestartClears() {
        // An even split: 4 fingers over 2 teams gives two teams of 2.
        assertEquals(listOf(2, 2), assignTwoTeams(4))
        // The status line is formatted with the team count, then the player count.
        text(R.string.teams_status_format, 2, 4).assertExists()

        text(R.string.action_restart).performClick()
        rule.mainClock.advanceTimeByFrame()
        assertEquals(TeamsUiState(), model.uiState.value)
        // Restart goes back to choosing the team count, not to the finger board.
        text(R.string.teams_setup_prompt).assertExists()
    }

    @Test
    fun addPlayerJoinsASmallestTeamShowsItAndWaitsOutTheCooldown() {
        val sizes = assignTwoTeams(5)
        // An odd count splits as evenly as possible, into one team of 2 and one of 3.
        assertEquals(listOf(2, 3), sizes.sorted())
        // Because teamSizes is in team-index order, the position of 2 is the index of the smaller
        // team.
        val smallest = sizes.indexOf(2)
        val addButton = text(R.string.action_add_player)

        acted(addButton.assertIsEnabled().performClick())
        rule.mainClock.advanceTimeByFrame()
        // The first added player gets the key Added(0), separate from the keys of touched fingers.
        val added = model.uiState.value.players.getValue(PlayerKey.Added(0))
        assertEquals(smallest, added.teamIndex)
        assertEquals(listOf(3, 3), teamSizes())
        text(R.string.teams_status_format, 2, 6).assertExists()
        // The label shows the team after 1 s; until 2 s after the add, adding is refused.
        text(R.string.teams_added_to_team, smallest + 1).assertDoesNotExist()
        addButton.assertIsNotEnabled()
        advanceTo(950)
        text(R.string.teams_added_to_team, smallest + 1).assertDoesNotExist()
        advanceTo(1_000)
        text(R.string.teams_added_to_team, smallest + 1).assertExists()
        // A click on the disabled button is ignored, which the count of 6 at 1950 ms confirms.
        addButton.assertIsNotEnabled().performClick()
        advanceTo(1_950)
        assertEquals(6, model.uiState.value.players.size)
        addButton.assertIsNotEnabled()
        advanceTo(2_000)
        // Measured from the first add, because the ignored click was not wrapped in acted.
        addButton.assertIsEnabled().performClick()
        rule.mainClock.advanceTimeByFrame()
        assertEquals(7, model.uiState.value.players.size)
        // Each accepted add starts the cooldown again and hides the team label until its own 1 s
        // has passed.
        assertTrue(model.uiState.value.addPlayerOnCooldown)
        text(R.string.teams_added_to_team, smallest + 1).assertDoesNotExist()
    }
}
