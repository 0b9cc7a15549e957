/*
 * Keeps the kiosk in one window by refusing every popup or new-window request, and forwards page
 * console output to the app log, tagged with the source host and line number. Errors and warnings
 * go to warn level; every other console level goes to debug.
 */
package cz.obranix.kiosk.webview

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.slf4j.LoggerFactory
import java.net.URI

private val logger = LoggerFactory.getLogger(KioskWebChromeClient::class.java)

/**
 * Kiosk [WebChromeClient]: blocks popup/new-window requests so the browser stays
 * in one window, and logs page `console.*` output (errors and warnings at warn level).
 */
open class KioskWebChromeClient : WebChromeClient() {
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?,
    ): Boolean {
        logger.debug("Blocked popup/new-window request")
        // Returning false tells WebView that no window was created, so the popup request is
        // dropped.
        return false
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // An unparsable or missing source id gives a null host, which then prints as "null" in the
        // source tag.
        val host = runCatching { URI(consoleMessage.sourceId()).host }.getOrNull()
        val source = "$host:${consoleMessage.lineNumber()}"
        val text = "JS console [$source]: ${consoleMessage.message()}"
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.ERROR, ConsoleMessage.MessageLevel.WARNING ->
                logger.warn(text)

            else -> logger.debug(text)
        }
        // Returning true marks the message as handled by this client.
        return true
    }
}
