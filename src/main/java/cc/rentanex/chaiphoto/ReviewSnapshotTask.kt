package cc.rentanex.chaiphoto

private class ReviewSnapshotTask(
    private val activity: MainActivity,
) {
    /**
     * Any failure reading the pending snapshot yields null instead of throwing.
     */
    fun run(): PendingSnapshot? = runCatching { activity.store.pendingSnapshot() }.getOrNull()
}
