/*
 * Persists AppSettings in a private SharedPreferences file with one key per field, and reads them
 * back with the data class defaults filling any missing key. Both load and save pass through
 * normalized(), so unknown appearance or text size strings are neither written nor returned.
 */
package cc.rentanex.chaiphoto

import android.content.Context

/**
 * fileName picks the preferences file; it defaults to FILE.
 */
class AppSettingsStore(context: Context, fileName: String = FILE) {
    private val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    fun load(): AppSettings {
        val defaults = AppSettings()
        return AppSettings(
            appearance = prefs.getString("appearance", defaults.appearance) ?: defaults.appearance,
            textSize = prefs.getString("textSize", defaults.textSize) ?: defaults.textSize,
            deleteOnRight = prefs.getBoolean("deleteOnRight", defaults.deleteOnRight),
            haptics = prefs.getBoolean("haptics", defaults.haptics),
            autoplay = prefs.getBoolean("autoplay", defaults.autoplay),
            muted = prefs.getBoolean("muted", defaults.muted),
            autoEstimate = prefs.getBoolean("autoEstimate", defaults.autoEstimate),
        ).normalized()
    }

    /**
     * Writes synchronously with commit and returns its success flag, so callers can tell whether
     * the values were stored.
     */
    fun save(settings: AppSettings): Boolean {
        val normalized = settings.normalized()
        return prefs.edit()
            .putString("appearance", normalized.appearance)
            .putString("textSize", normalized.textSize)
            .putBoolean("deleteOnRight", normalized.deleteOnRight)
            .putBoolean("haptics", normalized.haptics)
            .putBoolean("autoplay", normalized.autoplay)
            .putBoolean("muted", normalized.muted)
            .putBoolean("autoEstimate", normalized.autoEstimate)
            .commit()
    }

    companion object { const val FILE = "chaiphoto_settings" }
}
