/*
 * Screen lock choices, which ScreenLockPreferences persists by enum name.
 */
package de.tormeren.boardgamepal.settings

enum class ScreenLockOption {
    SYSTEM_DEFAULT,
    NEVER
}
