/*
 * Snapshot of the gallery screen: loaded items, position and raw paging offset, progress counts,
 * scope stats, and loading and access flags.
 */
package cc.rentanex.chaiphoto

data class GalleryUiState(
    val items: List<MediaIdentity> = emptyList(),
    val position: Int = 0,
    val rawOffset: Int = 0,
    val processed: Int = 0,
    val pending: Int = 0,
    val stats: ScopeStats = ScopeStats(),
    val limitedAccess: Boolean = false,
    val loading: Boolean = false,
    val accessBlocked: Boolean = false,
    val loadFailed: Boolean = false,
    val dateFilterEmpty: Boolean = false,
)
