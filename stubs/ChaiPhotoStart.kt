/*
 * The start: the host's part only. Under Robolectric, with the media provider stand-in seeded with
 * a few photos and videos, it opens MainActivity as a first-time user sees it and saves the screen
 * to target/chaiphoto-start.png. Run by the README's start command.
 */
package cc.rentanex.chaiphoto.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import cc.rentanex.chaiphoto.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChaiPhotoStart {
    @Test
    fun start() {
        val media = MediaProviderStandIn.install()
        val now = System.currentTimeMillis()
        listOf(0xFFB39DDB, 0xFF80CBC4, 0xFFFFCC80, 0xFFEF9A9A).forEachIndexed { index, color ->
            media.add(video = false, name = "IMG_000$index.png", takenMillis = now - index * 86_400_000L, color = color.toInt())
        }
        listOf(0xFF90CAF9, 0xFFA5D6A7).forEachIndexed { index, color ->
            media.add(video = true, name = "VID_000$index.mp4", takenMillis = now - index * 86_400_000L, color = color.toInt())
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        Canvas(shot).apply { drawColor(Color.WHITE); root.draw(this) }
        val out = File("target/chaiphoto-start.png")
        out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("ChaiPhoto started on ${activity.screen}; screen saved to ${out.absolutePath}")
    }
}
