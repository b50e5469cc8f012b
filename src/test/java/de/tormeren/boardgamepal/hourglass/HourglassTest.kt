/*
 * Drives the hourglass screen end to end through MainActivity with the Compose clock frozen, so
 * frames move only when a test advances them. Each test first opens the hourglass tile in
 * openHourglass. It then alternates two helpers: pass idles Robolectric's main looper so the
 * timer's ticks and SystemClock move, and tap clicks a labelled button. Both helpers draw
 * afterwards. Results are checked both on screen and straight from the activity's
 * HourglassViewModel, so view and model must agree. The default preset of 30 seconds is the
 * starting point for every remaining-time check.
 */
package de.tormeren.boardgamepal.hourglass

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.settings.HourglassSoundOption
import de.tormeren.boardgamepal.settings.HourglassSoundPreferences
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The hourglass through MainActivity, its time driven by Robolectric's clock (SystemClock). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HourglassTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun s(id: Int) = rule.activity.getString(id)
    /**
     * A getter, not a stored value: each read asks the activity's ViewModelProvider again and
     * takes uiState at that moment, so it always sees the latest phase and times.
     */
    private val state get() = ViewModelProvider(rule.activity)[HourglassViewModel::class.java].uiState.value

    @Before
    fun openHourglass() {
        // With auto-advance off, Compose frames and animations advance only on advanceTimeBy,
        // which keeps what is drawn in step with the looper time the tests control.
        rule.mainClock.autoAdvance = false
        // The tile may lie outside the visible part of the home list, so the list is scrolled
        // until the tile's text is composed before it is clicked.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.home_tile_hourglass)))
        rule.onNodeWithText(s(R.string.home_tile_hourglass)).performClick()
        // One second of frames lets the move to the hourglass screen finish before any test looks
        // at it.
        rule.mainClock.advanceTimeBy(1_000)
    }

    /** Lets [ms] of time pass on the main looper (the ticks and SystemClock), then draws. */
    private fun pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // These 200 ms of frames let the new remaining time reach the text before the next
        // assertion.
        rule.mainClock.advanceTimeBy(200)
    }

    private fun tap(id: Int) {
        rule.onNodeWithText(s(id)).performClick()
        // After each click, 200 ms of frames are drawn so the state change shows before the next
        // check.
        rule.mainClock.advanceTimeBy(200)
    }

    /**
     * onNodeWithText matches the whole text, so assertExists fails unless exactly one node shows
     * this text.
     */
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    @Test
    fun startPauseResumeAndResetToPreset() {
        shows("0:30")
        // Reset stays disabled until the hourglass has left its initial state.
        rule.onNodeWithText(s(R.string.action_reset)).assertIsNotEnabled()
        tap(R.string.hourglass_action_start)
        // Presets are locked while running, so the duration cannot change under the countdown.
        rule.onNodeWithText(s(R.string.hourglass_preset_1_minute)).assertIsNotEnabled()
        // The text rounds up to whole seconds: 10.5 s after the start it shows 0:20.
        pass(10_500)
        // 30 s minus 10.5 s leaves 19.5 s, which rounds up to 20.
        shows("0:20")
        tap(R.string.hourglass_action_pause)
        pass(5_000)
        // Five seconds spent paused leave both the display and the time untouched.
        shows("0:20")
        assertEquals(HourglassPhase.PAUSED, state.phase)
        tap(R.string.hourglass_action_resume)
        pass(5_000)
        // The countdown resumes from 19.5 s; five more seconds leave 14.5 s, shown as 0:15, so
        // paused time was not counted.
        shows("0:15")
        tap(R.string.hourglass_action_pause)
        // Reset is done from the paused state and goes back to the preset, not to the time that
        // was left.
        tap(R.string.action_reset)
        shows("0:30")
        shows(s(R.string.hourglass_action_start))
        // The model holds the full preset in milliseconds, not just a display of 0:30.
        assertEquals(30_000L, state.remainingMs)
    }

    @Test
    fun expiryPlaysChosenSoundTouchStopsItAndMutedAlarmShowsWarning() {
        val context = rule.activity
        // Stored before starting, so that expiry plays the default alarm sound.
        HourglassSoundPreferences.setSoundOption(context, HourglassSoundOption.SYSTEM_DEFAULT)
        val alarm = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        // ShadowMediaPlayer needs media info for a source before it can prepare it; this registers
        // 60 s of length and no preparation delay for the default alarm URI.
        ShadowMediaPlayer.addMediaInfo(alarm, ShadowMediaPlayer.MediaInfo(60_000, 0))
        val players = CopyOnWriteArrayList<MediaPlayer>()
        // Records every MediaPlayer the app creates, so the test can count them without a handle
        // from the app.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Only players in the STARTED state count, so a stopped or released player drops out of
        // the check.
        fun playing() = players.filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A nonzero alarm volume is the case where no muted warning may show.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        val warning = s(R.string.hourglass_sound_muted_warning)

        tap(R.string.hourglass_action_start)
        pass(29_000)
        // At 29 s the timer has not run out, so no player has been made yet.
        assertTrue(players.isEmpty())
        pass(1_500)
        // Another 1.5 s passes the 30 s mark; waitUntil then gives playback up to 5 s of real time
        // to start.
        rule.waitUntil(5_000) { playing().size == 1 }
        // The single playing player must have the default alarm URI as its source.
        assertEquals(alarm, shadowOf(playing().single()).dataSource)
        rule.onNodeWithText(warning).assertDoesNotExist()
        // Any touch on the screen stops the sound.
        rule.onRoot().performTouchInput { click() }
        // The click on the root alone must leave no player in the STARTED state.
        assertTrue(playing().isEmpty())
        tap(R.string.action_reset)
        shows("0:30")

        // A zero alarm volume is the muted case: the sound still starts, and the warning must
        // appear.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
        tap(R.string.hourglass_action_start)
        pass(30_500)
        rule.waitUntil(5_000) { playing().size == 1 }
        shows(warning)
        tap(R.string.action_reset)
        // Reset stops the sound and removes the warning.
        assertTrue(playing().isEmpty())
        rule.onNodeWithText(warning).assertDoesNotExist()
    }

    @Test
    fun customOneMinuteFiveGivesSixtyFiveSecondsAndZeroDisablesStart() {
        // The custom preset brings up the minutes and seconds fields, which are found by their
        // labels.
        tap(R.string.hourglass_preset_custom)
        val minutes = rule.onNodeWithText(s(R.string.hourglass_custom_minutes_label))
        val seconds = rule.onNodeWithText(s(R.string.hourglass_custom_seconds_label))
        minutes.performTextReplacement("1")
        seconds.performTextReplacement("05")
        // Out of range: the field keeps "05".
        seconds.performTextReplacement("60")
        rule.mainClock.advanceTimeBy(200)
        // Seconds stayed at 05, so the display reads one minute five.
        shows("1:05")
        // 1 min 5 s comes to 65 000 ms in the model.
        assertEquals(65_000L, state.configuredDurationMs)
        rule.onNodeWithText(s(R.string.hourglass_action_start)).assertIsEnabled()

        minutes.performTextReplacement("0")
        seconds.performTextReplacement("0")
        rule.mainClock.advanceTimeBy(200)
        shows("0:00")
        // A zero duration reads 0:00, and start is refused.
        rule.onNodeWithText(s(R.string.hourglass_action_start)).assertIsNotEnabled()
    }
}
