/*
 * Pages through media in two phases. A scan from offset zero finds the page holding the anchor and
 * how much of it to skip. A load phase then reads from there, dropping skipped and decided items
 * and moving on while a page yields nothing.
 */
package cc.rentanex.chaiphoto

/** Loads the next page of undecided items, resuming after a cursor key or at a focused key. */
object GalleryPaging {
    const val PAGE_SIZE = 60
    private const val MAX_SCANNED_PAGES = 10_000

    data class Result(val items: List<MediaIdentity>, val rawOffset: Int)

    fun load(
        page: (Int) -> List<MediaIdentity>,
        decided: Set<String>,
        startOffset: Int,
        cursorKey: String?,
        focusKey: String?,
        backwards: Boolean,
    ): Result {
        var offset = startOffset
        // Index of the last item to skip on the first loaded page; -1 skips nothing.
        var rel = -1
        val anchor = focusKey ?: cursorKey
        run scan@{
            if (anchor == null) return@scan
            val seen = HashSet<List<String>>()
            var scanOffset = 0
            repeat(MAX_SCANNED_PAGES) {
                val raw = page(scanOffset)
                val keyList = raw.map { it.key }
                // A repeated key list means the source is returning the same page again, so
                // scanning stops.
                if (!seen.add(keyList)) return@scan
                val anchorAbs = raw.indexOfFirst { it.key == anchor }
                if (focusKey == null) {
                    val firstUndecided = raw.indexOfFirst { it.key !in decided }
                    if (firstUndecided >= 0 && (anchorAbs < 0 || firstUndecided < anchorAbs)) {
                        offset = scanOffset
                        // Resumes at an undecided item that comes before the cursor:
                        // firstUndecided 3 gives rel 2, which the load phase turns into drop(3).
                        rel = firstUndecided - 1
                        return@scan
                    }
                }
                if (anchorAbs >= 0) {
                    offset = scanOffset
                    // A cursor item is itself skipped, because rel anchorAbs drops anchorAbs + 1
                    // items; a focused key's page loads whole.
                    rel = if (focusKey != null) -1 else anchorAbs
                    return@scan
                }
                if (raw.size < PAGE_SIZE) return@scan
                scanOffset += PAGE_SIZE
            }
        }
        var items = emptyList<MediaIdentity>()
        val seen = HashSet<List<String>>()
        repeat(MAX_SCANNED_PAGES) {
            val raw = page(offset)
            val keyList = raw.map { it.key }
            if (!seen.add(keyList)) return Result(items, offset)
            rel = if (rel >= 0) rel + 1 else 0
            items = raw.drop(rel).filter { it.key !in decided }
            // Empty pages advance forward only while the page is full, or step back clamped at
            // zero, so offset 100 going backwards moves to 40.
            if (items.isEmpty() && (backwards && offset != 0 || !backwards && raw.size >= PAGE_SIZE)) {
                offset = if (backwards) (offset - PAGE_SIZE).coerceAtLeast(0) else offset + PAGE_SIZE
                rel = -1
                return@repeat
            }
            return Result(items, offset)
        }
        return Result(items, offset)
    }
}
