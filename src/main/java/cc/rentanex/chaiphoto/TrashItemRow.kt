/*
 * Pairs a verified trash record with a name that may be null.
 */
package cc.rentanex.chaiphoto

data class TrashItemRow(val record: VerifiedTrashRecord, val name: String?)
