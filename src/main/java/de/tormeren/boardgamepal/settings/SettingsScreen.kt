/*
 * Renders a scrollable settings page in which each group of filter chips reads its current value
 * from a shared holder and writes the tapped choice back through it. Theme, screen lock and
 * hourglass sound go through ThemeController, ScreenLockPreferences and HourglassSoundPreferences,
 * each given the context. Language is read from and written to AppCompatDelegate's application
 * locales. Choosing a custom hourglass sound opens the system ringtone picker and stores the
 * returned URI; a coroutine then looks up that sound's title to show under its chip. A final
 * section lists donation links opened through the URI handler.
 */
package de.tormeren.boardgamepal.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.IntentCompat
import androidx.core.os.LocaleListCompat
import de.tormeren.boardgamepal.R
import de.tormeren.boardgamepal.ui.theme.AppThemeMode
import de.tormeren.boardgamepal.ui.theme.ThemeController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Display name to URL pairs for the donation section, shown in list order; each name becomes an
 * underlined link that opens its URL.
 */
private val donationOrganizations: List<Pair<String, String>> = listOf(
    "Ärzte ohne Grenzen" to "https://aerzte-ohne-grenzen.de/",
    "NABU" to "https://www.nabu.de/",
    "WWF" to "https://www.wwf.de/",
    "Wikipedia / Wikimedia" to "https://donate.wikimedia.org/",
    "F-Droid" to "https://f-droid.org/donate/",
)

@Composable
fun SettingsScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    // Only the text before the first hyphen of the locale tags is compared, so "de-DE" becomes
    // "de" and matches an entry whose tag is "de". An entry with a null tag can never match a
    // String here. Anything unmatched falls back to SYSTEM.
    val currentLanguage: AppLanguage =
        AppLanguage.entries.firstOrNull { language ->
            AppCompatDelegate.getApplicationLocales()
                .toLanguageTags()
                .substringBefore("-") == language.languageTag
        } ?: AppLanguage.SYSTEM

    // These are re-read on every composition, so the chips below stay in step with whatever the
    // holders report.
    val currentTheme = ThemeController.themeMode
    val currentScreenLockOption = ScreenLockPreferences.screenLockOption
    val currentHourglassSoundOption = HourglassSoundPreferences.soundOption
    val customHourglassSoundUri = HourglassSoundPreferences.customSoundUri

    // Title shown under the custom-sound chip. It stays null while the lookup runs, when no URI is
    // stored, or when the lookup fails; the chip then shows only its main label.
    var customHourglassSoundTitle by remember { mutableStateOf<String?>(null) }

    // Keyed on the stored URI, so the title lookup runs again only when a different URI is stored.
    // A new key cancels a lookup that is still running.
    LaunchedEffect(customHourglassSoundUri) {
        customHourglassSoundTitle = customHourglassSoundUri?.let { uriString ->
            withContext(Dispatchers.IO) {
                // Any exception, or a null ringtone, yields a null title instead of crashing the
                // screen.
                runCatching {
                    RingtoneManager.getRingtone(context, Uri.parse(uriString))
                        ?.getTitle(context)
                }.getOrNull()
            }
        }
    }

    // Registered during composition so the picker's result is delivered back here. Any result
    // other than RESULT_OK, such as a cancel, leaves the preferences unchanged.
    val ringtonePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            // IntentCompat reads the typed Parcelable extra the same way on every API level.
            val pickerResult: Uri? = activityResult.data?.let {
                IntentCompat.getParcelableExtra(
                    /* in = */ it,
                    /* name = */ RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                    /* clazz = */ Uri::class.java,
                )
            }
            // An OK result without a picked URI is ignored, so the stored sound is kept.
            if (pickerResult != null) {
                // The URI is stored as a string; it is parsed again for the title lookup and when
                // the picker is opened.
                HourglassSoundPreferences.setCustomSoundUri(
                    context = context,
                    uri = pickerResult.toString(),
                )
            }
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Zero top padding for the first label, so the column's own 16dp padding is not doubled.
        SettingsSectionLabel(R.string.settings_theme_label, topPadding = 0.dp)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each theme chip is selected when it matches ThemeController's mode, and writes its
            // own mode on tap.
            SettingsChip(
                labelRes = R.string.settings_theme_system,
                selected = currentTheme == AppThemeMode.SYSTEM,
                onClick = { ThemeController.setThemeMode(context, AppThemeMode.SYSTEM) },
            )
            SettingsChip(
                labelRes = R.string.settings_theme_light,
                selected = currentTheme == AppThemeMode.LIGHT,
                onClick = { ThemeController.setThemeMode(context, AppThemeMode.LIGHT) },
            )
            SettingsChip(
                labelRes = R.string.settings_theme_dark,
                selected = currentTheme == AppThemeMode.DARK,
                onClick = { ThemeController.setThemeMode(context, AppThemeMode.DARK) },
            )
        }

        SettingsSectionLabel(R.string.settings_language_label)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Language chips only change AppCompat's application locales; the selected chip is
            // recomputed from those locales by the lookup above.
            SettingsChip(
                labelRes = R.string.settings_language_system,
                selected = currentLanguage == AppLanguage.SYSTEM,
                onClick = { applyLanguage(AppLanguage.SYSTEM) },
            )
            SettingsChip(
                labelRes = R.string.settings_language_german,
                selected = currentLanguage == AppLanguage.GERMAN,
                onClick = { applyLanguage(AppLanguage.GERMAN) },
            )
            SettingsChip(
                labelRes = R.string.settings_language_english,
                selected = currentLanguage == AppLanguage.ENGLISH,
                onClick = { applyLanguage(AppLanguage.ENGLISH) },
            )
            SettingsChip(
                labelRes = R.string.settings_language_french,
                selected = currentLanguage == AppLanguage.FRENCH,
                onClick = { applyLanguage(AppLanguage.FRENCH) },
            )
            SettingsChip(
                labelRes = R.string.settings_language_spanish,
                selected = currentLanguage == AppLanguage.SPANISH,
                onClick = { applyLanguage(AppLanguage.SPANISH) },
            )
            SettingsChip(
                labelRes = R.string.settings_language_czech,
                selected = currentLanguage == AppLanguage.CZECH,
                onClick = { applyLanguage(AppLanguage.CZECH) },
            )
        }

        SettingsSectionLabel(R.string.settings_screen_lock_label)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Screen-lock chips follow the same pattern: the selection mirrors the stored option,
            // and a tap stores the chip's option.
            SettingsChip(
                labelRes = R.string.settings_screen_lock_system,
                selected = currentScreenLockOption == ScreenLockOption.SYSTEM_DEFAULT,
                onClick = {
                    ScreenLockPreferences.setScreenLockOption(
                        context = context,
                        option = ScreenLockOption.SYSTEM_DEFAULT,
                    )
                },
            )
            SettingsChip(
                labelRes = R.string.settings_screen_lock_never,
                selected = currentScreenLockOption == ScreenLockOption.NEVER,
                onClick = {
                    ScreenLockPreferences.setScreenLockOption(
                        context = context,
                        option = ScreenLockOption.NEVER,
                    )
                },
            )
        }

        SettingsSectionLabel(R.string.settings_hourglass_sound_label)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Selecting "none" only changes the option; any stored custom URI is left in place for
            // a later switch back.
            SettingsChip(
                labelRes = R.string.settings_hourglass_sound_none,
                selected = currentHourglassSoundOption == HourglassSoundOption.NONE,
                onClick = {
                    HourglassSoundPreferences.setSoundOption(
                        context = context,
                        option = HourglassSoundOption.NONE,
                    )
                },
            )
            SettingsChip(
                labelRes = R.string.settings_hourglass_sound_system,
                selected = currentHourglassSoundOption == HourglassSoundOption.SYSTEM_DEFAULT,
                onClick = {
                    HourglassSoundPreferences.setSoundOption(
                        context = context,
                        option = HourglassSoundOption.SYSTEM_DEFAULT,
                    )
                },
            )
            // The selection comes from the sound option alone, while the secondary label comes
            // from the stored URI's title, so a title can show while another option is selected.
            SettingsChip(
                labelRes = R.string.settings_hourglass_sound_custom,
                selected = currentHourglassSoundOption == HourglassSoundOption.CUSTOM,
                onClick = {
                    // Switch back to a previously picked sound, otherwise open the picker
                    if (currentHourglassSoundOption != HourglassSoundOption.CUSTOM && customHourglassSoundUri != null) {
                        // Reuses the stored URI without opening the picker. Tapping the chip while
                        // it is already selected falls to the branch below and lets the user pick
                        // another sound.
                        HourglassSoundPreferences.setSoundOption(
                            context = context,
                            option = HourglassSoundOption.CUSTOM,
                        )
                    } else {
                        // The picker opens with the current custom URI preselected, or the default
                        // alarm sound when none is stored.
                        ringtonePickerLauncher.launch(
                            buildRingtonePickerIntent(
                                context = context,
                                currentCustomUri = customHourglassSoundUri,
                            ),
                        )
                    }
                },
                secondaryLabel = customHourglassSoundTitle,
            )
        }

        SettingsSectionLabel(R.string.settings_donation_label)
        Text(
            text = stringResource(R.string.settings_donation_text),
            style = MaterialTheme.typography.bodyMedium,
        )
        Column(
            modifier = Modifier.padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The pair is destructured so each row knows both the label it shows and the URL it
            // opens.
            donationOrganizations.forEach { (name, url) ->
                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable { uriHandler.openUri(url) },
                )
            }
        }
    }
}

/**
 * Builds an alarm-sound picker intent with the "default" and "silent" entries hidden, so a
 * successful pick returns a concrete sound. The title comes from a string resource, so it follows
 * the app language.
 */
private fun buildRingtonePickerIntent(context: Context, currentCustomUri: String?): Intent {
    return Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
        putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)
        putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false)
        putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        putExtra(
            RingtoneManager.EXTRA_RINGTONE_TITLE,
            context.getString(R.string.settings_hourglass_sound_picker_title),
        )
        // A stored string is parsed back to a Uri to preselect it. With no stored URI, the system
        // default alarm URI is preselected instead.
        val existingUri = currentCustomUri?.let(Uri::parse)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri)
    }
}

/**
 * Turns a language choice into a locale list and applies it through AppCompat. A null tag maps to
 * an empty list, which AppCompat treats as following the system locales.
 */
private fun applyLanguage(language: AppLanguage) {
    val locales = language.languageTag
        ?.let(LocaleListCompat::forLanguageTags)
        ?: LocaleListCompat.getEmptyLocaleList()
    AppCompatDelegate.setApplicationLocales(locales)
}

/**
 * Section heading with a 16dp default gap above and a 6dp gap below; callers pass 0.dp for the
 * first heading.
 */
@Composable
private fun SettingsSectionLabel(labelRes: Int, topPadding: Dp = 16.dp) {
    Text(
        text = stringResource(labelRes),
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(top = topPadding, bottom = 6.dp),
    )
}

/**
 * Filter chip that shows a single label, or the label with a small italic secondary line centred
 * beneath it when secondaryLabel is not null.
 */
@Composable
private fun SettingsChip(
    labelRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
    secondaryLabel: String? = null,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            if (secondaryLabel == null) {
                Text(text = stringResource(labelRes))
            } else {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = stringResource(labelRes))
                    Text(
                        text = secondaryLabel,
                        style = MaterialTheme.typography.labelSmall,
                        fontStyle = FontStyle.Italic,
                    )
                }
            }
        },
        leadingIcon = null,
        modifier = Modifier,
    )
}
