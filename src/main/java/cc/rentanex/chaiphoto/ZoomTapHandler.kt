/*
 * Toggles double-tap zoom over shared scale and offset state: a zoomed view snaps back to 1x and
 * centre, otherwise it zooms to 2.5x toward the tapped point, with the pan clamped to the content
 * edges.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ZoomTapHandler(
    private val width: Float,
    private val height: Float,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { offset ->
                if (scale.floatValue > 1.01f) {
                    scale.floatValue = 1f
                    offsetX.floatValue = 0f
                    offsetY.floatValue = 0f
                } else {
                    val target = 2.5f
                    scale.floatValue = target
                    // With width 1000 and a tap at x=100, the raw offset is (500-100)*1.5=600,
                    // which stays within the limit 1000*(2.5-1)/2=750.
                    val raw = MediaViewerLogic.clampOffset(
                        (width / 2f - offset.x) * 1.5f,
                        (height / 2f - offset.y) * 1.5f,
                        width,
                        height,
                        target,
                    )
                    offsetX.floatValue = raw.first
                    offsetY.floatValue = raw.second
                }
            },
        )
    }
}
