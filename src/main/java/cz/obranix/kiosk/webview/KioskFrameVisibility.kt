package cz.obranix.kiosk.webview

import org.slf4j.LoggerFactory
import java.net.URI

private val logger = LoggerFactory.getLogger(KioskFrameVisibility::class.java)

/**
 * Decides, per page URL, whether the current page counts as a pre-auth
 * (sign-in/SSO) page rather than an authenticated kiosk page.
 */
object KioskFrameVisibility {
    /**
     * True if [currentUrl] is on an identity domain, on a host other than the one of
     * [kioskUrl], or outside the configured kiosk path. Unparsable URLs count as pre-auth.
     */
    fun isPreAuthPage(currentUrl: String, kioskUrl: String): Boolean {
        // A malformed URL throws and is caught here. A relative or opaque URL parses but has no
        // host. Both count as pre-auth.
        val host = runCatching { URI(currentUrl).host }.getOrNull()
        if (host == null) {
            logger.warn("Failed to parse current page URL host; treating page as pre-auth")
            return true
        }
        if (UrlAllowlist.isIdentityDomain(host)) return true
        val kiosk = runCatching { URI(kioskUrl) }.getOrNull()
        if (kiosk == null) {
            logger.warn("Failed to parse configured kiosk URL; treating page as pre-auth")
            return true
        }
        // If the kiosk URL has no host, this comparison is always unequal, so every page counts as
        // pre-auth.
        if (!host.equals(kiosk.host, ignoreCase = true)) {
            // Any other host counts as pre-auth.
            return true
        }
        // Example: a kiosk path of "/kiosk/" becomes "/kiosk". Then "/kiosk" itself and
        // "/kiosk/home" are authenticated, but "/kiosko" is not. With a root or empty kiosk path,
        // every page on the kiosk host is authenticated.
        val kioskPath = kiosk.path.trimEnd('/')
        val currentPath = runCatching { URI(currentUrl).path }.getOrNull()
        if (currentPath == null) {
            logger.warn("Failed to parse current page URL path; treating page as pre-auth")
            return true
        }
        // Only the kiosk path itself and pages below it count as authenticated.
        val path = currentPath.trimEnd('/')
        return !(path == kioskPath || path.startsWith("$kioskPath/"))
    }
}
