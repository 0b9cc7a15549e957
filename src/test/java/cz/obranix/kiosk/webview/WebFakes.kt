/*
 * Calls a WebViewClient's callbacks the way the browser would, because Robolectric's WebView loads
 * nothing. Each helper builds minimal platform objects for one event and hands them to the client.
 * sslError also records the client's answer.
 */
package cz.obranix.kiosk.webview

import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/** What the browser hands the app's WebViewClient; Robolectric's WebView loads nothing itself. */
fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    // The URL is parsed on each call; every fake request is a GET with no headers, no redirect and
    // no user gesture.
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Reports a load error with the given code; its description is "error" followed by the code.
 */
fun WebViewClient.loadError(view: WebView, url: String, code: Int, mainFrame: Boolean = true) =
    onReceivedError(view, request(url, mainFrame), object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "error $code"
    })

/**
 * Reports an HTTP response with the given status, an empty header map and a null body.
 */
fun WebViewClient.httpError(view: WebView, url: String, status: Int, mainFrame: Boolean = true) =
    onReceivedHttpError(
        view, request(url, mainFrame),
        WebResourceResponse("text/html", "utf-8", status, "status $status", emptyMap(), null),
    )

/** Reports an SSL error on [url]; returns what the app told the handler ("proceed" or "cancel"). */
fun WebViewClient.sslError(view: WebView, url: String): String {
    // This stays "none" if the client neither proceeds nor cancels during the call.
    var answer = "none"
    val handler = object : SslErrorHandler() {
        override fun proceed() { answer = "proceed" }
        override fun cancel() { answer = "cancel" }
    }
    @Suppress("DEPRECATION")
    val cert = SslCertificate("kiosk", "unknown CA", "01.01.2026", "01.01.2027")
    // The error is always SSL_UNTRUSTED for the given URL.
    onReceivedSslError(view, handler, SslError(SslError.SSL_UNTRUSTED, cert, url))
    return answer
}

/**
 * Reports the renderer as crashed with priority 0 and returns the client's answer, which the job
 * test expects to be true.
 */
fun WebViewClient.rendererGone(view: WebView) = onRenderProcessGone(view, object : RenderProcessGoneDetail() {
    override fun didCrash() = true
    override fun rendererPriorityAtExit() = 0
})
