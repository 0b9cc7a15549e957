/*
 * Drives the admin flow through MainActivity's Compose screen with the ScreenDriver helpers: the
 * seven-tap corner gesture, the PIN keypad, the admin menu's fields and switches, and its actions
 * for Android settings, the launcher, restart and log export. Results are read back from stored
 * settings, the WebView shadow, started intents, the AlarmManager shadow and exported files. Each
 * launch starts from a freshly cleared DataStore, and closeActivities drains the main looper after
 * each test.
 */
package cz.obranix.kiosk.admin

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import cz.obranix.kiosk.awaitText
import cz.obranix.kiosk.click
import cz.obranix.kiosk.closeActivities
import cz.obranix.kiosk.enterPin
import cz.obranix.kiosk.launchMainActivity
import cz.obranix.kiosk.nodes
import cz.obranix.kiosk.openAdminMenu
import cz.obranix.kiosk.prop
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settle
import cz.obranix.kiosk.shows
import cz.obranix.kiosk.storedSettings
import cz.obranix.kiosk.tapCorner
import cz.obranix.kiosk.texts
import cz.obranix.kiosk.type
import cz.obranix.kiosk.ui.MainActivity
import cz.obranix.kiosk.webView
import java.io.File
import java.security.Permission
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The WebView shadow only records loaded URLs, so this host is never contacted.
 */
private const val KIOSK_URL = "https://kiosk.example.test/app/"

/** Jobs 8 to 11 and 13 to 15, run from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {
    @After
    fun close() = closeActivities()

    /**
     * The switch is its own node after its label, so this finds the first node whose first text
     * equals the label, then the first node from there on in tree order that has a toggle state.
     * For example, a label at index 10 and its switch at 12 return node 12. With no such label,
     * indexOfFirst gives -1 and drop throws.
     */
    private fun MainActivity.switch(label: String) = nodes().let { all ->
        all.drop(all.indexOfFirst { it.prop(SemanticsProperties.Text)?.firstOrNull()?.text == label })
            .first { it.prop(SemanticsProperties.ToggleableState) != null }
    }

    private fun clickSwitch(activity: MainActivity, label: String) {
        // The OnClick action is called directly, then settle waits for the DataStore write.
        activity.switch(label).config[SemanticsActions.OnClick].action!!()
        settle()
    }

    @Test
    fun sevenCornerTapsOpenPinEntry() {
        val activity = launchMainActivity(KioskSettings(kioskUrl = KIOSK_URL)).get()
        // Six taps must not open the keypad; the seventh completes the gesture.
        activity.tapCorner(6)
        assertFalse(activity.shows("Enter admin PIN"))
        activity.tapCorner(1)
        activity.awaitText("Enter admin PIN")
    }

    @Test
    fun pinEntryMasksDigitsRejectsWrongPinAndCancels() {
        val activity = launchMainActivity().get()
        activity.tapCorner()
        activity.awaitText("Enter admin PIN")
        "123456789".forEach { activity.click(it.toString()) }
        assertTrue(activity.texts().contains("••••••••"))
        activity.click("✓")
        activity.awaitText("Incorrect PIN")
        // A wrong PIN clears the entry, so no dots remain.
        assertFalse(activity.shows("•"))
        "1234".forEach { activity.click(it.toString()) }
        assertTrue(activity.shows("••••"))
        // ✕ cancels back to the not-configured screen, since no URL is stored.
        activity.click("✕")
        activity.awaitText("Kiosk is not configured")
        activity.enterPin("1234")
        activity.awaitText("Admin menu")
    }

    @Test
    fun adminMenuSavesUrlAndTogglesWhichPersist() {
        val activity = openAdminMenu()
        activity.type("Kiosk URL", KIOSK_URL)
        activity.click("Save URL")
        // Each change is confirmed stored before the next click, so the writes do not race.
        settle { storedSettings().kioskUrl == KIOSK_URL }
        clickSwitch(activity, "Ignore SSL errors")
        settle { storedSettings().ignoreSslErrors }
        assertTrue(storedSettings().ignoreSslErrors)
        clickSwitch(activity, "Lock power button")
        settle { storedSettings().lockPowerButton }
        // Lock task starts on, so one click turns it off, which also leaves the power-button lock
        // off and its switch disabled, as the stored settings and the switch state below show.
        clickSwitch(activity, "Lock task (kiosk mode)")
        settle { !storedSettings().lockTaskEnabled }
        assertEquals(KioskSettings(KIOSK_URL, ignoreSslErrors = true, lockPowerButton = false, lockTaskEnabled = false), storedSettings())
        settle { activity.switch("Lock power button").prop(SemanticsProperties.Disabled) != null }
        assertTrue(activity.switch("Lock power button").prop(SemanticsProperties.Disabled) != null)
        assertEquals(ToggleableState.Off, activity.switch("Lock power button").prop(SemanticsProperties.ToggleableState))

        // Exit leaves the menu; with a URL stored, the kiosk screen creates its WebView and loads
        // that URL.
        activity.click("Exit")
        settle { runCatching { activity.webView() }.isSuccess }
        assertEquals(KIOSK_URL, shadowOf(activity.webView()).lastLoadedUrl)

        // A new activity reads the stored settings back.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The second activity gets the URL only from storage, which shows that the saved settings
        // persist.
        settle { runCatching { again.webView() }.isSuccess }
        assertEquals(KIOSK_URL, shadowOf(again.webView()).lastLoadedUrl)
    }

    @Test
    fun changePinChecksTheFormAndTheNewPinOpensTheMenu() {
        val activity = openAdminMenu()
        // Mismatched PINs give the match error; the next pair also differs but gives the length
        // error, so the digit-count rule is checked first.
        activity.type("New PIN", "5678")
        activity.type("Confirm PIN", "5679")
        activity.click("Change PIN")
        assertTrue(activity.shows("The PINs do not match"))
        activity.type("New PIN", "12a")
        activity.type("Confirm PIN", "12")
        activity.click("Change PIN")
        assertTrue(activity.shows("The PIN must have at least 4 digits"))
        activity.type("New PIN", "5678")
        activity.type("Confirm PIN", "5678")
        activity.click("Change PIN")
        activity.awaitText("PIN changed")
        // After the change, neither field still shows the new PIN as plain text.
        assertFalse(activity.texts().contains("5678"))
        activity.click("Exit")
        // The old PIN now fails; the keypad stays open after the error, so the new PIN is typed
        // straight in.
        activity.enterPin("1234")
        assertTrue(activity.shows("Incorrect PIN"))
        "5678".forEach { activity.click(it.toString()) }
        activity.click("✓")
        activity.awaitText("Admin menu")
    }

    @Test
    fun openSettingsAndLauncherPrepareLockTaskFirst() {
        val activity = openAdminMenu()
        val am = activity.getSystemService(ActivityManager::class.java)
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
        // Opening settings stops lock task first, since another app cannot come to the front while
        // the task is pinned.
        activity.click("Open Android settings")
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.lockTaskModeState)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // No other home activity is installed, so nothing is started.
        activity.click("Open Android launcher")
        assertNull(shadowOf(activity).nextStartedActivity)

        val launcher = ComponentName("com.example.launcher", "com.example.launcher.Home")
        shadowOf(activity.packageManager).apply {
            // Registers a second home activity for the launcher button to find.
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) })
        }
        val admin = ComponentName(activity, DeviceAdmin::class.java)
        val dpm = activity.getSystemService(DevicePolicyManager::class.java)
        // With a device owner, the launcher's package is added to the lock-task packages after the
        // app's own before the launcher is started.
        shadowOf(dpm).setDeviceOwner(admin)
        activity.click("Open Android launcher")
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
        assertEquals(listOf(activity.packageName, "com.example.launcher"), dpm.getLockTaskPackages(admin).toList())
    }

    @Test
    fun restartSetsAOneShotRelaunchAlarmThenExits() {
        val activity = openAdminMenu()
        val exits = mutableListOf<String>()
        // System.exit is intercepted: the exitVM check is recorded and refused, so the JVM keeps
        // running and the click's exception is swallowed by runCatching.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {
                if (perm.name.startsWith("exitVM")) throw SecurityException(perm.name.also { exits += it })
            }
        })
        try {
            runCatching { activity.click("Restart app") }
        } finally {
            System.setSecurityManager(null)
        }
        // A single exit with status 0 was requested.
        assertEquals(listOf("exitVM.0"), exits)
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC, alarm.type)
        // The relaunch alarm fires about 500 ms from now, with 100 ms tolerance for the time the
        // test takes.
        assertEquals(500.0, (alarm.triggerAtTime - System.currentTimeMillis()).toDouble(), 100.0)
        val launch = shadowOf(alarm.operation).savedIntent
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // NEW_TASK with CLEAR_TASK starts the relaunched activity in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, launch.flags)
    }

    @Test
    fun exportLogsZipsTheLogFolderIntoDownloads() {
        val activity = openAdminMenu()
        activity.click("Export logs")
        activity.awaitText("Logs exported to Downloads")
        val folder = File(android.os.Environment.getExternalStorageDirectory(), "Download/MyQKioskLogs")
        val zip = folder.listFiles()!!.single()
        // The file name carries an eight-digit date and a six-digit time after the folder's
        // prefix, and the archive holds the log file.
        assertTrue(zip.name.contains(Regex("^MyQKioskLogs-\\d{8}-\\d{6}")))
        assertTrue(ZipFile(zip).use { it.getEntry("kiosk-log.log") != null })

        // The archive is built in the cache folder; where it cannot be written, the export fails.
        val cache = activity.cacheDir
        // Replacing the cache folder with a plain file makes building the archive fail, which must
        // show the failure message.
        cache.deleteRecursively()
        cache.writeText("not a folder")
        activity.click("Export logs")
        activity.awaitText("Log export failed")
    }
}
