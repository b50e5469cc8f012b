/*
 * Drives the app shell through MainActivity on a fixed 411 by 891 dp screen, so top-bar positions
 * are the same on every run. Each test navigates by a home tile, the switch-feature menu, the back
 * arrow, settings or the last-feature button, and then confirms where it landed with assertTitle.
 * openMenuItem chains opening the menu, clicking the item and checking the title, so later steps
 * can rely on that feature being open. The screen lock test reads the activity window's flags
 * instead of the UI.
 */
package de.tormeren.boardgamepal

import android.view.WindowManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The shell: Home tiles, back arrow, switch-feature menu, info buttons, settings, last feature, screen lock. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolves resource strings through the running activity, so the expected texts match the
     * locale the app shows.
     */
    private fun str(res: Int) = rule.activity.getString(res)

    /** The top bar's title: the one text that is shown once and is not clickable. */
    private fun assertTitle(res: Int) {
        // Lets navigation recompose first; otherwise the previous screen's title could still be
        // the one found.
        rule.waitForIdle()
        val titles = rule.onAllNodesWithText(str(res)).fetchSemanticsNodes()
            .filter { SemanticsActions.OnClick !in it.config && it.boundsInRoot.top < 100f }
        assertTrue("title ${str(res)}", titles.isNotEmpty())
    }

    private fun openMenuItem(res: Int) {
        rule.onNodeWithContentDescription(str(R.string.cd_switch_feature)).performClick()
        // Clickable nodes under a popup are the menu entries, which keeps the title or a tile with
        // the same text from matching.
        rule.onNode(hasText(str(res)) and hasClickAction() and hasAnyAncestor(isPopup())).performClick()
        assertTitle(res)
    }

    @Test
    fun homeTileOpensFeatureAndBackArrowReturnsHome() {
        rule.onNodeWithText(str(R.string.home_tile_coin_toss)).performClick()
        assertTitle(R.string.coin_toss_title)
        // The dice tile being gone shows that the feature replaced Home instead of being drawn
        // over it.
        rule.onNodeWithText(str(R.string.home_tile_dice)).assertDoesNotExist()
        rule.onNodeWithContentDescription(str(R.string.cd_back)).performClick()
        assertTitle(R.string.home_title)
        rule.onNodeWithText(str(R.string.home_tile_dice)).assertExists()
    }

    @Test
    fun menuSwitchesFeaturesAndDisablesTheOpenOne() {
        openMenuItem(R.string.dice_title)
        rule.onNodeWithContentDescription(str(R.string.cd_switch_feature)).performClick()
        val inMenu = hasClickAction() and hasAnyAncestor(isPopup())
        // The open feature stays listed in the menu but disabled, and it is marked with the
        // current-feature description.
        rule.onNode(hasText(str(R.string.dice_title)) and inMenu).assertIsNotEnabled()
            .assert(hasContentDescription(str(R.string.cd_current_feature)))
        rule.onNode(hasText(str(R.string.hourglass_title)) and inMenu).assertIsEnabled().performClick()
        assertTitle(R.string.hourglass_title)
    }

    @Test
    fun infoButtonOpensEachFeaturesDialog() {
        val features = listOf(
            Triple(R.string.starting_player_title, R.string.cd_starting_player_info, R.string.starting_player_info_dialog_title),
            Triple(R.string.teams_title, R.string.cd_teams_info, R.string.teams_info_dialog_title),
            Triple(R.string.dice_title, R.string.cd_dice_info, R.string.dice_info_dialog_title),
            Triple(R.string.coin_toss_title, R.string.cd_coin_toss_info, R.string.coin_toss_info_dialog_title),
            Triple(R.string.random_letter_title, R.string.cd_random_letter_info, R.string.random_letter_info_dialog_title),
            Triple(R.string.scoreboard_title, R.string.cd_scoreboard_info, R.string.scoreboard_info_dialog_title),
            Triple(R.string.life_points_title, R.string.cd_life_points_info, R.string.life_points_info_dialog_title),
            Triple(R.string.hourglass_title, R.string.cd_hourglass_info, R.string.hourglass_info_dialog_title),
        )
        // Each feature is opened from the menu directly, so the loop never goes back to Home
        // between features.
        for ((title, info, dialogTitle) in features) {
            openMenuItem(title)
            rule.onNodeWithContentDescription(str(info)).performClick()
            rule.onNode(hasText(str(dialogTitle)) and hasAnyAncestor(isDialog())).assertExists()
            // The dismiss button is found by a literal text, not a resource, so this holds only
            // while the test runs in a locale where it reads exactly that.
            rule.onNodeWithText("Got it").performClick()
            // No dialog may remain, or the next feature's info button could not be reached.
            rule.onNode(isDialog()).assertDoesNotExist()
        }
    }

    @Test
    fun settingsButtonOpensSettings() {
        rule.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        assertTitle(R.string.settings_title)
        rule.onNodeWithText(str(R.string.settings_theme_label)).assertExists()
    }

    @Test
    fun lastFeatureButtonOpensTheFeatureUsedBefore() {
        openMenuItem(R.string.dice_title)
        openMenuItem(R.string.coin_toss_title)
        // Last feature swaps the two most recent ones: dice, coin toss, then dice, then coin toss
        // again.
        rule.onNodeWithContentDescription(str(R.string.cd_last_feature)).performClick()
        assertTitle(R.string.dice_title)
        rule.onNodeWithContentDescription(str(R.string.cd_last_feature)).performClick()
        assertTitle(R.string.coin_toss_title)
    }

    @Test
    fun screenLockNeverKeepsTheScreenOn() {
        // Infix and binds tighter than !=, so this reads (flags and FLAG_KEEP_SCREEN_ON) != 0.
        fun keepsScreenOn() = rule.activity.window.attributes.flags and
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
        rule.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        // With the default setting the flag is clear.
        assertEquals(false, keepsScreenOn())
        rule.onNodeWithText(str(R.string.settings_screen_lock_never)).performClick()
        rule.waitForIdle()
        // Choosing never keeps the screen on through the window flag.
        assertEquals(true, keepsScreenOn())
        // Three chips read "System" (theme, language, screen lock): the screen lock one is the third.
        rule.onAllNodesWithText(str(R.string.settings_screen_lock_system))[2].performClick()
        // Waits so the flag change has reached the window before it is read.
        rule.waitForIdle()
        assertEquals(false, keepsScreenOn())
    }
}
