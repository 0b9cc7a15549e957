/*
 * Resets a WebView's session state, so the next load starts without earlier cookies, cached
 * responses, saved form entries or web storage.
 */
package cz.obranix.kiosk.webview

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(WebViewCredentialCleaner::class.java)

/**
 * Wipes all WebView credential-related state (cookies, cache, form data, web storage)
 * before loading.
 */
object WebViewCredentialCleaner {
    fun clear(webView: WebView) {
        logger.info("Clearing WebView cookies/cache/storage before load")
        val cookieManager = CookieManager.getInstance()
        // Passing null skips the completion callback, and removal runs asynchronously; flush then
        // asks the cookie store to persist the emptied state.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()

        webView.clearCache(true)
        webView.clearFormData()

        WebStorage.getInstance().deleteAllData()
    }
}
