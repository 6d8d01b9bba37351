package cc.rentanex.chaiphoto

object SettingsLogic {
    /** A swipe to the right (positive x) marks pending only when deleteOnRight is set. */
    fun isDeleteDirection(x: Float, deleteOnRight: Boolean): Boolean = if (deleteOnRight) x > 0f else x < 0f

    data class DiagnosticsInput(
        val versionName: String,
        val build: Long,
        val androidRelease: String,
        val sdk: Int,
        val manufacturer: String,
        val model: String,
        val photoAccess: String,
        val videoAccess: String,
        val settings: AppSettings,
    )

    /** The text 複製系統資訊 copies: versions, model, media access and settings, nothing about media. */
    fun diagnostics(input: DiagnosticsInput): String = with(input) {
        listOf(
            "ChaiPhoto $versionName (Build $build)",
            "Android $androidRelease (SDK $sdk)",
            "Device: $manufacturer $model",
            "Photo access: $photoAccess",
            "Video access: $videoAccess",
            "Appearance: ${settings.appearance}",
            "Text size: ${settings.textSize}",
            "Swipe: ${if (settings.deleteOnRight) "right = pending" else "left = pending"}",
            "Haptics: ${settings.haptics}",
            "Autoplay: ${settings.autoplay}",
            "Muted: ${settings.muted}",
        ).joinToString("\n")
    }
}
