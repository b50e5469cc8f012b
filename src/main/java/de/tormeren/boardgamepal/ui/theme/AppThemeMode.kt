/*
 * The theme choices that App maps to light or dark and that ThemeController stores.
 */
package de.tormeren.boardgamepal.ui.theme

/**
 * Entries are saved by name, so renaming one resets stored choices to SYSTEM.
 */
enum class AppThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
