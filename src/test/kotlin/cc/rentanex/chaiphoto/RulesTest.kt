/*
 * Unit tests of the pure rules under the app, with no Android runtime. They cover the deletion
 * guard codes, the trash request gate, gallery paging, date filters and their storage, history
 * status and undo, the trash result policy, review sizes, viewer math, swipe direction,
 * diagnostics text and scope counts. Each test takes a known-good or small input, changes one
 * thing and checks the result.
 */
package cc.rentanex.chaiphoto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate
import java.time.ZoneOffset

/** The pure rules the jobs rest on. */
class RulesTest {
    /**
     * Passes every guard check. Each denial case below copies it and breaks one or two fields.
     */
    private val ok = GuardInput(
        reviewVisible = true, sessionActive = true, buttonClicked = true, directUserGesture = true,
        pendingKeys = setOf("a", "b"), selectedKeys = setOf("a"), displayedKeys = setOf("a", "b"),
        targetUris = setOf("content://media/x/1"), mediaUris = mapOf("a" to "content://media/x/1"),
        identitiesValid = true, accessible = true, metadataMatches = true, inFlight = false, freshOneTimeGrant = true,
        generationUnchanged = true, healthyState = true, platformReady = true,
    )

    /**
     * id is passed in two positions. The other fields are fixed, so items differ only by id, size
     * and kind.
     */
    private fun item(id: Long, size: Long = 10, kind: MediaKind = MediaKind.PHOTO) =
        MediaIdentity(kind, "v", id, "content://media/v/images/media/$id", size, 1, 1, id, "s")

    @Test
    fun guardReportsTheFirstFailedCheck() {
        assertEquals(GuardDecision.Allowed, DeletionGuard.check(ok))
        mapOf(
            "G01" to ok.copy(reviewVisible = false, inFlight = true),
            "G02" to ok.copy(sessionActive = false),
            "G03" to ok.copy(buttonClicked = false),
            "G04" to ok.copy(directUserGesture = false),
            "G05" to ok.copy(pendingKeys = emptySet()),
            "G06" to ok.copy(selectedKeys = (0..DeletionGuard.MAX_BATCH).map { "$it" }.toSet()),
            "G07" to ok.copy(mediaUris = mapOf("a" to "file:///sdcard/a.jpg")),
            "G08" to ok.copy(selectedKeys = setOf("c"), mediaUris = mapOf("c" to "content://media/x/3")),
            "G09" to ok.copy(accessible = false),
            "G10" to ok.copy(metadataMatches = false),
            "G11" to ok.copy(displayedKeys = setOf("b")),
            "G12" to ok.copy(inFlight = true),
            "G13" to ok.copy(freshOneTimeGrant = false),
            "G14" to ok.copy(generationUnchanged = false),
            "G15" to ok.copy(healthyState = false),
            "G16" to ok.copy(platformReady = false),
        ).forEach { (code, input) -> assertEquals(code, GuardDecision.Denied(code), DeletionGuard.check(input)) }
    }

    @Test
    fun gateRefusesOverlappingRequestsAndSpentGrants() {
        val sent = mutableListOf<List<String>>()
        // The sender receives the list of target URIs for each allowed attempt.
        val gate = TrashRequestGate { sent += it }
        assertEquals(GuardDecision.Allowed, gate.attempt(ok, "g1"))
        assertTrue(gate.isInFlight)
        assertEquals(listOf(listOf("content://media/x/1")), sent)
        assertEquals(GuardDecision.Denied("G12"), gate.attempt(ok, "g2"))
        gate.finish()
        // Reusing a grant id after finish is refused with G13, and a blank id is refused the same
        // way.
        assertEquals(GuardDecision.Denied("G13"), gate.attempt(ok, "g1"))
        assertEquals(GuardDecision.Denied("G13"), gate.attempt(ok, " "))
        val failing = TrashRequestGate { error("no prompt") }
        // A sender that throws gives G16 and leaves the gate out of flight, so one failed prompt
        // does not block later attempts.
        assertEquals(GuardDecision.Denied("G16"), failing.attempt(ok, "g"))
        assertFalse(failing.isInFlight)
    }

    @Test
    fun pagingSkipsDecidedItemsAndFindsCursorAndFocus() {
        // With a page size of 60, 130 items make pages 0–59, 60–119 and the partial page 120–129.
        val all = (0L until 130L).map { item(it) }
        val page = { offset: Int -> all.drop(offset).take(GalleryPaging.PAGE_SIZE) }
        fun keys(range: IntRange) = range.map { all[it].key }.toSet()
        fun load(decided: Set<String>, offset: Int = 0, cursor: String? = null, focus: String? = null, back: Boolean = false) =
            GalleryPaging.load(page, decided, offset, cursor, focus, back)
        // Items 0 and 1 are decided, so the first page starts at item 2.
        assertEquals(all[2], load(keys(0..1)).items.first())
        // After the cursor, or at an undecided item before it.
        assertEquals(all[6], load(keys(0..5), cursor = all[5].key).items.first())
        assertEquals(all[0], load(keys(1..5), cursor = all[5].key).items.first())
        // A focus key on the second page loads that whole page.
        assertEquals(GalleryPaging.Result(all.subList(60, 120), 60), load(emptySet(), focus = all[70].key))
        // A fully decided page moves on: forwards while pages are full, backwards toward 0.
        assertEquals(60, load(keys(0..59)).rawOffset)
        // Going back from offset 60 with that page decided moves toward 0.
        assertEquals(0, load(keys(60..119), offset = 60, back = true).rawOffset)
        // The last page holds only 10 items and is fully decided, so loading stops there with no
        // items at offset 120.
        assertEquals(GalleryPaging.Result(emptyList(), 120), load(keys(120..129), offset = 120))
    }

    @Test
    fun dateFilterNormalizesAndNamesItsScope() {
        // MONTH mode widens the start day to its whole month and ignores the end date it was
        // given.
        val feb = DateFilter(DateMode.MONTH, LocalDate.of(2024, 2, 15), LocalDate.of(2020, 1, 1), favorites = true).normalized()
        assertEquals(LocalDate.of(2024, 2, 1) to LocalDate.of(2024, 2, 29), feb.start to feb.end)
        // The favourites flag adds a suffix to the month part of the scope key.
        assertEquals("v1:PHOTO:m:2024-02:fav", SortingScope.key(MediaKind.PHOTO, feb))
        assertEquals("v1:VIDEO:all", SortingScope.key(MediaKind.VIDEO, null))
        val range = feb.captureRange(ZoneOffset.UTC)!!
        // The capture range ends, exclusively, at the start of the next month's first day in the
        // given zone.
        assertEquals(LocalDate.of(2024, 3, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), range.endMillisExclusive)
        // The default filter has no capture range, which means all time.
        assertNull(DateFilter.default().captureRange())
        // A range whose end falls before its start collapses to a single day, the given start. Its
        // suffix is that day's start in epoch seconds.
        val reversed = DateFilter(DateMode.RANGE, LocalDate.of(2024, 5, 9), LocalDate.of(2024, 5, 1)).normalized()
        assertEquals(reversed.start, reversed.end)
        assertEquals("${LocalDate.of(2024, 5, 9).atStartOfDay(ZoneOffset.UTC).toEpochSecond()}", reversed.scopeSuffix(ZoneOffset.UTC))
        // nextMonth rolls over from December into January of the next year.
        val december = DateFilter(DateMode.MONTH, LocalDate.of(2024, 12, 3), LocalDate.of(2024, 12, 3)).nextMonth()!!
        assertEquals(LocalDate.of(2025, 1, 1) to LocalDate.of(2025, 1, 31), december.start to december.end)
        assertNull(DateFilter.default().nextMonth())
    }

    @Test
    fun dateFilterStorageRoundTripsAndMigratesTheLegacyDay() {
        val today = LocalDate.of(2026, 12, 16)
        val filter = DateFilter(DateMode.RANGE, LocalDate.of(2026, 1, 2), LocalDate.of(2026, 3, 4), true, true)
        assertEquals(filter, DateFilter.decode(DateFilter.encode(filter), today = today))
        val day = LocalDate.of(2025, 7, 1)
        // The legacy single-day value, stored as epoch seconds at the start of the day, migrates
        // to a one-day RANGE.
        assertEquals(
            DateFilter(DateMode.RANGE, day, day),
            DateFilter.decode(mapOf(DateFilter.LEGACY_KEY_DAY to day.atStartOfDay(ZoneOffset.UTC).toEpochSecond()), ZoneOffset.UTC, today),
        )
        // A mode with no dates falls back to the default filter for today.
        assertEquals(DateFilter.default(today), DateFilter.decode(mapOf(DateFilter.KEY_MODE to "MONTH"), today = today))
        val flags = DateFilter.encode(filter) + (DateFilter.KEY_FAV to true)
        // Adding KEY_FAV to an encoded map does not turn favourites on in the decoded filter.
        assertFalse(DateFilter.decode(flags, today = today).favorites)
    }

    @Test
    fun historyStatusFollowsItsPriorityAndUndoOnlyTheNewest() {
        // Action 7 marks PENDING at time 1000. The live entry below names 7 as its item's current
        // last action.
        val action = DecisionAction(7, item(1), "v1:PHOTO:all", null, Decision.PENDING, "MARK", 1_000, null, null)
        val live = HistoryEntry(action, null, Decision.PENDING, false, 7, false)
        assertEquals(HistoryStatus.PENDING, HistoryLogic.status(live, true))
        assertEquals(HistoryStatus.KEPT, HistoryLogic.status(live.copy(action = action.copy(after = Decision.KEEP)), true))
        // The same live entry is UNAVAILABLE when the second argument is false.
        assertEquals(HistoryStatus.UNAVAILABLE, HistoryLogic.status(live, false))
        assertEquals(HistoryStatus.UNKNOWN, HistoryLogic.status(live.copy(currentNeedsRecheck = true), true))
        // A newer action id for the item marks this one as superseded.
        assertEquals(HistoryStatus.SUPERSEDED, HistoryLogic.status(live.copy(currentLastActionId = 8), true))
        assertEquals(HistoryStatus.RESTORED_IN_REVIEW, HistoryLogic.status(live.copy(invalidatedAt = 2), true))
        val undone = live.copy(action = action.copy(undoneAt = 3))
        // An undone action reads UNDONE even with false, so undo outranks unavailability.
        // trashedAfter outranks both.
        assertEquals(HistoryStatus.UNDONE, HistoryLogic.status(undone, false))
        assertEquals(HistoryStatus.TRASHED, HistoryLogic.status(undone.copy(trashedAfter = true), true))
        assertTrue(HistoryLogic.canUndo(HistoryStatus.PENDING, true))
        assertFalse(HistoryLogic.canUndo(HistoryStatus.PENDING, false))
        assertFalse(HistoryLogic.canUndo(HistoryStatus.UNDONE, true))
        // delete matches a PENDING result, and the lower bound is inclusive: 1000 lies within
        // 1000..2000.
        assertTrue(HistoryLogic.matchesFilter(action, "delete", 1_000, 2_000))
        assertFalse(HistoryLogic.matchesFilter(action, "keep", null, null))
        // An action with no result never matches keep.
        assertFalse(HistoryLogic.matchesFilter(action.copy(after = null), "keep", null, null))
        // The upper bound is exclusive: an upper bound of 1000 leaves out an action at 1000.
        assertFalse(HistoryLogic.matchesFilter(action, "all", null, 1_000))
    }

    @Test
    fun trashResultConfirmsOnlyApprovedAndVerifiedKeys() {
        // Without approval nothing lands in the first set, and both requested keys land in the
        // second.
        assertEquals(ResultDecision(emptySet(), setOf("a", "b")), TrashResultPolicy.decide(false, setOf("a", "b"), setOf("a")))
        // With approval, only keys that were both requested and verified land in the first set.
        // The unrequested c is ignored.
        assertEquals(ResultDecision(setOf("a"), setOf("b")), TrashResultPolicy.decide(true, setOf("a", "b"), setOf("a", "c")))
    }

    @Test
    fun reviewSelectionAndSizes() {
        val items = listOf(item(1, 1_500_000), item(2, 0), item(3, 250_400))
        // The key passed as the second argument is left out of the selectable keys.
        assertEquals(setOf(items[0].key, items[2].key), ReviewLogic.selectableKeys(items, setOf(items[1].key)))
        // Zero size counts as unknown: 1,500,000 + 250,400 = 1,750,400 known bytes, with 1
        // unknown.
        assertEquals(SizeSummary(1_750_400, 1), ReviewLogic.sizeSummary(items, items.map { it.key }.toSet()))
        // Decimal units: 1,500,000 gives 1.5 MB, 250,400 rounds to 250 KB, and 999 stays in bytes.
        assertEquals(listOf("999 B", "1.5 MB", "250 KB"), listOf(999L, 1_500_000L, 250_400L).map(ReviewLogic::formatBytes))
    }

    @Test
    fun viewerSeeksInSideBandsClocksAndClampsPans() {
        // A tap at x 10 of 900 is in the left band and lands at 0. The right band at x 890 lands
        // at the duration, 60,000. The middle band, or a duration of 0, gives no seek.
        assertEquals(0, MediaViewerLogic.seekTarget(10f, 900f, 5_000, 60_000))
        assertEquals(60_000, MediaViewerLogic.seekTarget(890f, 900f, 55_000, 60_000))
        assertNull(MediaViewerLogic.seekTarget(450f, 900f, 5_000, 60_000))
        assertNull(MediaViewerLogic.seekTarget(10f, 900f, 5_000, 0))
        // Hours appear only when needed, and a negative time shows as 0:00.
        assertEquals(listOf("1:02:03", "1:05", "0:00"), listOf(3_723_000, 65_000, -5).map(MediaViewerLogic::clock))
        // At scale 2 a 1000 × 800 view may pan ±(1000 × 2 − 1000) / 2 = ±500 across and ±400 down,
        // so (900, −900) clamps to (500, −400). At scale 1 the limit is 0.
        assertEquals(500f to -400f, MediaViewerLogic.clampOffset(900f, -900f, 1_000f, 800f, 2f))
        assertEquals(0f to 0f, MediaViewerLogic.clampOffset(300f, 300f, 1_000f, 800f, 1f))
    }

    @Test
    fun settingsDirectionNormalizationAndDiagnostics() {
        assertTrue(SettingsLogic.isDeleteDirection(-150f, deleteOnRight = false))
        assertFalse(SettingsLogic.isDeleteDirection(150f, deleteOnRight = false))
        assertTrue(SettingsLogic.isDeleteDirection(150f, deleteOnRight = true))
        // Unknown appearance and text size values normalize back to the defaults.
        assertEquals(AppSettings(), AppSettings(appearance = "neon", textSize = "huge").normalized())
        val text = SettingsLogic.diagnostics(
            SettingsLogic.DiagnosticsInput("1.2", 12, "15", 35, "Maker", "Phone", "full", "partial", AppSettings(deleteOnRight = true)),
        )
        listOf("1.2", "Build 12", "Android 15", "Maker Phone", "full", "partial", "right = pending").forEach { assertTrue(it, it in text) }
    }

    @Test
    fun scopeStatsCountTheScopeAndFollowMarks() {
        // z is outside the scope's keys and is not counted. The trashed value passes through
        // unchanged.
        val stats = ScopeStats.compute(setOf("a", "b", "c"), mapOf("a" to Decision.KEEP, "b" to Decision.PENDING, "z" to Decision.KEEP), -1)
        assertEquals(ScopeStats(total = 3, kept = 1, pending = 1, trashed = -1), stats)
        assertEquals(1, stats.remaining)
        // One more pending mark takes remaining from 1 to 0.
        assertEquals(0, stats.afterMark(Decision.PENDING).remaining)
    }
}
