package cz.obranix.kiosk.webview

import android.webkit.JavascriptInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Floor for the idle timeout the page can set; no upper bound is applied.
 */
private const val MIN_IDLE_TIMEOUT_SECONDS = 30

private val logger = LoggerFactory.getLogger(KioskFrameBridge::class.java)

/**
 * JavaScript interface bridge exposed to the loaded web page via WebView.addJavascriptInterface.
 *
 * - [@JavascriptInterface] methods are called on a background WebView thread, NOT the main thread.
 *   All [onVisibilityChanged] callbacks and all [onIdleTimeoutSecondsChanged] callbacks are
 *   dispatched to the main thread via [scope.launch(Dispatchers.Main)].
 * - [onIdleTimeoutSecondsChanged] is called with values at least [MIN_IDLE_TIMEOUT_SECONDS];
 *   lower values are clamped and logged.
 *
 * @param scope           CoroutineScope used to dispatch JS-callback work to the main thread.
 * @param onVisibilityChanged    Called on the MAIN thread when page JS changes frame visibility.
 * @param onIdleTimeoutSecondsChanged Called on the MAIN thread with a clamped value >= 30 seconds.
 */
class KioskFrameBridge(
    private val scope: CoroutineScope,
    private val onVisibilityChanged: (Boolean) -> Unit,
    private val onIdleTimeoutSecondsChanged: (Int) -> Unit,
) {
    @JavascriptInterface
    fun setFrameVisible(visible: Boolean) {
        logger.info("JS requested frame visible=$visible")
        // JavascriptInterface methods run on a WebView background thread, so the callback is moved
        // to the main thread. If the scope is already cancelled, the block never runs and the
        // change is dropped.
        scope.launch(Dispatchers.Main) {
            onVisibilityChanged(visible)
        }
    }

    /**
     * Lets the page set the idle timeout. The value is clamped to at least
     * [MIN_IDLE_TIMEOUT_SECONDS].
     */
    @JavascriptInterface
    fun setIdleTimeoutSeconds(seconds: Int) {
        // Zero, negative and small values rise to the floor. For example, 10 becomes 30 and 45
        // stays 45.
        val clamped = seconds.coerceAtLeast(MIN_IDLE_TIMEOUT_SECONDS)
        if (clamped != seconds) {
            logger.info("JS requested idle timeout=${seconds}s (clamped to ${clamped}s)")
        } else {
            logger.info("JS requested idle timeout=${clamped}s")
        }
        // The clamped value is passed on, never the raw one.
        scope.launch(Dispatchers.Main) {
            onIdleTimeoutSecondsChanged(clamped)
        }
    }
}
