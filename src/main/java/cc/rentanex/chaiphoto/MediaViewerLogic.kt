package cc.rentanex.chaiphoto

/**
 * Pure (Android-free) helpers shared by the media viewer for double-tap seek
 * targets, video time formatting, and pinch-zoom offset clamping.
 */
object MediaViewerLogic {
    /** Target position (ms) for a double-tap at [tapX] within [width], or null if out of a seek band. */
    fun seekTarget(tapX: Float, width: Float, positionMs: Int, durationMs: Int): Int? {
        // Returns null for zero or negative width or duration, because there is no valid band or
        // range.
        if (width <= 0f || durationMs <= 0) return null
        val delta = when {
            tapX < width / 3f -> -10_000
            tapX > width * 2f / 3f -> 10_000
            else -> return null
        }
        // The target stays inside the clip. At 5000 ms, seeking back gives 0 rather than -5000.
        return (positionMs + delta).coerceIn(0, durationMs)
    }

    /** "M:SS" or "H:MM:SS" clock for a millisecond position. */
    fun clock(ms: Int): String {
        // Negative input is treated as 0. For example, 3723000 ms gives "1:02:03" and 65000 ms
        // gives "1:05".
        val totalSeconds = (ms.coerceAtLeast(0)) / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds) else String.format("%d:%02d", minutes, seconds)
    }

    /**
     * Clamp a pan offset so zoomed content never drifts past its edges.
     * Max overflow is half of (width|height) * (scale - 1).
     */
    fun clampOffset(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        scale: Float,
    ): Pair<Float, Float> {
        // At scale 1 or below the limit is 0, which pins the offset to the centre. With width 1000
        // at scale 2, x is clamped to ±500.
        val maxX = (width * (scale - 1f) / 2f).coerceAtLeast(0f)
        val maxY = (height * (scale - 1f) / 2f).coerceAtLeast(0f)
        return x.coerceIn(-maxX, maxX) to y.coerceIn(-maxY, maxY)
    }
}
