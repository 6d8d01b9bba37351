/*
 * Decides whether a batch deletion may proceed: the gates run in a fixed order, the first one that
 * fails returns Denied with its code, and Allowed comes back only when every gate passes.
 */
package cc.rentanex.chaiphoto

object DeletionGuard {
    const val MAX_BATCH = 100

    fun check(input: GuardInput): GuardDecision {
        fun no(reason: String) = GuardDecision.Denied(reason)
        if (!input.reviewVisible) return no("G01")
        if (!input.sessionActive) return no("G02")
        if (!input.buttonClicked) return no("G03")
        if (!input.directUserGesture) return no("G04")
        if (input.pendingKeys.isEmpty()) return no("G05")
        // A selection must hold between 1 and MAX_BATCH keys inclusive.
        if (input.selectedKeys.isEmpty() || input.selectedKeys.size > MAX_BATCH) return no("G06")
        if (!input.identitiesValid) return no("G07")
        if (!input.mediaUris.values.all { it.startsWith("content://media/") }) return no("G07")
        if (!input.pendingKeys.containsAll(input.selectedKeys)) return no("G08")
        if (!input.accessible) return no("G09")
        if (!input.metadataMatches) return no("G10")
        // Cross-checks the sets: displayed keys lie within pending, the selection lies within
        // displayed, the URI map is keyed exactly by the selection, and its distinct URIs equal
        // the targets, one per selected key.
        if (!(input.pendingKeys.containsAll(input.displayedKeys) &&
                input.displayedKeys.containsAll(input.selectedKeys) &&
                input.mediaUris.keys == input.selectedKeys &&
                input.mediaUris.values.toSet() == input.targetUris &&
                input.targetUris.size == input.selectedKeys.size)
        ) return no("G11")
        if (input.inFlight) return no("G12")
        if (!input.freshOneTimeGrant) return no("G13")
        if (!input.generationUnchanged) return no("G14")
        if (!input.healthyState) return no("G15")
        if (!input.platformReady) return no("G16")
        return GuardDecision.Allowed
    }
}
