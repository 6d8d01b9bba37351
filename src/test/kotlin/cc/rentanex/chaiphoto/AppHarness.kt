/*
 * A base for Robolectric UI tests that run MainActivity against MediaProviderStandIn. Before each
 * test it installs the provider and runs one image decode on the test thread. Tests then add
 * photos, call launch, and move through the Compose UI by visible text. click waits for its text,
 * clicks, then waits until the activity is no longer busy and Compose is idle, so each step sees
 * the result of the step before it. Anything that reads activity or scenario needs launch to have
 * run first.
 */
package cc.rentanex.chaiphoto

import android.app.Application
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cc.rentanex.chaiphoto.stubs.MediaProviderStandIn
import cc.rentanex.chaiphoto.stubs.SystemPrompts
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/** Drives MainActivity through its Compose UI with the media provider stand-in. */
abstract class AppHarness {
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var media: MediaProviderStandIn
    lateinit var scenario: ActivityScenario<MainActivity>
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Fetches the current instance through scenario.onActivity on every read, so after
     * scenario.recreate() it returns the new activity.
     */
    val activity: MainActivity get() { lateinit var found: MainActivity; scenario.onActivity { found = it }; return found }

    @Before fun installMedia() {
        media = MediaProviderStandIn.install()
        // Robolectric's native runtime fills its JNI class cache on first use, which fails off the main thread.
        val file = File(app.cacheDir, "warm.png")
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply {
            copyPixelsToBuffer(ByteBuffer.allocate(4))
            file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(file))
        }
    }

    /**
     * With the default, photo i is taken i minutes before now, so IMG_0 is the newest. The colour
     * is opaque and differs per index; for i = 2 the low bits are 2 × 0x10305 = 0x2060A.
     */
    fun photos(count: Int, takenMillis: (Int) -> Long = { System.currentTimeMillis() - it * 60_000L }) =
        (0 until count).map { media.add(false, "IMG_$it", takenMillis(it), 0xFF000000.toInt() or (it * 0x10305)) }

    /** Starts with media access and the intro already seen, unless told otherwise. */
    fun launch(access: Boolean = true, introSeen: Boolean = true) {
        // Permissions have to be granted before launch so the activity sees media access from its
        // first start.
        if (access) shadowOf(app).grantPermissions(*SystemPrompts.MEDIA)
        // commit writes synchronously, so the flag is stored before the activity reads it.
        if (introSeen) app.getSharedPreferences("MainActivity", 0).edit().putBoolean("intro_seen", true).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Throws when the text has not appeared within 10 seconds, which fails the test.
     */
    fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        // performScrollTo fails for nodes outside a scrollable container, so that failure is
        // ignored and the click still goes ahead.
        compose.onNodeWithText(text, substring).apply { runCatching { performScrollTo() } }.performClick()
        waitUntil { !activity.busy }
        compose.waitForIdle()
    }

    /**
     * Runs the paused main looper before each check so that posted work can change the condition.
     */
    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** A person's finger on the trash button: down, a short press, up. */
    fun pressTrashButton() {
        compose.waitForIdle()
        // The !! fails the test at once if no SafeTrashButton is attached.
        val button = activity.window.decorView.findTrashButton()!!
        // Both events land at (5, 5) inside the button and share the down time, so they form one
        // gesture.
        fun touch(action: Int, down: Long) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 5f, 5f, 0)
            .apply { source = InputDevice.SOURCE_TOUCHSCREEN }
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down))
        // Advances the clock by 120 ms between down and up, so the press lasts a while instead of
        // being instantaneous.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120))
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A depth-first search that returns the first SafeTrashButton found.
     */
    private fun View.findTrashButton(): SafeTrashButton? = this as? SafeTrashButton
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findTrashButton() } }
}
