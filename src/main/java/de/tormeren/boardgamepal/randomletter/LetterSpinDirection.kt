/*
 * Direction the letter spin animation turns; the view model only stores it.
 */
package de.tormeren.boardgamepal.randomletter

enum class LetterSpinDirection {
    LEFT,
    RIGHT,
}
