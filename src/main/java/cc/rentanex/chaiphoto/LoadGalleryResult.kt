/*
 * Loads one gallery page for a media kind and date filter, then checks whether the scope is empty
 * and computes scope statistics. The outcome is wrapped in a Result, and any Throwable becomes
 * Result.failure. Keys that already have a decision are read first and handed to paging. A saved
 * cursor is used only for an unfocused load at offset 0 with resume requested. The oldest capture
 * year is looked up only while it is still unset.
 */
package cc.rentanex.chaiphoto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadGalleryResult(
  activity: MainActivity,
  kind: MediaKind,
  focusKey: String?,
  resumeFromCursor: Boolean,
  expectedOffset: Int,
  scopeKey: String,
  expectedFilter: DateFilter,
  backwards: Boolean,
  range: CaptureDateRange?,
): Result<MainActivity.GalleryLoad> = try {
  val decided = activity.store.decidedKeys(kind)
  val cursor = if (focusKey == null && resumeFromCursor && expectedOffset == 0) {
    activity.store.cursor(scopeKey)
  } else {
    null
  }
  // GalleryPaging gets a page fetcher and the decided keys, and returns the items plus rawOffset,
  // which go unchanged into GalleryLoad. screenshotFolderOnly is true only for PHOTO; for VIDEO
  // with screenshotFolder set, every video in the range is queried.
  val page = GalleryPaging.load(
    page = { offset ->
      activity.media.page(
        kind = kind,
        offset = offset,
        limit = GalleryPaging.PAGE_SIZE,
        screeningRange = range,
        favoritesOnly = expectedFilter.favorites,
        screenshotFolderOnly = kind == MediaKind.PHOTO && expectedFilter.screenshotFolder,
      )
    },
    decided = decided,
    startOffset = expectedOffset,
    cursorKey = cursor,
    focusKey = focusKey,
    backwards = backwards,
  )
  // Exhausted only when this page is empty and the scope holds no media at all.
  val exhausted = page.items.isEmpty() && activity.media.page(
    kind = kind,
    offset = 0,
    limit = 1,
    screeningRange = range,
    favoritesOnly = expectedFilter.favorites,
    screenshotFolderOnly = kind == MediaKind.PHOTO && expectedFilter.screenshotFolder,
  ).isEmpty()
  // A failed year lookup is swallowed so it cannot fail the load, and the activity field is
  // written only on Dispatchers.Main.
  if (activity.oldestYear == null) {
    runCatching { activity.media.oldestCaptureYear() }.getOrNull()?.let { oldest ->
      withContext(Dispatchers.Main) {
        activity.oldestYear = oldest
      }
    }
  }
  val stats = ScopeStats.compute(
    keys = activity.media.scopeKeys(
      kind = kind,
      screeningRange = range,
      favoritesOnly = expectedFilter.favorites,
      screenshotFolderOnly = kind == MediaKind.PHOTO && expectedFilter.screenshotFolder,
    ),
    decisions = activity.store.decisionMap(kind),
    verifiedTrashed = if (expectedFilter.favorites || (kind == MediaKind.PHOTO && expectedFilter.screenshotFolder)) {
      -1
    } else {
      activity.store.verifiedTrashCount(kind, range)
    },
  )
  Result.success(
    MainActivity.GalleryLoad(
      items = page.items,
      rawOffset = page.rawOffset,
      processed = activity.store.count(),
      pending = activity.store.pendingSnapshot().items.size,
      scopeEmpty = exhausted,
      stats = stats,
    ),
  )
} catch (error: Throwable) {
  Result.failure(error)
}
