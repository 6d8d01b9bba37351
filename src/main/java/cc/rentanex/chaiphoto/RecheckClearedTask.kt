/*
 * Passes one key to the trash's recheckUnknown and returns its Boolean result.
 */
package cc.rentanex.chaiphoto

internal class RecheckClearedTask(
    private val activity: MainActivity,
    private val key: String,
) {
    fun run(): Boolean = activity.trash.recheckUnknown(key)
}
