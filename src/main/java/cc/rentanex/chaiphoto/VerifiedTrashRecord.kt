/*
 * Records a media item trashed within a batch, with its verification time.
 */
package cc.rentanex.chaiphoto

data class VerifiedTrashRecord(
    val id: Long,
    val batchId: String,
    val item: MediaIdentity,
    val verifiedAt: Long,
)
