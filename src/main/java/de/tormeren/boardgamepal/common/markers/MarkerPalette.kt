package de.tormeren.boardgamepal.common.markers

import androidx.compose.ui.graphics.Color

/**
 * Shared color palette for map markers.
 */
val markerColorPalette = listOf(
    Color(0xFFE53935),  // Red
    Color(0xFF1E88E5),  // Blue
    Color(0xFF43A047),  // Green
    Color(0xFFFDD835),  // Yellow
    Color(0xFF8E24AA),  // Purple
    Color(0xFFFB8C00),  // Orange
    Color(0xFF00ACC1),  // Cyan
    Color(0xFFD81B60),  // Pink
    Color(0xFF00897B),  // Teal
    Color(0xFF6D4C41)   // Brown
)
