/*
 * End-to-end jobs for history and settings, run on AppHarness. The first marks two of three
 * photos, reads their statuses in history and undoes one. The second toggles a setting, checks
 * that it is stored and survives recreation, copies diagnostics to the clipboard and opens the
 * support link.
 */
package cc.rentanex.chaiphoto

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryAndSettingsJobTest : AppHarness() {
    @Test
    fun historyShowsStatusesAndUndoesTheNewest() {
        photos(3)
        launch()
        click("保留"); waitFor("2 / 3")
        click("待刪"); waitFor("3 / 3")
        // Each decision moves the counter on, so history now holds one keep and one pending
        // action.
        click("設定"); click("操作紀錄  →")
        waitFor("保留 · ", substring = true); waitFor("標記待刪 · ", substring = true)
        // onNodeWithText needs exactly one match, so exactly one row may offer 復原 here.
        click("復原")
        waitFor("已復原這筆整理決定。")
        waitFor("已復原 · ", substring = true)
        // After the undo only the first decision remains in the store.
        assertEquals(1, activity.store.count())
    }

    @Test
    fun settingsSurviveARestartCopyDiagnosticsAndOpenLinks() {
        launch()
        click("設定")
        click("影片靜音")
        // Reads the stored settings directly, so the check does not depend on the UI.
        assertFalse(AppSettingsStore(app).load().muted)
        scenario.recreate()
        click("設定")
        compose.onNodeWithText("影片靜音").assertIsOff()
        click("複製系統資訊"); click("確定並複製")
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // Checks the first line and the muted line of SettingsLogic.diagnostics in the copied
        // text.
        assertTrue(clip, clip.startsWith("ChaiPhoto ") && "Muted: false" in clip)
        click("支援網站  ↗")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://app.example", view.action to view.dataString)
    }
}
