/*
 * Records a decision for one media item and, when the mark succeeds, returns the store's count
 * paired with the pending item count; any exception yields null.
 */
package cc.rentanex.chaiphoto

internal class MarkResultTask(
    private val activity: MainActivity,
    private val identity: MediaIdentity,
    private val decision: Decision,
    private val scopeKey: String,
) {
    fun run(): Pair<Int, Int>? = runCatching {
        if (activity.trash.mark(identity, decision, scopeKey)) {
            activity.store.count() to activity.store.pendingSnapshot().items.size
        } else {
            null
        }
    }.getOrNull()
}
