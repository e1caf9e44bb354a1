/*
 * Defines opaque ARGB color constants for the app's theme. Theme.kt maps the GB_ values onto
 * Material 3 color roles in both its light and dark schemes.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is read as 0xAARRGGBB, so the leading FF makes every color fully opaque.
 */
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)
val GB_Background = Color(0xFFFDF8F6)
val GB_Surface = Color(0xFFF3EDF7)
val GB_SurfaceVariant = Color(0xFFE7E0EC)
val GB_Primary = Color(0xFF6750A4)
val GB_PrimaryContainer = Color(0xFFEADDFF)
val GB_OnPrimaryContainer = Color(0xFF21005D)
val GB_Secondary = Color(0xFF625B71)
val GB_SecondaryContainer = Color(0xFFe8def8)
val GB_OnSecondaryContainer = Color(0xFF1D192B)
val GB_TextDark = Color(0xFF1D1B20)
val GB_TextMedium = Color(0xFF49454F)
val GB_Outline = Color(0xFFCAC4D0)
val GB_CardBackground = Color(0xFFFFFFFF)
val GB_PlaceholderBg = Color(0xFFF4F4F4)
val GB_AccentBlue = Color(0xFFC2E7FF)
val GB_AccentPink = Color(0xFFFFD8E4)
