/*
 * Marks the item KEEP under SortingScope.key(kind, null); any thrown error returns false.
 */
package cc.rentanex.chaiphoto

internal fun keptByDecision(activity: MainActivity, identity: MediaIdentity): Boolean = try {
  activity.trash.mark(
    item = identity,
    decision = Decision.KEEP,
    scopeKey = SortingScope.key(identity.kind, null),
  )
} catch (error: Throwable) {
  false
}
