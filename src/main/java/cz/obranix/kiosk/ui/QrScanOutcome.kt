package cz.obranix.kiosk.ui

/** Result of a QR-scan attempt. */
enum class QrScanOutcome {
    APPLIED,
    APPLIED_WITH_VERSION_WARNING,
    CANCELLED,
    CAMERA_PERMISSION_DENIED,
    /**
     * These three are reached from QrConfigError through toScanOutcome.
     */
    INVALID_JSON,
    INVALID_URL,
    INVALID_PIN,
}
