/*
 * Runs the random letter screen through MainActivity with the Compose clock frozen, so the reel
 * moves only when a test advances frames. spin clicks start and reads the letter the view model
 * picked while the reel is still turning. It then advances frames until the reel has landed and
 * checks that the centre cell shows that letter. idleMainLooper separately moves main-looper time,
 * which drives the countdown that hands over to the hourglass. Both the letter and the hourglass
 * phase are read straight from the activity's view models.
 */
package de.tormeren.boardgamepal.randomletter

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.hourglass.HourglassPhase
import de.tormeren.boardgamepal.hourglass.HourglassViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Random letter through MainActivity: a spin lands on a letter; the switch starts the hourglass. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class RandomLetterTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * A getter, so every read takes the current uiState rather than a copy taken earlier.
     */
    private val letterState get() = ViewModelProvider(rule.activity)[RandomLetterViewModel::class.java].uiState.value
    private val hourglassPhase get() = ViewModelProvider(rule.activity)[HourglassViewModel::class.java].uiState.value.phase

    @Before
    fun openRandomLetter() {
        rule.mainClock.autoAdvance = false
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.home_tile_random_letter)))
        rule.onNodeWithText(s(R.string.home_tile_random_letter)).performClick()
        rule.mainClock.advanceTimeBy(1_000)
    }

    /** Spins with the button and returns the letter that was drawn, once the reel has landed on it. */
    private fun spin(): Char {
        val button = rule.onNodeWithText(s(R.string.random_letter_action_start))
        button.performClick()
        rule.mainClock.advanceTimeBy(100)
        // pendingResult is already set while the reel turns; !! fails the test if it is still
        // null.
        val drawn = letterState.pendingResult!!
        // Start stays disabled during the spin, so a second spin cannot begin.
        button.assertIsNotEnabled()
        // The frames advanced here must cover the whole spin, after which result has caught up
        // with pendingResult.
        rule.mainClock.advanceTimeBy(4_400 + 500)
        assertEquals(drawn, letterState.result)
        assertTrue(drawn in 'A'..'Z')
        // The centre cell shows the drawn letter and describes it.
        rule.onNodeWithContentDescription(s(R.string.random_letter_result_cd).format(drawn.toString()))
            .assertTextEquals(drawn.toString())
        return drawn
    }

    private fun idleMainLooper(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.mainClock.advanceTimeBy(100)
    }

    @Test
    fun spinEndsOnDrawnLetterWithItsDescriptionAndNoCountdown() {
        spin()
        // Four seconds on the looper would outlast the countdown; with the switch off, none
        // appears and the hourglass stays INITIAL.
        idleMainLooper(4_000)
        rule.onNodeWithText(s(R.string.random_letter_hourglass_countdown)).assertDoesNotExist()
        rule.onNodeWithText(s(R.string.random_letter_action_start)).assertIsEnabled()
        assertEquals(HourglassPhase.INITIAL, hourglassPhase)
    }

    @Test
    fun withHourglassSwitchTheCountdownOpensTheRunningHourglass() {
        // onNode needs exactly one match, so the hourglass switch is the only toggleable node.
        rule.onNode(isToggleable()).performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText(s(R.string.random_letter_start_hourglass_hint)).assertExists()
        spin()
        rule.mainClock.advanceTimeBy(100)
        for (second in listOf("3", "2", "1")) {
            rule.onNodeWithText(s(R.string.random_letter_hourglass_countdown)).assertExists()
            rule.onNodeWithText(second).assertExists()
            assertEquals(HourglassPhase.INITIAL, hourglassPhase)
            // Each looper second moves the countdown on, from 3 to 2 to 1; until it ends, the
            // hourglass has not started.
            idleMainLooper(1_000)
        }
        rule.mainClock.advanceTimeBy(1_000)
        // Once the countdown ends, the hourglass is running and its screen shows with the pause
        // button.
        assertEquals(HourglassPhase.RUNNING, hourglassPhase)
        rule.onNodeWithText(s(R.string.hourglass_action_pause)).assertExists()
        rule.onNodeWithText(s(R.string.hourglass_title)).assertExists()
    }
}
