package cz.obranix.kiosk.admin

import android.view.MotionEvent
import android.view.ViewConfiguration
import org.slf4j.LoggerFactory

/**
 * Fires onGestureCompleted after REQUIRED_TAPS (7) short taps in the bottom-left hit box, each
 * within MAX_GAP_BETWEEN_TAPS_MS of the previous one; the count then starts again from zero.
 */
class AdminGestureDetector(
    private val onGestureCompleted: () -> Unit,
) {
    // pendingDownTimeMs is set on an ACTION_DOWN inside the hit box and cleared at
    // the matching ACTION_UP / ACTION_CANCEL / ACTION_POINTER_DOWN. A null value
    // means "not currently down".
    private var pendingDownTimeMs: Long? = null
    private var lastTapTimeMs: Long = 0L
    private var tapCount = 0

    /**
     * @param windowHeightPx height of the host window in pixels (used to anchor
     *   the bottom-left hit box).
     * @param density screen density (`resources.displayMetrics.density`); used
     *   to convert [HIT_BOX_SIZE_DP] into pixels.
     */
    fun onTouchEvent(ev: MotionEvent, windowHeightPx: Int, density: Float) {
        // Example: density 2.0 gives a 192 px square. y grows downward, so the box spans from
        // windowHeightPx - 192 to the bottom edge.
        val hitBoxPx = HIT_BOX_SIZE_DP * density
        val inHitBox = ev.x <= hitBoxPx && ev.y >= windowHeightPx - hitBoxPx
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pendingDownTimeMs = if (inHitBox) ev.eventTime else null
            }
            MotionEvent.ACTION_UP -> {
                val downAt = pendingDownTimeMs
                pendingDownTimeMs = null
                if (downAt != null) {
                    val pressDuration = ev.eventTime - downAt
                    // The lift point must also be inside the box and the press shorter than the
                    // system long-press timeout, so a drag out of the box or a long hold does not
                    // count.
                    if (inHitBox && pressDuration < ViewConfiguration.getLongPressTimeout()) {
                        onTap()
                    }
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                pendingDownTimeMs = null
            }
        }
    }

    private fun onTap() {
        val now = System.currentTimeMillis()
        // More than 2000 ms of wall-clock time since the previous tap starts a new sequence. The
        // first tap always resets here, because lastTapTimeMs starts at 0.
        if (now - lastTapTimeMs > MAX_GAP_BETWEEN_TAPS_MS) tapCount = 0
        lastTapTimeMs = now
        tapCount++
        logger.debug("Admin gesture tap $tapCount/$REQUIRED_TAPS")
        if (tapCount >= REQUIRED_TAPS) {
            tapCount = 0
            onGestureCompleted()
        }
    }
}

private val logger = LoggerFactory.getLogger("AdminGestureDetector")

private const val REQUIRED_TAPS = 7
private const val MAX_GAP_BETWEEN_TAPS_MS = 2000L
private const val HIT_BOX_SIZE_DP = 96f
