package cc.rentanex.chaiphoto

/**
 * The defaults describe an empty, idle screen that is neither loading nor failed.
 */
data class GalleryUiState(
    val items: List<MediaIdentity> = emptyList(),
    val position: Int = 0,
    val offset: Int = 0,
    val processedCount: Int = 0,
    val pendingCount: Int = 0,
    val stats: ScopeStats = ScopeStats(),
    val limitedAccess: Boolean = false,
    val loading: Boolean = false,
    val permissionRequired: Boolean = false,
    val failed: Boolean = false,
    val scopeEmpty: Boolean = false,
)
