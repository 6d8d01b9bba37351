/*
 * Folds its own busy flag and spent-grant set into the input before DeletionGuard decides; on
 * Allowed it spends the grant, marks itself busy, then calls the gateway. A gateway exception
 * clears busy and returns a denial; otherwise the caller must call finish to clear it.
 */
package cc.rentanex.chaiphoto

class TrashRequestGate(private val gateway: (List<String>) -> Unit) {
    private var inFlight = false
    // Grants already spent; each one-time grant is accepted only once.
    private val consumed = mutableSetOf<String>()

    @Synchronized
    fun attempt(input: GuardInput, grant: String): GuardDecision {
        val decision = DeletionGuard.check(
            input.copy(
                inFlight = input.inFlight || inFlight,
                freshOneTimeGrant = input.freshOneTimeGrant && grant.isNotBlank() && grant !in consumed,
            ),
        )
        if (decision != GuardDecision.Allowed) return decision
        consumed += grant
        inFlight = true
        return try {
            // A selected key with no entry in mediaUris makes getValue throw, which also ends in
            // the catch below.
            gateway(input.selectedKeys.map { input.mediaUris.getValue(it) })
            GuardDecision.Allowed
        } catch (_: Exception) {
            inFlight = false
            GuardDecision.Denied("G16")
        }
    }

    @Synchronized
    fun finish() {
        inFlight = false
    }

    val isInFlight: Boolean
        @Synchronized get() = inFlight
}
