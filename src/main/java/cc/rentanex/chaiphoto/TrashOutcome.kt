/*
 * Holds the confirmed and recheck counts together with a message text.
 */
package cc.rentanex.chaiphoto

data class TrashOutcome(val confirmed: Int, val needsRecheck: Int, val message: String)
