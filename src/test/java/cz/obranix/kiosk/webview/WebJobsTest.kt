/*
 * Runs MainActivity under Robolectric and plays the browser by calling the WebViewClient,
 * WebChromeClient and JavaScript bridge the app installed, then checks the texts on screen. start
 * launches with the given settings and waits until webView() stops throwing, so the view exists
 * before any callback. The tests cover cookie clearing and the first load, allow-list blocking,
 * error screens with manual and timed retry, SSL handling, renderer crashes, the pre-auth frame
 * with its idle reset, the sign-in redirect timeout, popups and console logging. Time passes
 * through idle for the retry and idle timers and through Thread.sleep for the redirect watcher.
 */
package cz.obranix.kiosk.webview

import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebViewClient
import cz.obranix.kiosk.awaitText
import cz.obranix.kiosk.click
import cz.obranix.kiosk.closeActivities
import cz.obranix.kiosk.di.kioskDataStore
import cz.obranix.kiosk.idle
import cz.obranix.kiosk.launchMainActivity
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settings.SettingsRepository
import cz.obranix.kiosk.settle
import cz.obranix.kiosk.shows
import cz.obranix.kiosk.texts
import cz.obranix.kiosk.ui.MainActivity
import cz.obranix.kiosk.webView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private const val KIOSK_URL = "https://kiosk.example.test/app/"
/**
 * The overlay text shown while loading; its presence or absence tells whether a load counted as
 * clean.
 */
private const val CONNECTING = "Connecting…"

/** Jobs 2 to 7, run from MainActivity; the test plays the browser through the app's callbacks. */
@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    @After
    fun close() = closeActivities()

    private fun start(settings: KioskSettings = KioskSettings(kioskUrl = KIOSK_URL)): MainActivity {
        val activity = launchMainActivity(settings).get()
        // webView() throws until the view exists, so runCatching turns it into a condition settle
        // can poll.
        settle { runCatching { activity.webView() }.isSuccess }
        return activity
    }

    /**
     * Both are read back from the shadow so the tests drive the instances the app actually
     * registered.
     */
    private val MainActivity.client get() = shadowOf(webView()).webViewClient
    private val MainActivity.bridge get() = shadowOf(webView()).getJavascriptInterface("MyQKiosk") as KioskFrameBridge

    @Test
    fun kioskScreenClearsCredentialsLoadsUrlAndDropsOverlayOnCleanFinish() {
        // A cookie set before start, which start is expected to clear.
        CookieManager.getInstance().setCookie(KIOSK_URL, "session=old")
        val activity = start()
        val webView = activity.webView()
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertNull(CookieManager.getInstance().getCookie(KIOSK_URL))
        assertEquals(KIOSK_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(activity.shows(CONNECTING))

        // A failed main-frame load keeps the overlay even when the page then finishes.
        activity.client.loadError(webView, KIOSK_URL, WebViewClient.ERROR_CONNECT)
        activity.client.onPageFinished(webView, KIOSK_URL)
        settle()
        // Retry replaces the WebView, so the new one is fetched before the page events are
        // replayed on it.
        activity.click("Retry")
        val reloaded = activity.webView()
        // A start followed by a finish with no error in between is clean, so the overlay goes
        // away.
        activity.client.onPageStarted(reloaded, KIOSK_URL, null)
        activity.client.onPageFinished(reloaded, KIOSK_URL)
        settle()
        assertFalse(activity.texts().toString(), activity.shows(CONNECTING))
    }

    @Test
    fun blankUrlShowsNotConfigured() {
        // No settle is needed, because with a blank URL no page load is expected.
        val activity = launchMainActivity(KioskSettings(kioskUrl = "")).get()
        assertTrue(activity.shows("Kiosk is not configured"))
    }

    @Test
    fun allowListCancelsOtherHostsAndShowsBlockedOnlyForMainFrame() {
        val activity = start()
        val view = activity.webView()
        // The kiosk's subdomain, the identity host and the other fixed host all load, so the
        // client does not override them.
        assertFalse(activity.client.shouldOverrideUrlLoading(view, request("https://www.kiosk.example.test/x")))
        assertFalse(activity.client.shouldOverrideUrlLoading(view, request("https://login.microsoftonline.com/a")))
        assertFalse(activity.client.shouldOverrideUrlLoading(view, request("https://shop.obranix.cz/")))
        // A sub-frame to a foreign host is cancelled silently, with no blocked screen.
        assertTrue(activity.client.shouldOverrideUrlLoading(view, request("https://ads.example.com/", mainFrame = false)))
        settle()
        assertFalse(activity.shows("This address is not allowed"))
        // The same kind of host in the main frame is cancelled and shows the blocked screen.
        assertTrue(activity.client.shouldOverrideUrlLoading(view, request("https://evil.example.com/")))
        activity.awaitText("This address is not allowed on this kiosk.")
        assertTrue(activity.shows("Error code: BLOCKED_URL"))
    }

    @Test
    fun errorsShowTheirScreenAndRetryManuallyOrAfterTenSeconds() {
        val activity = start()
        val first = activity.webView()
        activity.client.loadError(first, KIOSK_URL, WebViewClient.ERROR_HOST_LOOKUP)
        activity.awaitText("The server address could not be resolved.")
        assertTrue(activity.shows("Error code: DNS_ERROR"))
        activity.click("Retry")
        assertTrue(activity.shows(CONNECTING))
        // Retry builds a new WebView that loads the kiosk URL again.
        assertNotSame(first, activity.webView())
        assertEquals(KIOSK_URL, shadowOf(activity.webView()).lastLoadedUrl)

        activity.client.httpError(activity.webView(), KIOSK_URL, 503)
        activity.awaitText("The server is unavailable right now.")
        // Nine seconds after the 503 the error screen is still shown, and at 10 s the retry brings
        // back the overlay, which matches the ScheduleRetry(10_000) in WebRulesTest.
        idle(9_000)
        assertTrue(activity.shows("Error code: SERVER_ERROR"))
        idle(1_000)
        activity.awaitText(CONNECTING)
    }

    @Test
    fun sslErrorCancelsUnlessIgnoringSslErrors() {
        val activity = start()
        assertEquals("cancel", activity.client.sslError(activity.webView(), KIOSK_URL))
        activity.awaitText("The secure connection to the server failed.")
        assertTrue(activity.shows("Error code: SSL_ERROR"))

        // A second activity with ignoreSslErrors set proceeds and shows no error screen.
        val lenient = start(KioskSettings(kioskUrl = KIOSK_URL, ignoreSslErrors = true))
        assertEquals("proceed", lenient.client.sslError(lenient.webView(), KIOSK_URL))
        settle()
        assertTrue(lenient.shows(CONNECTING))
    }

    @Test
    fun rendererCrashRecreatesTheActivity() {
        // The controller is kept so the test can see that it ends up holding a different activity.
        val controller = launchMainActivity(KioskSettings(kioskUrl = KIOSK_URL))
        val activity = controller.get()
        settle { runCatching { activity.webView() }.isSuccess }
        // The crash is reported as handled, and the activity is then destroyed and replaced.
        assertTrue(activity.client.rendererGone(activity.webView()))
        settle { activity.isDestroyed }
        assertTrue(activity.isDestroyed && controller.get() !== activity)
    }

    @Test
    fun preAuthFrameShowsOnSignInPagesAndResetsToLandingPage() {
        val activity = start()
        val view = activity.webView()
        // The page navigates on its own; a settings change then loads no landing page over it.
        shadowOf(view).pushEntryToHistory("https://kiosk.example.test/app/home")
        activity.client.onPageStarted(view, "https://kiosk.example.test/app/home", null)
        // A settings change on a page under the kiosk path shows no frame and does not reload the
        // landing URL.
        runBlocking { SettingsRepository(activity.kioskDataStore).update { it.copy(ignoreSslErrors = true) } }
        settle()
        assertFalse(activity.shows("Back"))
        assertEquals("https://kiosk.example.test/app/home", view.url)
        // A page on the identity host shows the frame with Back and a 3:00 reset countdown.
        activity.client.onPageStarted(view, "https://login.microsoftonline.com/oauth", null)
        activity.awaitText("Screen resets in 3:00")
        assertTrue(activity.shows("Back"))

        // The page's script overrides the URL rule until the next navigation.
        activity.bridge.setFrameVisible(false)
        settle { !activity.shows("Back") }
        assertFalse(activity.shows("Back"))
        activity.client.onPageStarted(view, "https://other.obranix.cz/", null)
        activity.awaitText("Back")

        // Back clears the session and reloads the landing page.
        activity.client.onPageFinished(view, "https://other.obranix.cz/")
        CookieManager.getInstance().setCookie(KIOSK_URL, "session=new")
        // Back clears the cookies and reloads the landing page, as the overlay shows.
        activity.click("Back")
        assertNull(CookieManager.getInstance().getCookie(KIOSK_URL))
        assertTrue(activity.shows(CONNECTING))

        // The idle timeout set by the page (10 s rises to 30 s) restarts on touch, then resets.
        activity.client.onPageFinished(view, "https://other.obranix.cz/")
        // 10 s is raised to 30 s. After 20 s a touch restarts the timer; 20 s later 10 s are left,
        // and after those 10 s the reset fires. Without the touch it would have fired during the
        // second wait.
        activity.bridge.setIdleTimeoutSeconds(10)
        idle(20_000)
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600f, 300f, 0))
        idle(20_000)
        activity.awaitText("Screen resets in 0:1")
        assertFalse(activity.shows(CONNECTING))
        idle(10_000)
        activity.awaitText(CONNECTING)
    }

    @Test
    fun identityRedirectTimesOutUnlessKioskHostReturns() {
        val activity = start()
        val view = activity.webView()
        // A finish on the identity host starts the watch, a finish on the kiosk host ends it and
        // the third finish starts a new one.
        activity.client.onPageFinished(view, "https://login.microsoftonline.com/oauth")
        activity.client.onPageFinished(view, KIOSK_URL)
        activity.client.onPageFinished(view, "https://login.microsoftonline.com/oauth")
        settle()
        // Two seconds before the deadline no error is shown; three seconds later the deadline is 1
        // s past and AUTH_TIMEOUT appears.
        Thread.sleep(EntraRedirectWatcher.DEFAULT_TIMEOUT_MS - 2_000)
        settle()
        assertFalse(activity.shows("Sign-in did not return"))
        Thread.sleep(3_000)
        activity.awaitText("Sign-in did not return to the kiosk in time.")
        assertTrue(activity.shows("Error code: AUTH_TIMEOUT"))
    }

    @Test
    fun popupsAreBlockedAndConsoleGoesToTheLog() {
        val activity = start()
        val chrome = shadowOf(activity.webView()).webChromeClient
        // Returning false means no popup window is created.
        assertFalse(chrome.onCreateWindow(activity.webView(), false, true, null))
        chrome.onConsoleMessage(
            ConsoleMessage("boom", "https://kiosk.example.test/app.js", 7, ConsoleMessage.MessageLevel.ERROR),
        )
        // Console errors go to logs/kiosk-log.log as WARN lines carrying the source host and line
        // number.
        val log = File(activity.filesDir, "logs/kiosk-log.log").readText()
        assertTrue(log.contains("WARN  KioskWebChromeClient: JS console [kiosk.example.test:7]: boom"))
    }
}
