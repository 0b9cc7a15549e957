/*
 * Maps each KioskError to an EscalationDecision and keeps no state between calls, so the same
 * error always yields the same decision. A WebViewCrash becomes RecreateActivity, and every other
 * error becomes a ScheduleRetry with a constant delay.
 */
package cz.obranix.kiosk.health

import cz.obranix.kiosk.webview.KioskError
import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Connection-health decision point.
 *
 * WebView render-process crash escalates to Activity recreation; everything else retries
 * on a fixed interval.
 */
@Singleton
class ConnectionHealthController @Inject constructor() {

    fun handleError(error: KioskError): EscalationDecision {
        logger.warn("Handling error: ${error.code}")
        return when (error) {
            is KioskError.WebViewCrash -> {
                logger.error("WebView render process crashed; recreating Activity")
                EscalationDecision.RecreateActivity
            }
            else -> {
                logger.info("Scheduling retry in ${RETRY_INTERVAL_MS}ms")
                EscalationDecision.ScheduleRetry(delayMs = RETRY_INTERVAL_MS)
            }
        }
    }

    companion object {
        /**
         * Every non-crash error gets the same 10_000 ms (10 second) delay, with no backoff and no
         * retry counter.
         */
        private const val RETRY_INTERVAL_MS: Long = 10_000L
    }
}

internal val logger: Logger = LoggerFactory.getLogger(ConnectionHealthController::class.java)
