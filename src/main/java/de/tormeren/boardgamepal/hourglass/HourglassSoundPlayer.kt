/*
 * Declares preparing, playing, mute-checking and stopping the expiry sound.
 */
package de.tormeren.boardgamepal.hourglass

interface HourglassSoundPlayer {
    fun prepare()
    fun playExpirySound()
    fun isSoundMuted(): Boolean
    fun stop()
}
