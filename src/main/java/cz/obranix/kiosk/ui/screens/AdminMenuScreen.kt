/*
 * Builds the kiosk's admin screen as one scrollable card: URL editing, settings toggles, QR setup,
 * PIN change, platform shortcuts and log export. The screen stores nothing itself. Every settings
 * change is sent to onUpdateSettings as a full KioskSettings copy with one field replaced. Actions
 * whose result arrives later (PIN change, QR scan, log export) receive a completion lambda, and
 * the screen uses it to show the result. Local Compose state holds only unsaved input and the last
 * status message.
 */
package cz.obranix.kiosk.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import cz.obranix.kiosk.R
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.ui.QrScanOutcome

// Keeps only ASCII digits and caps the PIN at 8 characters.
private fun digitsOnly(value: String) = value.filter { it in '0'..'9' }.take(MAX_PIN_LENGTH)

@Composable
fun AdminMenuScreen(
    settings: KioskSettings,
    onUpdateSettings: (KioskSettings) -> Unit,
    onChangePin: (newPin: String, onSuccess: () -> Unit) -> Unit,
    onScanQrCode: ((QrScanOutcome) -> Unit) -> Unit,
    onOpenAndroidSettings: () -> Unit,
    onOpenAndroidLauncher: () -> Unit,
    onRestartApp: () -> Unit,
    onExportLogs: ((success: Boolean) -> Unit) -> Unit,
    onExitAdmin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the stored URL, so typed text survives recomposition but is replaced whenever
    // settings.kioskUrl changes, for example after a QR scan applies a new configuration. Any
    // unsaved edit is dropped at that point.
    var kioskUrl by remember(settings.kioskUrl) { mutableStateOf(settings.kioskUrl) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.admin_menu_title),
                    style = MaterialTheme.typography.titleLarge,
                )
                // The text is passed on as typed. Nothing here trims or checks it before saving.
                OutlinedTextField(
                    value = kioskUrl,
                    onValueChange = { kioskUrl = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    label = { Text("Kiosk URL") },
                    shape = RoundedCornerShape(12.dp),
                )
                KioskFilledButton(
                    text = stringResource(R.string.admin_save_url),
                    onClick = { onUpdateSettings(settings.copy(kioskUrl = kioskUrl)) },
                    modifier = Modifier.padding(top = 12.dp),
                )
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
                // The switch shows settings.ignoreSslErrors, not local state, so it moves only
                // after the caller supplies settings that contain the new value.
                SettingToggleRow(
                    label = stringResource(R.string.admin_toggle_ignore_ssl_errors),
                    checked = settings.ignoreSslErrors,
                    onCheckedChange = { onUpdateSettings(settings.copy(ignoreSslErrors = it)) },
                )
                SettingToggleRow(
                    label = stringResource(R.string.admin_toggle_lock_task_enabled),
                    checked = settings.lockTaskEnabled,
                    onCheckedChange = { onUpdateSettings(settings.copy(lockTaskEnabled = it)) },
                )
                // This toggle is disabled while lock task is off, and SettingsRepository stores it
                // as off then.
                SettingToggleRow(
                    label = stringResource(R.string.admin_toggle_lock_power_button),
                    checked = settings.lockPowerButton,
                    onCheckedChange = { onUpdateSettings(settings.copy(lockPowerButton = it)) },
                    enabled = settings.lockTaskEnabled,
                )
                // Scan results come back through the callback and are shown as toasts. The card
                // itself shows no QR state.
                QrConfigSection(onScanQrCode = onScanQrCode)
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
                ChangePinSection(onChangePin = onChangePin)
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
                KioskOutlinedButton(
                    text = stringResource(R.string.admin_open_android_settings),
                    onClick = onOpenAndroidSettings,
                    modifier = Modifier.fillMaxWidth(),
                )
                KioskOutlinedButton(
                    text = stringResource(R.string.admin_open_android_launcher),
                    onClick = onOpenAndroidLauncher,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                )
                KioskOutlinedButton(
                    text = stringResource(R.string.admin_restart_app),
                    onClick = onRestartApp,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                )
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
                ExportLogsSection(onExportLogs = onExportLogs)
                KioskFilledButton(
                    text = stringResource(R.string.admin_exit),
                    onClick = onExitAdmin,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                )
            }
        }
    }
}

/**
 * SpaceBetween keeps the label on the left and the switch on the right. Top alignment keeps the
 * switch level with the label's first line when the label wraps. When enabled is false the switch
 * is greyed out and ignores taps.
 */
@Composable
private fun SettingToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(end = 8.dp),
        )
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * Both fields and the message are remembered without keys, so they survive recomposition but reset
 * once the section leaves composition. Success text and validation errors share the single error
 * slot.
 */
@Composable
private fun ChangePinSection(onChangePin: (newPin: String, onSuccess: () -> Unit) -> Unit) {
    var pin by remember { mutableStateOf("") }
    var pinConfirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    Text(
        text = stringResource(R.string.admin_change_pin_title),
        style = MaterialTheme.typography.titleMedium,
    )
    // NumberPassword shows a digit keypad and hides the characters. digitsOnly still filters
    // pasted text, so the state never holds non-digits.
    OutlinedTextField(
        value = pin,
        onValueChange = { pin = digitsOnly(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        label = { Text("New PIN") },
        shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
    OutlinedTextField(
        value = pinConfirm,
        onValueChange = { pinConfirm = digitsOnly(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        label = { Text("Confirm PIN") },
        shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
    // A message stays visible until the next button press replaces it. Typing in the fields does
    // not clear it.
    error?.let {
        Text(
            text = it,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
    // Strings are resolved here because stringResource can only be called during composition, not
    // inside the onClick lambda.
    val mismatch = stringResource(R.string.admin_pin_mismatch)
    val tooShort = stringResource(R.string.admin_pin_too_short)
    val changed = stringResource(R.string.admin_pin_changed)
    KioskFilledButton(
        text = stringResource(R.string.admin_change_pin_button),
        onClick = {
            when {
                // Mismatch is checked first, so "12" against "1234" reports a mismatch rather than
                // a short PIN. Two empty fields count as equal and go on to the length check.
                pin != pinConfirm -> error = mismatch
                pin.length < MIN_PIN_LENGTH -> error = tooShort
                else -> onChangePin(pin) {
                    error = changed
                    pin = ""
                    pinConfirm = ""
                }
            }
        },
        modifier = Modifier.padding(top = 8.dp),
    )
}

@Composable
private fun QrConfigSection(onScanQrCode: ((QrScanOutcome) -> Unit) -> Unit) {
    // The context is captured during composition because the outcome lambda may run later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    val appliedMessage = stringResource(R.string.admin_qr_applied)
    val appliedVersionWarningMessage = stringResource(R.string.admin_qr_applied_with_version_warning)
    val invalidJsonMessage = stringResource(R.string.admin_qr_invalid_format)
    val invalidUrlMessage = stringResource(R.string.admin_qr_invalid_url)
    val invalidPinMessage = stringResource(R.string.admin_qr_invalid_pin)
    val cameraPermissionDeniedMessage = stringResource(R.string.admin_qr_camera_permission_denied)
    KioskOutlinedButton(
        text = stringResource(R.string.admin_scan_qr_button),
        onClick = {
            onScanQrCode { outcome ->
                val message = when (outcome) {
                    QrScanOutcome.APPLIED -> appliedMessage
                    QrScanOutcome.APPLIED_WITH_VERSION_WARNING ->
                        appliedVersionWarningMessage
                    QrScanOutcome.INVALID_JSON -> invalidJsonMessage
                    QrScanOutcome.INVALID_URL -> invalidUrlMessage
                    QrScanOutcome.INVALID_PIN -> invalidPinMessage
                    QrScanOutcome.CAMERA_PERMISSION_DENIED ->
                        cameraPermissionDeniedMessage
                    // A cancelled scan maps to null, so nothing is shown.
                    QrScanOutcome.CANCELLED -> null
                }
                if (message != null) {
                    // LENGTH_LONG is used because the result is shown only as a toast and nowhere
                    // else on the screen.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ExportLogsSection(onExportLogs: ((success: Boolean) -> Unit) -> Unit) {
    // The value is null until the first export reports back, so no status line appears before
    // then. Each later report overwrites it.
    var logResult by remember { mutableStateOf<String?>(null) }
    val logsExportedMessage = stringResource(R.string.admin_logs_exported)
    val logExportFailedMessage = stringResource(R.string.admin_log_export_failed)
    KioskOutlinedButton(
        text = stringResource(R.string.admin_export_logs),
        onClick = {
            onExportLogs { success ->
                logResult = if (success) logsExportedMessage else logExportFailedMessage
            }
        },
        modifier = Modifier.fillMaxWidth(),
    )
    // The status is drawn under the export button and stays until the next export result or until
    // the section leaves composition.
    logResult?.let {
        Text(
            text = it,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
