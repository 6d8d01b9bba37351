package cc.rentanex.chaiphoto

// Undoes the latest decision in the scope and reports the restored item with the updated counts;
// null when there was nothing to undo or the undo failed.
internal fun MainActivity.undoLastResult(scopeKey: String): Triple<MediaIdentity, Int, Int>? =
    runCatching {
        // Returning null from the block gives the same null result as a thrown failure.
        val identity = trash.undo(scopeKey) ?: return@runCatching null
        Triple(identity, store.count(), store.pendingSnapshot().items.size)
    }.getOrNull()
