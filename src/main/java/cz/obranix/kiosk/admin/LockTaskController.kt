package cz.obranix.kiosk.admin

import android.app.Activity
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.LoggerFactory

/**
 * Owns every lock-task and HOME-handler DPM call. As Device Owner, lock task starts silently under
 * policy; otherwise startLockTask falls back to user-visible screen pinning.
 */
@Singleton
class LockTaskController
    @Inject
    constructor(
        @param:ApplicationContext private val context: Context,
    ) {
        private val devicePolicyManager: DevicePolicyManager =
            context.getSystemService(DevicePolicyManager::class.java)
        // This admin component is passed to every DPM call. It has to match the active Device
        // Owner admin, or those calls throw SecurityException.
        private val adminComponent = ComponentName(context, DeviceAdmin::class.java)

        val isDeviceOwner: Boolean
            get() = devicePolicyManager.isDeviceOwnerApp(context.packageName)

        /**
         * @param lockTaskEnabled overall kiosk lock-task switch. `true` → whitelist our
         *   package, set lock-task features, register the activity as persistent HOME
         *   handler and start lock task. `false` → stopLockTask() and, as Device Owner,
         *   restore all lock-task features and clear the whitelist and HOME handler.
         * @param lockPowerButton when `lockTaskEnabled = true`, additionally blocks the
         *   power-button long-press global-actions menu by leaving out
         *   LOCK_TASK_FEATURE_GLOBAL_ACTIONS.
         */
        @Suppress("NestedBlockDepth")
        fun engageLockTask(
            activity: Activity,
            lockTaskEnabled: Boolean,
            lockPowerButton: Boolean = false,
        ) {
            if (!lockTaskEnabled) {
                // Toggle off: clear lock-task whitelisting + restore UI and stop the lock.
                if (isInLockTaskMode(activity)) {
                    logger.info("Lock task disabled by settings")
                    activity.stopLockTask()
                }
                // DPM failures are logged and swallowed, so the cleanup cannot throw back into the
                // activity.
                try {
                    if (isDeviceOwner) {
                        devicePolicyManager.setLockTaskFeatures(
                            adminComponent,
                            ALL_LOCK_TASK_FEATURES,
                        )
                        devicePolicyManager.clearPackagePersistentPreferredActivities(
                            adminComponent,
                            context.packageName,
                        )
                        // An empty array removes every package from the lock-task allow list.
                        devicePolicyManager.setLockTaskPackages(adminComponent, arrayOf<String>())
                    }
                } catch (e: Throwable) {
                    logDpmFailure(lockTaskEnabled, e)
                }
                return
            }

            // Toggle on: full kiosk lock-down. Whitelist our package; apply the
            // lock-task features; mark this activity as the persistent HOME handler.
            try {
                if (isDeviceOwner) {
                    // Packages must be allow-listed before startLockTask below. Only allow-listed
                    // packages enter lock task silently; others get screen pinning with a user
                    // prompt.
                    devicePolicyManager.setLockTaskPackages(adminComponent, arrayOf(context.packageName))
                    devicePolicyManager.setLockTaskFeatures(
                        adminComponent,
                        lockedKioskFeatures(lockPowerButton),
                    )
                    // Makes this activity the default HOME handler, so the Home key and a reboot
                    // land on the kiosk instead of the launcher.
                    devicePolicyManager.addPersistentPreferredActivity(
                        adminComponent,
                        HOME_INTENT_FILTER,
                        ComponentName(context, activity::class.java),
                    )
                }
            } catch (e: Throwable) {
                // A failed DPM call still falls through to startLockTask, so the device at least
                // ends up in screen pinning.
                logDpmFailure(lockTaskEnabled, e)
            }
            // Skipped when already locked, so calling this again does not restart lock task.
            if (!isInLockTaskMode(activity)) {
                logger.info(
                    if (isDeviceOwner) {
                        "Engaging lock task as Device Owner (silent)"
                    } else {
                        "Engaging lock task via screen pinning fallback (not Device Owner)"
                    },
                )
                activity.startLockTask()
            }
        }

        @Suppress("TooGenericExceptionCaught")
        fun prepareForExternalLaunch(
            activity: Activity,
            targetPackage: String,
        ) {
            // As Device Owner the lock stays on and the target joins the allow list, so it can
            // start inside the locked task. A later engageLockTask(true) resets the list to this
            // package only.
            if (isDeviceOwner) {
                logger.info("Temporarily allow-listing $targetPackage for lock task")
                devicePolicyManager.setLockTaskPackages(
                    adminComponent,
                    arrayOf(context.packageName, targetPackage),
                )
            } else if (isInLockTaskMode(activity)) {
                logger.info("Stopping lock task to allow external launch (non-Device-Owner fallback)")
                activity.stopLockTask()
            }
        }

        @Suppress("TooGenericExceptionCaught")
        private fun logDpmFailure(
            lockTaskEnabled: Boolean,
            e: Throwable,
        ) {
            logger.error(
                "Lock task DPM call failed (lockTaskEnabled=$lockTaskEnabled, isDeviceOwner=$isDeviceOwner)",
                e,
            )
        }

        /**
         * Programmatically grants [permission] to this app. Device-Owner only —
         * dangerous permissions otherwise need the user to tap allow; a Device Owner
         * can grant them silently via this API.
         *
         * @return true if the grant call went through; false if not Device Owner or
         *   DPM rejected the call.
         */
        @Suppress("TooGenericExceptionCaught")
        fun grantPermissionAsDeviceOwner(permission: String): Boolean {
            if (!isDeviceOwner) return false
            return try {
                devicePolicyManager.setPermissionGrantState(
                    adminComponent,
                    context.packageName,
                    permission,
                    DevicePolicyManager.PERMISSION_GRANT_STATE_GRANTED,
                )
                true
            } catch (e: Throwable) {
                logger.error("Failed to grant permission=$permission as Device Owner", e)
                false
            }
        }

        private fun isInLockTaskMode(activity: Activity): Boolean {
            val am = activity.getSystemService(ActivityManager::class.java)
            // A null ActivityManager makes this comparison true, so the activity is then treated
            // as locked.
            return am?.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        }

        /**
         * Builds the `LOCK_TASK_FEATURE_*` bitmask given current settings.
         *
         * System info in the status bar always stays available. The power-button
         * long-press menu (`LOCK_TASK_FEATURE_GLOBAL_ACTIONS`) is kept unless
         * [lockPowerButton] is set.
         */
        private fun lockedKioskFeatures(lockPowerButton: Boolean): Int =
            @Suppress("UseCheckOrError")
            if (!lockPowerButton) {
                DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO or
                    DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS
            } else {
                DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO
            }

        companion object {
            /**
             * ACTION_MAIN with CATEGORY_HOME and CATEGORY_DEFAULT is what the system matches when
             * it resolves the Home key.
             */
            private val HOME_INTENT_FILTER =
                IntentFilter(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    addCategory(Intent.CATEGORY_DEFAULT)
                }

            /** Bitmask: SYSTEM_INFO | NOTIFICATIONS | HOME | OVERVIEW | GLOBAL_ACTIONS. */
            private val ALL_LOCK_TASK_FEATURES = 0x1F
        }
    }

private val logger = LoggerFactory.getLogger(LockTaskController::class.java)
