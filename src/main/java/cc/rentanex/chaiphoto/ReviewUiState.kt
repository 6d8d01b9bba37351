/*
 * Immutable snapshot of one review page: items, paging position, recheck and selected keys, and
 * load flags.
 */
package cc.rentanex.chaiphoto

data class ReviewUiState(
    val items: List<MediaIdentity> = emptyList(),
    val totalCount: Int = 0,
    val offset: Int = 0,
    val needsRecheck: Set<String> = emptySet(),
    val selectedKeys: Set<String> = emptySet(),
    val confirmed: Boolean = false,
    val loading: Boolean = false,
    val failed: Boolean = false,
)
