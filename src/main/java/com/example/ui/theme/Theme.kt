/*
 * Provides the app's Compose theme wrapper. It picks a color scheme from the darkTheme flag and
 * passes it, with Typography, to MaterialTheme, which then wraps the supplied content. Both
 * schemes assign the same GB_ colors to every role they set. As a result, switching the flag only
 * changes the roles left to each builder's defaults.
 */
package com.example.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here, such as tertiary or error, take darkColorScheme's built-in dark defaults
 * rather than the light ones.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GB_Primary,
    onPrimary = Color.White,
    primaryContainer = GB_PrimaryContainer,
    onPrimaryContainer = GB_OnPrimaryContainer,
    secondary = GB_Secondary,
    onSecondary = Color.White,
    secondaryContainer = GB_SecondaryContainer,
    onSecondaryContainer = GB_OnSecondaryContainer,
    background = GB_Background,
    onBackground = GB_TextDark,
    surface = GB_Surface,
    onSurface = GB_TextDark,
    surfaceVariant = GB_SurfaceVariant,
    onSurfaceVariant = GB_TextMedium,
    outline = GB_Outline,
)

private val LightColorScheme = lightColorScheme(
    primary = GB_Primary,
    onPrimary = Color.White,
    primaryContainer = GB_PrimaryContainer,
    onPrimaryContainer = GB_OnPrimaryContainer,
    secondary = GB_Secondary,
    onSecondary = Color.White,
    secondaryContainer = GB_SecondaryContainer,
    onSecondaryContainer = GB_OnSecondaryContainer,
    background = GB_Background,
    onBackground = GB_TextDark,
    surface = GB_Surface,
    onSurface = GB_TextDark,
    surfaceVariant = GB_SurfaceVariant,
    onSurfaceVariant = GB_TextMedium,
    outline = GB_Outline,
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting read during composition, so callers can pass true
    // or false to force either scheme.
    val colorScheme = when {
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Composables inside content that read MaterialTheme.colorScheme or MaterialTheme.typography
    // resolve to these values.
    MaterialTheme(colorScheme = colorScheme, typography = Typography, content = content)
}
