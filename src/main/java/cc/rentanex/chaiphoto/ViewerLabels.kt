/*
 * Text-button labels for the viewer. closeInfo and close show the same text but differ in color,
 * while info and share use ViewerAccent.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
* 檢視器 [androidx.compose.material3.TextButton] 標籤的靜態單例 lambdas。
*/
object ViewerLabels {
  /**
   * No color is passed, so the text takes the surrounding content color instead of ViewerText.
   */
  internal val closeInfo: @Composable RowScope.() -> Unit = {
      Text(
        text = "關閉",
      )
  }

  internal val close: @Composable RowScope.() -> Unit = {
      Text(
        text = "關閉",
        color = ViewerText,
      )
  }

  internal val info: @Composable RowScope.() -> Unit = {
      Text(
        text = "資訊",
        color = ViewerAccent,
      )
  }

  internal val share: @Composable RowScope.() -> Unit = {
      Text(
        text = "分享",
        color = ViewerAccent,
      )
  }
}
