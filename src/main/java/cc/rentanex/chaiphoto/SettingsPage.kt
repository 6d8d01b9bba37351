/*
 * Draws the settings screen and its history, privacy and terms sub-pages from one composable,
 * switching between them on a saveable page string that each back action resets to empty. It holds
 * no settings of its own. Each control copies the given AppSettings with one field changed and
 * hands the copy to onSettings, so a control only moves once the caller passes new settings back
 * down. Links, sharing, access requests, the tutorial and diagnostics are left to callbacks.
 * Copying diagnostics first passes through a confirmation dialog kept in local state.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Targets handed to onOpen by the report, known-issues and support buttons below.
 */
private const val SUPPORT_SITE = "https://app.example"
private const val REPORT_PAGE = "https://app.example/android/report"
private const val KNOWN_ISSUES_PAGE = "https://app.example/android/known-issues"

/**
 * history and busy are used only by the history sub-page, and version only by the main list.
 */
@Composable
internal fun SettingsPage(
    settings: AppSettings, version: String, history: HistoryUiState, busy: Boolean, onSettings: (AppSettings) -> Unit,
    onOpen: (String) -> Unit, onShare: () -> Unit, onDiagnostics: () -> Unit, onResetTips: () -> Unit,
    onTutorial: () -> Unit, onRefreshHistory: () -> Unit, onUndoHistory: (HistoryRow) -> Unit,
    onPreviewHistory: (HistoryRow) -> Unit, onRequestAccess: () -> Unit, onOpenSettings: () -> Unit,
) {
    // An empty string, or any value the when does not name, shows the main list. rememberSaveable
    // keeps the open sub-page across activity recreation.
    var page by rememberSaveable { mutableStateOf("") }
    // Plain remember, unlike page, so an open copy dialog is not restored after recreation.
    var copyAsk by remember { mutableStateOf(false) }
    when (page) {
        "history" -> HistoryPage(history, busy, { page = "" }, onUndoHistory, onPreviewHistory)
        "privacy" -> PolicyPage("隱私政策", PolicyText.PRIVACY_ZH + PolicyText.PRIVACY_EN) { page = "" }
        "terms" -> PolicyPage("使用政策", PolicyText.TERMS_ZH + PolicyText.TERMS_EN) { page = "" }
        else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text("設定", color = Fg, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Choice zips values with labels, so the labels must follow the order of
            // AppSettings.APPEARANCES. Any entries beyond the shorter of the two lists get no
            // chip.
            Choice("外觀", AppSettings.APPEARANCES, listOf("跟隨系統", "淺色", "深色"), settings.appearance) {
                onSettings(settings.copy(appearance = it))
            }
            Choice("文字大小", AppSettings.TEXT_SIZES, listOf("跟隨系統", "標準", "大", "特大"), settings.textSize) {
                onSettings(settings.copy(textSize = it))
            }
            // The same flag drives SettingsLogic.isDeleteDirection, so this row decides which
            // swipe direction marks pending.
            Toggle("向右滑標記待刪（關閉時向左滑）", settings.deleteOnRight) { onSettings(settings.copy(deleteOnRight = it)) }
            Toggle("觸覺回饋", settings.haptics) { onSettings(settings.copy(haptics = it)) }
            Toggle("影片自動播放", settings.autoplay) { onSettings(settings.copy(autoplay = it)) }
            Toggle("影片靜音", settings.muted) { onSettings(settings.copy(muted = it)) }
            Toggle("自動估算待刪容量", settings.autoEstimate) { onSettings(settings.copy(autoEstimate = it)) }
            TextButton(onClick = onRequestAccess, content = ChaiPhotoLabels.reselectMedia)
            TextButton(onClick = onOpenSettings, content = ChaiPhotoLabels.openPermissionSettings)
            TextButton(onClick = onTutorial, content = ChaiPhotoLabels.gestureTutorial)
            TextButton(onClick = onResetTips, content = ChaiPhotoLabels.showTipsAgain)
            // The page switches in the same click that asks for a refresh. Until new rows arrive,
            // the history page shows the rows already loaded, plus a spinner while history.loading
            // is set.
            TextButton(onClick = { page = "history"; onRefreshHistory() }, content = ChaiPhotoLabels.history)
            TextButton(onClick = { onOpen(REPORT_PAGE) }, content = ChaiPhotoLabels.reportProblem)
            TextButton(onClick = { onOpen(KNOWN_ISSUES_PAGE) }, content = ChaiPhotoLabels.knownIssues)
            TextButton(onClick = { onOpen(SUPPORT_SITE) }, content = ChaiPhotoLabels.supportSite)
            TextButton(onClick = onShare, content = ChaiPhotoLabels.shareWebsite)
            // Only opens the dialog; onDiagnostics runs solely from its confirm button.
            TextButton(onClick = { copyAsk = true }, content = ChaiPhotoLabels.copyInfo)
            TextButton(onClick = { page = "privacy" }, content = ChaiPhotoLabels.privacyPolicy)
            TextButton(onClick = { page = "terms" }, content = ChaiPhotoLabels.termsOfUse)
            Text("版本 $version", color = Muted, fontSize = 12.sp, modifier = Modifier.padding(12.dp))
        }
    }
    // Dismissing the dialog or pressing cancel only clears copyAsk. Confirm clears it first and
    // then calls onDiagnostics, so the copy happens once per confirmation.
    if (copyAsk) AlertDialog(
        onDismissRequest = { copyAsk = false },
        title = ChaiPhotoLabels.copyInfoTitle,
        text = ChaiPhotoLabels.copyInfoBody,
        confirmButton = { TextButton(onClick = { copyAsk = false; onDiagnostics() }, content = ChaiPhotoLabels.confirmCopy) },
        dismissButton = { TextButton(onClick = { copyAsk = false }, content = ChaiPhotoLabels.cancelCopy) },
    )
}

/**
 * A chip is selected when current equals its value exactly, so a current value missing from values
 * leaves every chip unselected.
 */
@Composable
private fun Choice(title: String, values: List<String>, labels: List<String>, current: String, onPick: (String) -> Unit) {
    Text(title, color = Fg, modifier = Modifier.padding(top = 12.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        values.zip(labels).forEach { (value, label) ->
            FilterChip(selected = current == value, onClick = { onPick(value) }, label = { Text(label) })
        }
    }
}

@Composable
private fun Toggle(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the toggle target. Because the Switch below has a null onCheckedChange, it
    // only shows the state, and every tap goes through the row's single onChange. A tap on the
    // title text therefore flips the setting.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = Fg, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun HistoryPage(
    history: HistoryUiState, busy: Boolean, onBack: () -> Unit,
    onUndo: (HistoryRow) -> Unit, onPreview: (HistoryRow) -> Unit,
) {
    // One of "all", "delete" or "keep", passed to HistoryLogic.matchesFilter with no time bounds.
    // It is saved across recreation.
    var kind by rememberSaveable { mutableStateOf("all") }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, content = ChaiPhotoLabels.back)
            Text("操作紀錄", color = Fg, fontWeight = FontWeight.Bold)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf("all" to "全部", "delete" to "待刪", "keep" to "保留").forEach { (value, label) ->
                FilterChip(selected = kind == value, onClick = { kind = value }, label = { Text(label) })
            }
        }
        // The loading and failure states are checked separately, so both can show above whatever
        // rows are already listed.
        if (history.loading) CircularProgressIndicator()
        if (history.failed) Text("操作紀錄無法載入。", color = Warning)
        LazyColumn(Modifier.weight(1f)) {
            // The list is keyed by action id, and Compose needs those keys to be unique within the
            // list.
            items(history.rows.filter { HistoryLogic.matchesFilter(it.entry.action, kind, null, null) }, key = { it.entry.action.id }) { row ->
                Row(
                    Modifier.fillMaxWidth().clickable(enabled = row.accessible) { onPreview(row) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // Falls back to the item key when no display name is known.
                        Text(row.name ?: row.entry.action.item.key, color = Fg, maxLines = 1)
                        Text("${row.status.label} · ${formatTime(row.entry.action.occurredAt)}", color = Muted, fontSize = 12.sp)
                    }
                    // Rows only offer undo when row.canUndo is set. While busy the button stays
                    // visible but is disabled.
                    if (row.canUndo) TextButton(onClick = { onUndo(row) }, enabled = !busy) { Text("復原", color = Lavender) }
                }
            }
            // Verified trash batches follow every decision row, and the kind filter does not apply
            // to them.
            items(history.batches, key = { it.batchId }) { batch ->
                Column(Modifier.padding(vertical = 8.dp)) {
                    Text("已移入系統垃圾桶 ${batch.items.size} 項 · ${formatTime(batch.verifiedAt)}", color = Fg, fontWeight = FontWeight.Bold)
                    batch.items.forEach { Text(it.name ?: it.record.item.key, color = Muted, fontSize = 12.sp) }
                }
            }
        }
    }
}

/**
 * Shows the heading and body pairs in list order. The callers pass the Chinese entries followed by
 * the English ones.
 */
@Composable
private fun PolicyPage(title: String, entries: List<Pair<String, String>>, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = onBack, content = ChaiPhotoLabels.back)
        Text(title, color = Fg, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("${PolicyText.VERSION} · ${PolicyText.EFFECTIVE_DATE}", color = Muted, fontSize = 12.sp)
        entries.forEach { (heading, body) ->
            Text(heading, color = Fg, fontWeight = FontWeight.Bold)
            Text(body, color = Fg, lineHeight = 22.sp)
        }
    }
}
