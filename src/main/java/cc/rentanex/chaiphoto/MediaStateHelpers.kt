package cc.rentanex.chaiphoto

import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// State reads and writes of the zoom and inline-video handlers.

internal fun zoomScale(scale: MutableFloatState): Float = scale.floatValue
internal fun setZoomScale(scale: MutableFloatState, value: Float) { scale.floatValue = value }
internal fun zoomOffsetX(offsetX: MutableFloatState): Float = offsetX.floatValue
internal fun setZoomOffsetX(offsetX: MutableFloatState, value: Float) { offsetX.floatValue = value }
internal fun zoomOffsetY(offsetY: MutableFloatState): Float = offsetY.floatValue
internal fun setZoomOffsetY(offsetY: MutableFloatState, value: Float) { offsetY.floatValue = value }

internal fun isInlineVideoPrepared(prepared: MutableState<Boolean>): Boolean = prepared.value
internal fun isInlineVideoPlaying(playing: MutableState<Boolean>): Boolean = playing.value
internal fun inlineVideoPosition(position: MutableIntState): Int = position.intValue
internal fun inlineVideoDuration(duration: MutableIntState): Int = duration.intValue
internal fun setInlineVideoSavedPosition(savedPosition: MutableIntState, value: Int) { savedPosition.intValue = value }

/** Playback starts once the player is prepared; wantPlay remembers the wish until then. */
internal fun playInlineVideo(
    prepared: MutableState<Boolean>, player: MediaPlayer, playing: MutableState<Boolean>, wantPlay: MutableState<Boolean>,
) {
    wantPlay.value = true
    if (prepared.value && runCatching { player.start() }.isSuccess) playing.value = true
}

internal fun pauseInlineVideo(
    prepared: MutableState<Boolean>, player: MediaPlayer, playing: MutableState<Boolean>, wantPlay: MutableState<Boolean>,
) {
    wantPlay.value = false
    if (prepared.value) runCatching { player.pause() }
    playing.value = false
}

internal fun seekInlineVideo(
    prepared: MutableState<Boolean>, player: MediaPlayer, position: MutableIntState, savedPosition: MutableIntState, target: Int,
) {
    if (prepared.value) runCatching { player.seekTo(target) }
    position.intValue = target
    savedPosition.intValue = target
}
