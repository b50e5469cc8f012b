/*
 * Opens the dice screen in MainActivity with the Compose clock paused and drives two clocks.
 * settle runs the Robolectric main looper, where the view model's roll delays wait, and then
 * advances Compose by a second for drawing and slides. The tests read DiceViewModel state scoped
 * to the activity and compare it with what number mode shows on screen. They cover the count
 * stepper's 1 to 9 bounds, rerolling every die when switching to d20, locking by tap, rerolling by
 * hold and swipe, and sorting.
 */
package de.tormeren.boardgamepal.dice

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.down
import androidx.compose.ui.test.moveBy
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.up
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import java.time.Duration
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Dice through MainActivity: the count stepper, the sides dropdown, roll all with a lock, sorting. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class DiceTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so every access reads the current state value instead of one captured at
     * construction.
     */
    private val state get() = ViewModelProvider(rule.activity)[DiceViewModel::class.java].uiState.value
    private val rollAll get() = rule.onNodeWithText(rule.activity.getString(R.string.action_reroll))

    @Before
    fun openDice() {
        rule.mainClock.autoAdvance = false
        val tile = rule.activity.getString(R.string.home_tile_dice)
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(tile))
        rule.onNodeWithText(tile).performClick()
        // settle(0) runs only looper tasks that are already due, then finishes the Compose frames
        // of the navigation.
        settle(0)
    }

    /** Runs the view model's delays (main looper), then lets Compose draw and finish its slides. */
    private fun settle(looperMs: Long) {
        // idleFor runs the looper tasks due within that span, so a roll delay posted there ends
        // only after enough looper time is given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMs))
        rule.mainClock.advanceTimeBy(1_000)
    }

    /**
     * Settling after each click lets the next click see the updated enabled state.
     */
    private fun step(sign: String, times: Int) = repeat(times) {
        rule.onNodeWithText(sign).performClick()
        settle(0)
    }

    /** Number mode: each die's value is on screen (as many times as dice show it). */
    private fun assertValuesShown() = state.dice.groupingBy { it.value }.eachCount().forEach { (v, n) ->
        assertTrue(rule.onAllNodesWithText("$v").fetchSemanticsNodes().size >= n)
    }

    /** Puts the grid in number mode, so each die shows its value. */
    private fun showNumbers() {
        rule.onNodeWithContentDescription(rule.activity.getString(R.string.dice_display_numbers))
            .performClick()
        settle(0)
    }

    @Test
    fun stepperStaysWithinOneToNineAndD20RerollsEveryDieWithoutPips() {
        // The count starts at one die, where decrementing is disabled; eight increments reach the
        // maximum of nine.
        rule.onNodeWithText("\u2212").assertIsNotEnabled()
        step("+", 8)
        assertEquals(9, state.dice.size)
        rule.onNodeWithText("+").assertIsNotEnabled()
        step("\u2212", 8)
        assertEquals(1, state.dice.size)
        rule.onNodeWithText("\u2212").assertIsNotEnabled()
        // Leaves four dice for the sides change.
        step("+", 3)

        // Opens the sides dropdown, which shows the current d6, and then picks d20.
        rule.onNodeWithText("d6").performClick()
        settle(0)
        rule.onNodeWithText("d20").performClick()
        settle(0)
        // Changing sides starts a roll on every die, and roll all stays disabled while they roll.
        assertTrue(state.dice.all { it.isRolling })
        rollAll.assertIsNotEnabled()
        // 2500 ms of looper time lets every roll finish.
        settle(2_500)
        assertEquals(20, state.sides)
        // A d20 cannot show pips, so the pips display button is disabled.
        assertFalse(state.effectiveShowPips)
        // revision > 0 shows that each die was rerolled, not just kept.
        assertTrue(state.dice.all { it.value in 1..20 && it.revision > 0 && !it.isRolling })
        rule.onNodeWithContentDescription(rule.activity.getString(R.string.dice_display_pips))
            .assertIsNotEnabled()
        assertValuesShown()
        rollAll.assertIsEnabled()
    }

    @Test
    fun rollAllChangesOnlyUnlockedDice() {
        // Three dice, with ids 0 to 2.
        step("+", 2)
        showNumbers()
        // Tap the tile of die #0 (just above its label) to lock it.
        val label = rule.onNodeWithText("#0").fetchSemanticsNode().boundsInRoot
        // 40 px above the label lands on the die's tile itself.
        rule.onRoot().performTouchInput { click(Offset(label.center.x, label.top - 40f)) }
        settle(0)
        assertTrue(state.dice.first { it.id == 0 }.locked)
        val before = state.dice.associateBy { it.id }

        rollAll.performClick()
        settle(0)
        // Sorted by id, the locked die 0 is not rolling while dice 1 and 2 are.
        assertEquals(listOf(false, true, true), state.dice.sortedBy { it.id }.map { it.isRolling })
        settle(2_500)
        val after = state.dice.associateBy { it.id }
        // The locked die's entry is unchanged, and both rolled dice have a higher revision.
        assertEquals(before.getValue(0), after.getValue(0))
        assertTrue((1..2).all { after.getValue(it).revision > before.getValue(it).revision })
        assertValuesShown()
    }

    @Test
    fun holdThenSlowSwipeRerollsTheDie() {
        showNumbers()
        val label = rule.onNodeWithText("#0").fetchSemanticsNode().boundsInRoot
        // The default count is a single die, so single() holds.
        val before = state.dice.single().revision
        rule.onRoot().performTouchInput { down(Offset(label.center.x, label.top - 40f)) }
        // Holding 900 ms on the paused clock before moving makes this a hold rather than a tap.
        rule.mainClock.advanceTimeBy(900)
        // 10 px per event: no single move passes the 24 px threshold, the swipe as a whole does.
        rule.onRoot().performTouchInput { repeat(6) { moveBy(Offset(0f, 10f)) }; up() }
        // Gives the roll started by the swipe time to finish.
        settle(2_500)
        assertTrue(state.dice.single().revision > before)
    }

    @Test
    fun sortOrdersByValueAndStaysSortedAfterRolls() {
        step("+", 5)
        showNumbers()
        rule.onNodeWithContentDescription(rule.activity.getString(R.string.dice_sort_toggle))
            .performClick()
        // 400 ms of looper time lets the sort take effect before the order is checked.
        settle(400)
        assertSortedOnScreen()
        rollAll.performClick()
        // Rolling, then sorting again after the roll, needs more looper time than a roll alone.
        settle(2_900)
        assertSortedOnScreen()
    }

    /** The dice are in ascending value order, and the grid shows them in that order. */
    private fun assertSortedOnScreen() {
        val dice = state.dice
        // The state list must already be in ascending value order.
        assertEquals(dice.sortedBy { it.value }.map { it.value }, dice.map { it.value })
        // Maps each die id to the bounds of its "#id" label.
        val bounds = dice.associate { it.id to rule.onNodeWithText("#${it.id}").fetchSemanticsNode().boundsInRoot }
        // Row by row (tops within a row differ by a pixel or so), left to right.
        val shownOrder = dice.map { it.id }.sortedWith { a, b ->
            val (ra, rb) = bounds.getValue(a) to bounds.getValue(b)
            // Tops of 300 and 301 count as one row and compare by left, while 300 and 420 differ
            // by more than 20 and compare by top.
            if (abs(ra.top - rb.top) > 20f) ra.top.compareTo(rb.top) else ra.left.compareTo(rb.left)
        }
        // The on-screen reading order must match the state list order.
        assertEquals(dice.map { it.id }, shownOrder)
    }
}
