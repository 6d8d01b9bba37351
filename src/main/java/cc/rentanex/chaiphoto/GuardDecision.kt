package cc.rentanex.chaiphoto

/** Outcome of DeletionGuard: allowed, or denied with the code of the first failed check. */
sealed interface GuardDecision {
    data object Allowed : GuardDecision
    data class Denied(val code: String) : GuardDecision
}
