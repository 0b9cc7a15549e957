/*
 * Implements AppRestarter by scheduling a one-shot alarm that relaunches MainActivity in a fresh
 * task, then ending the process with status 0. The alarm is set before the exit so that its
 * PendingIntent, held by the system, can still start the app after this process is gone.
 */
package cz.obranix.kiosk.admin

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import cz.obranix.kiosk.ui.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.LoggerFactory

@Singleton
class RestartAppUseCase
    @Inject
    constructor(
        @param:ApplicationContext private val context: Context,
    ) : AppRestarter {
        @Suppress("TooGenericExceptionCaught")
        override fun restart() {
            val launch = Intent(context, MainActivity::class.java)
            // NEW_TASK is required to start an activity from an application context, and
            // CLEAR_TASK drops any existing task so the relaunch begins with a single
            // MainActivity.
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // From Android 15 (API 35) the PendingIntent creator must explicitly opt in
            // to background activity starts, otherwise the alarm-fired relaunch is blocked.
            val options = ActivityOptions.makeBasic()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                options.pendingIntentCreatorBackgroundActivityStartMode =
                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
            }
            // FLAG_ONE_SHOT lets this intent be sent only once, and FLAG_IMMUTABLE keeps the
            // sender from altering the launch intent.
            val pending =
                PendingIntent.getActivity(
                    context,
                    0,
                    launch,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
                    options.toBundle(),
                )

            // A missing AlarmManager only skips the relaunch; the process exit below
            // still happens unconditionally.
            val am = context.getSystemService(AlarmManager::class.java)
            if (am == null) {
                logger.warn("AlarmManager unavailable; relaunch will not be scheduled")
            } else {
                // RTC counts in wall-clock time, so at now = 1,000,000 ms the alarm is due at
                // 1,000,500 ms.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + RELAUNCH_DELAY_MS, pending)
                logger.info("Relaunch alarm scheduled for ${RELAUNCH_DELAY_MS}ms from now")
            }
            logger.error("Restarting app: killing process now")
            // Process exit is expected here, not a crash.
            Runtime.getRuntime().exit(0)
        }

        companion object {
            private const val RELAUNCH_DELAY_MS = 500L
        }
    }

private val logger = LoggerFactory.getLogger(RestartAppUseCase::class.java)
