/*
 * Builds the app's Material 3 colour scheme from six colour resources, choosing the dark or light
 * builder by the darkTheme flag.
 */
package cz.obranix.kiosk.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import cz.obranix.kiosk.R

@Composable
fun kioskColorScheme(darkTheme: Boolean): ColorScheme {
    // colorResource reads from the current composition's resources, so this function must be
    // @Composable; the values never depend on darkTheme.
    val primary = colorResource(R.color.rs_primary)
    val onPrimary = colorResource(R.color.rs_on_primary)
    val background = colorResource(R.color.rs_background)
    val surface = colorResource(R.color.rs_surface)
    // onSurface also fills onBackground, so text on backgrounds and surfaces shares one colour.
    val onSurface = colorResource(R.color.rs_on_surface)
    val outline = colorResource(R.color.rs_outline)
    // Both branches pass identical arguments; only unset slots such as error differ, taking each
    // builder's defaults.
    return if (darkTheme) {
        darkColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            background = background,
            onBackground = onSurface,
            surface = surface,
            onSurface = onSurface,
            outline = outline,
        )
    } else {
        lightColorScheme(
            primary = primary,
            onPrimary = onPrimary,
            background = background,
            onBackground = onSurface,
            surface = surface,
            onSurface = onSurface,
            outline = outline,
        )
    }
}
