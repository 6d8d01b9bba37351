/*
 * Turns horizontal drags on one media item into a keep or delete decision. Each drag step adds to
 * the shared dragState, clamped to ±220. On release, an offset beyond 100 goes to
 * SettingsLogic.isDeleteDirection with deleteOnRight to pick onPending or onKeep. Release and
 * cancel both reset the offset to 0. Nothing moves or fires while busy.
 */
package cc.rentanex.chaiphoto

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

internal class MediaHeroGestureHandler(
    private val busy: Boolean,
    private val deleteOnRight: Boolean,
    private val onPending: (MediaIdentity) -> Unit,
    private val item: MediaIdentity,
    private val onKeep: (MediaIdentity) -> Unit,
    private val dragState: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                val x = dragState.floatValue
                dragState.floatValue = 0f
                // 滑動距離超過門檻才決定刪除或保留
                if (!busy && abs(x) > 100f) {
                    // x was read before the reset, so the decision uses the release offset even
                    // though the shown offset is already back at 0. An offset of exactly 100 does
                    // nothing.
                    if (SettingsLogic.isDeleteDirection(x, deleteOnRight)) {
                        onPending(item)
                    } else {
                        onKeep(item)
                    }
                }
            },
            onDragCancel = { dragState.floatValue = 0f },
            onHorizontalDrag = { change, dragAmount ->
                if (!busy) {
                    // Because of the clamp, a long drag still passes the 100 threshold but stops
                    // moving past 220.
                    dragState.floatValue =
                        (dragState.floatValue + dragAmount).coerceIn(-220f, 220f)
                    // The change is consumed only when not busy, so drags while busy are left for
                    // other handlers.
                    change.consume()
                }
            },
        )
    }
}
