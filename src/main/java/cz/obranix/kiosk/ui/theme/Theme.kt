/*
 * Wraps content in MaterialTheme with kioskColorScheme and the shared Typography; darkTheme
 * defaults to the system setting but callers may force either.
 */
package cz.obranix.kiosk.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ReleaseStationKioskTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = kioskColorScheme(darkTheme),
        typography = Typography,
        content = content,
    )
}
