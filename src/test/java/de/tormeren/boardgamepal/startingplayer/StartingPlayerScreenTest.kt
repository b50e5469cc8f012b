/*
 * Drives the starting-player screen of MainActivity under Robolectric with injected multi-touch,
 * and checks the view model's phase after each step. openFromHome runs before every test and
 * switches off the compose clock's auto-advance, so nothing moves until advanceTo is called. touch
 * records when its injection finished, and advanceTo measures every target from that moment. It
 * moves the main looper and the compose clock by the same amount, so timers and drawing stay in
 * step. Each wait (1 s holding, then 3 s randomizing) is checked 50 ms before its end and again at
 * its end.
 */
package de.tormeren.boardgamepal.startingplayer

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
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Starting player through MainActivity: fingers on the board, the waits, the winner, restart. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class StartingPlayerScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The getter runs on every read but returns the activity-scoped instance, so each read sees
     * the view model the screen is using.
     */
    private val model get() = ViewModelProvider(rule.activity)[StartingPlayerViewModel::class.java]
    private val phase get() = model.uiState.value.phase
    /**
     * Offsets are added to the root's center, so pointers 0, 1 and 2 land at three distinct spots
     * on the board.
     */
    private val spots = listOf(Offset(-120f, -80f), Offset(120f, -80f), Offset(0f, 120f))
    /**
     * Base time for advanceTo. Only touch updates it, or the test sets it directly.
     */
    private var touchedAt = 0L

    @Before
    fun openFromHome() {
        rule.onNodeWithText(rule.activity.getString(R.string.home_tile_starting_player)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.starting_player_instructions)).assertExists()
        // The randomizing animation asks for frames without end: time moves only when the test says.
        rule.mainClock.autoAdvance = false
    }

    /**
     * Touches the board and notes the time after. Injecting events takes some tens of ms of
     * Robolectric's clock, so checks keep 50 ms from the exact ends of the waits.
     */
    private fun touch(block: androidx.compose.ui.test.TouchInjectionScope.() -> Unit) {
        rule.onRoot().performTouchInput(block)
        touchedAt = SystemClock.uptimeMillis()
    }

    /** The view model's timers run on the main looper, the drawing on the compose clock. */
    private fun advanceTo(msAfterTouch: Long) {
        // Only the remainder is advanced. For example, with touchedAt 1000, a target of 950 and
        // the clock already at 1030 after injection, ms is 920, so the clock lands on 1950.
        val ms = touchedAt + msAfterTouch - SystemClock.uptimeMillis()
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        rule.mainClock.advanceTimeBy(ms)
    }

    @Test
    fun stillFingersPickOneWinnerAndNumberThePlayersAndRestartClears() {
        val restart = rule.onNodeWithText(rule.activity.getString(R.string.action_restart))
        // All three pointers go down in one injection, with ids 0 to 2 matching their spots.
        touch { repeat(3) { down(it, center + spots[it]) } }
        // Saved so that later targets can still be measured from the moment the fingers went down,
        // even after other input.
        val downAt = touchedAt
        assertEquals(Phase.WAITING, phase)
        assertEquals(3, model.uiState.value.pointers.size)
        // A finger that wobbles a little is still held: moving does not restart the wait.
        advanceTo(500)
        // This move goes straight to the root rather than through touch, so it does not reset the
        // reference time.
        rule.onRoot().performTouchInput { moveTo(0, center + spots[0] + Offset(4f, 3f)) }
        touchedAt = downAt
        advanceTo(950)
        assertEquals(Phase.WAITING, phase)
        advanceTo(1_000)
        // 1000 ms after the fingers went down, the hold ends and randomizing begins.
        assertEquals(Phase.RANDOMIZING, phase)
        advanceTo(3_950)
        assertEquals(Phase.RANDOMIZING, phase)
        // Restart stays disabled for the whole randomizing phase.
        restart.assertIsNotEnabled()
        // 1000 ms of holding plus 3000 ms of randomizing ends the draw at 4000 ms.
        advanceTo(4_000)

        val state = model.uiState.value
        assertEquals(Phase.SELECTED, state.phase)
        assertTrue(state.winnerId in state.pointers.keys)
        // The winner gets number 1. The remaining numbers go to the other pointers, so every held
        // finger gets a distinct number from 1 to 3.
        assertEquals(1, state.playerNumbers[state.winnerId])
        assertEquals(state.pointers.keys, state.playerNumbers.keys)
        assertEquals(listOf(1, 2, 3), state.playerNumbers.values.sorted())
        // Lifting the fingers keeps the result on the board.
        touch { repeat(3) { up(it) } }
        // Roughly one frame after the lift, so the state has had time to react if it were going
        // to.
        advanceTo(16)
        assertEquals(state, model.uiState.value)

        restart.assertIsEnabled().performClick()
        // One frame lets the cleared state recompose before the instructions text is looked up.
        rule.mainClock.advanceTimeByFrame()
        assertEquals(StartingPlayerUiState(), model.uiState.value)
        rule.onNodeWithText(rule.activity.getString(R.string.starting_player_instructions)).assertExists()
    }

    @Test
    fun liftingAFingerWhileWaitingGoesBackToIdle() {
        touch { repeat(2) { down(it, center + spots[it]) } }
        advanceTo(700)
        // The phase is read right after the lift with no time advanced, so the drop to IDLE
        // happens at once.
        touch { up(1) }
        assertEquals(Phase.IDLE, phase)
        // The old timer is gone: holding the last finger picks nobody.
        advanceTo(5_000)
        assertEquals(Phase.IDLE, phase)
        assertEquals(null, model.uiState.value.winnerId)
        assertEquals(1, model.uiState.value.pointers.size)

        // A finger joining while randomizing starts only the 3 s countdown over.
        touch { down(1, center + spots[1]) }
        advanceTo(1_000)
        assertEquals(Phase.RANDOMIZING, phase)
        advanceTo(2_500)
        // Without the restart, selection would come 1500 ms after this touch. The check at 2950 ms
        // shows the 3 s count began again at the join.
        touch { down(2, center + spots[2]) }
        advanceTo(2_950)
        assertEquals(Phase.RANDOMIZING, phase)
        advanceTo(3_000)
        assertEquals(Phase.SELECTED, phase)
        assertEquals(listOf(1, 2, 3), model.uiState.value.playerNumbers.values.sorted())
    }
}
