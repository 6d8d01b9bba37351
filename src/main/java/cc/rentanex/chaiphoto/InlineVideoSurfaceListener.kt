/*
 * Binds a MediaPlayer's video output to a TextureView: each available SurfaceTexture is wrapped in
 * a Surface and handed to the player, and on destruction the player is detached before that
 * Surface is released.
 */
package cc.rentanex.chaiphoto

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView

/** Attaches/detaches the MediaPlayer to the video TextureView surface lifecycle. */
internal class InlineVideoSurfaceListener(
    private val player: MediaPlayer,
) : TextureView.SurfaceTextureListener {
    /**
     * Kept so the Surface created on availability can be released on destruction.
     */
    private var surface: Surface? = null

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(st)
        runCatching { player.setSurface(surface) }
        this.surface = surface
    }
    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        runCatching { player.setSurface(null) }
        surface?.release(); surface = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) = Unit
    override fun onSurfaceTextureUpdated(st: SurfaceTexture) = Unit
}
