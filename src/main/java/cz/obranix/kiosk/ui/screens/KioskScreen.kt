/*
 * Shows a configured web page full-screen in a WebView, with an optional frame bar above it and a
 * connecting overlay on top until the page reports success. Compose state is shared with the
 * WebView's callbacks: the web client resets and recomputes frame visibility on each navigation,
 * and the JavaScript bridge can override that visibility and set the idle timeout. Page-finished
 * hosts drive the redirect watcher, which reports an auth timeout through onError. Idle timeout
 * and back both go through resetToLandingPage, which clears credentials, shows the overlay and
 * reloads the configured URL.
 */
package cz.obranix.kiosk.ui.screens

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import cz.obranix.kiosk.R
import cz.obranix.kiosk.webview.EntraRedirectWatcher
import cz.obranix.kiosk.webview.KioskError
import cz.obranix.kiosk.webview.KioskFrameBridge
import cz.obranix.kiosk.webview.KioskFrameVisibility
import cz.obranix.kiosk.webview.KioskWebChromeClient
import cz.obranix.kiosk.webview.KioskWebView
import cz.obranix.kiosk.webview.KioskWebViewClient
import cz.obranix.kiosk.webview.UrlAllowlist
import cz.obranix.kiosk.webview.WebViewCredentialCleaner
import java.net.URI
import kotlinx.coroutines.flow.SharedFlow
import org.slf4j.LoggerFactory

/**
 * Name under which the bridge object is exposed to page scripts; the page must call it by exactly
 * this name.
 */
private const val FRAME_JS_INTERFACE_NAME = "MyQKiosk"

private val logger = LoggerFactory.getLogger("KioskScreen")

@Composable
fun KioskScreen(
    kioskUrl: String,
    ignoreSslErrors: Boolean,
    userActivityEvents: SharedFlow<Unit>,
    onUserActivity: () -> Unit,
    onError: (KioskError) -> Unit,
    onSuccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current

    val backgroundColor = colorResource(R.color.rs_background)
    val kioskHost = remember(kioskUrl) {
        // runCatching turns a URISyntaxException into null, and a URI without an authority such as
        // "/app" also yields a null host.
        val parsedHost = runCatching { URI(kioskUrl).host }.getOrNull()
        if (parsedHost == null) {
            logger.warn(
                "Failed to parse configured kiosk URL host; navigation allowlist and frame visibility may misbehave"
            )
        }
        // With an empty host, the case-insensitive host match in newWebViewClient succeeds only
        // for a page whose host is also empty.
        parsedHost.orEmpty()
    }
    // The scope is cancelled when KioskScreen leaves composition, and both the watcher and the
    // bridge run on it.
    val scope = rememberCoroutineScope()
    // Created once, so every client rebuilt in update talks to the same watcher.
    val watcher = remember { EntraRedirectWatcher(scope) }
    // Starts true so the overlay hides the WebView until the first onSuccess.
    val isLoading = remember { mutableStateOf(true) }
    // null means JS has not yet reported a frame visibility change; fall back to the
    // URL-based check. Once JS has signalled, the JS value wins until the next
    // navigation resets it to null.
    val jsFrameOverride = remember { mutableStateOf<Boolean?>(null) }
    // Observable URL-based frame visibility. Initialised to true and updated on every
    // navigation via onNavigationUrlChanged.
    val urlBasedFrameVisible = remember { mutableStateOf(true) }
    // Recomputed on each recomposition: an override of false hides the frame even if the URL check
    // says true, and a null override with a URL result of false also hides it.
    val frameVisible = jsFrameOverride.value ?: urlBasedFrameVisible.value
    // Idle timeout in seconds reported by JS; null until JS reports one.
    val idleTimeoutSeconds = remember { mutableStateOf<Int?>(null) }

    // Current WebView; set in both factory and update so resetToLandingPage can reach it.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        // Both idle timeout and back run the same reset to the landing page.
        if (frameVisible && kioskUrl.isNotBlank()) {
            KioskFrame(
                userActivityEvents = userActivityEvents,
                idleTimeoutSeconds = idleTimeoutSeconds.value ?: DEFAULT_IDLE_TIMEOUT_SECONDS,
                onIdleTimeout = { resetToLandingPage(kioskUrl, webViewRef, isLoading) },
                onBack = { resetToLandingPage(kioskUrl, webViewRef, isLoading) },
            )
        }

        // weight(1f) gives this Box the column height left below the frame.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize()
        ) {
            // No WebView is created for a blank URL, so webViewRef stays null and
            // resetToLandingPage does nothing.
            if (kioskUrl.isBlank()) {
                Text(
                    text = stringResource(R.string.kiosk_not_configured),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 32.dp),
                )
            } else {
                // factory runs once when the view is created; update then runs on later
                // recompositions with that same view.
                AndroidView(
                    factory = {
                        logger.info("Creating WebView (host=$kioskHost)")
                        KioskWebView(context).apply {
                            webViewRef.value = this
                            onActivity = onUserActivity
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                            )
                            // Match the Compose background color of the surrounding layout.
                            setBackgroundColor(backgroundColor.toArgb())
                            // JavaScript must be on for the page to reach the bridge registered
                            // below.
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // Drops SSL error decisions remembered by the WebView, so the client
                            // decides again with the current ignoreSslErrors; update repeats this
                            // because that flag can change.
                            clearSslPreferences()
                            // update builds a new client too, so the callbacks and flags captured
                            // here never outlive the recomposition that passed them.
                            webViewClient = newWebViewClient(
                                kioskHost, ignoreSslErrors, onError, watcher, kioskUrl,
                                jsFrameOverride, urlBasedFrameVisible, onSuccess, isLoading,
                            )
                            webChromeClient = KioskWebChromeClient()
                            // The bridge callbacks write into Compose state, so a visibility or
                            // timeout report from the page triggers recomposition.
                            addJavascriptInterface(
                                KioskFrameBridge(
                                    scope = scope,
                                    onVisibilityChanged = { visible -> jsFrameOverride.value = visible },
                                    onIdleTimeoutSecondsChanged = { seconds -> idleTimeoutSeconds.value = seconds },
                                ),
                                FRAME_JS_INTERFACE_NAME,
                            )
                            // Runs before the first load, just as resetToLandingPage does before
                            // each reload.
                            WebViewCredentialCleaner.clear(this)
                            // Records the URL actually loaded, for the comparison in update.
                            tag = kioskUrl
                            loadUrl(kioskUrl)
                        }
                    },
                    update = { webView ->
                        webViewRef.value = webView
                        webView.onActivity = onUserActivity
                        webView.clearSslPreferences()
                        webView.webViewClient = newWebViewClient(
                            kioskHost, ignoreSslErrors, onError, watcher, kioskUrl,
                            jsFrameOverride, urlBasedFrameVisible, onSuccess, isLoading,
                        )
                        // Guard against a spurious reload: `update` fires on every recomposition,
                        // not just when `kioskUrl` changes. Without this check, any recomposition
                        // (e.g. triggered by `ignoreSslErrors` switching) would reload the page.
                        // The tag holds the kiosk URL last loaded; webView.url follows navigation.
                        if (webView.tag != kioskUrl) {
                            webView.tag = kioskUrl
                            logger.info("Reloading WebView (host=$kioskHost)")
                            // Set before loading so the overlay covers the page until
                            // onSuccess clears it. A failed load leaves the overlay shown.
                            isLoading.value = true
                            webView.loadUrl(kioskUrl)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )

                // Declared after the AndroidView in the same Box, so it draws over the page and
                // covers it fully.
                if (isLoading.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(backgroundColor),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CircularProgressIndicator(
                                color = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                text = stringResource(R.string.kiosk_connecting),
                                color = MaterialTheme.colorScheme.onBackground,
                                modifier = Modifier.padding(top = 16.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds a client around the current values; its onSuccess clears isLoading before forwarding, so
 * the overlay is gone by the time the caller hears of success.
 */
private fun newWebViewClient(
    kioskHost: String,
    ignoreSslErrors: Boolean,
    onError: (KioskError) -> Unit,
    watcher: EntraRedirectWatcher,
    kioskUrl: String,
    jsFrameOverride: MutableState<Boolean?>,
    urlBasedFrameVisible: MutableState<Boolean>,
    onSuccess: () -> Unit,
    isLoading: MutableState<Boolean>,
) = KioskWebViewClient(
    kioskHost = kioskHost,
    ignoreSslErrors = ignoreSslErrors,
    onError = onError,
    onPageFinishedHost = { host ->
        // Used only for the SSO redirect watcher; frame visibility is handled by
        // onNavigationUrlChanged.
        if (host.equals(kioskHost, ignoreCase = true)) {
            // The kiosk host is checked first, so a host that matches the kiosk and also counts as
            // an identity domain is treated as a return, not as a new watch.
            watcher.notifyReturnedToKioskHost()
        } else if (UrlAllowlist.isIdentityDomain(host)) {
            // Each finished page on an identity domain calls beginWatch again; on expiry the
            // watcher reports AuthTimeout through onError.
            watcher.beginWatch { onError(KioskError.AuthTimeout) }
        }
    },
    onNavigationUrlChanged = { url ->
        // Clear any stale JS override and re-evaluate the URL-based frame visibility.
        jsFrameOverride.value = null
        urlBasedFrameVisible.value = KioskFrameVisibility.isPreAuthPage(url, kioskUrl)
    },
    onSuccess = {
        isLoading.value = false
        onSuccess()
    },
)

/**
 * Returns the kiosk to the configured URL in place of a back or history step, clearing credentials
 * first.
 */
private fun resetToLandingPage(
    kioskUrl: String,
    webViewRef: MutableState<WebView?>,
    isLoading: MutableState<Boolean>,
) {
    // Nothing happens before the factory has created a WebView.
    val webView = webViewRef.value ?: return
    WebViewCredentialCleaner.clear(webView)
    // Set before loading so the overlay covers the page until the client's onSuccess clears it.
    isLoading.value = true
    webView.loadUrl(kioskUrl)
}
