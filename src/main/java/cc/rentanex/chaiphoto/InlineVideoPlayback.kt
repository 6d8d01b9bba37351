/*
 * Three helpers keep the Compose state shared with InlineVideo (wantPlay, playing and the saved
 * position) in step with the MediaPlayer. They touch the player only when prepared is true, and
 * they swallow the player's exceptions.
 */
package cc.rentanex.chaiphoto

import android.media.MediaPlayer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Playback starts once the player is prepared; wantPlay remembers the wish until then. */
internal fun playInlineVideo(
    prepared: MutableState<Boolean>, player: MediaPlayer, playing: MutableState<Boolean>, wantPlay: MutableState<Boolean>,
) {
    wantPlay.value = true
    // playing turns true only when start succeeds; if the player is not prepared yet, the prepared
    // listener repeats this call because wantPlay stays true.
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
