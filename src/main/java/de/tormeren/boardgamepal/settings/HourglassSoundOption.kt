/*
 * Hourglass alarm sound choices, which HourglassSoundPreferences stores by enum name.
 */
package de.tormeren.boardgamepal.settings

enum class HourglassSoundOption {
    NONE,
    SYSTEM_DEFAULT,
    CUSTOM
}
