package cc.rentanex.chaiphoto

// Undoes one recorded decision; a failed undo yields null.
internal fun MainActivity.undoAction(action: DecisionAction): MediaIdentity? =
    runCatching { trash.undo(action.scopeKey, action.id) }.getOrNull()
