/*
 * Renders one review grid cell. It looks up the item by index and passes ReviewTile a 1-based
 * position, plus selection and recheck flags taken from the review state's key sets. Restore
 * requests are written into the shared restoreTarget.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ReviewItemContent(
    private val items: List<MediaIdentity>,
    private val review: ReviewUiState,
    private val onSelect: (MediaIdentity, Boolean) -> Unit,
    private val busy: Boolean,
    private val onRecheck: (MediaIdentity) -> Unit,
    private val onPreview: (MediaIdentity) -> Unit,
    private val restoreTarget: MutableState<String?>,
) {
    @Composable
    fun invoke(
        @Suppress("UNUSED_PARAMETER")
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The position counts from review.offset, so offset 40 and index 0 show 41. The restore
        // lambda is remembered per busy value and does nothing while busy.
        ReviewTile(
            item = item,
            index = review.offset + index + 1,
            selected = review.selectedKeys.contains(item.key),
            needsRecheck = review.needsRecheck.contains(item.key),
            onToggle = onSelect,
            onRestore = remember(busy) { { key: String -> if (!busy) restoreTarget.value = key } },
            onRecheck = onRecheck,
            onPreview = onPreview,
        )
    }
}
