package cc.rentanex.chaiphoto

/**
 * Presentation state for one History row.
 */
enum class HistoryStatus(
  val label: String,
) {
  /**
   * Declaration order matches the check order in HistoryLogic.status().
   */
  TRASHED("已移入系統垃圾桶"),
  UNDONE("已復原"),
  RESTORED_IN_REVIEW("已在待刪頁還原"),
  SUPERSEDED("已被後續操作取代"),
  UNKNOWN("狀態未知，待重新核對"),
  UNAVAILABLE("無法存取"),
  PENDING("標記待刪"),
  KEPT("保留"),
}
