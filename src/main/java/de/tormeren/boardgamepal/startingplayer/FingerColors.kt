/*
 * Maximum finger count, equal to the size of the marker color palette.
 */
package de.tormeren.boardgamepal.startingplayer

import de.tormeren.boardgamepal.common.markers.markerColorPalette

val MAX_FINGERS = markerColorPalette.size
