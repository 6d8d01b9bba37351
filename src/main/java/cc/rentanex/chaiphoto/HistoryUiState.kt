package cc.rentanex.chaiphoto

/**
 * UI state for the history screen: load progress flags plus the history rows
 * and trash batches to display.
 */
data class HistoryUiState(
	val loading: Boolean = false,
	val loaded: Boolean = false,
	val failed: Boolean = false,
	val rows: List<HistoryRow> = emptyList(),
	val batches: List<TrashBatch> = emptyList()
)
