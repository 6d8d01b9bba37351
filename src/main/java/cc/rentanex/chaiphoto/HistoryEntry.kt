/*
 * Carries one recorded action plus the current state that HistoryLogic.status compares it against.
 */
package cc.rentanex.chaiphoto

data class HistoryEntry(
  val action: DecisionAction,
  val invalidatedAt: Long?,
  val currentDecision: Decision?,
  val currentNeedsRecheck: Boolean,
  val currentLastActionId: Long?,
  val trashedAfter: Boolean,
)
