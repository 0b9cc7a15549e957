package cz.obranix.kiosk.settings

import java.net.URI
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(KioskConfigQrParser::class.java)

// Fields the payload may carry beyond KioskConfigDto's are skipped, not rejected.
private val json = Json { ignoreUnknownKeys = true }

// 4 to 8 ASCII digits, the PIN length the PIN screens accept.
private val PIN_PATTERN = Regex("[0-9]{4,8}")

/**
 * Parses a QR-code configuration payload into a [QrConfigParseResult].
 *
 * No settings are persisted here; the caller stores the returned settings and handles the
 * optional PIN.
 *
 * **This parser does NOT interpret schema versions.** Every payload is treated as if its
 * fields were compatible with version 1; a missing or different version only emits a warning
 * and is reported through the result's version-mismatch flag.
 *
 * Decoding errors are caught only around the JSON decode itself; the validation that follows
 * reports its failures as explicit [QrConfigParseResult.Failure] values.
 */
object KioskConfigQrParser {

    /**
     * Parse [raw] QR payload, merging its fields into [current].
     */
    fun parse(raw: String, current: KioskSettings): QrConfigParseResult {
        logger.debug("Parsing scanned QR config")
        val dto: KioskConfigDto
        try {
            dto = json.decodeFromString(KioskConfigDto.serializer(), raw)
        } catch (e: SerializationException) {
            logger.error("QR config rejected: reason=${QrConfigError.INVALID_JSON}", e)
            return QrConfigParseResult.Failure(QrConfigError.INVALID_JSON)
        }

        val versionMismatch = dto.version == null || dto.version != 1
        if (versionMismatch) {
            logger.warn("QR config schema version mismatch (v=${dto.version}, expected 1); applying anyway")
        }

        // URL validation — a protocol allow-list; hosts themselves are not filtered.
        val url = dto.url.orEmpty()
        val uri = runCatching { URI(url) }.getOrNull()
        val host = uri?.host
        val scheme = uri?.scheme?.lowercase()
        // Allow only http/https. `file://` / `javascript:` / `content://` / etc. are rejected.
        // Private hosts (127.0.0.1, 192.168.x.x) are NOT blocked here.
        val schemeOk = scheme == "http" || scheme == "https"
        if (url.isBlank() || host.isNullOrBlank() || !schemeOk) {
            logger.warn("QR config rejected: reason=${QrConfigError.MISSING_OR_INVALID_URL}")
            return QrConfigParseResult.Failure(QrConfigError.MISSING_OR_INVALID_URL)
        }

        // PIN — only if present, must match PIN_PATTERN.
        if (dto.pin != null && !dto.pin.matches(PIN_PATTERN)) {
            logger.warn("QR config rejected: reason=${QrConfigError.INVALID_PIN}")
            return QrConfigParseResult.Failure(QrConfigError.INVALID_PIN)
        }

        // Boolean fields — present-then-parsed, otherwise keep current value.
        val newSsl = readBoolField(dto.ignoreSslErrors, current.ignoreSslErrors, label = "ssl")
        val newPwr = readBoolField(dto.lockPowerButton, current.lockPowerButton, label = "pwr")
        val newLck = readBoolField(dto.lockTaskEnabled, current.lockTaskEnabled, label = "lck")

        if (dto.pin != null) {
            logger.debug("pin: present, will reset admin PIN")
        } else {
            logger.debug("pin: not present, admin PIN unchanged")
        }

        val mergedSettings =
            current.copy(
                kioskUrl = url,
                ignoreSslErrors = newSsl,
                lockPowerButton = newPwr,
                lockTaskEnabled = newLck,
            )

        logger.info(
            "QR config parsed: host=$host, ssl=$newSsl, pwr=$newPwr, lck=$newLck, " +
                "pinReset=${dto.pin != null}, versionMismatch=$versionMismatch",
        )

        return QrConfigParseResult.Success(
            settings = mergedSettings,
            newPin = dto.pin,
            versionMismatch = versionMismatch,
        )
    }

    private fun readBoolField(
        value: Boolean?,
        current: Boolean,
        label: String,
    ): Boolean {
        // Payload field absent — keep whatever is already in settings.
        if (value == null) {
            logger.debug("$label: not present in QR, keeping current value")
            return current
        }
        logger.debug("$label: applied from QR ($value)")
        return value
    }
}
