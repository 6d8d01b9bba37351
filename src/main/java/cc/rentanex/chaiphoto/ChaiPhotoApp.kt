/*
 * Builds the app's Compose screens: a scaffold whose bottom bar switches between photo sorting,
 * video sorting, review and settings, and an intro page that is shown without that bar. Every
 * shown value arrives as a parameter, and every user action leaves through a callback. The
 * composables here hold only local UI state: dialog visibility, the intro step, drag offsets and
 * filter choices still being edited. The sort page picks the current item from the gallery list by
 * position, loads upcoming photos in the background, and sends swipes and button presses to the
 * mark callbacks. The filter dialog edits copies of the current filter and builds a new DateFilter
 * only when the user applies it.
 */
package cc.rentanex.chaiphoto

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.roundToInt

/**
 * The caller owns all state, so this root only decides which page fills the body. The tutorial
 * flag is its own state, and the sort page and the settings page can both raise it.
 */
@Composable
fun ChaiPhotoApp(
    screen: AppPage, gallery: GalleryUiState, review: ReviewUiState, scopeLabel: String, dateFilter: DateFilter,
    oldestYear: Int?, busy: Boolean, notice: UiNotice?, actions: SafeMediaTrashCoordinator, settings: AppSettings,
    version: String, onSettings: (AppSettings) -> Unit, onOpen: (String) -> Unit, onShare: () -> Unit,
    onDiagnostics: () -> Unit, viewedTips: Set<String>, onTipViewed: (String) -> Unit, onResetTips: () -> Unit,
    history: HistoryUiState, onRefreshHistory: () -> Unit, onUndoHistory: (HistoryRow) -> Unit,
    onPreviewHistory: (HistoryRow) -> Unit, pendingReview: Int, onPending: () -> Unit, onSort: () -> Unit,
    onVideos: () -> Unit, onReview: () -> Unit, onSettingsPage: () -> Unit, onRequestAccess: () -> Unit,
    onOpenSettings: () -> Unit, onAllowAccess: () -> Unit, onScopeChange: (DateFilter) -> Unit, onScopeAll: () -> Unit,
    onPreviousPage: () -> Unit, onNextPage: () -> Unit, onVideoCurrent: (MediaIdentity, Boolean) -> Unit,
    onMarkLater: (MediaIdentity) -> Unit, onMarkKeep: (MediaIdentity) -> Unit, onUndoMark: () -> Unit,
    onPreview: (MediaIdentity) -> Unit, onReviewPreview: (MediaIdentity) -> Unit,
    onReviewSelection: (String, Boolean) -> Unit, onCleanupCheck: (Boolean) -> Unit, onReviewRestore: (String) -> Unit,
    onMarkReviewKeep: (String) -> Unit, onRecheckReview: (String) -> Unit, onSelectPage: (Boolean) -> Unit,
    onRestoreSelected: (Boolean) -> Unit, onMoveSelectedTrash: () -> Unit,
) {
    val colors = LocalChaiColors.current
    // This uses plain remember rather than rememberSaveable, so an open tutorial dialog is not
    // restored when the activity is recreated.
    var tutorial by remember { mutableStateOf(false) }
    Scaffold(
        containerColor = colors.bg,
        bottomBar = {
            if (screen != AppPage.INTRO) NavigationBar(containerColor = colors.panel) {
                NavigationBarItem(screen == AppPage.PHOTO, onSort, icon = { Text("▣") }, label = { Text("照片") })
                NavigationBarItem(screen == AppPage.VIDEO, onVideos, icon = { Text("▶") }, label = { Text("影片") })
                // The badge appears only when pendingReview is above zero. A count of 3 shows "3",
                // and a count of 0 shows the plain check mark.
                NavigationBarItem(screen == AppPage.REVIEW, onReview, label = { Text("複查") }, icon = {
                    BadgedBox(badge = { if (pendingReview > 0) Badge { Text("$pendingReview") } }) { Text("✓") }
                })
                NavigationBarItem(screen == AppPage.SETTINGS, onSettingsPage, icon = { Text("⚙") }, label = { Text("設定") })
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // weight(1f) gives the page all the height left after the notice banner below, so the
            // banner never covers page content.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                when (screen) {
                    AppPage.INTRO -> IntroPage(onRequestAccess, onAllowAccess)
                    // Photos and videos share one sort page, and the media kind comes from which
                    // tab is active.
                    AppPage.PHOTO, AppPage.VIDEO -> SortPage(
                        if (screen == AppPage.PHOTO) MediaKind.PHOTO else MediaKind.VIDEO, gallery, scopeLabel,
                        dateFilter, oldestYear, busy, settings, viewedTips, onTipViewed, { tutorial = true },
                        onRequestAccess, onOpenSettings, onScopeChange, onScopeAll, onPreviousPage, onNextPage,
                        onVideoCurrent, onMarkLater, onMarkKeep, onUndoMark, onPreview,
                    )
                    AppPage.REVIEW -> ReviewPage(
                        review, busy, settings, actions, onPending, onPreviousPage, onNextPage, onReviewPreview,
                        onReviewSelection, onCleanupCheck, onReviewRestore, onMarkReviewKeep, onRecheckReview,
                        onSelectPage, onRestoreSelected, onMoveSelectedTrash,
                    )
                    AppPage.SETTINGS -> SettingsPage(
                        settings, version, history, busy, onSettings, onOpen, onShare, onDiagnostics, onResetTips,
                        { tutorial = true }, onRefreshHistory, onUndoHistory, onPreviewHistory, onRequestAccess,
                        onOpenSettings,
                    )
                }
            }
            // The notice banner sits under the page and takes no space when notice is null.
            notice?.let {
                Text(
                    it.text, color = colors.fg, fontSize = 13.sp,
                    modifier = Modifier.fillMaxWidth().background(colors.panelRaised).padding(12.dp, 8.dp),
                )
            }
        }
    }
    // The dialog is drawn outside the Scaffold. Both dismissing it and pressing its button clear
    // the flag.
    if (tutorial) AlertDialog(
        onDismissRequest = { tutorial = false },
        confirmButton = { TextButton(onClick = { tutorial = false }, content = ChaiPhotoLabels.tutorialGotIt) },
        text = { Column(Modifier.verticalScroll(rememberScrollState())) { ChaiPhotoLabels.sortingGuide(); ChaiPhotoLabels.videoGuide() } },
    )
}

@Composable
private fun IntroPage(onRequestAccess: () -> Unit, onAllowAccess: () -> Unit) {
    // The step survives recreation through rememberSaveable. Step 0 shows the sorting guide with a
    // Next button. Any other value shows the video guide with the access request and a back
    // button.
    var step by rememberSaveable { mutableIntStateOf(0) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.chaiphoto_brand), contentDescription = "ChaiPhoto", modifier = Modifier.size(72.dp))
        Text("ChaiPhoto", color = Fg, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Card(colors = CardDefaults.cardColors(containerColor = LocalChaiColors.current.panel)) {
            if (step == 0) ChaiPhotoLabels.sortingGuide() else ChaiPhotoLabels.videoGuide()
        }
        if (step == 0) Button(onClick = { step = 1 }, content = ChaiPhotoLabels.nextStep)
        else {
            Button(onClick = onRequestAccess, content = ChaiPhotoLabels.chooseAccessibleMedia)
            TextButton(onClick = { step = 0 }, content = ChaiPhotoLabels.previousStep)
        }
        // The grant-later action appears on both steps, so a user can skip granting access from
        // either one.
        TextButton(onClick = onAllowAccess, content = ChaiPhotoLabels.grantLater)
    }
}

@Composable
private fun SortPage(
    kind: MediaKind, gallery: GalleryUiState, scopeLabel: String, dateFilter: DateFilter, oldestYear: Int?,
    busy: Boolean, settings: AppSettings, viewedTips: Set<String>, onTipViewed: (String) -> Unit,
    onTutorial: () -> Unit, onRequestAccess: () -> Unit, onOpenSettings: () -> Unit,
    onScopeChange: (DateFilter) -> Unit, onScopeAll: () -> Unit, onPreviousPage: () -> Unit, onNextPage: () -> Unit,
    onVideoCurrent: (MediaIdentity, Boolean) -> Unit, onMarkLater: (MediaIdentity) -> Unit,
    onMarkKeep: (MediaIdentity) -> Unit, onUndoMark: () -> Unit, onPreview: (MediaIdentity) -> Unit,
) {
    val context = LocalContext.current
    var filterOpen by remember { mutableStateOf(false) }
    var info by remember { mutableStateOf<MediaIdentity?>(null) }
    // getOrNull turns an out-of-range position into null, which selects the "page done" branch
    // below. For example, position 5 in a list of 5 items gives null.
    val item = gallery.items.getOrNull(gallery.position)
    // The effect restarts whenever the list or the position changes, and it runs only for photos.
    // At position 2 of 10 it preloads indices 3 to 5 on the IO dispatcher. Near the end, drop and
    // take simply return fewer items or none.
    if (kind == MediaKind.PHOTO) LaunchedEffect(gallery.items, gallery.position) {
        withContext(Dispatchers.IO) { preloadBrowseBitmaps(gallery.items.drop(gallery.position + 1).take(3), context) }
    }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(scopeLabel, color = Fg, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            if (dateFilter.narrowed) TextButton(onClick = onScopeAll, content = ChaiPhotoLabels.clearFilter)
            TextButton(onClick = { filterOpen = true }, content = ChaiPhotoLabels.otherScope)
        }
        val stats = gallery.stats
        // A negative trashed count hides the "moved to trash" segment, while zero or more shows
        // it. The processed count comes from the gallery, not from the stats.
        Text(
            "共 ${stats.total} 項 · 已保留 ${stats.kept} · 待刪 ${stats.pending} · 未整理 ${stats.remaining}" +
                (if (stats.trashed >= 0) " · 已移入垃圾桶 ${stats.trashed}" else "") + " · 累計已整理 ${gallery.processed}",
            color = Muted, fontSize = 12.sp,
        )
        if (gallery.limitedAccess) Row(verticalAlignment = Alignment.CenterVertically) {
            Text("目前只授權部分照片與影片。", color = Warning, fontSize = 12.sp, modifier = Modifier.weight(1f))
            TextButton(onClick = onRequestAccess, content = ChaiPhotoLabels.reselectAccess)
        }
        // The tip card stays until the kind's name is in viewedTips. Photo and video tips are
        // dismissed separately, because the got-it button reports only this kind's name. For
        // photos, deleteOnRight swaps which direction the card names for delete and which for
        // keep.
        if (kind.name !in viewedTips) Card(colors = CardDefaults.cardColors(containerColor = LocalChaiColors.current.panel)) {
            Text(
                if (kind == MediaKind.VIDEO) "上滑保留，下滑撤回上一筆；點一下播放或暫停。"
                else "向${if (settings.deleteOnRight) "右" else "左"}滑標記待刪，向${if (settings.deleteOnRight) "左" else "右"}滑保留。",
                color = Fg, modifier = Modifier.padding(12.dp, 8.dp),
            )
            Row {
                TextButton(onClick = onTutorial, content = ChaiPhotoLabels.fullTutorial)
                TextButton(onClick = { onTipViewed(kind.name) }, content = ChaiPhotoLabels.tipGotIt)
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Branch order matters. Blocked access is checked first. The spinner shows only while
            // loading with no item yet, so a shown item stays up during a reload. A failed load is
            // checked before an empty filter, and a null item last means the page is finished.
            when {
                gallery.accessBlocked -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("需要照片與影片的存取權才能整理。", color = Fg)
                    Button(onClick = onRequestAccess) { Text("授權存取") }
                    TextButton(onClick = onOpenSettings, content = ChaiPhotoLabels.openPermissionSettings)
                }
                gallery.loading && item == null -> CircularProgressIndicator()
                gallery.loadFailed -> Text("無法讀取媒體，請稍後再試。", color = Warning)
                gallery.dateFilterEmpty -> Text("這個範圍沒有${if (kind == MediaKind.PHOTO) "照片" else "影片"}。", color = Muted)
                item == null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("這一頁都整理好了。", color = Fg)
                    // The next-month shortcut appears only when nextMonth() returns a filter.
                    dateFilter.nextMonth()?.let { next ->
                        TextButton(onClick = { onScopeChange(next) }) { Text("下一個月：${next.label(kind)}", color = Lavender) }
                    }
                    TextButton(onClick = onUndoMark, content = ChaiPhotoLabels.pageDoneUndo)
                }
                else -> {
                    // Photos get the horizontal swipe hero and videos get the vertical swipe
                    // player. The overlay row below is drawn over either one.
                    if (kind == MediaKind.PHOTO) PhotoHero(item, busy, settings.deleteOnRight, onMarkLater, onMarkKeep)
                    else VideoHero(item, settings, onVideoCurrent)
                    // The overlay aligns to the bottom of the hero box on a translucent black
                    // strip. For videos it adds 48.dp of bottom padding inside the strip.
                    Row(
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.55f))
                            .padding(bottom = if (kind == MediaKind.VIDEO) 48.dp else 0.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                    ) {
                        TextButton(onClick = { onPreview(item) }, content = ChaiPhotoLabels.enlarge)
                        TextButton(onClick = { info = item }, content = ChaiPhotoLabels.info)
                        TextButton(onClick = { shareMedia(context, item) }, content = ChaiPhotoLabels.share)
                    }
                }
            }
        }
        // The button row exists only while there is a current item, and every button is disabled
        // while busy. The video buttons call onVideoCurrent with false for undo and true for keep.
        if (item != null) Row(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(onClick = { onMarkLater(item) }, enabled = !busy) { Text("待刪") }
            if (kind == MediaKind.PHOTO) {
                TextButton(onClick = onUndoMark, enabled = !busy, content = ChaiPhotoLabels.undoMark)
                Button(onClick = { onMarkKeep(item) }, enabled = !busy) { Text("保留") }
            } else {
                Button(onClick = { onVideoCurrent(item, false) }, enabled = !busy, content = ChaiPhotoLabels.undoVideo)
                Button(onClick = { onVideoCurrent(item, true) }, enabled = !busy, content = ChaiPhotoLabels.keepVideo)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onPreviousPage, content = ChaiPhotoLabels.previousPage)
            // The counter is 1-based, so position 0 of 12 items reads "1 / 12". An empty list
            // shows blank text.
            Text(
                if (gallery.items.isEmpty()) "" else "${gallery.position + 1} / ${gallery.items.size}",
                color = Muted, fontSize = 12.sp, modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
            )
            TextButton(onClick = onNextPage, content = ChaiPhotoLabels.nextPage)
        }
    }
    // Applying closes the dialog first and then passes on the new filter. Cancelling or dismissing
    // only closes it.
    if (filterOpen) FilterDialog(kind, dateFilter, oldestYear, { filterOpen = false; onScopeChange(it) }) { filterOpen = false }
    // info holds the item whose details dialog is open, and closing the dialog sets it back to
    // null.
    info?.let { MediaInfoDialog(it) { info = null } }
}

/**
 * produceState seeds the first composition with any cached 1800-size bitmap, so an already loaded
 * photo appears at once. When item.key changes, the load restarts but the state is not reset to
 * the seed, so the earlier bitmap stays until the new one arrives. The spinner shows only while
 * the value is null.
 */
@Composable
private fun PhotoHero(
    item: MediaIdentity, busy: Boolean, deleteOnRight: Boolean,
    onPending: (MediaIdentity) -> Unit, onKeep: (MediaIdentity) -> Unit,
) {
    val context = LocalContext.current
    val bitmap by produceState<Bitmap?>(BitmapCache.peek(item, 1_800), item.key) {
        value = withContext(Dispatchers.IO) { loadMediaBitmap(context, item, 1_800) }
    }
    // The offset is recreated at zero for each item. The gesture handler writes it, and the offset
    // lambda reads it during placement, so dragging moves the photo sideways.
    val drag = remember(item.key) { mutableFloatStateOf(0f) }
    // pointerInput restarts when the item, busy or the swipe direction changes, so the handler is
    // rebuilt with the current values.
    Box(
        Modifier.fillMaxSize().offset { IntOffset(drag.floatValue.roundToInt(), 0) }
            .pointerInput(item.key, busy, deleteOnRight, block = MediaHeroGestureHandler(busy, deleteOnRight, onPending, item, onKeep, drag)),
        contentAlignment = Alignment.Center,
    ) {
        bitmap?.let {
            Image(it.asImageBitmap(), contentDescription = "目前的照片", contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
        } ?: CircularProgressIndicator()
    }
}

@Composable
private fun VideoHero(item: MediaIdentity, settings: AppSettings, onVideoCurrent: (MediaIdentity, Boolean) -> Unit) {
    // dragY sums the vertical movement of one gesture and starts again at zero for each new item.
    var dragY by remember(item.key) { mutableFloatStateOf(0f) }
    InlineVideo(
        item, settings.autoplay, settings.muted,
        Modifier.fillMaxSize().pointerInput(item.key) {
            // A drag counts only past 100 px. For example, a 150 px upward drag sums to -150 and
            // keeps the video, while a 60 px drag either way does nothing. A cancelled gesture
            // only resets the sum.
            detectVerticalDragGestures(
                onDragEnd = {
                    // Up keeps and moves on; down undoes the previous video decision.
                    if (dragY < -100f) onVideoCurrent(item, true) else if (dragY > 100f) onVideoCurrent(item, false)
                    dragY = 0f
                },
                onDragCancel = { dragY = 0f },
                onVerticalDrag = { change, amount -> dragY += amount; change.consume() },
            )
        },
    )
}

@Composable
private fun FilterDialog(
    kind: MediaKind, current: DateFilter, oldestYear: Int?, onApply: (DateFilter) -> Unit, onDismiss: () -> Unit,
) {
    // Each field copies the current filter, so nothing changes until Apply. The dialog is removed
    // from composition when closed, so reopening it starts again from the filter then in force.
    var mode by remember { mutableStateOf(current.mode) }
    // Month mode starts from the month that contains the filter's start date.
    var month by remember { mutableStateOf(YearMonth.from(current.start)) }
    var start by remember { mutableStateOf(current.start) }
    var end by remember { mutableStateOf(current.end) }
    var favorites by remember { mutableStateOf(current.favorites) }
    var screenshots by remember { mutableStateOf(current.screenshotFolder) }
    val latest = YearMonth.now()
    // The lower bound is January of the oldest media year, or of the current year when that year
    // is unknown. Together with latest, it limits month stepping to that span.
    val earliest = YearMonth.of(oldestYear ?: latest.year, 1)
    // On apply, month mode becomes its first and last day. Other modes pass start and end as
    // edited. The favourites and screenshot flags are sent in every mode.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ChaiPhotoLabels.filterTitle,
        text = {
            Column {
                DateMode.entries.forEach { option ->
                    Row(Modifier.fillMaxWidth().selectable(mode == option) { mode = option }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = mode == option, onClick = { mode = option })
                        Text(when (option) { DateMode.ALL -> "全部時間"; DateMode.MONTH -> "單一月份"; DateMode.RANGE -> "指定日期" })
                    }
                }
                if (mode == DateMode.MONTH) Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each arrow is disabled at its bound, so the chosen month stays between
                    // earliest and the current month.
                    TextButton(onClick = { month = month.minusMonths(1) }, enabled = month > earliest) { Text("‹ 前一月") }
                    Text(DateFilter.monthLabel(month), color = Fg)
                    TextButton(onClick = { month = month.plusMonths(1) }, enabled = month < latest) { Text("後一月 ›") }
                }
                // In range mode, each end is stepped on its own through the DateStepper buttons.
                if (mode == DateMode.RANGE) {
                    DateStepper("開始", start) { start = it }
                    DateStepper("結束", end) { end = it }
                }
                // toggleable makes the whole row the click target. The checkbox has a null
                // handler, so a tap is not counted twice.
                Row(Modifier.toggleable(favorites) { favorites = it }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(favorites, null); Text("只看系統喜愛")
                }
                // Only photos offer the screenshot option. For videos, the existing
                // screenshotFolder value is passed through unchanged.
                if (kind == MediaKind.PHOTO) Row(Modifier.toggleable(screenshots) { screenshots = it }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(screenshots, null); Text("只看截圖資料夾")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                onApply(
                    DateFilter(
                        mode = mode,
                        start = if (mode == DateMode.MONTH) month.atDay(1) else start,
                        end = if (mode == DateMode.MONTH) month.atEndOfMonth() else end,
                        favorites = favorites,
                        screenshotFolder = screenshots,
                    ),
                )
            }, content = ChaiPhotoLabels.applyFilter)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ChaiPhotoLabels.cancelFilter) },
    )
}

/**
 * Each button passes back a shifted copy of the date. java.time clamps month steps, so stepping
 * one month from the 31st lands on the last day of a shorter month.
 */
@Composable
private fun DateStepper(label: String, date: LocalDate, onChange: (LocalDate) -> Unit) {
    Text("$label：${DateFilter.shortDate(date)}", color = Fg)
    Row {
        TextButton(onClick = { onChange(date.minusMonths(1)) }) { Text("‹ 月") }
        TextButton(onClick = { onChange(date.minusDays(1)) }) { Text("‹ 日") }
        TextButton(onClick = { onChange(date.plusDays(1)) }) { Text("日 ›") }
        TextButton(onClick = { onChange(date.plusMonths(1)) }) { Text("月 ›") }
    }
}
