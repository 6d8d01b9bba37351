/*
 * Checks the rules below the UI: DecisionStore on a SQLite file named rules.db,
 * MediaStoreRepository reading MediaProviderStandIn rows, SafeMediaTrashCoordinator over both, and
 * AppSettingsStore. Before each test a fresh provider is installed and media permissions granted,
 * and only then is the repository built. Store tests lean on the generation: a mark that changes
 * nothing leaves it alone, and recheck flags must cite the current one.
 */
package cc.rentanex.chaiphoto

import android.app.Activity
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import cc.rentanex.chaiphoto.stubs.MediaProviderStandIn
import cc.rentanex.chaiphoto.stubs.SystemPrompts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

/** The rules of the store, the MediaStore repository and the coordinator, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val store = DecisionStore(app, "rules.db")
    /**
     * A photo scope; marking the photo under a VIDEO scope is refused with
     * IllegalArgumentException below.
     */
    private val scope = "v1:PHOTO:all"
    private lateinit var media: MediaProviderStandIn
    private lateinit var repository: MediaStoreRepository

    /**
     * Every call gives the same fields apart from the id, so copy(size = …) yields the same key
     * with changed media.
     */
    private fun item(id: Long) = MediaIdentity(MediaKind.PHOTO, "v", id, "content://media/v/images/media/$id", 10, 1, 1, 1, "s")

    @Before fun setUp() {
        media = MediaProviderStandIn.install()
        shadowOf(app).grantPermissions(*SystemPrompts.MEDIA)
        repository = MediaStoreRepository(app)
    }

    @Test
    fun marksChainUndoAndRefuseChangedMediaOrAnotherKind() {
        val a = item(1)
        assertTrue(store.mark(a, Decision.KEEP, scope))
        val generation = store.generation()
        // Repeating the decision the item already has returns false and leaves the generation
        // where it was.
        assertFalse(store.mark(a, Decision.KEEP, scope))
        assertEquals(generation, store.generation())
        assertTrue(store.mark(a, Decision.PENDING, scope))
        assertEquals(a.key, store.cursor(scope))
        assertThrows(IllegalArgumentException::class.java) { store.mark(a, Decision.KEEP, "v1:VIDEO:all") }
        // Same key but size 11 instead of 10, so the store treats the media as changed and throws
        // IllegalStateException.
        assertThrows(IllegalStateException::class.java) { store.mark(a.copy(size = 11), Decision.KEEP, scope) }
        // Each undo takes back the newest action in the scope: first back to KEEP with the cursor
        // null, then to no decision, leaving no candidate.
        assertTrue(store.undo(store.latestUndoCandidate(scope)!!))
        assertEquals(Decision.KEEP, store.decisionFor(a.key))
        assertNull(store.cursor(scope))
        assertTrue(store.undo(store.latestUndoCandidate(scope)!!))
        assertNull(store.decisionFor(a.key))
        assertNull(store.latestUndoCandidate(scope))
    }

    @Test
    fun removeRecheckAndVerifiedTrashFollowTheGeneration() {
        val (a, b) = item(1) to item(2)
        store.mark(a, Decision.PENDING, scope); store.mark(b, Decision.PENDING, scope)
        assertTrue(store.remove(a.key))
        assertNull(store.cursor(scope))
        assertNull(store.latestUndoCandidate(scope)?.takeIf { it.item.key == a.key })
        val snapshot = store.pendingSnapshot()
        // A generation one below the snapshot's is refused with an exception; the current one is
        // accepted.
        assertThrows(IllegalStateException::class.java) { store.markNeedsRecheck(setOf(b.key), snapshot.generation - 1) }
        store.markNeedsRecheck(setOf(b.key), snapshot.generation)
        // Once flagged for recheck, b can be neither removed nor re-marked.
        assertFalse(store.remove(b.key))
        assertThrows(IllegalStateException::class.java) { store.mark(b, Decision.KEEP, scope) }
        // A trash record must match the stored media, so a size-9 copy is refused and the original
        // accepted.
        assertFalse(store.recordVerifiedTrash(b.copy(size = 9), "batch"))
        assertTrue(store.recordVerifiedTrash(b, "batch"))
        assertEquals(1, store.verifiedTrashCount(MediaKind.PHOTO, null))
        assertEquals(0, store.verifiedTrashCount(MediaKind.PHOTO, CaptureDateRange(2, 3)))
        val history = store.historyEntries().associateBy { it.action.item.key }
        assertTrue(history.getValue(b.key).trashedAfter)
        assertEquals(HistoryStatus.RESTORED_IN_REVIEW, HistoryLogic.status(history.getValue(a.key), true))
        // With a removed and b trashed, the count is 0 although history keeps both.
        assertEquals(0, store.count())
    }

    @Test
    fun repositoryFiltersTheScopeAndSeesTrashedItems() {
        val zone = ZoneId.systemDefault()
        fun at(day: LocalDate) = day.atStartOfDay(zone).toInstant().toEpochMilli()
        val may = LocalDate.of(2024, 5, 1)
        val first = media.add(false, "first", at(may), 1)
        media.add(false, "june", at(may.plusMonths(1)), 2, favorite = true)
        media.add(false, "shot", at(may.plusDays(3)), 3, relativePath = "Pictures/Screenshots/")
        media.add(true, "clip", at(may), 4)
        val mayRange = CaptureDateRange.forLocalDates(may, may.withDayOfMonth(31), zone)
        fun names(list: List<MediaIdentity>) = list.map { repository.displayName(it) }
        // Pages come newest first and hold only photos. The asserts show that the first boolean
        // keeps favourites only (june) and the second keeps the Pictures/Screenshots/ item only
        // (shot).
        assertEquals(listOf("june", "shot", "first"), names(repository.page(MediaKind.PHOTO, 0, 10, null, false, false)))
        assertEquals(listOf("shot", "first"), names(repository.page(MediaKind.PHOTO, 0, 10, mayRange, false, false)))
        // Start 1 and size 1 skip "june" and take "shot".
        assertEquals(listOf("shot"), names(repository.page(MediaKind.PHOTO, 1, 1, null, false, false)))
        assertEquals(listOf("june"), names(repository.page(MediaKind.PHOTO, 0, 10, null, true, false)))
        assertEquals(listOf("shot"), names(repository.page(MediaKind.PHOTO, 0, 10, null, false, true)))
        assertEquals(1, repository.scopeKeys(MediaKind.VIDEO, mayRange, false, false).size)
        assertEquals(2024, repository.oldestCaptureYear())
        val item = repository.page(MediaKind.PHOTO, 0, 10, mayRange, false, false).last()
        assertEquals(first, item.id)
        assertTrue(repository.canOpen(item))
        // createTrashRequest reaches the provider's call(), which only records the URI;
        // approveRequestedTrash then plays the user's approval.
        MediaStore.createTrashRequest(app.contentResolver, listOf(item.contentUri()), true)
        media.approveRequestedTrash()
        // A plain requery misses the trashed row; with includeTrashed the pair's second value
        // reports it trashed.
        assertNull(repository.requery(item))
        assertTrue(repository.requery(item, includeTrashed = true)!!.second)
        assertEquals("first", loadMediaInfo(app, item).name)
    }

    @Test
    fun coordinatorRefusesWithoutAPressWhileInFlightAndForChangedMedia() {
        media.add(false, "a", 1_000, 1); media.add(false, "b", 2_000, 2)
        // a is older (1 000 ms against 2 000 ms), so the newest-first page destructures as b, then
        // a.
        val (b, a) = repository.page(MediaKind.PHOTO, 0, 10, null, false, false)
        val coordinator = SafeMediaTrashCoordinator(app, store, repository)
        // Unlike the store, which throws, the coordinator answers false for a changed copy.
        assertFalse(coordinator.mark(a.copy(size = a.size + 1), Decision.PENDING))
        assertTrue(coordinator.mark(a, Decision.PENDING))
        coordinator.beginReview(store.pendingSnapshot(), listOf(a))
        coordinator.setSelection(setOf(a.key))
        // Until a non-touch click is recorded, preparing from the review click is denied with code
        // G03.
        assertEquals(GuardDecision.Denied("G03"), coordinator.prepareFromReviewClick().first)
        coordinator.recordTrashNonTouchClick()
        val (decision, prepared) = coordinator.prepareFromReviewClick()
        assertEquals(GuardDecision.Allowed, decision)
        assertTrue(coordinator.isSystemRequestInFlight)
        // While the system request is in flight, marks and undo are refused.
        assertFalse(coordinator.mark(b, Decision.KEEP))
        assertNull(coordinator.undo(scope))
        assertTrue(coordinator.commitLaunch(prepared!!))
        // A cancelled prompt confirms none and leaves the one item unconfirmed, keeping its
        // pending mark.
        assertEquals(TrashOutcome(0, 1, "已核對 0 項；另有 1 項未確認，保留待刪標記並停止後續刪除。"), coordinator.onSystemResult(Activity.RESULT_CANCELED))
        assertFalse(coordinator.recover(a.key))
        assertEquals(0, coordinator.onSystemResult(Activity.RESULT_OK).confirmed)
    }

    @Test
    fun settingsStoreKeepsNormalizedValues() {
        val settingsStore = AppSettingsStore(app)
        assertTrue(settingsStore.save(AppSettings(appearance = "dark", textSize = "bogus", muted = false)))
        // The unknown text size "bogus" falls back to the default on save, and an unknown
        // appearance written straight to the preferences loads as "system".
        assertEquals(AppSettings(appearance = "dark", muted = false), settingsStore.load())
        app.getSharedPreferences(AppSettingsStore.FILE, 0).edit().putString("appearance", "neon").commit()
        assertEquals("system", settingsStore.load().appearance)
    }
}
