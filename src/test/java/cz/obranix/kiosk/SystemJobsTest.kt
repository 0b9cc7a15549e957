/*
 * Robolectric tests for start-up and the system's entry points: lock task with and without a
 * device owner, the crash handler, the main-thread watchdog, historical ANR logging, the boot
 * receiver, and the provisioning activities with their manifest entries. Results are read from
 * shadows of DevicePolicyManager, ActivityManager and PackageManager and from the app's log file.
 * Stored settings are changed through SettingsRepository to drive an activity that is already
 * running. closeActivities runs after each test so the main looper is drained before the next
 * launch.
 */
package cz.obranix.kiosk

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.test.core.app.ApplicationProvider
import cz.obranix.kiosk.admin.DeviceAdmin
import cz.obranix.kiosk.admin.PolicyComplianceActivity
import cz.obranix.kiosk.admin.ProvisioningModeActivity
import cz.obranix.kiosk.boot.BootCompletedReceiver
import cz.obranix.kiosk.di.kioskDataStore
import cz.obranix.kiosk.logging.CrashLogger
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settings.SettingsRepository
import cz.obranix.kiosk.ui.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

/** Jobs 1, 16 and 17: start-up loggers, lock task, and the entry points the system calls. */
@RunWith(RobolectricTestRunner::class)
class SystemJobsTest {
    @After
    fun close() = closeActivities()

    private val app = ApplicationProvider.getApplicationContext<KioskApplication>()
    private val dpm = app.getSystemService(DevicePolicyManager::class.java)
    private val am = app.getSystemService(ActivityManager::class.java)
    /**
     * Lock-task policy calls are keyed by this admin component, so every policy read here goes
     * through it.
     */
    private val admin = ComponentName(app, DeviceAdmin::class.java)

    /**
     * Rereads the whole file on each call, so a polling check sees lines other threads have
     * written since.
     */
    private fun log() = File(app.logDir, "kiosk-log.log").readText()

    /**
     * Writes through a new SettingsRepository on the same DataStore the running activity reads, so
     * the activity reacts as it would to an admin change.
     */
    private fun update(transform: (KioskSettings) -> KioskSettings) =
        runBlocking { SettingsRepository(app.kioskDataStore).update(transform) }

    @Test
    fun deviceOwnerLocksTaskWithPolicyAndReleasesItWhenTurnedOff() {
        // The device owner is set before launch, so start-up takes the policy path rather than
        // plain pinning.
        shadowOf(dpm).setDeviceOwner(admin)
        val activity = launchMainActivity().get()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
        assertArrayEquals(arrayOf(app.packageName), dpm.getLockTaskPackages(admin))
        // Expected features while lockPowerButton is off: system info plus global actions, which
        // is the power menu.
        val withPowerMenu = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO or DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS
        assertEquals(withPowerMenu, dpm.getLockTaskFeatures(admin))
        val filters = mutableListOf<IntentFilter>()
        val homes = mutableListOf<ComponentName>()
        // Persistent preferred activities for this package show whether the app registered itself
        // as the home screen.
        shadowOf(app.packageManager).getPersistentPreferredActivities(filters, homes, app.packageName)
        assertEquals(setOf(ComponentName(app, MainActivity::class.java)), homes.toSet())
        assertTrue(filters.all { it.hasCategory(Intent.CATEGORY_HOME) })
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        update { it.copy(lockPowerButton = true) }
        // The DataStore write finishes on another thread, so the test polls until the features
        // change; with the power button locked, global actions are dropped and only system info
        // remains.
        settle { dpm.getLockTaskFeatures(admin) != withPowerMenu }
        assertEquals(DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO, dpm.getLockTaskFeatures(admin))

        update { it.copy(lockTaskEnabled = false) }
        // Turning lock task off must stop the locked mode, reset the features, empty the package
        // list and remove the home preference.
        settle { am.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_NONE }
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.lockTaskModeState)
        assertEquals(0x1F, dpm.getLockTaskFeatures(admin))
        assertEquals(0, dpm.getLockTaskPackages(admin).size)
        // getPersistentPreferredActivities appends to the lists it is given, so homes is emptied
        // before the second query.
        homes.clear()
        shadowOf(app.packageManager).getPersistentPreferredActivities(filters, homes, app.packageName)
        assertEquals(emptyList<ComponentName>(), homes)
    }

    @Test
    fun withoutDeviceOwnerLockTaskPinsOnStartAndResumeWithNoPolicyCall() {
        // Without a device owner the app pins itself with startLockTask, which Robolectric also
        // reports as LOCKED.
        val controller = launchMainActivity()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
        // Stopping lock task and then pausing and resuming shows that onResume pins the app again.
        controller.get().stopLockTask()
        controller.pause().resume()
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
        // The owner is set only afterwards so the package list can be read; an empty list shows
        // the app made no policy call.
        shadowOf(dpm).setDeviceOwner(admin)
        assertEquals(0, dpm.getLockTaskPackages(admin).size)
    }

    @Test
    fun crashesAreLoggedThenHandedOn() {
        val handedOn = mutableListOf<Throwable>()
        // The handler is process-wide, so the original is restored in finally for later tests.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The recording handler is installed first so CrashLogger takes it as the handler to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            CrashLogger().install()
            val boom = IllegalStateException("boom")
            // Calls the handler now installed, CrashLogger's, directly instead of throwing on a
            // real thread.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertEquals(listOf<Throwable>(boom), handedOn)
            assertTrue(log().contains("Uncaught exception on thread ${Thread.currentThread().name}"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun anrWatchdogLogsAMainThreadHangAndItsRecovery() {
        // Under Robolectric the test runs on the main thread, so sleeping here is the hang; 7.5
        // seconds gives the watchdog started at app start time to report it.
        Thread.sleep(7_500)
        settle { log().contains("Main thread unresponsive") }
        // The report includes the main thread's stack trace, hence the "at" frame line after the
        // header.
        assertTrue(log().contains("possible ANR):\n\tat "))
        Thread.sleep(2_500)
        // settle idles the main looper, so the watchdog's pending check can run and log the
        // recovery.
        settle { log().contains("Main thread recovered after") }
        assertTrue(log().contains("Main thread recovered after"))
    }

    @Test
    fun historicalAnrsAreLoggedOnceAfterTheCheckpoint() {
        // Same preference name the ANR logger keeps its checkpoint under in the app's DataStore.
        val checkpoint = longPreferencesKey("last_logged_anr_timestamp")
        fun exit(reason: Int, at: Long) = shadowOf(am).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setProcessName(app.packageName).setReason(reason)
                .setTimestamp(at).setDescription("exit at $at").build(),
        )
        // Two ANRs with a crash at 1500 between them: only ANR exits are logged, and the
        // checkpoint ends at the newest, 2000.
        exit(ApplicationExitInfo.REASON_ANR, 1_000)
        exit(ApplicationExitInfo.REASON_CRASH, 1_500)
        exit(ApplicationExitInfo.REASON_ANR, 2_000)
        app.anrLogger.start()
        settle { runBlocking { app.kioskDataStore.data.first()[checkpoint] } == 2_000L }
        // A second start with the checkpoint at 2000 must log nothing new; there is no state to
        // poll for, so the test just waits 500 ms.
        app.anrLogger.start()
        Thread.sleep(500)
        val logged = Regex("Historical ANR at (\\d+)").findAll(log()).map { it.groupValues[1] }.toList()
        // Both ANRs appear in order, and 2000 is logged exactly once, so the second start logged
        // nothing again.
        assertEquals(listOf("1000", "2000"), logged.filter { it == "1000" || it == "2000" }.distinct())
        assertEquals(1, logged.count { it == "2000" })
        assertEquals(2_000L, runBlocking { app.kioskDataStore.data.first()[checkpoint] })
    }

    @Test
    fun bootCompletedStartsMainActivityInANewTask() {
        // The locked-boot broadcast starts nothing; only BOOT_COMPLETED launches MainActivity,
        // with NEW_TASK because a receiver's context has no task.
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        assertNull(shadowOf(app).nextStartedActivity)
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        // The package-limited query shows that the manifest declares exactly one receiver for
        // BOOT_COMPLETED.
        val receivers = app.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName), 0)
        assertEquals(BootCompletedReceiver::class.java.name, receivers.single().activityInfo.name)
    }

    @Test
    fun provisioningAnswersAndDeclarations() {
        // The provisioning-mode activity answers fully managed device mode and finishes during
        // setup; the compliance activity only returns OK.
        val mode = Robolectric.buildActivity(ProvisioningModeActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(mode).resultCode)
        assertEquals(
            DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE,
            shadowOf(mode).resultIntent.getIntExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, -1),
        )
        assertTrue(mode.isFinishing)
        val compliance = Robolectric.buildActivity(PolicyComplianceActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(compliance).resultCode)
        assertTrue(compliance.isFinishing)

        val pm = app.packageManager
        for ((action, activity) in listOf(
            DevicePolicyManager.ACTION_GET_PROVISIONING_MODE to ProvisioningModeActivity::class.java,
            DevicePolicyManager.ACTION_ADMIN_POLICY_COMPLIANCE to PolicyComplianceActivity::class.java,
        )) {
            // single() fails on zero or several matches; BIND_DEVICE_ADMIN as the required
            // permission means only the system can start these activities.
            val info = pm.queryIntentActivities(Intent(action).setPackage(app.packageName), 0).single().activityInfo
            assertEquals(activity.name, info.name)
            assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, info.permission)
        }
        // GET_META_DATA is needed, otherwise metaData is not filled in.
        val receiver = pm.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        assertEquals(R.xml.device_admin_policies, receiver.metaData.getInt(DeviceAdminReceiverMeta))
    }
}

/**
 * Meta-data name under which Android looks up a device admin's policies file.
 */
private const val DeviceAdminReceiverMeta = "android.app.device_admin"
