package cc.rentanex.chaiphoto

/** One verified move to the system trash, with its items; verifiedAt is the latest record's time. */
data class TrashBatch(val batchId: String, val verifiedAt: Long, val items: List<TrashItemRow>)
