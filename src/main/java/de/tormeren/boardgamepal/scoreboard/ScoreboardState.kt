package de.tormeren.boardgamepal.scoreboard

/** Maximum number of characters allowed in a player name. */
const val MAX_PLAYER_NAME_LENGTH = 12

/**
 * Computes medal ranks for the top 3 players based on total score.
 * Players with the same total score receive the same rank (1 = gold, 2 = silver, 3 = bronze).
 * If no player has a positive total score, no medals are awarded.
 *
 * Example: scores [50, 30, 30, 20] → medals: gold=50, silver=30, silver=30, bronze=20
 *
 * @return map of [Player.id] → rank (1, 2, or 3) for top-3 players only.
 */
fun computeMedalRanks(players: List<Player>): Map<Int, Int> {
    val distinctScores = players
        .map { it.totalScore }
        .distinct()
        .sortedDescending()
    // Only the top score must be positive, so lower ranks can go to zero or negative totals.
    if (distinctScores.isEmpty() || distinctScores.first() <= 0) return emptyMap()
    // Ranks go to the three highest distinct scores, so ties share a rank and more than three
    // players can get medals; [50, 30, 30, 20] maps 50→1, 30→2, 20→3.
    val scoreToRank = distinctScores.take(3).withIndex().associate { (i, score) -> score to i + 1 }
    // Players below the third distinct score get no entry.
    return players
        .mapNotNull { player -> scoreToRank[player.totalScore]?.let { player.id to it } }
        .toMap()
}

/**
 * Returns `true` when the input is valid as an in-progress integer: an empty string,
 * a lone minus sign (to allow typing negative numbers), or a fully-parseable integer.
 */
fun isPartialIntegerInput(text: String): Boolean =
    text.isEmpty() || text == "-" || isCompleteIntegerInput(text)

/**
 * Returns `true` when the input is a fully-formed integer (with an optional leading minus sign).
 */
fun isCompleteIntegerInput(text: String): Boolean = text.matches(Regex("-?\\d+"))

/**
 * Returns `true` when [name] (trimmed, case-insensitive) already exists in [existingNames].
 */
fun isNameTaken(name: String, existingNames: Collection<String>): Boolean =
    existingNames.any { it.equals(name.trim(), ignoreCase = true) }
