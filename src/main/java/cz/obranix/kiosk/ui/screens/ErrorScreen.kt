/*
 * Shows a KioskError centred on a full-screen background: its localized message as a heading, then
 * its code inside a label string, then a Retry button whose click calls onRetry unchanged. The
 * screen holds no state of its own, so what Retry does is left entirely to the caller.
 */
package cz.obranix.kiosk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cz.obranix.kiosk.R
import cz.obranix.kiosk.webview.KioskError

/**
 * Full-screen error: the error's message, its code, and a Retry button that hands control back
 * to the parent.
 */
@Composable
fun ErrorScreen(
    error: KioskError,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // messageRes is a string resource id, so the message follows the device's locale.
            Text(
                text = stringResource(error.messageRes),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // error_code_label is a format string that takes the code as its argument; the softer
            // colour keeps the code secondary to the message above.
            Text(
                text = stringResource(R.string.error_code_label, error.code),
                color = colorResource(R.color.rs_on_surface_soft),
                modifier = Modifier.padding(top = 8.dp),
            )
            // Uses the shared filled button so Retry has the same rounded shape as the kiosk's
            // other actions.
            KioskFilledButton(
                text = stringResource(R.string.retry),
                onClick = onRetry,
                modifier = Modifier.padding(top = 24.dp),
            )
        }
    }
}
