/*
 * Gives every review grid index a null content type. The lookup only bounds-checks the index.
 */
package cc.rentanex.chaiphoto

internal class ReviewItemContentType(
    private val items: List<MediaIdentity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // 只檢查索引，不區分內容類型
        items[index]
        return null
    }
}
