/*
 * Splits result keys into confirmed ones and ones needing a recheck.
 */
package cc.rentanex.chaiphoto

data class ResultDecision(
    val confirmedKeys: Set<String>,
    val needsRecheckKeys: Set<String>,
)
