package cc.rentanex.chaiphoto

import android.app.Activity
import cc.rentanex.chaiphoto.stubs.SystemPrompts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrashJobTest : AppHarness() {
    @Test
    fun approvedTrashRecordsTheBatchAndEmptiesPending() {
        photos(3)
        launch()
        click("待刪"); click("待刪")
        waitUntil { activity.store.pendingSnapshot().items.size == 2 }
        click("複查")
        click("全選本頁")
        click("我已核對", substring = true)
        pressTrashButton()
        waitUntil { shadowOf(activity).lastIntentSenderRequest != null }
        assertEquals(2, media.requestedTrash.size)
        SystemPrompts.answerTrash(activity, media, approve = true)
        waitFor("已核對 2 項移入系統垃圾桶。")
        assertEquals(0, activity.store.pendingSnapshot().items.size)
        assertEquals(2, activity.store.verifiedTrashHistory().size)
    }
}
