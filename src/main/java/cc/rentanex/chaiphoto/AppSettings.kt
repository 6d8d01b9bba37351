/*
 * Holds the user's display, feedback and playback preferences with their defaults, and can coerce
 * a loaded or edited copy back to known values before it is used.
 */
package cc.rentanex.chaiphoto

data class AppSettings(
    val appearance: String = "system",
    val textSize: String = "system",
    val deleteOnRight: Boolean = false,
    val haptics: Boolean = true,
    val autoplay: Boolean = true,
    val muted: Boolean = true,
    val autoEstimate: Boolean = true,
) {
    // Falls back to "system" for unknown appearance or text size values.
    fun normalized(): AppSettings = copy(
        appearance = appearance.takeIf { it in APPEARANCES } ?: "system",
        textSize = textSize.takeIf { it in TEXT_SIZES } ?: "system",
    )

    companion object {
        // The check is exact, so "Dark" is not accepted and becomes "system".
        val APPEARANCES = listOf("system", "light", "dark")
        val TEXT_SIZES = listOf("system", "standard", "large", "extra")
    }
}
