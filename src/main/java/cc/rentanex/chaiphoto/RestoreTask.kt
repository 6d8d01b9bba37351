/*
 * Asks the trash to recover one key and returns its result.
 */
package cc.rentanex.chaiphoto

internal class RestoreTask(
    private val activity: MainActivity,
    private val key: String,
) {
    fun run(): Boolean = activity.trash.recover(key)
}
