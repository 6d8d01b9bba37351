/*
 * Computes which keys are selectable, the byte total of chosen items, and 1000-based size labels.
 */
package cc.rentanex.chaiphoto

import java.util.Locale

object ReviewLogic {
    fun selectableKeys(
        items: List<MediaIdentity>,
        needsRecheck: Set<String>,
    ): Set<String> = items.map { it.key }.filterNot(needsRecheck::contains).toSet()

    fun sizeSummary(
        items: List<MediaIdentity>,
        keys: Set<String>,
    ): SizeSummary {
        var total = 0L
        var unknown = 0
        for (item in items) {
            if (item.key !in keys) continue
            // Sizes of zero or less count as unknown, not toward the total.
            if (item.size > 0L) {
                total += item.size
            } else {
                unknown++
            }
        }
        return SizeSummary(total, unknown)
    }

    fun formatBytes(bytes: Long): String {
        if (bytes < 1_000L) return "$bytes B"

        val units = listOf("KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        // Starting at -1 makes the first division land on KB, so 1_500_000 bytes ends as 1.5 MB.
        var unitIndex = -1
        while (value >= 1_000.0 && unitIndex < units.lastIndex) {
            value /= 1_000.0
            unitIndex++
        }

        // From 100 up the decimal is dropped, so 250_400 bytes prints as "250 KB".
        return if (value >= 100.0) {
            String.format(Locale.US, "%.0f %s", value, units[unitIndex])
        } else {
            String.format(Locale.US, "%.1f %s", value, units[unitIndex])
        }
    }
}
