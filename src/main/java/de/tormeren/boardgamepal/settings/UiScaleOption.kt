/*
 * Lists the selectable UI scale choices; each carries a multiplier, and AUTO carries null.
 */
package de.tormeren.boardgamepal.settings

enum class UiScaleOption(val factor: Float?) {
    AUTO(null),
    PERCENT_100(1f),
    PERCENT_125(1.25f),
    PERCENT_150(1.5f),
    PERCENT_175(1.75f),
    PERCENT_200(2f)
}
