/*
 * Drives the app's activity under Robolectric with AppHarness's inherited helpers. Each test seeds
 * media, launches, clicks nodes by visible text or content description and waits for a counter or
 * message, then checks the decision store, the screen or the started intents. Counters read
 * "position / total" for the current page, so each wait also asserts how many items the page
 * holds. scenario.recreate() shows that access, the intro choice and filters outlast a rebuilt
 * activity.
 */
package cc.rentanex.chaiphoto

import android.content.Intent
import android.media.MediaPlayer
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import cc.rentanex.chaiphoto.stubs.SystemPrompts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class StartAndSortJobTest : AppHarness() {
    /**
     * Builds the decision key of an item on the external_primary volume, where
     * MediaProviderStandIn.add puts every row; ids follow insertion order from 1.
     */
    private fun key(id: Long, kind: MediaKind = MediaKind.PHOTO) = "${kind.name}:external_primary:$id"

    @Test
    fun firstStartRefusedThenGrantedAccessThenSkipsTheIntro() {
        photos(2)
        launch(access = false, introSeen = false)
        click("下一步：怎麼整理")
        click("選擇可存取的照片與影片")
        // With no permissions passed, every requested one is refused, which leads to the
        // access-needed message.
        SystemPrompts.answerPermissions(activity)
        waitFor("需要照片與影片的存取權才能整理。")
        click("授權存取")
        // Granting the three media permissions starts sorting on the first of the two seeded
        // photos.
        SystemPrompts.answerPermissions(activity, *SystemPrompts.MEDIA)
        waitFor("1 / 2")
        // The counter returns without the postpone button, so a granted start with the intro seen
        // opens straight on sorting.
        scenario.recreate()
        waitFor("1 / 2")
        compose.onAllNodesWithText("稍後授權").assertCountEquals(0)
    }

    @Test
    fun postponedAccessShowsTheAccessNeededState() {
        photos(1)
        launch(access = false, introSeen = false)
        click("稍後授權")
        waitFor("需要照片與影片的存取權才能整理。")
    }

    @Test
    fun keepAndPendingByButtonAndSwipeAreStoredAndPagesMove() {
        // Sixty-two photos give a first page of 60 and a second of 2, as the counters after "下一頁"
        // show.
        photos(62)
        launch()
        waitFor("1 / 60")
        click("保留"); waitFor("2 / 60")
        click("待刪"); waitFor("3 / 60")
        fun swipe(left: Boolean) {
            compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("目前的照片").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("目前的照片").performTouchInput { if (left) swipeLeft() else swipeRight() }
            // Waiting for busy to clear keeps the next counter check from racing the decision the
            // swipe triggers.
            waitUntil { !activity.busy }
        }
        swipe(left = true); waitFor("4 / 60")
        swipe(left = false); waitFor("5 / 60")
        val decisions = activity.store.decisionMap(MediaKind.PHOTO)
        // Ids 1 to 4 get keep (button), pending (button), pending (left swipe) and keep (right
        // swipe).
        assertEquals(listOf(Decision.KEEP, Decision.PENDING, Decision.PENDING, Decision.KEEP), (1L..4L).map { decisions[key(it)] })
        click("下一頁"); waitFor("1 / 2")
        // Back on the first page the counter reads 56 because the four decided photos no longer
        // count: 60 − 4.
        click("上一頁"); waitFor("1 / 56")
    }

    @Test
    fun undoRestoresTheLastDecisionInTheScope() {
        photos(2)
        launch()
        click("保留"); waitFor("2 / 2")
        click("↶ 復原"); waitFor("1 / 2")
        assertNull(activity.store.decisionFor(key(1)))
    }

    @Test
    fun videoUpKeepsAndDownUndoes() {
        lateinit var player: MediaPlayer
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val now = System.currentTimeMillis()
        // MediaProviderStandIn registers each video as a 30-second clip, which gives the "0:30"
        // labels awaited below.
        media.add(true, "VID_0", now, 0xFF90CAF9.toInt()); media.add(true, "VID_1", now - 60_000, 0xFFA5D6A7.toInt())
        launch()
        click("影片"); waitFor("1 / 2")
        // The 30-second video gets ready and plays on its own; a tap, once no double tap can follow, pauses it.
        waitFor("0:00 / 0:30"); assertTrue(player.isPlaying)
        fun tap() { click("/ 0:30", substring = true); compose.mainClock.advanceTimeBy(400) }
        tap(); assertFalse(player.isPlaying)
        tap(); assertTrue(player.isPlaying)
        click("↑ 保留"); waitFor("2 / 2")
        assertEquals(Decision.KEEP, activity.store.decisionFor(key(1, MediaKind.VIDEO)))
        click("↓ 復原"); waitFor("1 / 2")
        assertNull(activity.store.decisionFor(key(1, MediaKind.VIDEO)))
    }

    @Test
    fun monthAndRangeNarrowThePhotosAndSurviveARestart() {
        val today = LocalDate.now()
        val yearAgo = today.minusYears(1).withDayOfMonth(15)
        fun noon(day: LocalDate) = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Photos 0 and 1 are taken at noon today and photos 2 to 4 at noon on the 15th a year ago;
        // subtracting the index keeps the times distinct.
        photos(5) { if (it < 2) noon(today) - it else noon(yearAgo) - it }
        launch()
        waitFor("1 / 5")
        click("其他範圍"); click("指定日期")
        // Moving the range start one month forward puts it after the year-old photos, so only
        // today's two remain: "1 / 2".
        compose.onAllNodesWithText("月 ›").onFirst().performClick()
        click("套用篩選")
        waitFor("指定日期：${DateFilter.shortDate(today.minusYears(1).plusMonths(1))} – ${DateFilter.shortDate(today)}")
        waitFor("1 / 2")
        click("其他範圍"); click("單一月份"); click("‹ 前一月"); click("套用篩選")
        val month = DateFilter.monthLabel(YearMonth.from(yearAgo))
        // The expected label is the year-old photos' month, and a total of 3 shows that the filter
        // keeps exactly those photos.
        waitFor(month); waitFor("1 / 3")
        scenario.recreate()
        waitFor(month); waitFor("1 / 3")
    }

    @Test
    fun previewShowsTheImageItsInfoAndShares() {
        photos(1)
        launch()
        click("放大 ↗")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("預覽圖片").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("資訊").onLast().performClick()
        waitFor("名稱：IMG_0")
        compose.onAllNodesWithText("關閉").onLast().performClick()
        compose.onAllNodesWithText("分享").onLast().performClick()
        // nextStartedActivity takes the next activity start Robolectric recorded, here the share
        // chooser wrapping an ACTION_SEND.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onAllNodesWithContentDescription("預覽圖片").assertCountEquals(0)
        click("複查")
        // The first back press closed the preview; this one, from review, returns to the photo
        // screen.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("1 / 1")
        assertEquals(AppPage.PHOTO, activity.screen)
    }
}
