/*
 * Reads the store's pending snapshot, returning null if reading throws.
 */
package cc.rentanex.chaiphoto

internal class ReviewSnapshotTask(
    private val activity: MainActivity,
) {
    fun run(): PendingSnapshot? = runCatching { activity.store.pendingSnapshot() }.getOrNull()
}
