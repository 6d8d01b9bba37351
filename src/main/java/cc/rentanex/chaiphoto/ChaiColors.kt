/*
 * Bundles the named Compose colors used for backgrounds, panels, accents, text and status.
 */
package cc.rentanex.chaiphoto

import androidx.compose.ui.graphics.Color

data class ChaiColors(
    val bg: Color,
    val panel: Color,
    val panelRaised: Color,
    val lavender: Color,
    val accent: Color,
    val muted: Color,
    val danger: Color,
    val keep: Color,
    val fg: Color,
    val warning: Color,
)
