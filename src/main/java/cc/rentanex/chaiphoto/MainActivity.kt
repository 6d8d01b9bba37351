/*
 * Hosts the whole media-sorting flow: a Compose UI where photos or videos are marked one at a
 * time, a review page that lists items marked for deletion and sends confirmed selections to the
 * system trash, plus history, settings and an intro page. The mutable-state fields below are the
 * single source the UI reads, so assigning any of them recomposes the screen. Each background load
 * bumps a serial counter, does its work on Dispatchers.IO inside lifecycleScope, and drops its
 * result if the page, serial, offset or filter changed meanwhile. The busy flag keeps mutating
 * actions from overlapping. Trash requests run a prepare step and a commit step before the system
 * IntentSender is launched, and the result returns through trashPrompt.
 */
package cc.rentanex.chaiphoto

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.HapticFeedbackConstants
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the repositories and coordinator created in onCreate and passes itself to helper tasks,
 * which is why several fields below are readable outside the class.
 */
class MainActivity : ComponentActivity() {
    /**
     * Bundles one page of gallery items with the offset and counters that describe it; its field
     * names match those loadGallery reads from a loaded page, and scopeEmpty is copied into
     * dateFilterEmpty.
     */
    data class GalleryLoad(
        val items: List<MediaIdentity>, val rawOffset: Int, val processed: Int, val pending: Int,
        val scopeEmpty: Boolean, val stats: ScopeStats
    )
    /**
     * Assigned only in onCreate; reading it earlier throws, which is why onResume checks
     * media.isInitialized.
     */
    lateinit var store: DecisionStore; private set
    lateinit var media: MediaStoreRepository; private set
    lateinit var trash: SafeMediaTrashCoordinator; private set
    private lateinit var settingsStore: AppSettingsStore
    /**
     * Held as Compose state so theme, text size, autoplay and mute changes take effect on the next
     * recomposition.
     */
    private var appSettings by mutableStateOf(AppSettings())
    var screen by mutableStateOf(AppPage.INTRO); private set
    private var gallery by mutableStateOf(GalleryUiState())
    private var review by mutableStateOf(ReviewUiState())
    /**
     * While true, mark, undo, review edits and trash requests return immediately; restore and
     * recheck neither check for nor set it around their own work.
     */
    var busy by mutableStateOf(false); internal set
    private var pendingBadge by mutableStateOf(0)
    /**
     * noticeId increases on every message, so repeating the same text still produces a distinct
     * UiNotice.
     */
    private var notice by mutableStateOf<UiNotice?>(null); private var noticeId = 0L
    private var previewItem by mutableStateOf<MediaIdentity?>(null)
    /**
     * Optional label and callback shown as an extra button in the preview dialog; cleared whenever
     * a preview is opened from sorting or review.
     */
    private var previewAction by mutableStateOf<Pair<String, () -> Unit>?>(null)
    var history by mutableStateOf(HistoryUiState())
    /**
     * Incremented by loadHistory and handed to LoadHistoryTask together with this activity.
     */
    var historySerial = 0L
    var oldestYear by mutableStateOf<Int?>(null)
    private var dateFilter by mutableStateOf(DateFilter.default())
    private var tipsSeen by mutableStateOf<Set<String>>(emptySet())
    /**
     * Serial counters let an async load detect that a newer load of the same kind has started.
     */
    private var gallerySerial = 0L
    private var reviewSerial = 0L
    /**
     * Raw gallery offset; a successful load replaces it with the page's rawOffset, so it can
     * differ from the value that was requested.
     */
    private var offset = 0
    /**
     * Review paging moves in fixed steps of 60 items.
     */
    private var reviewOffset = 0
    /**
     * Read-access state as returned by currentAccess, compared in onResume to spot permission
     * changes made outside the app.
     */
    private var accessFingerprint = ""

    /**
     * Runs after the permission dialog closes whatever the user chose; the next load then shows
     * accessBlocked if access is still missing.
     */
    private val permissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        accessFingerprint = currentAccess()
        when {
            screen == AppPage.INTRO -> {
                // The intro counts as seen even when access was denied, so the app opens on a sort
                // page from then on.
                getPreferences(MODE_PRIVATE).edit().putBoolean("intro_seen", true).apply()
                navigate(lastSortPage())
            }
            screen == AppPage.REVIEW -> {
                // The coordinator is told the old review session ended before showReview builds a
                // new one from fresh data.
                trash.leaveReview()
                showReview()
            }
            screen == AppPage.PHOTO || screen == AppPage.VIDEO -> loadGallery()
            else -> message("媒體授權已更新。")
        }
    }
    /**
     * The system trash dialog reports back here, and the result is handled in a coroutine by
     * trashPromptUpdate.
     */
    private val trashPrompt = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        lifecycleScope.launch { trashPromptUpdate(result) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // store and media are built first because the trash coordinator takes both, and media must
        // exist before currentAccess runs further down.
        store = DecisionStore(this); media = MediaStoreRepository(this)
        trash = SafeMediaTrashCoordinator(this, store, media)
        // Stored settings are loaded before setContent so the first frame already uses them.
        settingsStore = AppSettingsStore(this); appSettings = settingsStore.load()
        val version = versionLabel()
        setContent {
            ChaiPhotoTheme(appSettings.appearance, appSettings.textSize) {
                // Every UI event is routed to a method of this activity; the review and trash
                // actions go through the coordinator passed as actions.
                ChaiPhotoApp(
                screen = screen, gallery = gallery, review = review,
                scopeLabel = dateFilter.label(if (screen == AppPage.VIDEO) MediaKind.VIDEO else MediaKind.PHOTO),
                dateFilter = dateFilter, oldestYear = oldestYear,
                busy = busy, notice = notice, actions = trash,
                settings = appSettings, version = version, onSettings = ::updateSettings,
                onOpen = ::openUrl, onShare = ::shareApp, onDiagnostics = { copyDiagnostics(version) },
                viewedTips = tipsSeen,
                onTipViewed = { key -> setTips(tipsSeen + key) },
                onResetTips = {
                    setTips(emptySet())
                    message("下次看到照片與影片時會再次顯示整理提示。")
                },
                history = history, onRefreshHistory = ::loadHistory,
                onUndoHistory = ::undoHistory,
                onPreviewHistory = ::previewHistory,
                pendingReview = pendingBadge,
                onPending = { navigate(lastSortPage()) },
                onSort = { navigate(AppPage.PHOTO) }, onVideos = { navigate(AppPage.VIDEO) },
                onReview = { reviewOffset = 0; showReview() }, onSettingsPage = { navigate(AppPage.SETTINGS) },
                onRequestAccess = ::requestAccess, onOpenSettings = ::openAppSettings,
                onAllowAccess = {
                    getPreferences(MODE_PRIVATE).edit().putBoolean("intro_seen", true).apply()
                    navigate(lastSortPage())
                },
                onScopeChange = { filter ->
                    applyDateFilter(filter)
                },
                onScopeAll = {
                    applyDateFilter(dateFilter.copy(DateMode.ALL, dateFilter.start, dateFilter.end, false, false))
                },
                onPreviousPage = ::previousPage,
                onNextPage = ::nextPage,
                onVideoCurrent = { item, forward -> skipVideo(item, forward) },
                onMarkLater = { item -> mark(item, Decision.PENDING) },
                onMarkKeep = { item -> mark(item, Decision.KEEP) }, onUndoMark = { undoLast() },
                onPreview = { item -> previewAction = null; previewItem = item },
                onReviewPreview = { item -> previewAction = null; previewItem = item },
                onReviewSelection = { key, checked -> setSelection(key, checked) },
                onCleanupCheck = { checked ->
                    review = review.copy(confirmed = checked && review.selectedKeys.isNotEmpty())
                },
                onReviewRestore = { key -> restore(key) },
                onMarkReviewKeep = { key -> keepFromReview(key) },
                onRecheckReview = { key -> recheck(key) },
                onSelectPage = { selected -> selectPage(selected) },
                onRestoreSelected = { keep -> restoreSelected(keep) },
                onMoveSelectedTrash = { requestTrashFromVisibleButton() }
            )
                // The preview dialog is drawn above the app whenever previewItem is set, and its
                // mute toggle writes straight into the saved settings.
                previewItem?.let {
                    MediaPreviewDialog(
                        item = it,
                        autoplay = appSettings.autoplay,
                        muted = appSettings.muted,
                        onMutedChange = { updateSettings(appSettings.copy(muted = it)) },
                        secondaryAction = previewAction,
                        onDismiss = { previewItem = null; previewAction = null }
                    )
                }
            }
        }
        // Back first closes an open preview; otherwise it always goes to the last sort page, even
        // from settings or intro, ending the review session when leaving review.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (previewItem != null) { previewItem = null; previewAction = null } else {
                    if (screen == AppPage.REVIEW) trash.leaveReview()
                    navigate(lastSortPage())
                }
            }
        })
        // Stored before the first navigate so the first onResume does not see a change in access.
        accessFingerprint = currentAccess()
        val storedFilter = getPreferences(MODE_PRIVATE)
        // DateFilter.decode reads the filter from the whole preferences map rather than from a
        // single key.
        dateFilter = DateFilter.decode(storedFilter.all)
        tipsSeen = storedFilter.getStringSet("tips_seen", emptySet())?.toSet().orEmpty()
        // When the key filter_day_start is present, the filter is written back through
        // saveDateFilter, which removes that key and stores the encoded form, so this runs at most
        // once.
        if (storedFilter.contains("filter_day_start")) saveDateFilter(storedFilter)
        // Navigating also starts the first gallery load when a sort page is chosen.
        navigate(
            if (getPreferences(MODE_PRIVATE).getBoolean("intro_seen", false)) lastSortPage()
            else AppPage.INTRO
        )
    }

    override fun onResume() {
        super.onResume()
        // onResume can run before onCreate finished its setup only if that setup failed; without
        // media, currentAccess would throw.
        if (!::media.isInitialized) return
        val current = currentAccess()
        // A changed fingerprint means the user granted or revoked access in system settings while
        // away.
        if (current != accessFingerprint) {
            accessFingerprint = current
            when (screen) {
                AppPage.PHOTO, AppPage.VIDEO -> loadGallery()
                // While the system trash dialog is in flight, this activity is resumed behind it,
                // and rebuilding the review then would drop the session the pending request
                // belongs to.
                AppPage.REVIEW -> if (!trash.isSystemRequestInFlight) { trash.leaveReview(); showReview() }
                else -> Unit
            }
        } else if (screen == AppPage.PHOTO || screen == AppPage.VIDEO) loadGallery()
        else if (screen == AppPage.REVIEW && !trash.isSystemRequestInFlight) showReview()
    }

    /**
     * True on API 34 and later when only user-selected media are granted, that is, at least one of
     * the full image or video permissions is missing.
     */
    private val limitedAccess: Boolean get() = Build.VERSION.SDK_INT >= 34 &&
        checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED &&
        (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)

    /**
     * Yields for example "true:false" when photos can be read but videos cannot.
     */
    private fun currentAccess(): String =
        listOf(MediaKind.PHOTO, MediaKind.VIDEO).joinToString(":") { media.hasReadAccess(it).toString() }

    /**
     * Updates the state and persists it, so tips already viewed stay hidden after a restart.
     */
    private fun setTips(value: Set<String>) {
        tipsSeen = value; getPreferences(MODE_PRIVATE).edit().putStringSet("tips_seen", value).apply()
    }

    /**
     * The preferences parameter lets onCreate reuse the object it already opened; removing
     * filter_day_start first keeps that key from being decoded again.
     */
    private fun saveDateFilter(preferences: SharedPreferences = getPreferences(MODE_PRIVATE)) {
        preferences.edit().apply {
            remove("filter_day_start")
            DateFilter.encode(dateFilter).forEach { (key, value) -> putString(key, value) }
        }.apply()
    }

    /**
     * The filter is normalized before the busy check, but any change made while busy is dropped;
     * an accepted change restarts the gallery from offset 0.
     */
    private fun applyDateFilter(value: DateFilter) {
        val normalized = value.normalized()
        if (busy) return
        dateFilter = normalized
        saveDateFilter()
        offset = 0
        loadGallery(resumeFromCursor = true)
    }

    fun message(text: String) { notice = UiNotice(++noticeId, text) }

    /**
     * Any stored value other than the VIDEO name, including a missing key, maps to the photo page.
     */
    fun lastSortPage(): AppPage = when (
        getPreferences(MODE_PRIVATE).getString("last_sort_page", AppPage.PHOTO.name)
    ) {
        AppPage.VIDEO.name -> AppPage.VIDEO
        else -> AppPage.PHOTO
    }

    /**
     * Leaving review notifies the coordinator; entering a sort page records it as the last one and
     * reloads from offset 0, and settings or intro only change the screen.
     */
    fun navigate(target: AppPage) {
        if (screen == AppPage.REVIEW && target != AppPage.REVIEW) trash.leaveReview()
        screen = target
        if (target == AppPage.PHOTO || target == AppPage.VIDEO) {
            getPreferences(MODE_PRIVATE).edit().putString("last_sort_page", target.name).apply()
        }
        when (target) {
            AppPage.PHOTO, AppPage.VIDEO -> {
                offset = 0
                loadGallery(resumeFromCursor = true)
            }
            AppPage.REVIEW -> showReview()
            else -> Unit
        }
    }

    private fun requestAccess() {
        // On API 34 and later the user-selected permission is added so the system can offer
        // partial access.
        val values = mutableListOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        if (Build.VERSION.SDK_INT >= 34) values.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        permissions.launch(values.toTypedArray())
    }

    private fun openAppSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null)
        )
        // Some devices lack an app-details screen, so the failure becomes a notice instead of a
        // crash.
        try { startActivity(intent) } catch (_: ActivityNotFoundException) {
            message("無法開啟系統設定，請從 Android 設定手動管理 ChaiPhoto 權限。")
        }
    }

    /**
     * startAtEnd selects the last item of the page, requestedKey focuses a specific item, and
     * reverseToEnd is passed on as backwards when paging back.
     */
    private fun loadGallery(startAtEnd: Boolean = false, resumeFromCursor: Boolean = false, requestedKey: String? = null, reverseToEnd: Boolean = false) {
        val target = screen
        // Loads are only meaningful on the photo or video page.
        if (target != AppPage.PHOTO && target != AppPage.VIDEO) return
        val kind = if (target == AppPage.PHOTO) MediaKind.PHOTO else MediaKind.VIDEO
        // The serial is bumped before the access check so an earlier load still in flight is
        // invalidated even when access is now blocked.
        val serial = ++gallerySerial
        if (!media.hasReadAccess(kind)) {
            gallery = GalleryUiState(accessBlocked = true); return
        }
        // The offset and filter are captured now; the stale check after the IO call compares them
        // with the live values.
        val requestedOffset = offset
        val requestedFilter = dateFilter
        val captureRange = requestedFilter.captureRange()
        val requestedScope = SortingScope.key(kind, requestedFilter)
        // Existing items stay visible while the new page loads.
        gallery = gallery.copy(loading = true, loadFailed = false)
        lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                loadGalleryResult(
                    this@MainActivity, kind, focusKey = requestedKey, resumeFromCursor = resumeFromCursor,
                    expectedOffset = requestedOffset, scopeKey = requestedScope, expectedFilter = requestedFilter,
                    backwards = reverseToEnd, range = captureRange,
                )
            }
            // 頁面、序號、位移或篩選已變更時，捨棄過期的結果
            if (screen != target || serial != gallerySerial || offset != requestedOffset || dateFilter != requestedFilter) return@launch
            // A failed load replaces all gallery state with a failure flag, so offset and badge
            // keep their previous values.
            loaded.fold(
                onSuccess = { page ->
                    offset = page.rawOffset
                    pendingBadge = page.pending
                    val selected = if (requestedKey == null) {
                        // lastIndex is -1 on an empty page, so the coercion yields position 0.
                        if (startAtEnd) page.items.lastIndex.coerceAtLeast(0) else 0
                    } else {
                        // If the requested key is not on the page, indexOfFirst returns -1 and the
                        // position falls back to 0.
                        page.items.indexOfFirst { it.key == requestedKey }.coerceAtLeast(0)
                    }
                    gallery = GalleryUiState(
                        items = page.items,
                        position = selected,
                        rawOffset = page.rawOffset,
                        processed = page.processed,
                        pending = page.pending,
                        stats = page.stats,
                        limitedAccess = limitedAccess,
                        dateFilterEmpty = page.scopeEmpty
                    )
                },
                onFailure = { gallery = GalleryUiState(loadFailed = true) }
            )
        }
    }

    /**
     * Review pages step back 60 only when reviewOffset is at least 60, so 60 goes to 0 and 30
     * stays put; gallery paging backwards starts videos at their last item.
     */
    private fun previousPage() { if (screen == AppPage.REVIEW) { if (reviewOffset >= 60) { trash.leaveReview(); reviewOffset -= 60; showReview() } } else { if (offset >= GalleryPaging.PAGE_SIZE) { offset -= GalleryPaging.PAGE_SIZE; loadGallery(startAtEnd = screen == AppPage.VIDEO, reverseToEnd = true) } } }
    /**
     * Review moves forward only while another item exists, so with 120 items an offset of 60
     * stays; gallery paging has no upper bound here and the load's rawOffset decides.
     */
    private fun nextPage() { if (screen == AppPage.REVIEW) { if (reviewOffset + 60 < review.totalCount) { trash.leaveReview(); reviewOffset += 60; showReview() } } else if (screen == AppPage.PHOTO || screen == AppPage.VIDEO) { offset += GalleryPaging.PAGE_SIZE; loadGallery() } }
    /**
     * Acts only on the video page and only for the item currently shown; forward keeps it,
     * backward undoes the last mark.
     */
    private fun skipVideo(item: MediaIdentity, forward: Boolean) { if (busy || screen != AppPage.VIDEO || gallery.items.getOrNull(gallery.position)?.key != item.key) return; if (forward) mark(item, Decision.KEEP) else undoLast() }

    private fun mark(item: MediaIdentity, value: Decision) {
        // The key check rejects taps for an item that is no longer the current one.
        if (busy || gallery.items.getOrNull(gallery.position)?.key != item.key) return
        val scope = SortingScope.key(item.kind, dateFilter)
        busy = true
        lifecycleScope.launch {
            // The task returns null when nothing changed; otherwise first is the processed count
            // and second the pending count.
            val result = withContext(Dispatchers.IO) { MarkResultTask(this@MainActivity, item, value, scope).run() }
            busy = false
            if (result == null) {
                message("標記未變更；媒體可能已處理或狀態已改變，請重新載入。")
                return@launch
            }
            val pendingCount = result.second
            haptic()
            pendingBadge = pendingCount
            // If a reload started during the mark, positions may be stale, so the page is reloaded
            // instead of advanced.
            if (gallery.loading) {
                loadGallery()
                return@launch
            }
            val current = gallery.items.getOrNull(gallery.position)
            // The user may have moved on during the mark, in which case the position is left
            // alone.
            if (current?.key != item.key) return@launch
            // Within the page the next item is shown locally with adjusted stats; after the last
            // item the next page is loaded from the current offset.
            if (gallery.position + 1 < gallery.items.size) {
                gallery = gallery.copy(
                    position = gallery.position + 1,
                    processed = result.first,
                    pending = pendingCount,
                    stats = gallery.stats.afterMark(value)
                )
            } else {
                loadGallery()
            }
        }
    }

    private fun undoLast() {
        // Undo is tied to the sorting scope of the current page and filter, so other pages return
        // early.
        val kind = when (screen) { AppPage.PHOTO -> MediaKind.PHOTO; AppPage.VIDEO -> MediaKind.VIDEO; else -> return }
        if (busy) return
        val scope = SortingScope.key(kind, dateFilter)
        busy = true
        lifecycleScope.launch {
            // result.first is the restored item and result.third the new pending count.
            val result = withContext(Dispatchers.IO) { undoLastResult(scope) }; busy = false
            if (result == null) message("此整理範圍沒有可安全撤回的標記；系統垃圾桶中的媒體須由系統恢復。")
            else {
                haptic()
                pendingBadge = result.third
                // The gallery restarts at offset 0 and focuses the restored item through
                // requestedKey.
                offset = 0
                loadGallery(requestedKey = result.first.key)
            }
        }
    }

    fun showReview() {
        // Sets the screen directly instead of going through navigate, so the last sort page is not
        // changed.
        screen = AppPage.REVIEW; val serial = ++reviewSerial; val requestedOffset = reviewOffset
        review = ReviewUiState(offset = requestedOffset, loading = true)
        lifecycleScope.launch {
            // The whole snapshot is reloaded each time and then sliced to a window of 60 starting
            // at reviewOffset.
            val loaded = withContext(Dispatchers.IO) { ReviewSnapshotTask(this@MainActivity).run() }
            if (screen != AppPage.REVIEW || serial != reviewSerial || reviewOffset != requestedOffset) return@launch
            // A null snapshot means the pending data could not be verified, and the review page
            // shows a failure.
            if (loaded == null) { review = ReviewUiState(failed = true); message("待刪資料無法核對，垃圾桶功能已停止。"); return@launch }
            pendingBadge = loaded.items.size
            val visible = loaded.items.drop(requestedOffset).take(60)
            // The coordinator receives both the full snapshot and the visible slice, and any
            // previous selection is cleared.
            trash.beginReview(loaded, visible)
            review = ReviewUiState(items = visible, totalCount = loaded.items.size, offset = requestedOffset,
                needsRecheck = loaded.needsRecheck)
        }
    }

    private fun setSelection(key: String, selected: Boolean) {
        // Keys not on the visible page are ignored; any change clears confirmed, so the user must
        // confirm again.
        if (busy || review.items.none { it.key == key }) return
        val next = if (selected) review.selectedKeys + key else review.selectedKeys - key
        trash.setSelection(next)
        review = review.copy(selectedKeys = next, confirmed = false)
    }

    private fun selectPage(selected: Boolean) {
        if (busy || review.items.isEmpty()) return
        // Only keys ReviewLogic deems selectable are taken, given the items needing a recheck.
        val next = if (selected) ReviewLogic.selectableKeys(review.items, review.needsRecheck)
            else emptySet()
        trash.setSelection(next)
        review = review.copy(selectedKeys = next, confirmed = false)
    }

    private fun restoreSelected(keepTarget: Boolean) {
        if (busy) return
        // Items still needing a recheck are never restored in bulk.
        val targets = review.items.filter { it.key in review.selectedKeys && it.key !in review.needsRecheck }
        if (targets.isEmpty()) return
        busy = true
        lifecycleScope.launch {
            val restored = withContext(Dispatchers.IO) { RestoreSelectedTask(targets, keepTarget, this@MainActivity).run() }
            busy = false
            if (restored > 0) haptic(strong = true)
            // With 5 targets and 3 restored, the notice reports 2 items left unchanged.
            val skipped = targets.size - restored
            message("${if (keepTarget) "已改為保留 $restored 項" else "已回到滑卡 $restored 項"}${if (skipped > 0) "；${skipped} 項因媒體已變更或正在處理而未變更。" else "。"}")
            showReview()
        }
    }

    private fun restore(key: String) {
        if (busy || review.items.none { it.key == key }) return
        // The review is reloaded only when the restore succeeded.
        lifecycleScope.launch {
            val restored = withContext(Dispatchers.IO) { RestoreTask(this@MainActivity, key).run() }
            if (restored) haptic(strong = true)
            message(if (restored) "已取消待刪標記。" else "復原失敗；若已在系統垃圾桶，請使用系統恢復。")
            if (restored) showReview()
        }
    }

    private fun keepFromReview(key: String) {
        // Items awaiting a recheck cannot be kept until recheck clears them.
        if (busy || key in review.needsRecheck) return
        val item = review.items.firstOrNull { it.key == key } ?: return
        busy = true
        lifecycleScope.launch {
            val kept = withContext(Dispatchers.IO) { keptByDecision(this@MainActivity, item) }
            busy = false
            if (kept) haptic(strong = true)
            message(if (kept) "已改為保留，不會再出現在滑卡。" else "無法改為保留；媒體可能已變更或正在處理。")
            showReview()
        }
    }

    private fun recheck(key: String) {
        // Only keys flagged for recheck are rechecked.
        if (busy || key !in review.needsRecheck) return
        lifecycleScope.launch {
            val cleared = withContext(Dispatchers.IO) { RecheckClearedTask(this@MainActivity, key).run() }
            message(if (cleared) "已重新核對；請再檢查本次選取。" else "仍無法確認媒體狀態，保留待核對。")
            if (cleared) showReview()
        }
    }

    /** 只在已確認且有選取時送出系統垃圾桶要求；安全核對在背景執行。 */
    private fun requestTrashFromVisibleButton() {
        // Refuses while another operation runs.
        if (busy) return
        if (!review.confirmed || review.selectedKeys.isEmpty()) {
            // Without confirmation the current selection is still pushed to the coordinator, but
            // nothing is sent.
            trash.setSelection(review.selectedKeys); message("請先選取並親自確認本次複查項目。"); return
        }
        busy = true
        lifecycleScope.launch {
            // Preparation returns a guard decision and a prepared request; a denial code appears
            // in the notice, with a fallback when none is given.
            val (prepDecision, prepared) = withContext(Dispatchers.IO) { RequestTrashTask(this@MainActivity).run() }
            if (prepDecision !is GuardDecision.Allowed || prepared == null) {
                busy = false; message("安全核對未通過：${(prepDecision as? GuardDecision.Denied)?.code ?: "未知"}。未送出系統垃圾桶要求。"); return@launch
            }
            // The commit step checks the review state once more; if it changed, the page is
            // rebuilt and nothing is launched.
            val confirmed = withContext(Dispatchers.IO) { RequestTrashCommitTask(this@MainActivity, prepared).run() }
            if (!confirmed) {
                busy = false
                message("複查頁狀態已改變，未送出垃圾桶要求。")
                showReview()
                return@launch
            }
            // On a successful launch busy stays set; if launching throws, the coordinator is told
            // the request never reached the system.
            try { trashPrompt.launch(IntentSenderRequest.Builder(prepared.intentSender).build()) }
            catch (_: Exception) {
                trash.cancelUnlaunched(); busy = false
                message("Android 系統確認無法啟動；待刪項目保留。")
            }
        }
    }

    private fun loadHistory() {
        val serial = ++historySerial
        // Existing history rows stay visible while the reload runs.
        history = history.copy(
            loading = true,
            failed = false,
        )
        lifecycleScope.launch { LoadHistoryTask(serial, this@MainActivity).run() }
    }

    private fun undoHistory(item: HistoryRow) {
        // Only rows marked undoable are processed, one at a time under busy.
        if (busy || !item.canUndo) return
        val original = item.entry.action
        busy = true
        lifecycleScope.launch {
            val restored = withContext(Dispatchers.IO) { undoAction(original) }
            busy = false
            // Success is accepted only when the restored item has the same key as the row's item;
            // history reloads either way.
            if (restored?.key == original.item.key) { haptic(strong = true); message("已復原這筆整理決定。") }
            else message("無法復原：這筆已不是該範圍最新的決定，或媒體狀態已改變。")
            loadHistory()
        }
    }

    private fun previewHistory(item: HistoryRow) {
        if (!item.accessible) return
        // For undoable rows the dialog gets a button that closes the preview and then runs the
        // undo.
        previewAction = if (item.canUndo) "復原此動作" to {
            previewItem = null; previewAction = null; undoHistory(item)
        } else null
        previewItem = item.entry.action.item
    }

    private fun updateSettings(next: AppSettings) {
        // The new settings apply even when saving fails, and the notice warns they may be lost on
        // restart.
        val normalized = next.normalized(); appSettings = normalized
        if (!settingsStore.save(normalized)) message("設定無法保存；重新開啟 App 後可能還原。")
    }

    private fun haptic(strong: Boolean = false) {
        // Respects the haptics setting; strong feedback confirms completed actions.
        if (!appSettings.haptics) return
        window.decorView.performHapticFeedback(
            if (strong) HapticFeedbackConstants.CONFIRM else HapticFeedbackConstants.KEYBOARD_PRESS
        )
    }

    /**
     * Produces "name (Build code)", with a dash for a missing name, or just a dash if the package
     * lookup throws.
     */
    private fun versionLabel(): String = try {
        val info = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
        "${info.versionName ?: "—"} (Build ${info.longVersionCode})"
    } catch (_: Exception) { "—" }

    private fun openUrl(url: String) {
        try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: Exception) {
            message("無法開啟網站；請稍後在瀏覽器造訪 ${url.removePrefix("https://")}。")
        }
    }

    private fun shareApp() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, "ChaiPhoto")
            .putExtra(Intent.EXTRA_TEXT, "ChaiPhoto 官方網站：https://gallery-app.example/")
        // A missing share target becomes a notice instead of a crash.
        try { startActivity(Intent.createChooser(send, "分享 ChaiPhoto 網站")) } catch (_: Exception) { message("無法開啟分享。") }
    }

    private fun accessLabel(kind: MediaKind): String {
        val full = checkSelfPermission(
            if (kind == MediaKind.PHOTO) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_MEDIA_VIDEO
        ) == PackageManager.PERMISSION_GRANTED
        val limited = Build.VERSION.SDK_INT >= 34 && checkSelfPermission(
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED
        // Full permission for the kind wins over user-selected access; otherwise the result is
        // none.
        return when { full -> "full"; limited -> "partial"; else -> "none" }
    }

    private fun copyDiagnostics(version: String) {
        // The version name is the text before " (", so "1.2 (Build 5)" gives "1.2" and a lone dash
        // stays a dash.
        val versionName = version.substringBefore(" (")
        // The build code is read again, with 0 when the lookup fails.
        val build = runCatching {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L)).longVersionCode
        }.getOrDefault(0L)
        val text = SettingsLogic.diagnostics(
            SettingsLogic.DiagnosticsInput(
                versionName, build, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Build.MANUFACTURER, Build.MODEL, accessLabel(MediaKind.PHOTO), accessLabel(MediaKind.VIDEO),
                appSettings
            )
        )
        try {
            // A missing clipboard service throws here and is reported by the catch below.
            getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("ChaiPhoto diagnostics", text))
            haptic(strong = true)
            message("系統資訊已複製到剪貼簿。")
        } catch (_: Exception) { message("無法複製系統資訊。") }
    }

}
