/*
 * Handles pinch and pan over the zoom state: each transform event multiplies the scale by the zoom
 * factor within 1 to 5, adds the pan to the offsets, and clamps them for the new scale.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ZoomTransformHandler(
    private val width: Float,
    private val height: Float,
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { _, pan: Offset, zoom, _ ->
            val newScale = (scale.floatValue * zoom).coerceIn(1f, 5f)
            // Clamping uses newScale so that zooming out pulls the offset back in; at scale 1 both
            // limits are 0, which cancels any pan.
            val raw = MediaViewerLogic.clampOffset(
                offsetX.floatValue + pan.x,
                offsetY.floatValue + pan.y,
                width,
                height,
                newScale,
            )
            scale.floatValue = newScale
            offsetX.floatValue = raw.first
            offsetY.floatValue = raw.second
        }
    }
}
