/*
 * Saves the scoreboard state as JSON and restores it, first upgrading older stored JSON by running
 * version migrations on the raw tree, then decoding the result into the typed snapshot.
 */
package de.tormeren.boardgamepal.scoreboard

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class ScoreboardSnapshot(
    val version: Int = CURRENT_SNAPSHOT_VERSION,
    val nextPlayerId: Int,
    val players: List<Player>,
)

const val CURRENT_SNAPSHOT_VERSION = 1

/**
 * Entry i-1 turns version i JSON into version i+1, so the list needs one entry for each past
 * version.
 */
private val SNAPSHOT_MIGRATIONS: List<(JsonObject) -> JsonObject> = emptyList()

private val snapshotJson = Json {
    // Stored keys that the model lacks are skipped instead of failing the decode.
    ignoreUnknownKeys = true
}

fun encodeSnapshot(snapshot: ScoreboardSnapshot): String =
    snapshotJson.encodeToString(ScoreboardSnapshot.serializer(), snapshot)

fun decodeSnapshot(raw: String): ScoreboardSnapshot {
    var node = snapshotJson.parseToJsonElement(raw).jsonObject
    // A missing or non-integer version counts as version 1.
    val fromVersion = node["version"]?.jsonPrimitive?.intOrNull ?: 1
    // Migrate the stored JSON step by step from its version up to the current one.
    for (i in fromVersion..<CURRENT_SNAPSHOT_VERSION) {
        node = SNAPSHOT_MIGRATIONS[i - 1](node)
    }
    return snapshotJson.decodeFromJsonElement(ScoreboardSnapshot.serializer(), node)
}
