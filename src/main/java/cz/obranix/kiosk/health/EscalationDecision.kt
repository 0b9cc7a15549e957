package cz.obranix.kiosk.health

/**
 * Sealed, so a `when` over decisions is exhaustive without an else branch.
 */
sealed interface EscalationDecision {
    /** Reschedule a retry after [delayMs] milliseconds. */
    data class ScheduleRetry(val delayMs: Long) : EscalationDecision

    /** Recreate the Activity (after a WebView render-process crash). */
    data object RecreateActivity : EscalationDecision
}
