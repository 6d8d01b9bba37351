/*
 * Adapts a key function taking index and item into an index-only lookup over items.
 */
package cc.rentanex.chaiphoto

internal class ReviewItemKey(
    private val key: (Int, MediaIdentity) -> Any,
    private val items: List<MediaIdentity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
