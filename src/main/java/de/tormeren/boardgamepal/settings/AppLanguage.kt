package de.tormeren.boardgamepal.settings

/**
 * Represents the available app languages.
 *
 * @param languageTag The BCP 47 language tag,
 *   or null to follow the system default.
 */
internal enum class AppLanguage(val languageTag: String?) {
    SYSTEM(null),
    GERMAN("de"),
    ENGLISH("en"),
    FRENCH("fr"),
    SPANISH("es"),
    CZECH("cs")
}
