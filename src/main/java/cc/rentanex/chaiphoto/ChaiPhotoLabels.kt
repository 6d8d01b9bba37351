/*
 * Holds fixed Compose UI fragments as stored lambdas: two guidance columns, dialog titles and
 * bodies, and many short labels. Each value is a property of one singleton object, so every caller
 * gets the same lambda instance. They capture nothing and take no parameters, so text that must
 * change at runtime cannot live here. Lambdas with a RowScope receiver can only run inside a
 * Row-scoped slot, such as Material 3 button content. The plain () -> Unit ones fit untyped slots
 * such as a dialog title or text.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every member is read-only and internal, and is built once when the object is first accessed.
 */
object ChaiPhotoLabels {
/**
 * The guidance card says swiping only records a decision, and deletion needs the review page plus
 * the Android system confirmation. 20.dp padding and 12.dp spacing separate the heading from the
 * body.
 */
internal val sortingGuide: @Composable () -> Unit = { Column(
    Modifier.padding(20.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
) {
    // The heading is bold in Lavender, while the body below uses Fg with a 22.sp line height for
    // the long wrapped sentence.
    Text("滑動只記錄整理決定", color = Lavender, fontWeight = FontWeight.Bold)
    Text(
        "待刪項目必須進入複查頁，由你選取、核對並按下「移至垃圾桶」，Android 才會顯示系統確認。照片不會因滑動直接刪除。",
        color = Fg,
        lineHeight = 22.sp,
    )
} }

 internal val nextStep: @Composable RowScope.() -> Unit = { Text("下一步：怎麼整理", color = Color.White, fontWeight = FontWeight.Bold) }

 /**
  * Gesture help for video uses the same padding and spacing as the column above, as three Fg
  * paragraphs that each have a 22.sp line height.
  */
 internal val videoGuide: @Composable () -> Unit = { Column(
    Modifier.padding(20.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
) {
    // Up keeps a video and down reverts the previous decision in the same range, matching the ↑
    // and ↓ labels on the two buttons further down.
    Text("上滑保留並看下一部；下滑撤回同一範圍上一筆影片決定。載入時仍可用按鈕切換。", color = Fg, lineHeight = 22.sp)
    Text("點一下播放／暫停；左側點兩下倒退 10 秒，右側點兩下快進 10 秒。底部進度條可拖曳。", color = Fg, lineHeight = 22.sp)
    Text(
        "待刪、資訊與分享都有明確按鈕。照片與影片只在裝置上整理，不會自動上傳；Android 14 以上可只授權部分媒體。",
        color = Fg,
        lineHeight = 22.sp,
    )
} }

 internal val chooseAccessibleMedia: @Composable RowScope.() -> Unit = { Text("選擇可存取的照片與影片", color = Color.White, fontWeight = FontWeight.Bold) }

 internal val previousStep: @Composable RowScope.() -> Unit = { Text("上一步", color = Muted) }

 internal val grantLater: @Composable RowScope.() -> Unit = { Text("稍後授權", color = Muted) }

 /**
  * The text matches the label two entries below, but the two are separate lambdas: this one uses
  * the default font size and that one uses 13.sp.
  */
 internal val tutorialGotIt: @Composable RowScope.() -> Unit = {
    Text("知道了", color = Lavender)
}

 internal val fullTutorial: @Composable RowScope.() -> Unit = { Text("完整操作教學", color = Lavender, fontSize = 13.sp) }

 internal val tipGotIt: @Composable RowScope.() -> Unit = { Text("知道了", color = Lavender, fontSize = 13.sp) }

 internal val clearFilter: @Composable RowScope.() -> Unit = {
    Text("清除", color = Muted, fontSize = 12.sp)
}

 /**
  * Warning colour sets this re-select action apart from the Muted clear label just above.
  */
 internal val reselectAccess: @Composable RowScope.() -> Unit = { Text("重新選擇", color = Warning, fontSize = 12.sp) }

 internal val undoMark: @Composable RowScope.() -> Unit = {
    Text("↶ 復原", color = Lavender, fontSize = 13.sp)
}

 internal val previousPage: @Composable RowScope.() -> Unit = { Text("上一頁", color = Muted) }

 /**
  * This is an English undo label with two spaces after the arrow, in bold. The other undo labels
  * in this object are in Chinese.
  */
 internal val pageDoneUndo: @Composable RowScope.() -> Unit = {
    Text("↶  Undo", color = Lavender, fontWeight = FontWeight.Bold)
}

 internal val nextPage: @Composable RowScope.() -> Unit = { Text("下一頁", color = Muted) }

 internal val enlarge: @Composable RowScope.() -> Unit = { Text("放大 ↗", color = Color.White) }

 internal val info: @Composable RowScope.() -> Unit = { Text("資訊", color = Color.White) }

 internal val share: @Composable RowScope.() -> Unit = { Text("分享", color = Color.White) }

 internal val keepVideo: @Composable RowScope.() -> Unit = { Text("↑ 保留", color = Color.White, fontSize = 14.sp) }

 internal val undoVideo: @Composable RowScope.() -> Unit = { Text("↓ 復原", color = Color.White, fontSize = 14.sp) }

 internal val otherScope: @Composable RowScope.() -> Unit = { Text("其他範圍", color = Lavender) }

 /**
  * The filter dialog title has no RowScope receiver, so it cannot be passed where a Row-scoped
  * slot is required.
  */
 internal val filterTitle: @Composable () -> Unit = { Text("整理篩選", fontWeight = FontWeight.Bold) }

 internal val applyFilter: @Composable RowScope.() -> Unit = {
    Text("套用篩選", color = Lavender, fontWeight = FontWeight.Bold)
}

 internal val cancelFilter: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val restoreTitle: @Composable () -> Unit = { Text("如何還原這個項目？") }

 /**
  * The body describes the two choices offered by the next two labels. Both choices only change
  * local marks.
  */
 internal val restoreBody: @Composable () -> Unit = {
    Text("「回到滑卡」會撤銷這張的整理結果；「直接改為保留」則視為已看過並保留，不再出現在滑卡。兩者都只改本機標記。")
}

 internal val backToSwiping: @Composable RowScope.() -> Unit = { Text("回到滑卡重新整理", color = Lavender) }

 /**
  * Keep colour links this choice to keeping the item, in contrast to the Lavender "back to
  * swiping" option.
  */
 internal val keepInstead: @Composable RowScope.() -> Unit = { Text("直接改為保留", color = Keep) }

 /**
  * The text repeats other cancel labels, but each is its own instance, so changing one does not
  * change the others.
  */
 internal val cancelRestore: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val backToSorting: @Composable RowScope.() -> Unit = { Text("返回整理", color = Lavender) }

 /**
  * Select-all and deselect-all for the page are separate lambdas, so the caller chooses which one
  * to show.
  */
 internal val selectPage: @Composable RowScope.() -> Unit = { Text("全選本頁", color = Lavender, fontSize = 13.sp) }

 internal val deselectPage: @Composable RowScope.() -> Unit = { Text("取消全選", color = Lavender, fontSize = 13.sp) }

 internal val previousBatch: @Composable RowScope.() -> Unit = { Text("上一批", color = Muted) }

 internal val nextBatch: @Composable RowScope.() -> Unit = { Text("下一批", color = Muted) }

 internal val estimateSize: @Composable RowScope.() -> Unit = { Text("估算容量", color = Lavender, fontSize = 13.sp) }

 /**
  * These two name colours through DarkChaiColors, unlike the unqualified colour names used
  * elsewhere in this object.
  */
 internal val restoreItem: @Composable RowScope.() -> Unit = {
    Text("復原", color = DarkChaiColors.Lavender, fontSize = 12.sp)
}

 /**
  * maxLines = 2 limits wrapping for this 11.sp label.
  */
 internal val recheckItem: @Composable RowScope.() -> Unit = { Text("重新核對", color = DarkChaiColors.Danger, fontSize = 11.sp, maxLines = 2) }

 internal val copyInfoTitle: @Composable () -> Unit = {
    Text("複製系統資訊？")
}

 /**
  * The \n\n splits the body into two paragraphs: what the copy contains, and what it leaves out.
  */
 internal val copyInfoBody: @Composable () -> Unit = { Text("將複製 ChaiPhoto 版本與 Build、Android 版本、手機型號、照片與影片權限狀態，以及外觀、文字大小、滑動方向、觸覺、自動播放、靜音設定。\n\n不包含照片、影片、檔名、相簿、位置或任何媒體識別資訊，也不會自動上傳。只有你自行貼上或分享後，這些文字才會離開 App。") }

 internal val confirmCopy: @Composable RowScope.() -> Unit = {
    Text("確定並複製", color = Lavender)
}

 internal val cancelCopy: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val back: @Composable RowScope.() -> Unit = {
    Text("‹ 返回", color = Lavender)
}

 /**
  * The arrow at the end of each label here is part of the label text, not a separate icon.
  */
 internal val reselectMedia: @Composable RowScope.() -> Unit = { Text("重新選擇可存取媒體  →", color = Lavender) }

 internal val openPermissionSettings: @Composable RowScope.() -> Unit = { Text("開啟 Android 權限設定  →", color = Lavender) }

 internal val reportProblem: @Composable RowScope.() -> Unit = { Text("回報問題（建議）  ↗", color = Lavender) }

 internal val knownIssues: @Composable RowScope.() -> Unit = { Text("已知問題與處理進度  ↗", color = Lavender) }

 internal val shareWebsite: @Composable RowScope.() -> Unit = { Text("分享 ChaiPhoto 網站", color = Lavender) }

 internal val copyInfo: @Composable RowScope.() -> Unit = { Text("複製系統資訊", color = Lavender) }

 internal val gestureTutorial: @Composable RowScope.() -> Unit = {
    Text("完整手勢教學  →", color = Lavender)
}

 internal val history: @Composable RowScope.() -> Unit = {
    Text("操作紀錄  →", color = Lavender)
}

 internal val supportSite: @Composable RowScope.() -> Unit = {
    Text("支援網站  ↗", color = Lavender)
}

 /**
  * This is the one label in this run with no arrow suffix.
  */
 internal val showTipsAgain: @Composable RowScope.() -> Unit = { Text("重看整理提示", color = Lavender) }

 internal val privacyPolicy: @Composable RowScope.() -> Unit = {
    Text("隱私政策  →", color = Lavender)
}

 internal val termsOfUse: @Composable RowScope.() -> Unit = {
    Text("使用政策  →", color = Lavender)
}

}
