package de.tormeren.boardgamepal

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import de.tormeren.boardgamepal.settings.HourglassSoundPreferences
import de.tormeren.boardgamepal.settings.ScreenLockPreferences
import de.tormeren.boardgamepal.ui.theme.ThemeController

/**
 * Single-activity entry point.
 *
 * Orientation follows the `allow_landscape` resource.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate() and before setContent().
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // UNSPECIFIED lets the system pick the orientation; otherwise the screen is held in
        // portrait.
        setRequestedOrientation(
            if (resources.getBoolean(R.bool.allow_landscape)) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            },
        )
        // Initialised before setContent() so anything App() reads from them is ready on first
        // composition.
        ThemeController.init(this)
        HourglassSoundPreferences.init(this)
        ScreenLockPreferences.init(this)
        enableEdgeToEdge()
        setContent { App() }
    }
}
