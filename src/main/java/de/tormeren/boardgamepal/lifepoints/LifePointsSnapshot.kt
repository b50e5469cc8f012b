package de.tormeren.boardgamepal.lifepoints

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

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

/** Newest snapshot shape. Bump this — and append a migration — when the shape changes. */
const val CURRENT_LIFE_POINTS_SNAPSHOT_VERSION = 1

/**
 * Ordered migrations from one snapshot shape to the next. Entry `i` upgrades a JSON object
 * whose `version` is `i + 1` to version `i + 2`.
 */
private val SNAPSHOT_MIGRATIONS: List<(JsonObject) -> JsonObject> = emptyList()

/** JSON codec for [LifePointsSnapshot]; unknown keys are ignored. */
private val snapshotJson = Json { ignoreUnknownKeys = true }

fun encodeLifePointsSnapshot(snapshot: LifePointsSnapshot): String =
    snapshotJson.encodeToString(snapshot)

/**
 * Throws if [raw] is not a readable snapshot.
 */
fun decodeLifePointsSnapshot(raw: String): LifePointsSnapshot {
    // Throws unless raw parses as a JSON object.
    val root = snapshotJson.parseToJsonElement(raw).jsonObject
    // A missing or non-integer version is read as 1, the first shape.
    val version = root["version"]?.jsonPrimitive?.intOrNull ?: 1

    // Upgrade step by step, one migration per version, until the current shape is reached.
    var current = root
    var v = version
    while (v < CURRENT_LIFE_POINTS_SNAPSHOT_VERSION) {
        // Entry v - 1 lifts version v to v + 1; versions at or above the current one skip this
        // loop.
        current = SNAPSHOT_MIGRATIONS[v - 1](current)
        v++
    }

    // Missing required fields make this throw; unknown keys are dropped.
    return snapshotJson.decodeFromJsonElement(LifePointsSnapshot.serializer(), current)
}
