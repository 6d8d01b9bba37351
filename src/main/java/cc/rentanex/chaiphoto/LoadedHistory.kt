/*
 * Builds the history screen state from up to 300 audit entries and the verified trash records.
 * Each entry is requeried to decide whether it is accessible and can be undone. Any Throwable
 * yields null.
 */
package cc.rentanex.chaiphoto

internal fun loadedHistory(activity: MainActivity): HistoryUiState? = try {
  val audit = activity.store.historyEntries(300)
  val scopes = audit.map { it.action.scopeKey }.distinct()
  // A row can be undone only if its action id equals the latest undo candidate id for its scope.
  val candidates = scopes.associateWith { scope ->
    activity.store.latestUndoCandidate(scope)?.id
  }
  val entries = audit.map { original ->
    val current = activity.media.requery(original.action.item)
    // A null requery, or an identity flagged missing, counts as not accessible.
    val currentMatches = current?.let { (identity, missing) ->
      !missing && original.action.item.stableMetadataMatches(identity)
    } == true
    val status = HistoryLogic.status(
      e = original,
      accessible = currentMatches,
    )
    HistoryRow(
      entry = original,
      status = status,
      canUndo = HistoryLogic.canUndo(status, candidates[original.action.scopeKey] == original.action.id),
      accessible = currentMatches,
      name = activity.media.displayName(original.action.item),
    )
  }
  // Up to 1,000 records are grouped by batchId, each batch is dated by its latest verifiedAt, and
  // the newest batch comes first.
  val batches = activity.store.verifiedTrashHistory(1_000).groupBy { it.batchId }.map { (batchId, items) ->
    TrashBatch(
      batchId = batchId,
      verifiedAt = items.maxOf { it.verifiedAt },
      items = items.map { TrashItemRow(it, activity.media.displayName(it.item)) },
    )
  }.sortedByDescending { it.verifiedAt }
  HistoryUiState(loaded = true, rows = entries, batches = batches)
} catch (error: Throwable) {
  null
}
