package cz.obranix.kiosk.settings

/**
 * Outcome of parsing a QR config payload. [Success] carries the parsed settings, the new PIN when
 * the payload carried one, and whether a config version mismatch was detected.
 */
sealed interface QrConfigParseResult {

    data class Success(
        val settings: KioskSettings,
        val newPin: String?,
        val versionMismatch: Boolean
    ) : QrConfigParseResult

    data class Failure(val reason: QrConfigError) : QrConfigParseResult
}
