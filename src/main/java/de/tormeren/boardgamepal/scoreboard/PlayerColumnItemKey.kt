/*
 * Turns a two-argument key function into a per-index lazy-list key lookup.
 */
package de.tormeren.boardgamepal.scoreboard

private class PlayerColumnItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
