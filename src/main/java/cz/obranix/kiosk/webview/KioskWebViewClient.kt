/*
 * Applies the kiosk navigation policy to one WebView and reports outcomes through callbacks.
 * Blocked or failed main-frame loads become KioskError values, and a successful load reports
 * success, its URL and its host. The hadMainFrameError flag links the callbacks: onPageStarted
 * clears it, the error handlers set it, and onPageFinished reads it so that a failed load is not
 * reported as success. Sub-frame failures are only logged.
 */
package cz.obranix.kiosk.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import org.slf4j.LoggerFactory
import java.net.URI

private val logger = LoggerFactory.getLogger(KioskWebViewClient::class.java)

/**
 * Kiosk navigation policy: allowlist gating, SSL policy, canonical error mapping, and
 * page-finished reporting.
 *
 * @param kioskHost The host of the configured URL, used for the allowlist check.
 * @param onPageFinishedHost Invoked with the host of a successfully finished page.
 * @param onSuccess Invoked when a page finishes loading without a main-frame error.
 */
open class KioskWebViewClient(
    private val kioskHost: String,
    private val ignoreSslErrors: Boolean,
    private val onError: (KioskError) -> Unit,
    private val onPageFinishedHost: (String) -> Unit,
    private val onNavigationUrlChanged: (String) -> Unit,
    private val onSuccess: () -> Unit
) : WebViewClient() {

    // Set when the current main-frame load failed, so onPageFinished doesn't report success.
    private var hadMainFrameError = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The flag is reset on each navigation so an earlier failure can't suppress success for
        // the next page. The URL callback fires here and again when the page finishes.
        hadMainFrameError = false
        onNavigationUrlChanged(url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // The full request URL and kioskHost are passed to UrlAllowlist, which makes the whole
        // decision.
        val allowed = UrlAllowlist.isAllowed(request.url.toString(), kioskHost)
        // Return true to cancel the load; return false to allow it.
        val cancel = !allowed
        if (cancel) {
            logger.warn("Blocked navigation to disallowed host: ${request.url.host}")
            // Only main-frame navigations are surfaced as an error; blocked sub-frame
            // navigations are cancelled silently.
            if (request.isForMainFrame) {
                onError(KioskError.NavigationBlocked)
            }
        }
        return cancel
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val host = runCatching { URI(error.url).host }.getOrNull()
        // With ignoreSslErrors set, the load continues and no error is reported. Otherwise the
        // connection is cancelled and SslError is raised. The logged host comes from the error's
        // URL and may be null.
        if (ignoreSslErrors) {
            logger.warn("Proceeding despite SSL error for host=$host primaryError=${error.primaryError} (ignoreSslErrors enabled)")
            handler.proceed()
        } else {
            logger.error("SSL error; cancelling connection for host=$host primaryError=${error.primaryError}")
            handler.cancel()
            onError(KioskError.SslError)
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) {
            logger.debug("Sub-frame resource error host=${request.url.host} errorCode=${error.errorCode}")
            return
        }
        // Only a main-frame failure marks the load as failed, so the onPageFinished that follows
        // the error page is not taken as success.
        hadMainFrameError = true
        logger.error("WebView error host=${request.url.host} errorCode=${error.errorCode} description=${error.description}")
        // Only a DNS lookup failure gets its own error; every other error code maps to
        // NetworkUnavailable.
        val kioskError = when (error.errorCode) {
            WebViewClient.ERROR_HOST_LOOKUP -> KioskError.DnsFailure
            else -> KioskError.NetworkUnavailable
        }
        onError(kioskError)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        if (!request.isForMainFrame) {
            logger.debug("Sub-frame HTTP ${errorResponse.statusCode} for host=${request.url.host}")
            return
        }
        val statusCode = errorResponse.statusCode
        logger.warn("HTTP $statusCode for host=${request.url.host}")
        // Example: a 404 gives HttpClientError and a 503 gives ServerUnavailable. Any other
        // status, such as 302, returns before the flag is set, so the page can still finish as a
        // success.
        val kioskError = when (statusCode) {
            in 400..499 -> KioskError.HttpClientError
            in 500..599 -> KioskError.ServerUnavailable
            else -> return
        }
        hadMainFrameError = true
        onError(kioskError)
    }

    override fun onRenderProcessGone(
        view: WebView,
        detail: RenderProcessGoneDetail
    ): Boolean {
        logger.error("WebView render process gone (crash): didCrash=${detail.didCrash()} rendererPriorityAtExit=${detail.rendererPriorityAtExit()}")
        onError(KioskError.WebViewCrash)
        return true // handled — prevents process termination
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (hadMainFrameError) {
            logger.debug("Page finished after a main-frame error (interstitial); not treating as success")
            return
        }
        // Success and the final URL are reported before the host is parsed. An unparsable URL
        // therefore still counts as success, but no host is passed on.
        onSuccess()
        onNavigationUrlChanged(url)
        val host = runCatching { URI(url).host }.getOrNull()
        if (host == null) {
            logger.warn("Failed to parse finished-page URL host; EntraRedirectWatcher not notified")
            return
        }
        logger.info("Page finished: host=$host")
        // Only the host of a page that loaded without a main-frame error reaches this callback.
        onPageFinishedHost(host)
    }

}
