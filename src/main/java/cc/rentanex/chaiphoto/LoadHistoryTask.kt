/*
 * Loads history on the IO dispatcher and applies it only if its serial still matches the
 * activity's current serial.
 */
package cc.rentanex.chaiphoto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadHistoryTask(
    private val serial: Long,
    private val activity: MainActivity,
) {
    suspend fun run() {
        val state = withContext(Dispatchers.IO) {
            loadedHistory(activity)
        }
        // A newer load has started meanwhile; drop this result.
        if (serial == activity.historySerial) {
            // A null load keeps the old history but marks it failed and no longer loading.
            activity.history = state ?: activity.history.copy(loading = false, failed = true)
        }
    }
}
