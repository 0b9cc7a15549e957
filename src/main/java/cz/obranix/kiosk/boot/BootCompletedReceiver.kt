package cz.obranix.kiosk.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.obranix.kiosk.ui.MainActivity

/**
 * Boot relaunch receiver.
 *
 * On `BOOT_COMPLETED` starts [MainActivity] in a new task; a failed start is logged.
 */
class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered to this receiver is ignored, so only a completed boot
        // triggers a launch.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        logger.info("Boot completed; launching MainActivity")
        runCatching {
            val launch = Intent(context, MainActivity::class.java)
            // Starting an Activity from a receiver's non-Activity context requires NEW_TASK;
            // without it startActivity throws.
            launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launch)
        }.onFailure { e -> logger.error("Boot relaunch of MainActivity failed", e) }
    }
}
