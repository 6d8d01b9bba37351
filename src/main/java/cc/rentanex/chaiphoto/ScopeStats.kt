package cc.rentanex.chaiphoto

/**
 * Counts of one sorting scope: all media in it, those kept or pending, and those verified in the
 * system trash (-1 when not counted for this filter).
 */
data class ScopeStats(
    val total: Int = 0,
    val kept: Int = 0,
    val pending: Int = 0,
    val trashed: Int = -1,
) {
    val remaining: Int get() = (total - kept - pending).coerceAtLeast(0)

    /** The counts after one more undecided item in the scope was marked. */
    fun afterMark(decision: Decision): ScopeStats =
        if (decision == Decision.KEEP) copy(kept = kept + 1) else copy(pending = pending + 1)

    companion object {
        fun compute(keys: Set<String>, decisions: Map<String, Decision>, verifiedTrashed: Int): ScopeStats =
            ScopeStats(
                total = keys.size,
                kept = keys.count { decisions[it] == Decision.KEEP },
                pending = keys.count { decisions[it] == Decision.PENDING },
                trashed = verifiedTrashed,
            )
    }
}
