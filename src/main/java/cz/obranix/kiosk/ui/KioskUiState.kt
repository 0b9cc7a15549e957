/*
 * Defines the four screens the kiosk UI can show, where only Error carries data, and maps each QR
 * config parse error to the scan outcome reported back to the admin menu.
 */
package cz.obranix.kiosk.ui

import cz.obranix.kiosk.settings.QrConfigError
import cz.obranix.kiosk.webview.KioskError

sealed interface KioskUiState {
    data object Kiosk : KioskUiState
    data class Error(val error: KioskError) : KioskUiState
    data object PinEntry : KioskUiState
    data object AdminMenu : KioskUiState
}

internal fun QrConfigError.toScanOutcome(): QrScanOutcome = when (this) {
    QrConfigError.INVALID_JSON -> QrScanOutcome.INVALID_JSON
    QrConfigError.MISSING_OR_INVALID_URL -> QrScanOutcome.INVALID_URL
    QrConfigError.INVALID_PIN -> QrScanOutcome.INVALID_PIN
}
