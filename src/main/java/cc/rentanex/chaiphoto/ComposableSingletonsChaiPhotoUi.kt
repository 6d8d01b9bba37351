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
object `ComposableSingletons$ChaiPhotoUiKt` {
/**
 * The guidance card says swiping only records a decision, and deletion needs the review page plus
 * the Android system confirmation. 20.dp padding and 12.dp spacing separate the heading from the
 * body.
 */
internal val `lambda$1900896524`: @Composable () -> Unit = { Column(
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

 internal val `lambda$_1279525983`: @Composable RowScope.() -> Unit = { Text("下一步：怎麼整理", color = Color.White, fontWeight = FontWeight.Bold) }

 /**
  * Gesture help for video uses the same padding and spacing as the column above, as three Fg
  * paragraphs that each have a 22.sp line height.
  */
 internal val `lambda$1753700177`: @Composable () -> Unit = { Column(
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

 internal val `lambda$1295629724`: @Composable RowScope.() -> Unit = { Text("選擇可存取的照片與影片", color = Color.White, fontWeight = FontWeight.Bold) }

 internal val `lambda$1951711179`: @Composable RowScope.() -> Unit = { Text("上一步", color = Muted) }

 internal val `lambda$_525155084`: @Composable RowScope.() -> Unit = { Text("稍後授權", color = Muted) }

 /**
  * The text matches the label two entries below, but the two are separate lambdas: this one uses
  * the default font size and that one uses 13.sp.
  */
 internal val `lambda$1484187121`: @Composable RowScope.() -> Unit = {
    Text("知道了", color = Lavender)
}

 internal val `lambda$560329283`: @Composable RowScope.() -> Unit = { Text("完整操作教學", color = Lavender, fontSize = 13.sp) }

 internal val `lambda$1161157946`: @Composable RowScope.() -> Unit = { Text("知道了", color = Lavender, fontSize = 13.sp) }

 internal val `lambda$1059468152`: @Composable RowScope.() -> Unit = {
    Text("清除", color = Muted, fontSize = 12.sp)
}

 /**
  * Warning colour sets this re-select action apart from the Muted clear label just above.
  */
 internal val `lambda$_775575221`: @Composable RowScope.() -> Unit = { Text("重新選擇", color = Warning, fontSize = 12.sp) }

 internal val `lambda$1925844007`: @Composable RowScope.() -> Unit = {
    Text("↶ 復原", color = Lavender, fontSize = 13.sp)
}

 internal val `lambda$_612972876`: @Composable RowScope.() -> Unit = { Text("上一頁", color = Muted) }

 /**
  * This is an English undo label with two spaces after the arrow, in bold. The other undo labels
  * in this object are in Chinese.
  */
 internal val `lambda$_1858175765`: @Composable RowScope.() -> Unit = {
    Text("↶  Undo", color = Lavender, fontWeight = FontWeight.Bold)
}

 internal val `lambda$_909686036`: @Composable RowScope.() -> Unit = { Text("下一頁", color = Muted) }

 internal val `lambda$1966521311`: @Composable RowScope.() -> Unit = { Text("放大 ↗", color = Color.White) }

 internal val `lambda$419478659`: @Composable RowScope.() -> Unit = { Text("資訊", color = Color.White) }

 internal val `lambda$_259816710`: @Composable RowScope.() -> Unit = { Text("分享", color = Color.White) }

 internal val `lambda$_1788343382`: @Composable RowScope.() -> Unit = { Text("↑ 保留", color = Color.White, fontSize = 14.sp) }

 internal val `lambda$_1304903071`: @Composable RowScope.() -> Unit = { Text("↓ 復原", color = Color.White, fontSize = 14.sp) }

 internal val `lambda$_1904145121`: @Composable RowScope.() -> Unit = { Text("其他範圍", color = Lavender) }

 /**
  * The filter dialog title has no RowScope receiver, so it cannot be passed where a Row-scoped
  * slot is required.
  */
 internal val `lambda$_1977540600`: @Composable () -> Unit = { Text("整理篩選", fontWeight = FontWeight.Bold) }

 internal val `lambda$986234625`: @Composable RowScope.() -> Unit = {
    Text("套用篩選", color = Lavender, fontWeight = FontWeight.Bold)
}

 internal val `lambda$1349701123`: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val `lambda$_1036334244`: @Composable () -> Unit = { Text("如何還原這個項目？") }

 /**
  * The body describes the two choices offered by the next two labels. Both choices only change
  * local marks.
  */
 internal val `lambda$2140452539`: @Composable () -> Unit = {
    Text("「回到滑卡」會撤銷這張的整理結果；「直接改為保留」則視為已看過並保留，不再出現在滑卡。兩者都只改本機標記。")
}

 internal val `lambda$_11217139`: @Composable RowScope.() -> Unit = { Text("回到滑卡重新整理", color = Lavender) }

 /**
  * Keep colour links this choice to keeping the item, in contrast to the Lavender "back to
  * swiping" option.
  */
 internal val `lambda$287829458`: @Composable RowScope.() -> Unit = { Text("直接改為保留", color = Keep) }

 /**
  * The text repeats other cancel labels, but each is its own instance, so changing one does not
  * change the others.
  */
 internal val `lambda$1122922241`: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val `lambda$_16843267`: @Composable RowScope.() -> Unit = { Text("返回整理", color = Lavender) }

 /**
  * Select-all and deselect-all for the page are separate lambdas, so the caller chooses which one
  * to show.
  */
 internal val `lambda$1046041218`: @Composable RowScope.() -> Unit = { Text("全選本頁", color = Lavender, fontSize = 13.sp) }

 internal val `lambda$2121713323`: @Composable RowScope.() -> Unit = { Text("取消全選", color = Lavender, fontSize = 13.sp) }

 internal val `lambda$1303921185`: @Composable RowScope.() -> Unit = { Text("上一批", color = Muted) }

 internal val `lambda$_1781103990`: @Composable RowScope.() -> Unit = { Text("下一批", color = Muted) }

 internal val `lambda$1328722602`: @Composable RowScope.() -> Unit = { Text("估算容量", color = Lavender, fontSize = 13.sp) }

 /**
  * These two name colours through DarkChaiColors, unlike the unqualified colour names used
  * elsewhere in this object.
  */
 internal val `lambda$_425705915`: @Composable RowScope.() -> Unit = {
    Text("復原", color = DarkChaiColors.Lavender, fontSize = 12.sp)
}

 /**
  * maxLines = 2 limits wrapping for this 11.sp label.
  */
 internal val `lambda$481978135`: @Composable RowScope.() -> Unit = { Text("重新核對", color = DarkChaiColors.Danger, fontSize = 11.sp, maxLines = 2) }

 internal val `lambda$2086114075`: @Composable () -> Unit = {
    Text("複製系統資訊？")
}

 /**
  * The \n\n splits the body into two paragraphs: what the copy contains, and what it leaves out.
  */
 internal val `lambda$_2039601636`: @Composable () -> Unit = { Text("將複製 ChaiPhoto 版本與 Build、Android 版本、手機型號、照片與影片權限狀態，以及外觀、文字大小、滑動方向、觸覺、自動播放、靜音設定。\n\n不包含照片、影片、檔名、相簿、位置或任何媒體識別資訊，也不會自動上傳。只有你自行貼上或分享後，這些文字才會離開 App。") }

 internal val `lambda$34906516`: @Composable RowScope.() -> Unit = {
    Text("確定並複製", color = Lavender)
}

 internal val `lambda$373409686`: @Composable RowScope.() -> Unit = { Text("取消", color = Muted) }

 internal val `lambda$_557039848`: @Composable RowScope.() -> Unit = {
    Text("‹ 返回", color = Lavender)
}

 /**
  * The arrow at the end of each label here is part of the label text, not a separate icon.
  */
 internal val `lambda$_439085088`: @Composable RowScope.() -> Unit = { Text("重新選擇可存取媒體  →", color = Lavender) }

 internal val `lambda$1922226377`: @Composable RowScope.() -> Unit = { Text("開啟 Android 權限設定  →", color = Lavender) }

 internal val `lambda$1797357560`: @Composable RowScope.() -> Unit = { Text("回報問題（建議）  ↗", color = Lavender) }

 internal val `lambda$_1891801311`: @Composable RowScope.() -> Unit = { Text("已知問題與處理進度  ↗", color = Lavender) }

 internal val `lambda$1699754785`: @Composable RowScope.() -> Unit = { Text("分享 ChaiPhoto 網站", color = Lavender) }

 internal val `lambda$_233901046`: @Composable RowScope.() -> Unit = { Text("複製系統資訊", color = Lavender) }

 internal val `lambda$_358769863`: @Composable RowScope.() -> Unit = {
    Text("完整手勢教學  →", color = Lavender)
}

 internal val `lambda$247038562`: @Composable RowScope.() -> Unit = {
    Text("操作紀錄  →", color = Lavender)
}

 internal val `lambda$_582610431`: @Composable RowScope.() -> Unit = {
    Text("支援網站  ↗", color = Lavender)
}

 /**
  * This is the one label in this run with no arrow suffix.
  */
 internal val `lambda$_1412259424`: @Composable RowScope.() -> Unit = { Text("重看整理提示", color = Lavender) }

 internal val `lambda$2053058879`: @Composable RowScope.() -> Unit = {
    Text("隱私政策  →", color = Lavender)
}

 internal val `lambda$1223409886`: @Composable RowScope.() -> Unit = {
    Text("使用政策  →", color = Lavender)
}

}
