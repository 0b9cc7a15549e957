/*
 * Checks a cold start under Robolectric: the application has been injected, its file log holds the
 * start-up line, and MainActivity on default, empty settings shows the not-configured message.
 */
package cz.obranix.kiosk

import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsInjectedLogsToFileAndShowsNotConfigured() {
        val app = ApplicationProvider.getApplicationContext<KioskApplication>()
        // Hilt filled the fields in super.onCreate(); the log directory is the injected one.
        assertTrue(app.logDir == File(app.filesDir, "logs"))
        val log = File(app.logDir, "kiosk-log.log")
        // Reading the file shows the logger wrote to disk during application start-up, before any
        // activity exists.
        assertTrue(log.readText().contains("KioskApplication starting: versionName=10.3.0"))

        val activity = launchMainActivity().get()
        // Settings load off the main thread, so the screen is polled; the assertion then reports
        // the shown texts if the message never appears.
        settle { app.getString(R.string.kiosk_not_configured) in activity.texts() }
        assertTrue(activity.texts().toString(), app.getString(R.string.kiosk_not_configured) in activity.texts())
    }
}
