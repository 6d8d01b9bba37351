/*
 * Runs the trash job through the UI: photos are marked pending, reviewed, selected and confirmed.
 * SystemPrompts then approves or cancels the trash prompt that MediaProviderStandIn issued, and
 * the tests check the resulting message and the store.
 */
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
        // The prompt counts as shown once Robolectric records an intent sender launch; only then
        // can answerTrash find it.
        waitUntil { shadowOf(activity).lastIntentSenderRequest != null }
        assertEquals(2, media.requestedTrash.size)
        SystemPrompts.answerTrash(activity, media, approve = true)
        waitFor("已核對 2 項移入系統垃圾桶。")
        // Approval clears every pending item and records both as verified trash.
        assertEquals(0, activity.store.pendingSnapshot().items.size)
        assertEquals(2, activity.store.verifiedTrashHistory().size)
        click("設定"); click("操作紀錄  →")
        waitFor("已移入系統垃圾桶 2 項", substring = true)
    }

    @Test
    fun cancelledTrashKeepsTheItemsUntilRechecked() {
        photos(1)
        launch()
        click("待刪")
        click("複查")
        click("全選本頁")
        click("我已核對", substring = true)
        pressTrashButton()
        waitUntil { shadowOf(activity).lastIntentSenderRequest != null }
        SystemPrompts.answerTrash(activity, media, approve = false)
        waitFor("已核對 0 項；另有 1 項未確認，保留待刪標記並停止後續刪除。")
        assertEquals(1, activity.store.pendingSnapshot().needsRecheck.size)
        click("重新核對")
        waitFor("已重新核對；請再檢查本次選取。")
        // Rechecking empties needsRecheck while the item stays pending.
        assertEquals(PendingSnapshot(activity.store.generation(), activity.store.pendingSnapshot().items, emptySet()), activity.store.pendingSnapshot())
    }
}
