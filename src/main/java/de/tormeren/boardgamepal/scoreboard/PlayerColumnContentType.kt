package de.tormeren.boardgamepal.scoreboard

private class PlayerColumnContentType(private val items: List<Int>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The element is read but not used; every item has no content type.
        @Suppress("UNUSED_EXPRESSION") items[index]
        // The read above still throws for an index outside items.
        return null
    }
}
