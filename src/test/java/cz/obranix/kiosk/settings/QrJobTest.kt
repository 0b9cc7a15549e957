/*
 * Drives the admin menu's QR button end to end in MainActivity and stands in for zxing's
 * CaptureActivity by popping the started intent and sending back a result. The scan helper resets
 * toasts, clicks the button, checks that the scanner was the activity launched, returns the
 * payload as the scan result and waits for the toast. The first test covers an applied
 * configuration with a PIN reset, a version warning, and rejections and a cancel that leave the
 * stored state untouched. The second test covers how the camera permission is obtained before
 * scanning.
 */
package cz.obranix.kiosk.settings

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import cz.obranix.kiosk.admin.DeviceAdmin
import cz.obranix.kiosk.click
import cz.obranix.kiosk.closeActivities
import cz.obranix.kiosk.di.kioskDataStore
import cz.obranix.kiosk.openAdminMenu
import cz.obranix.kiosk.storedSettings
import cz.obranix.kiosk.settle
import cz.obranix.kiosk.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 12: the admin menu's QR configuration, with the test answering as zxing's scanner. */
@RunWith(RobolectricTestRunner::class)
class QrJobTest {
    /**
     * Closes the activities after each test so none carries over into the next.
     */
    @After
    fun close() = closeActivities()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val store = app.kioskDataStore

    /** Scans [payload] (null: the user cancels) and returns the toast shown, if any. */
    private fun MainActivity.scan(payload: String?): String? {
        // The reset makes the toast count reflect only this scan, and settle then waits until a
        // toast appears.
        ShadowToast.reset()
        click("Scan configuration QR code")
        // Popping the intent here requires the click to have launched the scanner directly, so
        // camera permission must already be held.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        val result = if (payload == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        // A null payload is returned as RESULT_CANCELED, as when the user backs out of the
        // scanner; the test expects no toast for it.
        shadowOf(this).receiveResult(started.intent, result, Intent().putExtra(Intents.Scan.RESULT, payload))
        settle { ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun scannedConfigIsAppliedInOneUpdateWithPinReset() {
        // Grants the camera permission up front so the scan button goes straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = openAdminMenu(KioskSettings(kioskUrl = "https://old.example.test/"))
        val full = """{"v":1,"url":"https://kiosk.example.test/menu","ssl":true,"pwr":true,"lck":true,"pin":"424242"}"""
        assertEquals("Configuration applied", activity.scan(full))
        // The positional order is url, ignoreSslErrors, lockPowerButton, lockTaskEnabled, so ssl,
        // pwr and lck map to those settings in turn and the old URL is replaced.
        assertEquals(KioskSettings("https://kiosk.example.test/menu", true, true, true), storedSettings())
        assertTrue(runBlocking { PinManager(store).verify("424242") })

        // Version 2 is still applied but gets a warning toast; pwr and lck are absent, so they
        // keep their earlier true values.
        assertEquals("Configuration applied, but its version is not the expected one",
            activity.scan("""{"v":2,"url":"http://other.example.test","ssl":false}"""))
        assertEquals(KioskSettings("http://other.example.test", false, true, true), storedSettings())

        assertEquals("Invalid QR code: not a configuration", activity.scan("not json"))
        assertEquals("Invalid QR code: missing or invalid URL", activity.scan("""{"v":1,"url":"file:///etc"}"""))
        assertEquals("Invalid QR code: the PIN must be 4 to 8 digits", activity.scan("""{"v":1,"url":"https://a.test","pin":"12"}"""))
        assertNull(activity.scan(null))
        // None of the three rejected codes or the cancel wrote anything, since the settings and
        // the PIN from the first scan are unchanged.
        assertEquals(KioskSettings("http://other.example.test", false, true, true), storedSettings())
        assertTrue(runBlocking { PinManager(store).verify("424242") })
    }

    @Test
    fun cameraPermissionIsSelfGrantedAsDeviceOwnerElseRequested() {
        // No camera permission is granted here, so the first click has to ask for it.
        val activity = openAdminMenu(KioskSettings(kioskUrl = "https://old.example.test/"))
        activity.click("Scan configuration QR code")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        settle { ShadowToast.shownToastCount() > 0 }
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast())
        // Only the permission request was started, no scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        val dpm = activity.getSystemService(DevicePolicyManager::class.java)
        // Once the app is device owner, the next click launches the scanner with no request in
        // between.
        shadowOf(dpm).setDeviceOwner(ComponentName(activity, DeviceAdmin::class.java))
        activity.click("Scan configuration QR code")
        assertEquals(CaptureActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
