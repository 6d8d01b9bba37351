package cc.rentanex.chaiphoto

/** Bytes of the chosen items whose size is known, and how many have no known size. */
data class SizeSummary(val total: Long, val unknown: Int)
