/*
 * Passes the finished system activity's result code to the trash and returns its outcome.
 */
package cc.rentanex.chaiphoto

import androidx.activity.result.ActivityResult

internal class TrashPromptOutcomeTask(
    private val activity: MainActivity,
    private val result: ActivityResult,
) {
    fun run(): TrashOutcome = activity.trash.onSystemResult(result.resultCode)
}
