package cz.obranix.kiosk.webview

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.LoggerFactory

// Watches an external Entra redirect: waits for the return to the kiosk host
// and calls the caller's onTimeout callback if it doesn't come in time.
class EntraRedirectWatcher(private val scope: CoroutineScope) {

    // The extra buffer slot lets tryEmit succeed without suspending.
    private val returnedToKioskHost = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private var watchJob: Job? = null
    private var watchStartedAtMillis: Long = 0L

    fun beginWatch(timeoutMs: Long = DEFAULT_TIMEOUT_MS, onTimeout: () -> Unit) {
        logger.info("Beginning Entra redirect watch (timeoutMs=$timeoutMs)")
        watchStartedAtMillis = System.currentTimeMillis()
        // Cancelling the previous job drops its pending onTimeout, so only the latest watch can
        // time out.
        watchJob?.cancel()
        watchJob = scope.launch {
            // withTimeoutOrNull, not withTimeout: a timeout here is expected
            // control flow, so it returns null instead of throwing
            // TimeoutCancellationException.
            val returned = withTimeoutOrNull(timeoutMs) { returnedToKioskHost.first() }
            if (returned == null) {
                logger.warn("Entra redirect timed out after ${timeoutMs}ms")
                // Runs inside the scope's coroutine; cancel() or a new beginWatch before the
                // deadline means this never runs.
                onTimeout()
            }
        }
    }

    // Signals that navigation has come back to the kiosk host, ending any active watch.
    fun notifyReturnedToKioskHost() {
        when {
            // watchStartedAtMillis keeps the last start after a watch ends, so elapsed time is
            // logged only while one is active.
            watchJob?.isActive == true ->
                logger.info("Returned to kiosk host after ${System.currentTimeMillis() - watchStartedAtMillis}ms")
            else ->
                logger.debug("Returned to kiosk host (no active redirect watch)")
        }
        // With no replay, only a watch already collecting sees this; with none collecting, the
        // signal is dropped and cannot end a later watch.
        returnedToKioskHost.tryEmit(Unit)
    }

    fun cancel() {
        watchJob?.cancel()
        watchJob = null
    }

    companion object {
        /**
         * 60_000 ms is one minute.
         */
        const val DEFAULT_TIMEOUT_MS = 60_000L
    }
}

private val logger = LoggerFactory.getLogger(EntraRedirectWatcher::class.java)
