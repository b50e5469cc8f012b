/*
 * Pure functions for the life points number spinners: reading, replacing and rolling single
 * decimal digits, clamped adjustment, a guard before shrinking the digit count, keyboard input
 * checks and a case-insensitive name clash test. Everything that sizes a number goes through
 * pow10, so n digits allow 0 up to pow10(n) - 1, for example 99 for two digits. Nothing is stored
 * here; callers pass in the current values and counters.
 */
package de.tormeren.boardgamepal.lifepoints

import kotlin.text.Regex

/** Default spinner size: two digits, i.e. 0–99 per counter. */
const val DEFAULT_DIGIT_COUNT = 2

/** Most digits a single spinner number carries; caps the digit count. */
const val MAX_DIGIT_COUNT = 4

/** The smallest spinner size. */
const val MIN_DIGIT_COUNT = 1

/** Maximum length of a counter name, in characters. */
const val MAX_LIFE_COUNTER_NAME_LENGTH = 12

/** Largest value a single number can hold for a given number of [digitCount]. */
fun maxValueForDigits(digitCount: Int): Int = pow10(digitCount) - 1

/** The decimal digit of [value] standing at [position]; position 0 is the ones place. */
fun digitAt(value: Int, position: Int): Int = (value / pow10(position)) % 10

/** Returns [value] with the digit at [position] replaced by [newDigit]. */
fun withDigit(value: Int, position: Int, newDigit: Int): Int {
    // factor is the place value of the digit: 1 for ones, 10 for tens, 100 for hundreds.
    val factor = pow10(position)
    // This is the same extraction as digitAt, done inline so factor is computed only once.
    val oldDigit = (value / factor) % 10
    // Only the chosen place changes: withDigit(472, 1, 9) has factor 10 and old digit 7, so 472 -
    // 70 + 90 = 492.
    return value - oldDigit * factor + newDigit * factor
}

/**
 * Rolls the digit at [position] by [delta] and wraps around within 0–9.
 * Rolling up from 9 lands on 0; rolling down from 0 lands on 9.
 */
fun rotateDigit(value: Int, position: Int, delta: Int): Int {
    // floorMod keeps negative sums in 0..9: digit 0 with delta -1 gives 9, where % would give -1.
    val rolled = Math.floorMod(digitAt(value, position) + delta, 10)
    // Only the chosen digit changes, and nothing carries over: rotateDigit(109, 0, 1) rolls 9 to 0
    // and gives 100, not 110.
    return withDigit(value, position, rolled)
}

/** Adds [delta] to [value], clamped into 0..[maxValue] so the number of digits stays fixed. */
fun adjustValue(value: Int, delta: Int, maxValue: Int): Int = (value + delta).coerceIn(0, maxValue)

/**
 * Whether [digitCount] may drop to one digit fewer: every existing value must still fit into
 * the smaller size, otherwise a stored LP total would silently change.
 */
fun canDecreaseDigitCount(digitCount: Int, counters: List<LifeCounter>): Boolean {
    // One digit is the floor.
    if (digitCount <= MIN_DIGIT_COUNT) return false
    // Example: at three digits, a value of 150 exceeds 99 and blocks the drop.
    return counters.all { it.value <= maxValueForDigits(digitCount - 1) }
}

/** Intermediate keyboard input: empty (right after clearing) or plain digits — no letters or signs. */
fun isPartialCountInput(text: String): Boolean = text.isEmpty() || text.matches(Regex("\\d+"))

/** A finished keyboard entry: plain digits forming a number within 0..[maxValue]. */
fun isCompleteCountInput(text: String, maxValue: Int): Boolean =
    text.matches(Regex("\\d+")) && text.toIntOrNull()?.let { it in 0..maxValue } == true

/** Whether [name] collides with one of [existingNames], ignoring case and surrounding whitespace. */
fun isLifeCounterNameTaken(name: String, existingNames: Collection<String>): Boolean =
    existingNames.any { it.equals(name.trim(), ignoreCase = true) }

/**
 * An exponent of 0 or below folds over an empty range and yields 1; pow10(3) is 1000.
 */
fun pow10(exp: Int): Int = (1..exp).fold(1) { acc, _ -> acc * 10 }
