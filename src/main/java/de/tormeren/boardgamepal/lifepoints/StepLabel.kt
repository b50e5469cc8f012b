/*
 * Shows a signed step value, where zero prints as a plain 0 because only values above zero get a
 * plus.
 */
package de.tormeren.boardgamepal.lifepoints

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of a life step button: positive steps get a plus sign, negatives keep their minus. */
@Composable
fun StepLabel(value: Int) {
    Text(text = if (value > 0) "+$value" else value.toString())
}
