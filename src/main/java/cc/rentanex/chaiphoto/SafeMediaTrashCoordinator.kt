/*
 * Guards moving media to the system trash. A review session records which items were shown and
 * selected, and a recent direct click on the trash button arms a one-second window.
 * prepareFromReviewClick gathers every check into a GuardInput for the gate; when allowed, it
 * marks the selected keys for recheck and keeps a PreparedTrash in launched. commitLaunch
 * revalidates that request just before launch, and onSystemResult records only the items a requery
 * confirms. State sits behind lock, and epoch is bumped on each change so that earlier arming or a
 * prepared request no longer matches.
 */
package cc.rentanex.chaiphoto

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class SafeMediaTrashCoordinator(
    context: Context,
    private val store: DecisionStore,
    private val media: MediaStoreRepository,
) {
    /**
     * One review: generation is the store generation it was opened from and must still match when
     * preparing, and displayed limits what may be selected.
     */
    private data class ReviewSession(
        val token: String,
        val generation: Long,
        val displayed: Set<String>,
        val selected: Set<String>,
    )

    private val lock = Any()
    /**
     * Read and written without the lock, so leaveReview can clear it before waiting for the lock.
     */
    private val active = AtomicBoolean(false)
    /**
     * Counter bumped by every selection, session or store change; armed clicks and prepared
     * requests remember the value and go stale once it moves.
     */
    private val epoch = AtomicLong()
    private val gateway = AndroidTrashGateway(context.contentResolver)
    /**
     * Filled by the gate's callback; cleared whenever a request is cancelled, fails to be recorded
     * or gets its system result.
     */
    private var preparedSender: IntentSender? = null
    /**
     * Turns the keys the gate hands over into Uris and stores the resulting sender for
     * prepareFromReviewClick.
     */
    private val gate = TrashRequestGate { keys ->
        preparedSender = gateway.createSystemRequest(keys.map { Uri.parse(it) })
    }
    private var session: ReviewSession? = null
    /**
     * The only PreparedTrash that may be committed or resolved; commitLaunch compares it by
     * identity.
     */
    private var launched: PreparedTrash? = null
    /**
     * Set false by any swallowed exception; no method here sets it back to true, and while false,
     * non-touch clicks cannot arm and the guard reports an unhealthy state.
     */
    private var stateHealthy = true

    /**
     * touchDown fields track the pending press, clickArmed fields hold the end of the arming
     * window and the epoch it is valid for; 0 and -1 mean unset.
     */
    private var touchDownAt = 0L
    private var touchDownEpoch = -1L
    private var clickArmedUntil = 0L
    private var armedEpoch = -1L

    fun beginReview(
        snapshot: PendingSnapshot,
        visibleItems: List<MediaIdentity>,
    ) {
        synchronized(lock) {
            // A review cannot be restarted while a system request is pending, so the in-flight
            // session is left intact.
            if (gate.isInFlight) return
            session = ReviewSession(
                token = UUID.randomUUID().toString(),
                generation = snapshot.generation,
                displayed = visibleItems.map { it.key }.toSet(),
                selected = emptySet(),
            )
            active.set(true)
            // Bumping epoch invalidates any click armed before this review began.
            epoch.incrementAndGet()
        }
    }

    fun leaveReview() {
        active.set(false)
        epoch.incrementAndGet()
        // The session is kept while a request is in flight and is dropped later by onSystemResult.
        synchronized(lock) { if (!gate.isInFlight) session = null }
    }

    /** 更新選取集合；僅接受已顯示的項目，並使先前的點擊授權失效。 */
    fun setSelection(keys: Set<String>) {
        synchronized(lock) {
            val current = session ?: return
            // A selection containing any key that was never displayed is ignored whole; an empty
            // set always passes containsAll.
            if (!gate.isInFlight && current.displayed.containsAll(keys)) {
                session = current.copy(selected = keys)
                epoch.incrementAndGet()
            }
        }
    }

    fun recordTrashTouch(event: MotionEvent) {
        synchronized(lock) {
            // Only unobscured touchscreen input can arm the trash click.
            val direct = event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) &&
                event.flags and (MotionEvent.FLAG_WINDOW_IS_OBSCURED or MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) == 0
            // Any indirect or obscured event disarms, even in the middle of a gesture.
            if (!direct) { clearClickArm(); return }
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownAt = SystemClock.elapsedRealtime()
                    // Remembering the epoch here means a selection change between down and up
                    // blocks arming.
                    touchDownEpoch = epoch.get()
                }
                MotionEvent.ACTION_UP -> {
                    val now = SystemClock.elapsedRealtime()
                    val duration = now - touchDownAt
                    // Example: down at 10000 ms and up at 10300 ms gives 300, inside 1..1500, so
                    // with an unchanged epoch the click stays armed until 11300; a 0 ms tap or a
                    // press over 1.5 s disarms.
                    if (touchDownAt > 0L &&
                        duration in 1L..1500L &&
                        touchDownEpoch == epoch.get() &&
                        active.get() && session != null && !gate.isInFlight
                    ) {
                        clickArmedUntil = now + 1000L
                        armedEpoch = epoch.get()
                    } else clearClickArm()
                    // Reset so a second up without a fresh down fails the touchDownAt > 0 test.
                    touchDownAt = 0L
                }
                MotionEvent.ACTION_CANCEL -> clearClickArm()
                else -> {}
            }
        }
    }

    /**
     * Arms without any touch timing, but unlike the touch path it also requires stateHealthy.
     */
    fun recordTrashNonTouchClick() = synchronized(lock) {
        if (active.get() && session != null && !gate.isInFlight && stateHealthy) {
            clickArmedUntil = SystemClock.elapsedRealtime() + 1000L
            armedEpoch = epoch.get()
        } else clearClickArm()
    }

    private fun clearClickArm() {
        touchDownAt = 0L
        touchDownEpoch = -1L
        clickArmedUntil = 0L
        armedEpoch = -1L
    }

    /**
     * Writes a decision only if the item is still found, its second requery flag is false, its
     * stable metadata matches and it can be opened. A successful write ends the review and bumps
     * epoch, because the pending set changed; any exception marks state unhealthy and returns
     * false.
     */
    fun mark(item: MediaIdentity, decision: Decision, scopeKey: String = SortingScope.key(item.kind, null)): Boolean = synchronized(lock) {
        if (gate.isInFlight) return false
        return try {
            val current = media.requery(item) ?: return false
            if (current.second || !item.stableMetadataMatches(current.first) || !media.canOpen(item)) return false
            val ok = store.mark(item, decision, scopeKey)
            if (ok) {
                epoch.incrementAndGet()
                session = null
                active.set(false)
            }
            ok
        } catch (_: Exception) { stateHealthy = false; false }
    }

    /**
     * Undoes the newest action in the scope; when expectedActionId is given it must equal that
     * action's id, so an undo aimed at an older action does nothing. Returns the restored item, or
     * null on any refusal.
     */
    fun undo(scopeKey: String, expectedActionId: Long? = null): MediaIdentity? = synchronized(lock) {
        if (gate.isInFlight) return null
        return try {
            val action = store.latestUndoCandidate(scopeKey) ?: return null
            if (expectedActionId != null && action.id != expectedActionId) return null
            val current = media.requery(action.item) ?: return null
            if (current.second || !action.item.stableMetadataMatches(current.first) || !media.canOpen(action.item)) return null
            if (store.undo(action)) {
                epoch.incrementAndGet()
                session = null
                active.set(false)
                action.item
            } else null
        } catch (_: Exception) { stateHealthy = false; null }
    }

    /**
     * Removes a stored entry only when it is not flagged for recheck and the media still verifies;
     * success ends the review like mark does.
     */
    fun recover(key: String): Boolean = synchronized(lock) {
        if (gate.isInFlight || store.needsRecheck(key)) return false
        return try {
            val item = store.find(key) ?: return false
            val current = media.requery(item) ?: return false
            if (current.second || !item.stableMetadataMatches(current.first) || !media.canOpen(item)) return false
            val ok = store.remove(key)
            if (ok) {
                epoch.incrementAndGet(); session = null; active.set(false)
            }
            ok
        } catch (_: Exception) { stateHealthy = false; false }
    }

    /**
     * Clears the recheck flag once the media is confirmed unchanged; unlike its sibling methods it
     * has no try, so store or media exceptions reach the caller and leave stateHealthy untouched.
     */
    fun recheckUnknown(key: String): Boolean = synchronized(lock) {
        if (gate.isInFlight) return false
        val snapshot = store.pendingSnapshot()
        if (key !in snapshot.needsRecheck) return false
        val item = snapshot.items.firstOrNull { it.key == key } ?: return false
        val current = media.requery(item) ?: return false
        if (current.second || !item.stableMetadataMatches(current.first) || !media.canOpen(item)) return false
        return store.clearNeedsRecheck(key).also {
            if (it) { active.set(false); session = null; epoch.incrementAndGet() }
        }
    }

    val isSystemRequestInFlight: Boolean get() = gate.isInFlight

    /**
     * Builds a GuardInput from the session, the pending snapshot and fresh per-item requeries,
     * lets the gate decide, and on success flags the selected keys for recheck and returns the
     * launch request.
     */
    fun prepareFromReviewClick(): Pair<GuardDecision, PreparedTrash?> = synchronized(lock) {
        val startEpoch = epoch.get()
        val now = SystemClock.elapsedRealtime()
        // Counts only if the window has not passed and nothing bumped epoch since arming.
        val directRecent = clickArmedUntil >= now && clickArmedUntil > 0L && armedEpoch == startEpoch
        // The arm is consumed before any check, so a denied attempt needs a new click.
        clearClickArm()
        val current = session
        val snapshot = store.pendingSnapshot()
        // Selected keys missing from the pending snapshot are dropped here and surface only
        // through selectedKeys compared with pendingKeys.
        val selected = snapshot.items.filter { it.key in (current?.selected ?: emptySet()) }
        val selectionUnique = selected.map { it.key }.toSet().size == selected.size
        val permissionsOk = selected.all { media.hasReadAccess(it.kind) }
        val verifications = selected.map { identity ->
            val metadata = media.requery(identity)
            // The third element holds only if metadata was found, its second flag is false and the
            // item opens.
            Triple(identity, metadata, metadata != null && !metadata.second && media.canOpen(identity))
        }
        val contentOk = verifications.all { it.third }
        val sizesMatch = verifications.all { (identity, metadata, _) ->
            metadata != null && identity.stableMetadataMatches(metadata.first)
        }
        val contentUris = selected.associate { it.key to it.uri }
        val input = GuardInput(
            reviewVisible = active.get(),
            sessionActive = current?.token?.isNotBlank() == true,
            buttonClicked = directRecent,
            directUserGesture = true,
            pendingKeys = snapshot.items.map { it.key }.toSet(),
            selectedKeys = current?.selected ?: emptySet(),
            displayedKeys = current?.displayed ?: emptySet(),
            targetUris = selected.map { it.uri }.toSet(),
            mediaUris = contentUris,
            identitiesValid = selectionUnique && selected.all { it.size > 0L && it.id > 0L && it.contentUri().scheme == "content" && it.contentUri().authority == "media" },
            accessible = permissionsOk && contentOk,
            metadataMatches = sizesMatch,
            inFlight = gate.isInFlight,
            freshOneTimeGrant = current != null && directRecent,
            generationUnchanged = startEpoch == epoch.get() && snapshot.generation == store.generation() && current != null && snapshot.generation == current.generation,
            healthyState = stateHealthy && snapshot.needsRecheck.isEmpty(),
            platformReady = true,
        )
        val latestClick = if (directRecent) UUID.randomUUID().toString() else ""
        // Every exit after this either hands the request on through launched or calls gate.finish.
        val decision = gate.attempt(input, latestClick)
        if (decision != GuardDecision.Allowed) return decision to null
        val sender = preparedSender ?: run { gate.finish(); return GuardDecision.Denied("G16") to null }
        try {
            // commitLaunch later requires the store's needsRecheck set to equal exactly these
            // keys.
            store.markNeedsRecheck(selected.map { it.key }.toSet(), snapshot.generation)
        } catch (_: Exception) {
            stateHealthy = false
            gate.finish()
            preparedSender = null
            return GuardDecision.Denied("G15") to null
        }
        // commitLaunch succeeds only if the store then reports this generation, for example 8 when
        // the snapshot was 7.
        val newGeneration = snapshot.generation + 1L
        val launch = PreparedTrash(sender, startEpoch, newGeneration, selected, UUID.randomUUID().toString())
        launched = launch
        return decision to launch
    }

    /**
     * Final check before launch: the same request object, unchanged epoch and store generation, a
     * recheck set equal to the selection, no duplicate keys, and each item unchanged in the store
     * and on the device. Any failure or exception cancels the request and releases the gate.
     */
    fun commitLaunch(request: PreparedTrash): Boolean = synchronized(lock) {
        val ok = try {
            val snapshot = store.pendingSnapshot()
            active.get() && stateHealthy && epoch.get() == request.epoch &&
                launched === request && gate.isInFlight &&
                snapshot.generation == request.lockedGeneration &&
                snapshot.needsRecheck == request.selected.map { it.key }.toSet() &&
                request.selected.size == request.selected.map { it.key }.toSet().size &&
                request.selected.all { item ->
                    val stored = snapshot.items.firstOrNull { it.key == item.key } ?: return@all false
                    stored == item && media.hasReadAccess(item.kind) && media.requery(item)?.let { current ->
                        !current.second && item.stableMetadataMatches(current.first) && media.canOpen(item)
                    } == true
                }
        } catch (_: Exception) { false }
        if (!ok) cancelUnlaunched()
        ok
    }

    /**
     * Drops the prepared request and releases the gate; needsRecheck marks written during prepare
     * stay in the store.
     */
    fun cancelUnlaunched() {
        synchronized(lock) {
            launched = null
            preparedSender = null
            gate.finish()
        }
    }

    fun onSystemResult(resultCode: Int): TrashOutcome = synchronized(lock) {
        // Without a launched request the result cannot be tied to a selection, so nothing is
        // confirmed.
        val request = launched ?: return TrashOutcome(0, 0, "請重新檢查待刪項目；未完成的系統結果不可確認。")
        launched = null
        preparedSender = null
        // Released before verification, so an exception while requerying still leaves the gate
        // free.
        gate.finish()
        val confirmed = linkedSetOf<String>()
        if (resultCode == Activity.RESULT_OK) {
            request.selected.forEach { item ->
                val current = media.requery(item, true)
                // The item counts only if the requery with true reports the second flag set and
                // key, uri, size and storeVersion all match the request.
                if (current != null && current.second &&
                    current.first.key == item.key && current.first.uri == item.uri &&
                    current.first.size == item.size && current.first.storeVersion == item.storeVersion
                ) confirmed += item.key
            }
        }
        // Only the policy's confirmedKeys are recorded below, whatever the raw result code.
        val decision = TrashResultPolicy.decide(
            systemApproved = resultCode == Activity.RESULT_OK,
            requestedKeys = request.selected.map { it.key }.toSet(),
            verifiedTrashedKeys = confirmed,
        )
        val committed = request.selected.filter { it.key in decision.confirmedKeys }.count { item ->
            try { store.recordVerifiedTrash(item, request.batchId) } catch (_: Exception) { stateHealthy = false; false }
        }
        // Example: 5 selected and 3 recorded gives blocked 2 and the partial message; a failed
        // store write counts as blocked.
        val blocked = request.selected.size - committed
        // The review ends whatever the outcome, so the next trash needs a new session and click.
        active.set(false)
        session = null
        epoch.incrementAndGet()
        TrashOutcome(committed, blocked, if (blocked == 0) "已核對 $committed 項移入系統垃圾桶。" else "已核對 $committed 項；另有 $blocked 項未確認，保留待刪標記並停止後續刪除。")
    }
}
