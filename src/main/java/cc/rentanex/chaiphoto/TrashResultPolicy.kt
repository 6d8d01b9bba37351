/*
 * Splits the requested keys into a confirmed set and a set needing recheck.
 */
package cc.rentanex.chaiphoto

object TrashResultPolicy {
    fun decide(
        systemApproved: Boolean,
        requestedKeys: Set<String>,
        verifiedTrashedKeys: Set<String>,
    ) = if (!systemApproved)
        ResultDecision(emptySet(), requestedKeys)
    else
        requestedKeys.intersect(verifiedTrashedKeys).let { ResultDecision(it, requestedKeys - it) }
}
