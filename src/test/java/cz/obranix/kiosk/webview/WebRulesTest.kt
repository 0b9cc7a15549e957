/*
 * Checks the parts of the web jobs on their own, with no activity: host allow-listing, pre-auth
 * page detection, error mapping in KioskWebViewClient, the escalation choice, clamping in the
 * frame bridge and the redirect watcher's timing. The client and the bridge are built with lambdas
 * that record what they report. The watcher runs on Dispatchers.Default, so its test waits with
 * real sleeps.
 */
package cz.obranix.kiosk.webview

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.test.core.app.ApplicationProvider
import cz.obranix.kiosk.health.ConnectionHealthController
import cz.obranix.kiosk.health.EscalationDecision
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import cz.obranix.kiosk.settle

/** The rules the web jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class WebRulesTest {
    @Test
    fun allowListMatchesHostsAndSubdomainsOnly() {
        val kiosk = "kiosk.example.test"
        // Host matching ignores case.
        assertTrue(UrlAllowlist.isAllowed("https://KIOSK.example.test/x", kiosk))
        // Subdomains at any depth and an explicit port are accepted.
        assertTrue(UrlAllowlist.isAllowed("http://a.b.kiosk.example.test:8080/", kiosk))
        // The identity library host is allowed even with an empty kiosk host.
        assertTrue(UrlAllowlist.isAllowed("https://aadcdn.msauth.net/lib.js", ""))
        // The kiosk host only matches on a dot boundary, so a longer name ending in it is
        // rejected.
        assertFalse(UrlAllowlist.isAllowed("https://evilkiosk.example.test/", kiosk))
        assertFalse(UrlAllowlist.isAllowed("https://kiosk.example.test.evil.com/", kiosk))
        // A URL with no host, or one that cannot be parsed, is never allowed.
        assertFalse(UrlAllowlist.isAllowed("/relative/path", kiosk))
        assertFalse(UrlAllowlist.isAllowed("https://bad host/", kiosk))
        assertTrue(UrlAllowlist.isIdentityDomain("Login.Live.com"))
        assertFalse(UrlAllowlist.isIdentityDomain("obranix.cz"))
    }

    @Test
    fun frameShowsOutsideTheKioskPath() {
        val kiosk = "https://kiosk.example.test/app/"
        assertFalse(KioskFrameVisibility.isPreAuthPage("https://kiosk.example.test/app/home", kiosk))
        // The kiosk path counts without its trailing slash too.
        assertFalse(KioskFrameVisibility.isPreAuthPage("https://kiosk.example.test/app", kiosk))
        // "/apple" is not under "/app/", so the path match is by segment and not by raw prefix.
        assertTrue(KioskFrameVisibility.isPreAuthPage("https://kiosk.example.test/apple", kiosk))
        assertTrue(KioskFrameVisibility.isPreAuthPage("https://kiosk.example.test/other", kiosk))
        assertTrue(KioskFrameVisibility.isPreAuthPage("https://other.example.test/app/home", kiosk))
        assertTrue(KioskFrameVisibility.isPreAuthPage("https://login.microsoftonline.com/app/", kiosk))
        // With a root kiosk URL, every path on its host is inside.
        assertFalse(KioskFrameVisibility.isPreAuthPage("https://kiosk.example.test/home", "https://kiosk.example.test/"))
        // A string that cannot be parsed counts as a pre-auth page, so the frame shows.
        assertTrue(KioskFrameVisibility.isPreAuthPage("not a url", kiosk))
    }

    @Test
    fun clientMapsMainFrameErrorsAndReportsCleanFinishesOnly() {
        val errors = mutableListOf<KioskError>()
        val hosts = mutableListOf<String>()
        var successes = 0
        // The third and fourth lambdas collect errors and reported hosts, and the last counts
        // clean finishes; the fifth does nothing here.
        val client = KioskWebViewClient("kiosk.example.test", false, { errors += it }, { hosts += it }, {}, { successes++ })
        val view = WebView(ApplicationProvider.getApplicationContext())
        val url = "https://kiosk.example.test/"
        client.loadError(view, url, WebViewClient.ERROR_TIMEOUT)
        client.loadError(view, url, WebViewClient.ERROR_HOST_LOOKUP, mainFrame = false)
        client.httpError(view, url, 404)
        client.httpError(view, url, 500)
        client.httpError(view, url, 204)
        client.httpError(view, url, 404, mainFrame = false)
        client.onPageFinished(view, url)
        // Timeout maps to NetworkUnavailable, 404 to HttpClientError and 500 to ServerUnavailable.
        // Sub-frame errors and the 204 add nothing, and a finish after an error is not a success.
        assertEquals(listOf(KioskError.NetworkUnavailable, KioskError.HttpClientError, KioskError.ServerUnavailable), errors)
        assertEquals(0, successes)
        // A new page start clears the error state, so this finish and the about:blank finish both
        // count, giving 2.
        client.onPageStarted(view, url, null)
        client.httpError(view, url, 204)
        client.onPageFinished(view, url)
        client.onPageFinished(view, "about:blank")
        assertEquals(2, successes)
        assertEquals(listOf("kiosk.example.test"), hosts)
    }

    @Test
    fun onlyRendererCrashEscalatesEverythingElseRetriesInTenSeconds() {
        val controller = ConnectionHealthController()
        assertEquals(EscalationDecision.RecreateActivity, controller.handleError(KioskError.WebViewCrash))
        assertEquals(EscalationDecision.ScheduleRetry(10_000), controller.handleError(KioskError.AuthTimeout))
    }

    @Test
    fun bridgeClampsIdleTimeoutAndPassesVisibility() {
        val seen = mutableListOf<Any>()
        // Both callbacks append to seen and run on Main, so the test waits for three entries. The
        // negative timeout comes out as 30, and 45 is kept.
        val bridge = KioskFrameBridge(CoroutineScope(Dispatchers.Main), { seen += it }, { seen += it })
        bridge.setIdleTimeoutSeconds(-5)
        bridge.setIdleTimeoutSeconds(45)
        bridge.setFrameVisible(true)
        settle { seen.size == 3 }
        assertEquals(listOf<Any>(30, 45, true), seen)
    }

    @Test
    fun redirectWatchTimesOutOnlyWithoutAReturn() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        var timeouts = 0
        val watcher = EntraRedirectWatcher(scope)
        // The first watch is ended by the return after 50 ms, and the second watch is replaced by
        // the third. Only the third fires, so timeouts is 100.
        watcher.beginWatch(timeoutMs = 300) { timeouts++ }
        Thread.sleep(50)
        watcher.notifyReturnedToKioskHost()
        watcher.beginWatch(timeoutMs = 300) { timeouts += 10 }
        watcher.beginWatch(timeoutMs = 300) { timeouts += 100 }
        Thread.sleep(700)
        assertEquals(100, timeouts)
        watcher.beginWatch(timeoutMs = 300) { timeouts++ }
        // cancel stops the pending watch, so its callback never runs.
        watcher.cancel()
        Thread.sleep(500)
        assertEquals(100, timeouts)
    }
}
