/*
 * Adapts a span function that also needs the item into the index-only span callback a lazy grid
 * expects. It looks up the item by index.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ReviewItemSpan(
    private val span: (LazyGridItemSpanScope, Int, MediaIdentity) -> GridItemSpan,
    private val items: List<MediaIdentity>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
