/*
 * Checks the settings screen through MainActivity. It covers the theme, language, screen lock and
 * hourglass sound chips, the ringtone picker round trip, the donation link, and how stored values
 * that match no option are read. Most tests pick a chip, recreate the activity and check the chip
 * is still selected, so every choice must come back from storage. Some labels appear in several
 * groups, so chip picks one match by index and scrolls it into view. The theme is judged by the
 * luminance of a text's colour, taken from its layout result.
 */
package de.tormeren.boardgamepal.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.ui.theme.AppThemeMode
import de.tormeren.boardgamepal.ui.theme.ThemeController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings, opened through MainActivity's top bar; every choice is read back after a new activity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun str(res: Int) = rule.activity.getString(res)

    private fun openSettings() {
        rule.onNodeWithContentDescription(str(R.string.cd_settings)).performClick()
        // Waits for the settings screen to be composed before any chip is looked up.
        rule.waitForIdle()
    }

    private fun recreate() {
        // recreate destroys and rebuilds the activity within the same scenario, and waitForIdle
        // lets the new composition settle.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
    }

    /** Chips whose label is shared: "System" is theme [0], language [1], screen lock [2]. */
    private fun chip(res: Int, index: Int = 0): SemanticsNodeInteraction =
        rule.onAllNodesWithText(str(res))[index].performScrollTo()

    /** The colour the theme gives a plain text. */
    private fun textColor(res: Int): Color {
        val results = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the text's layout, and the style colour in it is
        // the one the theme gave.
        rule.onNodeWithText(str(res)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
        return results.first().layoutInput.style.color
    }

    @Test
    fun darkThemeAppliesAndSurvivesANewActivity() {
        openSettings()
        // Dark text (luminance below 0.5) at first; picking dark must turn it light.
        assertTrue(textColor(R.string.settings_theme_label).luminance() < 0.5f)
        chip(R.string.settings_theme_dark).performClick()
        rule.waitForIdle()
        assertTrue(textColor(R.string.settings_theme_label).luminance() > 0.5f)
        recreate()
        chip(R.string.settings_theme_dark).assertIsSelected()
        // After recreate, the dark chip stays selected and the text stays light.
        assertTrue(textColor(R.string.settings_theme_label).luminance() > 0.5f)
    }

    @Test
    fun germanShowsGermanTextsAndStaysSelected() {
        openSettings()
        chip(R.string.settings_language_german).performClick()
        val tags = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        // Picking German sets the app locales to the single tag "de".
        assertEquals("de", tags)
        // Android itself hands the app locale to the app's configuration and restarts the activity;
        // Robolectric's LocaleManager only stores it, so the test plays the system's part.
        RuntimeEnvironment.setQualifiers("+$tags")
        // Recreated with the "de" qualifier added, resources resolve to the German strings.
        recreate()
        chip(R.string.settings_language_german).assertIsSelected()
        rule.onNodeWithText("Einstellungen").assertExists()
        // Going back from settings shows the home screen, whose tiles must also be in German.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("Würfel").assertExists()
        rule.onNodeWithText("Sanduhr").assertExists()
    }

    @Test
    fun screenLockAndHourglassSoundPersist() {
        openSettings()
        // No sound is selected before any choice is made.
        chip(R.string.settings_hourglass_sound_none).assertIsSelected()
        chip(R.string.settings_screen_lock_never).performClick()
        chip(R.string.settings_hourglass_sound_system).performClick()
        recreate()
        chip(R.string.settings_screen_lock_never).assertIsSelected()
        chip(R.string.settings_hourglass_sound_system).assertIsSelected()
        // The screen lock's System chip is the third with this label.
        chip(R.string.settings_screen_lock_system, 2).performClick()
        chip(R.string.settings_hourglass_sound_none).performClick()
        recreate()
        chip(R.string.settings_screen_lock_system, 2).assertIsSelected()
        // Choosing System also clears Never, so the group keeps a single choice.
        chip(R.string.settings_screen_lock_never).assertIsNotSelected()
        chip(R.string.settings_hourglass_sound_none).assertIsSelected()
    }

    @Test
    fun customSoundComesFromThePickerAndIsKept() {
        openSettings()
        val shadow = shadowOf(rule.activity)
        chip(R.string.settings_hourglass_sound_custom).performClick()
        rule.waitForIdle()
        val picker = shadow.nextStartedActivityForResult
        // With no custom sound stored, the chip starts the system ringtone picker for a result
        // instead of selecting itself.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // Cancelling keeps the earlier choice.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        rule.waitForIdle()
        chip(R.string.settings_hourglass_sound_none).assertIsSelected()

        chip(R.string.settings_hourglass_sound_custom).performClick()
        rule.waitForIdle()
        val uri = Uri.parse("content://media/internal/audio/media/7")
        val picked = Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri)
        // An OK result carrying a picked URI selects custom and stores the URI.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, picked)
        rule.waitForIdle()
        chip(R.string.settings_hourglass_sound_custom).assertIsSelected()
        // The URI is kept in its string form.
        assertEquals(uri.toString(), HourglassSoundPreferences.customSoundUri)

        // With a sound picked, the chip switches back to it without the picker.
        chip(R.string.settings_hourglass_sound_none).performClick()
        recreate()
        chip(R.string.settings_hourglass_sound_custom).performClick()
        rule.waitForIdle()
        chip(R.string.settings_hourglass_sound_custom).assertIsSelected()
        // The shadow is taken from the recreated activity, since the earlier shadow belongs to the
        // destroyed one.
        assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
    }

    @Test
    fun donationLinkOpensItsUrl() {
        openSettings()
        // The link is found by its label and scrolled into view before the tap.
        rule.onNodeWithText("NABU").performScrollTo().performClick()
        val started = shadowOf(rule.activity).nextStartedActivity
        // The tap starts an ACTION_VIEW intent carrying the donation address as its data, instead
        // of opening a screen in the app.
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://www.nabu.de/", started.dataString)
    }

    @Test
    fun unknownStoredOptionsFallBackToTheirDefaults() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Valid non-default choices are saved first, so the defaults checked below cannot pass by
        // simply never having been changed.
        ScreenLockPreferences.setScreenLockOption(context, ScreenLockOption.NEVER)
        HourglassSoundPreferences.setSoundOption(context, HourglassSoundOption.SYSTEM_DEFAULT)
        ThemeController.setThemeMode(context, AppThemeMode.DARK)
        // commit writes synchronously, so these strings, which name no member of their enums, are
        // stored before init runs.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("screen_lock_option", "ALWAYS")
            .putString("hourglass_sound_option", "LOUD")
            .putString("theme_mode", "SEPIA")
            .commit()
        ScreenLockPreferences.init(context)
        HourglassSoundPreferences.init(context)
        ThemeController.init(context)
        // init reloads each setting, and every unknown name maps to its default: SYSTEM_DEFAULT,
        // NONE and SYSTEM.
        assertEquals(ScreenLockOption.SYSTEM_DEFAULT, ScreenLockPreferences.screenLockOption)
        assertEquals(HourglassSoundOption.NONE, HourglassSoundPreferences.soundOption)
        assertEquals(AppThemeMode.SYSTEM, ThemeController.themeMode)
    }
}
