/*
 * Renders the pending-deletion review. Under a header with the total it shows, by state, a
 * spinner, an error, an empty note, or a grid of ReviewTile items with selection, a size estimate,
 * a confirmation checkbox, restore buttons, the SafeTrashButton and paging. Changes go out through
 * callbacks to the caller, who owns the ReviewUiState. The page's own state is the restore dialog
 * target and whether an estimate was asked for. The trash button is enabled only when the
 * confirmation box is ticked, the selection is non-empty and nothing is busy.
 */
package cc.rentanex.chaiphoto

import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun ReviewPage(
    review: ReviewUiState, busy: Boolean, settings: AppSettings, actions: SafeMediaTrashCoordinator,
    onPending: () -> Unit, onPreviousPage: () -> Unit, onNextPage: () -> Unit, onReviewPreview: (MediaIdentity) -> Unit,
    onReviewSelection: (String, Boolean) -> Unit, onCleanupCheck: (Boolean) -> Unit, onReviewRestore: (String) -> Unit,
    onMarkReviewKeep: (String) -> Unit, onRecheckReview: (String) -> Unit, onSelectPage: (Boolean) -> Unit,
    onRestoreSelected: (Boolean) -> Unit, onMoveSelectedTrash: () -> Unit,
) {
    val colors = LocalChaiColors.current
    // Key of the item whose restore dialog is open; it is handed to ReviewItemContent, and a
    // non-null value opens the dialog at the end.
    val restoreTarget = remember { mutableStateOf<String?>(null) }
    // Keyed on the selection, so any change to the selected keys hides an earlier estimate until
    // the user asks again, unless autoEstimate is on.
    var estimated by remember(review.selectedKeys) { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onPending, content = ChaiPhotoLabels.backToSorting)
            Text("待刪 ${review.totalCount} 項", color = Fg, modifier = Modifier.weight(1f))
        }
        when {
            // Order matters: loading wins over failed, and failed wins over an empty item list.
            review.loading -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            review.failed -> Text("待刪資料無法核對，垃圾桶功能已停止。", color = Warning, modifier = Modifier.weight(1f))
            review.items.isEmpty() -> Text("沒有待刪項目。", color = Muted, modifier = Modifier.weight(1f))
            else -> {
                val selectable = ReviewLogic.selectableKeys(review.items, review.needsRecheck)
                // This needs a non-empty selectable set, so a page with nothing selectable offers
                // select rather than deselect; the button selects or clears the whole page.
                val allSelected = selectable.isNotEmpty() && review.selectedKeys.containsAll(selectable)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(
                        onClick = { onSelectPage(!allSelected) }, enabled = !busy,
                        content = if (allSelected) ChaiPhotoLabels.deselectPage else ChaiPhotoLabels.selectPage,
                    )
                    Text("已選 ${review.selectedKeys.size} 項", color = Fg, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    if (settings.autoEstimate || estimated) {
                        // size.unknown counts selected items whose size sizeSummary could not add;
                        // when it is above zero, that count follows the total.
                        val size = ReviewLogic.sizeSummary(review.items, review.selectedKeys)
                        Text(
                            "約 ${ReviewLogic.formatBytes(size.total)}" + if (size.unknown > 0) "（${size.unknown} 項大小不明）" else "",
                            color = Muted, fontSize = 13.sp,
                        )
                    } else TextButton(onClick = { estimated = true }, content = ChaiPhotoLabels.estimateSize)
                }
                // The item content is built once here and shared by every grid slot, which calls
                // it with the slot index.
                val content = ReviewItemContent(
                    review.items, review, { item, checked -> onReviewSelection(item.key, checked) }, busy,
                    { onRecheckReview(it.key) }, onReviewPreview, restoreTarget,
                )
                LazyVerticalGrid(GridCells.Adaptive(112.dp), Modifier.weight(1f)) {
                    // Slots are keyed by item key, so a tile's state follows its item when the
                    // list shifts; every item spans one cell.
                    items(
                        count = review.items.size,
                        key = ReviewItemKey({ _, item -> item.key }, review.items),
                        span = ReviewItemSpan({ _, _, _ -> GridItemSpan(1) }, review.items),
                        contentType = ReviewItemContentType(review.items),
                    ) { index -> content.invoke(this, index) }
                }
                // The confirmation can be toggled only while a selection exists and nothing is
                // busy.
                val canConfirm = !busy && review.selectedKeys.isNotEmpty()
                Row(
                    Modifier.toggleable(review.confirmed, enabled = canConfirm, onValueChange = onCleanupCheck),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The Checkbox has no handler of its own; the toggleable row takes the click,
                    // so tapping the text also toggles it.
                    Checkbox(review.confirmed, null, enabled = canConfirm)
                    Text("我已核對選取的項目，要交由 Android 移至系統垃圾桶。", color = Fg, fontSize = 13.sp)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // false sends the selected items back to swiping and true marks them keep,
                    // both through onRestoreSelected.
                    val any = !busy && review.selectedKeys.isNotEmpty()
                    OutlinedButton(onClick = { onRestoreSelected(false) }, enabled = any) { Text("選取項回到滑卡") }
                    OutlinedButton(onClick = { onRestoreSelected(true) }, enabled = any) { Text("選取項改為保留") }
                }
                // The button is a platform View. update runs again on recomposition and resets the
                // coordinator, click listener and colors, and enables it only when not busy,
                // confirmed and with a non-empty selection.
                AndroidView(
                    factory = { context ->
                        SafeTrashButton(context).apply {
                            text = "移至垃圾桶"
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    },
                    update = { button ->
                        button.coordinator = actions
                        button.setOnClickListener { onMoveSelectedTrash() }
                        button.isEnabled = !busy && review.confirmed && review.selectedKeys.isNotEmpty()
                        button.setTextColor(if (button.isEnabled) Color.White.toArgb() else colors.muted.toArgb())
                        button.setBackgroundColor(if (button.isEnabled) Color(0xFFB3261E).toArgb() else colors.panelRaised.toArgb())
                    },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onPreviousPage, enabled = review.offset > 0, content = ChaiPhotoLabels.previousBatch)
                    // Shows the 1-based range of this batch: offset 60 with 12 items and 72 total
                    // gives 61–72 / 72.
                    Text(
                        "${review.offset + 1}–${review.offset + review.items.size} / ${review.totalCount}",
                        color = Muted, fontSize = 12.sp, modifier = Modifier.weight(1f),
                    )
                    // Next is enabled while offset + 60 is below totalCount: offset 60 with 150
                    // total gives 120 < 150, enabled; with 90 total it stays off.
                    TextButton(onClick = onNextPage, enabled = review.offset + 60 < review.totalCount, content = ChaiPhotoLabels.nextBatch)
                }
            }
        }
    }
    // Both choices clear restoreTarget before calling back, so the dialog closes whichever is
    // picked; dismissing clears it without a call.
    restoreTarget.value?.let { key ->
        AlertDialog(
            onDismissRequest = { restoreTarget.value = null },
            title = ChaiPhotoLabels.restoreTitle,
            text = ChaiPhotoLabels.restoreBody,
            confirmButton = {
                Column {
                    TextButton(onClick = { restoreTarget.value = null; onReviewRestore(key) }, content = ChaiPhotoLabels.backToSwiping)
                    TextButton(onClick = { restoreTarget.value = null; onMarkReviewKeep(key) }, content = ChaiPhotoLabels.keepInstead)
                }
            },
            dismissButton = { TextButton(onClick = { restoreTarget.value = null }, content = ChaiPhotoLabels.cancelRestore) },
        )
    }
}

/** One pending item: its number, thumbnail, selection, 復原 and, while awaiting recheck, 重新核對. */
@Composable
internal fun ReviewTile(
    item: MediaIdentity, index: Int, selected: Boolean, needsRecheck: Boolean,
    onToggle: (MediaIdentity, Boolean) -> Unit, onRestore: (String) -> Unit,
    onRecheck: (MediaIdentity) -> Unit, onPreview: (MediaIdentity) -> Unit,
) {
    val context = LocalContext.current
    // The initial value comes from BitmapCache.peek, so a cached thumbnail shows at once; then the
    // 360 load runs on the IO dispatcher.
    val bitmap by produceState<Bitmap?>(BitmapCache.peek(item, 360), item.key) {
        value = withContext(Dispatchers.IO) { BitmapCache.load(context, item, 360) }
    }
    Box(
        Modifier.aspectRatio(1f).padding(3.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2D2936))
            .clickable { onPreview(item) },
    ) {
        // Until a bitmap exists, the tile shows only its background, its number and its controls.
        bitmap?.let { Image(it.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()) }
        Text(
            "$index", color = Color.White, fontSize = 11.sp,
            modifier = Modifier.align(Alignment.TopStart).background(Color.Black.copy(alpha = 0.6f)).padding(6.dp, 2.dp),
        )
        // An item awaiting recheck has no checkbox, so it cannot be selected from its tile.
        if (!needsRecheck) Checkbox(
            selected, { onToggle(item, it) },
            Modifier.align(Alignment.TopEnd).semantics { contentDescription = "選取第 $index 項" },
        )
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.6f)),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            TextButton(onClick = { onRestore(item.key) }, content = ChaiPhotoLabels.restoreItem)
            if (needsRecheck) TextButton(onClick = { onRecheck(item) }, content = ChaiPhotoLabels.recheckItem)
        }
    }
}
