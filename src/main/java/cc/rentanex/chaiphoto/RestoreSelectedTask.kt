/*
 * Marks each target KEEP or recovers it by key, depending on keep, and returns how many calls
 * returned true.
 */
package cc.rentanex.chaiphoto

internal class RestoreSelectedTask(
    private val targets: List<MediaIdentity>,
    private val keep: Boolean,
    private val activity: MainActivity,
) {
    fun run(): Int =
        targets.count {
            // An exception counts only that item as false and does not stop the count.
            runCatching {
                if (keep) {
                    activity.trash.mark(it, Decision.KEEP, SortingScope.key(it.kind, null))
                } else {
                    activity.trash.recover(it.key)
                }
            }.getOrDefault(false)
        }
}
