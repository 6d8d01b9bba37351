/*
 * Passes a prepared trash to commitLaunch and returns its Boolean result.
 */
package cc.rentanex.chaiphoto

internal class RequestTrashCommitTask(
    private val activity: MainActivity,
    private val prepared: PreparedTrash,
) {
    fun run(): Boolean = activity.trash.commitLaunch(prepared)
}
