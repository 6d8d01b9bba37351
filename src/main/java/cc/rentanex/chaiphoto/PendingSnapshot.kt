/*
 * Bundles a generation number, media items, and recheck-flagged strings as one value.
 */
package cc.rentanex.chaiphoto

/**
 * Generated equals compares all three fields.
 */
data class PendingSnapshot(
    val generation: Long,
    val items: List<MediaIdentity>,
    val needsRecheck: Set<String>,
)
