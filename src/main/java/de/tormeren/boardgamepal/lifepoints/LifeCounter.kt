/*
 * A serializable counter record that pairs an id and a name with an integer value.
 */
package de.tormeren.boardgamepal.lifepoints

import kotlinx.serialization.Serializable

@Serializable
data class LifeCounter(
    val id: Int,
    val name: String,
    val value: Int,
)
