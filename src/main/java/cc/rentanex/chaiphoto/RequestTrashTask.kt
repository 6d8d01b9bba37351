package cc.rentanex.chaiphoto

internal class RequestTrashTask(
    private val activity: MainActivity,
) {
    // Any failure while preparing is reported as a denial without a prepared trash.
    fun run() = runCatching {
        activity.trash.prepareFromReviewClick()
    }.getOrElse {
        // Fixed code G15 marks this fallback; no PreparedTrash is returned.
        GuardDecision.Denied("G15") to null
    }
}
