/*
 * End-to-end jobs for the review screen. Photos are marked pending directly through trash,
 * skipping the swipe UI. The first job selects items, restores one to swiping, keeps another and
 * sends the rest back, then checks the stored decisions. The second checks review paging in
 * batches of 60 for 61 items.
 */
package cc.rentanex.chaiphoto

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewJobTest : AppHarness() {
    /**
     * Marks every photo returned by this page call as PENDING through activity.trash, without
     * swiping.
     */
    private fun markAllPending() = activity.media.page(MediaKind.PHOTO, 0, 100, null, false, false)
        .forEach { activity.trash.mark(it, Decision.PENDING) }

    @Test
    fun selectionRestoreKeepAndSizeEstimate() {
        photos(4)
        launch()
        waitFor("1 / 4")
        markAllPending()
        click("複查"); waitFor("待刪 4 項")
        // With nothing selected yet, the size estimate reads zero bytes.
        waitFor("約 0 B")
        compose.onNodeWithContentDescription("選取第 1 項").performClick()
        waitFor("已選 1 項")
        click("全選本頁"); waitFor("已選 4 項")
        // The expected size comes from the store's pending snapshot, so it matches whatever sizes
        // the provider reports.
        val bytes = activity.store.pendingSnapshot().items.sumOf { it.size }
        waitFor("約 ${ReviewLogic.formatBytes(bytes)}")
        // Several rows carry 復原, so the first one is picked explicitly.
        compose.onAllNodesWithText("復原").onFirst().performClick()
        click("回到滑卡重新整理"); waitFor("待刪 3 項")
        compose.onAllNodesWithText("復原").onFirst().performClick()
        click("直接改為保留"); waitFor("待刪 2 項")
        click("全選本頁"); click("選取項回到滑卡")
        waitFor("已回到滑卡 2 項。"); waitFor("沒有待刪項目。")
        val decisions = activity.store.decisionMap(MediaKind.PHOTO)
        // The item restored to swiping has no decision left, and the one changed to keep holds
        // KEEP. The two sent back together also lost theirs, which leaves one entry.
        assertNull(decisions["PHOTO:external_primary:1"])
        assertEquals(Decision.KEEP, decisions["PHOTO:external_primary:2"])
        assertEquals(1, decisions.size)
    }

    @Test
    fun reviewPagesInBatchesOfSixty() {
        photos(61)
        launch()
        // The swipe counter also shows 60 as its denominator for 61 photos.
        waitFor("1 / 60")
        markAllPending()
        click("複查"); waitFor("1–60 / 61")
        click("下一批"); waitFor("61–61 / 61")
        click("上一批"); waitFor("1–60 / 61")
    }
}
