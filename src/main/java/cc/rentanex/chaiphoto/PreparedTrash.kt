/*
 * Pairs a trash request sender with its epoch, generation, items and batch.
 */
package cc.rentanex.chaiphoto

import android.content.IntentSender

data class PreparedTrash(
    val intentSender: IntentSender,
    val epoch: Long,
    val lockedGeneration: Long,
    val selected: List<MediaIdentity>,
    val batchId: String,
)
