package de.tormeren.boardgamepal.lifepoints

import kotlinx.serialization.Serializable

/**
 * Complete, versioned state of the life-points calculator. [version] stamps the shape of the
 * blob and drives [decodeLifePointsSnapshot] migrations.
 */
@Serializable
data class LifePointsSnapshot(
    val version: Int = CURRENT_LIFE_POINTS_SNAPSHOT_VERSION,
    val nextCounterId: Int,
    val digitCount: Int,
    val counters: List<LifeCounter>,
)
