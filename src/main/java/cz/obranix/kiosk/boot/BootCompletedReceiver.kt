/*
 * Relaunches the kiosk screen after boot: onReceive ignores every action except boot-completed,
 * then starts MainActivity, logging the failure instead of throwing if the start fails.
 */
package cz.obranix.kiosk.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.obranix.kiosk.ui.MainActivity
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Boot relaunch receiver.
 *
 * On `BOOT_COMPLETED` starts [MainActivity] in a new task; a failed start is logged.
 */
class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        logger.info("Boot completed; launching MainActivity")
        runCatching {
            val launch = Intent(context, MainActivity::class.java)
            // Starting an Activity from a non-Activity context such as this receiver's requires
            // the new-task flag.
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launch)
        }.onFailure { e -> logger.error("Boot relaunch of MainActivity failed", e) }
    }
}

internal val logger: Logger = LoggerFactory.getLogger(BootCompletedReceiver::class.java)
