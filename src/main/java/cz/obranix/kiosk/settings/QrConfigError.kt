package cz.obranix.kiosk.settings

/** Why a QR config payload could not be applied. */
enum class QrConfigError {
    /** The payload is not valid JSON. */
    INVALID_JSON,

    /** The URL is missing or invalid. */
    MISSING_OR_INVALID_URL,

    /** The new admin PIN is invalid. */
    INVALID_PIN
}
