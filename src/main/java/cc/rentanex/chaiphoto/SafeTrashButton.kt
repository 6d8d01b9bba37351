/*
 * Reports each activation of this button to an optional SafeMediaTrashCoordinator. Touches are
 * forwarded only if they start and stay inside a shown, enabled, window-focused button. Any other
 * gesture becomes an ACTION_CANCEL, so Button fires no click for it. Accessibility clicks and
 * Enter, D-pad centre or Space releases are reported as non-touch clicks.
 */
package cc.rentanex.chaiphoto

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

class SafeTrashButton(context: Context) : Button(context) {
    /**
     * When null, nothing is reported and the button acts as a plain Button.
     */
    var coordinator: SafeMediaTrashCoordinator? = null
    /**
     * True only between an accepted ACTION_DOWN and its up, cancel or rejection.
     */
    private var touchActive = false

    private fun inside(event: MotionEvent): Boolean {
        // Coordinates are view-local, so x == width or y == height counts as outside.
        return event.x >= 0f && event.y >= 0f && event.x < width && event.y < height
    }

    private fun cancelTouch(event: MotionEvent) {
        touchActive = false
        // A copy is sent so the incoming event is left untouched; it is recycled once both
        // receivers are done.
        val cancel = MotionEvent.obtain(event)
        cancel.action = MotionEvent.ACTION_CANCEL
        coordinator?.recordTrashTouch(cancel)
        super.onTouchEvent(cancel)
        cancel.recycle()
    }

    // Passes on only touches that start and stay inside a live button, notifying
    // the coordinator before Button handles them; anything else is cancelled.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val live = isShown && isEnabled && hasWindowFocus()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A rejected down still reaches Button but is not reported, and the next move or
                // up cancels it.
                touchActive = live && inside(event)
                if (touchActive) {
                    coordinator?.recordTrashTouch(event)
                }
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                if (touchActive && live && inside(event)) {
                    touchActive = false
                    coordinator?.recordTrashTouch(event)
                    return super.onTouchEvent(event)
                }
                // Returning true consumes the rejected up, so no click is performed.
                cancelTouch(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!touchActive || !live || !inside(event)) {
                    cancelTouch(event)
                    return true
                }
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                touchActive = false
                coordinator?.recordTrashTouch(event)
                return super.onTouchEvent(event)
            }
        }
        // Any other action, such as a second finger going down, cancels the gesture.
        cancelTouch(event)
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    override fun performAccessibilityAction(action: Int, arguments: Bundle?): Boolean {
        val accessibilityManager = context.getSystemService(AccessibilityManager::class.java)
        // Only a click action counts, and only while accessibility is on and the button is live;
        // other actions pass through unreported.
        if (
            action == AccessibilityNodeInfo.ACTION_CLICK &&
            accessibilityManager?.isEnabled == true &&
            isShown && isEnabled && hasWindowFocus()
        ) {
            coordinator?.recordTrashNonTouchClick()
        }
        return super.performAccessibilityAction(action, arguments)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Reports only a focused, shown, enabled button, with repeatCount 0 and one of the three
        // activation keys.
        if (
            isShown && isEnabled && hasFocus() && event.repeatCount == 0 &&
            keyCode in setOf(
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_SPACE,
            )
        ) {
            coordinator?.recordTrashNonTouchClick()
        }
        return super.onKeyUp(keyCode, event)
    }
}
