/*
 * Lists the kiosk's error kinds, each pairing a string resource for the user-facing message with a
 * short code string.
 */
package cz.obranix.kiosk.webview

import androidx.annotation.StringRes
import cz.obranix.kiosk.R

/**
 * Sealed with data object cases, so a when over KioskError can be exhaustive and each case is a
 * singleton; codes need not match case names, e.g. WebViewCrash carries APP_ERROR.
 */
sealed class KioskError(@StringRes val messageRes: Int, val code: String) {
    data object NetworkUnavailable : KioskError(R.string.error_network_unavailable, "NETWORK_ERROR")
    data object DnsFailure : KioskError(R.string.error_dns_failure, "DNS_ERROR")
    data object ServerUnavailable : KioskError(R.string.error_server_unavailable, "SERVER_ERROR")
    data object SslError : KioskError(R.string.error_ssl_error, "SSL_ERROR")
    data object HttpClientError : KioskError(R.string.error_http_client_error, "REQUEST_ERROR")
    data object AuthTimeout : KioskError(R.string.error_auth_timeout, "AUTH_TIMEOUT")
    data object UnexpectedRedirect : KioskError(R.string.error_unexpected_redirect, "REDIRECT_ERROR")
    data object NavigationBlocked : KioskError(R.string.error_navigation_blocked, "BLOCKED_URL")
    data object WebViewCrash : KioskError(R.string.error_webview_crash, "APP_ERROR")
}
