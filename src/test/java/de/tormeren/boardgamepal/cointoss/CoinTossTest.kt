/*
 * Opens the coin toss with the main clock paused, so the toss animation moves only in the steps
 * the test chooses. It reads the CoinTossViewModel scoped to the activity to learn the drawn side
 * while the coin is still flipping. It checks that the toss button and the pair choices are
 * disabled during the toss, and after the longest possible flip it checks that the result equals
 * the drawn side and that only that face is shown.
 */
package de.tormeren.boardgamepal.cointoss

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Coin toss through MainActivity: a toss locks the controls and lands on the drawn side. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CoinTossTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun s(id: Int) = rule.activity.getString(id)

    @Test
    fun tossLocksControlsAndLandsOnDrawnSideOfChosenPair() {
        // With autoAdvance off, time passes only through advanceTimeBy, so the mid-toss state can
        // be observed.
        rule.mainClock.autoAdvance = false
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.home_tile_coin_toss)))
        rule.onNodeWithText(s(R.string.home_tile_coin_toss)).performClick()
        // Gives navigation a second to settle before the pair is chosen.
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText(s(R.string.coin_toss_pair_heads_tails)).performClick()
        rule.mainClock.advanceTimeBy(500)

        val toss = rule.onNodeWithContentDescription(s(R.string.coin_toss_action_toss))
        toss.performClick()
        rule.mainClock.advanceTimeBy(100)
        // Uses the view model instance scoped to the activity; the later checks show that the
        // screen reflects this same state.
        val state = ViewModelProvider(rule.activity)[CoinTossViewModel::class.java].uiState
        // 100 ms into the toss the outcome is already drawn; !! fails the test if it is still
        // null.
        val drawn = state.value.pendingResult!!
        toss.assertIsNotEnabled()
        rule.onNodeWithText(s(R.string.coin_toss_pair_yes_no)).assertIsNotEnabled()

        // At most 14 half turns of 220 ms, then the face fades in.
        rule.mainClock.advanceTimeBy(14 * 220L + 1_000)
        // 14 × 220 + 1000 = 4080 ms covers the longest flip plus the fade, so the stored result
        // must now equal the drawn value.
        assertEquals(drawn, state.value.result)
        assertFalse(state.value.isTossing)
        toss.assertIsEnabled()
        // true means heads: heads must be shown and tails absent, and the other way round for
        // false.
        val (shown, hidden) = if (drawn) R.string.coin_toss_option_heads to R.string.coin_toss_option_tails
        else R.string.coin_toss_option_tails to R.string.coin_toss_option_heads
        rule.onNodeWithContentDescription(s(shown)).assertExists()
        rule.onNodeWithContentDescription(s(hidden)).assertDoesNotExist()
    }
}
