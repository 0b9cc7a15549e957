/*
 * Decides whether a WebView navigation may proceed by matching the URL's host against a fixed host
 * set plus the kiosk's own host. A separate check tests a host against the identity-provider
 * subset alone. A host matches when it equals an entry or is a subdomain of one.
 */
package cz.obranix.kiosk.webview

import org.slf4j.LoggerFactory
import java.net.URI

private val logger = LoggerFactory.getLogger(UrlAllowlist::class.java)

/**
 * Single source of truth for allowed navigation destinations.
 * Host-based only: scheme/port/path are not part of the check.
 */
object UrlAllowlist {
    private val FIXED_ALLOWED_HOSTS = setOf(
        "login.microsoftonline.com",   // identity provider
        "login.microsoft.com",
        "login.live.com",
        "account.activedirectory.windowsazure.com",
        "aadcdn.msftauth.net",
        "aadcdn.msauth.net",
        "obranix.cz",                      // covers myq.cz and any subdomain
    )

    private val IDENTITY_HOSTS = setOf(
        "login.microsoftonline.com",
        "login.microsoft.com",
        "login.live.com",
        "account.activedirectory.windowsazure.com",
        "aadcdn.msftauth.net",
        "aadcdn.msauth.net",
    )

    fun isAllowed(url: String, kioskHost: String): Boolean {
        // A malformed URL throws inside runCatching, and a URL without an authority has a null
        // host, so both cases are blocked below.
        val host = runCatching { URI(url).host }.getOrNull()?.lowercase()
        if (host == null) {
            logger.warn("Failed to parse navigation URL host; blocking")
            return false
        }
        return matchesAny(host, allowedHostsFor(kioskHost))
    }
    fun isIdentityDomain(host: String): Boolean =
        matchesAny(host.lowercase(), IDENTITY_HOSTS)

    private fun allowedHostsFor(kioskHost: String): Set<String> =
        if (kioskHost.isBlank()) FIXED_ALLOWED_HOSTS
        else FIXED_ALLOWED_HOSTS + kioskHost.lowercase()
    // The suffix needs a leading dot, so for obranix.cz the host a.obranix.cz passes but
    // evilobranix.cz does not.
    private fun matchesAny(host: String, allowedHosts: Set<String>): Boolean =
        allowedHosts.any { allowed -> host == allowed || host.endsWith(".$allowed") }
}
