/*
 * Routes taps on the inline video to shared playback state: a single tap pauses if playing and
 * otherwise plays, while a double tap seeks by tap position.
 */
package cc.rentanex.chaiphoto

import android.media.MediaPlayer
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class InlineVideoTapHandler(
    private val position: MutableIntState,
    private val duration: MutableIntState,
    private val prepared: MutableState<Boolean>,
    private val player: MediaPlayer,
    private val savedPosition: MutableIntState,
    private val playing: MutableState<Boolean>,
    private val wantPlay: MutableState<Boolean>,
) : PointerInputEventHandler {
    /**
     * size is this pointer input area, so the seek thirds are measured across the view's own
     * width.
     */
    override suspend fun PointerInputScope.invoke() {
        // On a 900 px wide view at 5000 ms, a double tap at x=100 falls in the left third, and
        // 5000-10000 is clamped to 0; the middle third gives null, so nothing happens.
        detectTapGestures(
            onTap = {
                if (playing.value) pauseInlineVideo(prepared, player, playing, wantPlay)
                else playInlineVideo(prepared, player, playing, wantPlay)
            },
            onDoubleTap = { offset ->
                val target = MediaViewerLogic.seekTarget(
                    offset.x,
                    size.width.toFloat(),
                    position.intValue,
                    duration.intValue,
                )
                target?.let { seekInlineVideo(prepared, player, position, savedPosition, it) }
            },
        )
    }
}
