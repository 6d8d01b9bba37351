/*
 * Pairs an entry with its computed status, undo flag, access flag and optional name.
 */
package cc.rentanex.chaiphoto

data class HistoryRow(
  val entry: HistoryEntry,
  val status: HistoryStatus,
  val canUndo: Boolean,
  val accessible: Boolean,
  val name: String?,
)
