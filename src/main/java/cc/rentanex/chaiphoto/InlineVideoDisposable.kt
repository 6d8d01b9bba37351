/*
 * Disposal result for inline video: it stops observing the lifecycle, saves the player's position
 * when prepared, then releases the player.
 */
package cc.rentanex.chaiphoto

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class InlineVideoDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer,
    private val prepared: MutableState<Boolean>,
    private val savedPosition: MutableIntState,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        // The position is read before release, since a released player can no longer report it;
        // failures are swallowed so release still runs.
        runCatching {
            if (prepared.value) savedPosition.intValue = player.currentPosition
        }
        runCatching { player.release() }
    }
}
