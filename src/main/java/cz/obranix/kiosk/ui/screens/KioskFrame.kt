/*
 * Shows a row with a back button and a countdown to an idle reset. Every emission of the activity
 * flow stamps the current time, and a once-per-second loop turns the time since that stamp into
 * seconds remaining. At zero it calls the timeout callback and restamps, so the countdown starts
 * over from the full timeout.
 */
package cz.obranix.kiosk.ui.screens

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import cz.obranix.kiosk.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("KioskFrame")

const val DEFAULT_IDLE_TIMEOUT_SECONDS = 180

@Composable
fun KioskFrame(
    userActivityEvents: SharedFlow<Unit>,
    idleTimeoutSeconds: Int,
    onIdleTimeout: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the countdown.
    var lastActivityAtMillis by remember { mutableStateOf(SystemClock.elapsedRealtime()) }
    // Shows the full timeout until the first tick, one second after composition, replaces it.
    var secondsRemaining by remember { mutableStateOf(idleTimeoutSeconds) }

    LaunchedEffect(userActivityEvents) {
        userActivityEvents.collect {
            lastActivityAtMillis = SystemClock.elapsedRealtime()
        }
    }

    // Keyed only on the timeout, so activity does not restart the loop; it reads the latest stamp
    // on each tick.
    LaunchedEffect(idleTimeoutSeconds) {
        while (true) {
            delay(1_000)
            // Whole seconds, rounded down: 2,500 ms since activity gives 2, so with 180 the
            // display shows 178.
            val elapsed = (SystemClock.elapsedRealtime() - lastActivityAtMillis) / 1_000
            secondsRemaining = (idleTimeoutSeconds - elapsed).toInt().coerceAtLeast(0)
            if (secondsRemaining == 0) {
                logger.info("Idle timeout reached (${idleTimeoutSeconds}s); resetting to landing page")
                onIdleTimeout()
                // Without restamping, the next tick would still find zero and fire the callback
                // again every second.
                lastActivityAtMillis = SystemClock.elapsedRealtime()
            }
        }
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        KioskOutlinedButton(
            text = stringResource(R.string.frame_back),
            onClick = onBack,
            iconRes = R.drawable.outline_arrow_back_24,
        )
        Text(
            text = stringResource(R.string.frame_screen_resets_in, formatCountdown(secondsRemaining)),
            color = colorResource(R.color.rs_on_surface_soft),
        )
    }
}

/**
 * Minutes and zero-padded seconds, e.g. 125 becomes "2:05".
 */
private fun formatCountdown(totalSeconds: Int): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}
