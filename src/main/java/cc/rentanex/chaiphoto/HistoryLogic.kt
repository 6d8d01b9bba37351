/*
 * Derives a History row's status, its undo eligibility and whether an action passes kind and time
 * filters, using only the arguments given.
 */
package cc.rentanex.chaiphoto

object HistoryLogic {
  /** Pure presentation status; the checks run in priority order. */
  fun status(
    e: HistoryEntry,
    accessible: Boolean,
  ): HistoryStatus = when {
    e.trashedAfter -> HistoryStatus.TRASHED
    e.action.undoneAt != null -> HistoryStatus.UNDONE
    e.invalidatedAt != null -> HistoryStatus.RESTORED_IN_REVIEW
    // The row is superseded whenever the current last action id differs from this action's id, a
    // null id included.
    e.currentLastActionId != e.action.id -> HistoryStatus.SUPERSEDED
    e.currentNeedsRecheck -> HistoryStatus.UNKNOWN
    !accessible -> HistoryStatus.UNAVAILABLE
    e.action.after == Decision.PENDING -> HistoryStatus.PENDING
    else -> HistoryStatus.KEPT
  }

  /**
   * Only the newest action in scope can be undone, and only if its status is PENDING or KEPT.
   */
  fun canUndo(
    status: HistoryStatus,
    isNewestInScope: Boolean,
  ): Boolean = isNewestInScope && (status == HistoryStatus.PENDING || status == HistoryStatus.KEPT)

  /** A null `after` matches neither "delete" nor "keep"; other kinds match any action. */
  fun matchesFilter(
    action: DecisionAction,
    kind: String,
    fromMillis: Long?,
    toMillisExclusive: Long?,
  ): Boolean {
    val kindOk = when (kind) {
      "delete" -> action.after == Decision.PENDING
      "keep" -> action.after != null && action.after != Decision.PENDING
      else -> true
    }
    val afterFrom = fromMillis == null || action.occurredAt >= fromMillis
    // The window is half-open: from 1000 to 2000 accepts 1000 and 1999 but rejects 2000.
    val beforeTo = toMillisExclusive == null || action.occurredAt < toMillisExclusive
    return kindOk && afterFrom && beforeTo
  }
}
