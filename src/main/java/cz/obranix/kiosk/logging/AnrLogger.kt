package cz.obranix.kiosk.logging

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.InputStreamReader
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Detects persistent main-thread hangs and logs them, plus pulls historical ANRs
 * from the OS on API 30+.
 *
 * Two complementary strategies are used:
 *
 * 1. Heartbeat watchdog (all SDK versions): posts a tick to the main [Handler] and
 *    checks whether it fires within [HANG_THRESHOLD_MS]. If it doesn't, the main
 *    thread has been hung for at least that long. The main thread's current stack
 *    trace is logged so we can see what it was stuck on, not just that it was stuck.
 *    Only works while the process is still alive.
 *
 * 2. [ActivityManager.getHistoricalProcessExitReasons] (API 30+): the OS's own
 *    record of process death reasons, including ANRs. Catches ANRs after which the
 *    heartbeat never got a chance to run again. Queried on every start; anything
 *    newer than the last checkpoint is logged.
 */
@Singleton
class AnrLogger @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    @ApplicationContext private val context: Context,
) {
    private val logger = LoggerFactory.getLogger(AnrLogger::class.java)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts at the current time so the first check does not read a huge silence. Volatile because
     * the main thread writes it and the IO watchdog reads it.
     */
    @Volatile private var lastAckMillis: Long = System.currentTimeMillis()
    /**
     * Zero means no hang is being reported. This keeps one error per hang rather than one every
     * interval.
     */
    @Volatile private var hangLoggedAtMillis: Long = 0L

    fun start() {
        startHeartbeatWatchdog()
        scope.launch { logHistoricalAnrsFromExitInfo() }
    }

    private fun startHeartbeatWatchdog() {
        val mainHandler = Handler(Looper.getMainLooper())
        scope.launch {
            while (true) {
                // If the main thread is blocked, this tick never runs and the ack stays old. With
                // a 2000 ms interval and a 5000 ms threshold, an ack at 0 is checked at 2000, 4000
                // and 6000, so a hang is first reported near 6000 ms.
                mainHandler.post { lastAckMillis = System.currentTimeMillis() }
                delay(HEARTBEAT_INTERVAL_MS)

                val silentForMs = System.currentTimeMillis() - lastAckMillis
                if (silentForMs > HANG_THRESHOLD_MS) {
                    if (hangLoggedAtMillis == 0L) {
                        hangLoggedAtMillis = System.currentTimeMillis()
                        val trace = Looper.getMainLooper().thread.stackTrace
                            .joinToString("\n") { "\tat $it" }
                        logger.error("Main thread unresponsive for ${silentForMs}ms (possible ANR):\n$trace")
                    }
                } else if (hangLoggedAtMillis != 0L) {
                    // Measured from when the hang was logged, not from when it began.
                    logger.error("Main thread recovered after ${System.currentTimeMillis() - hangLoggedAtMillis}ms")
                    hangLoggedAtMillis = 0L
                }
            }
        }
    }

    private suspend fun logHistoricalAnrsFromExitInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        runCatching {
            val am = context.getSystemService(ActivityManager::class.java)
            // Zero pid and zero max mean all recorded exits for this package.
            val exits = am.getHistoricalProcessExitReasons(context.packageName, 0, 0)
            val prefs = dataStore.data.first()
            // A missing key falls back to 0, so the first run logs every ANR the OS still holds.
            val lastLogged = prefs[LAST_LOGGED_ANR_TIMESTAMP] ?: 0L

            // A strictly-greater check plus saving the newest timestamp stops ANRs from being
            // logged again on later starts.
            exits
                .filter { it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > lastLogged }
                .sortedBy { it.timestamp }
                .onEach { exit ->
                    val traces = exit.traceInputStream?.use { BufferedReader(InputStreamReader(it)).readText() }
                    logger.error("Historical ANR at ${exit.timestamp}: ${exit.description}\n$traces")
                }
                .maxByOrNull { it.timestamp }?.let { newest ->
                    dataStore.edit { it[LAST_LOGGED_ANR_TIMESTAMP] = newest.timestamp }
                }
        }.onFailure { e ->
            logger.error("Failed to check historical ANR exit reasons", e)
        }
    }

    companion object {
        private const val HEARTBEAT_INTERVAL_MS = 2000L
        private const val HANG_THRESHOLD_MS = 5000L
        private val LAST_LOGGED_ANR_TIMESTAMP = longPreferencesKey("last_logged_anr_timestamp")
    }
}
