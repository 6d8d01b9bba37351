/*
 * Defines a dark and a light colour palette, plus a theme composable that picks one palette from
 * an appearance setting and maps a text-size setting to a font scale. The palette and the adjusted
 * density are provided through composition locals around MaterialTheme. The Composable colour
 * getters read LocalChaiColors, so they work only inside composition and follow the palette of the
 * nearest enclosing theme. DarkChaiColors and the viewer colours are fixed values that do not
 * change with the palette.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/** The dark palette's colours that stay fixed on dark surfaces such as thumbnails, whatever the theme. */
object DarkChaiColors {
    val Lavender = Color(0xFFC9B8F5)
    val Danger = Color(0xFFFF8A80)
}

private val DarkColors = ChaiColors(
    bg = Color(0xFF17151C), panel = Color(0xFF221F29), panelRaised = Color(0xFF2D2936),
    lavender = DarkChaiColors.Lavender, accent = Color(0xFF8E7CC3), muted = Color(0xFFA39FAD),
    danger = DarkChaiColors.Danger, keep = Color(0xFF8FD9A8), fg = Color(0xFFF1EEF6), warning = Color(0xFFFFCC80),
)

private val LightColors = ChaiColors(
    bg = Color(0xFFFAF8FD), panel = Color(0xFFF0ECF7), panelRaised = Color(0xFFE4DEF0),
    lavender = Color(0xFF5E45A8), accent = Color(0xFF7A62C9), muted = Color(0xFF615C6B),
    danger = Color(0xFFC62828), keep = Color(0xFF2E7D4F), fg = Color(0xFF1C1A22), warning = Color(0xFF9A5B00),
)

/**
 * Without an enclosing ChaiPhotoTheme, this local falls back to the dark palette. Because it is
 * static, providing a different palette recomposes the whole subtree.
 */
val LocalChaiColors = staticCompositionLocalOf { DarkColors }

val Lavender: Color @Composable get() = LocalChaiColors.current.lavender
val Fg: Color @Composable get() = LocalChaiColors.current.fg
val Muted: Color @Composable get() = LocalChaiColors.current.muted
val Warning: Color @Composable get() = LocalChaiColors.current.warning
val Keep: Color @Composable get() = LocalChaiColors.current.keep

/** The media viewer is always dark. */
val ViewerText = Color(0xFFF5F5F5)
val ViewerAccent = DarkChaiColors.Lavender

/** appearance: "system", "light" or "dark"; textSize: "system", "standard", "large" or "extra". */
@Composable
fun ChaiPhotoTheme(appearance: String, textSize: String, content: @Composable () -> Unit) {
    // Any appearance value other than "light" or "dark" follows the system setting.
    val dark = when (appearance) { "light" -> false; "dark" -> true; else -> isSystemInDarkTheme() }
    val colors = if (dark) DarkColors else LightColors
    val density = LocalDensity.current
    // "system" and any unknown value keep the device font scale, and "large" makes text 15% larger
    // than the standard size.
    val fontScale = when (textSize) {
        "standard" -> 1f
        "large" -> 1.15f
        "extra" -> 1.3f
        else -> density.fontScale
    }
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = colors.accent, onPrimary = Color.White, background = colors.bg, surface = colors.panel, onBackground = colors.fg,
        onSurface = colors.fg, surfaceVariant = colors.panelRaised, error = colors.danger,
    )
    // The density value is kept and only the font scale is replaced, so sp text resizes while dp
    // layout stays the same.
    CompositionLocalProvider(LocalChaiColors provides colors, LocalDensity provides Density(density.density, fontScale)) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
