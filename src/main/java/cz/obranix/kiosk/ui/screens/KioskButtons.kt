/*
 * Two button wrappers that give the kiosk screens one look: both use a 12dp rounded shape and pass
 * onClick and modifier straight through to Material 3's Button or OutlinedButton. Only the
 * outlined one can show an icon before its label.
 */
package cz.obranix.kiosk.ui.screens

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** The kiosk's primary action button. */
@Composable
fun KioskFilledButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Button(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(12.dp)) {
        Text(text = text)
    }
}

/** The kiosk's secondary action button; [iconRes], when given, is drawn before the text. */
@Composable
fun KioskOutlinedButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int? = null,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(12.dp)) {
        // With no iconRes only the text shows; the icon has no content description because the
        // label beside it already names the action.
        if (iconRes != null) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp),
            )
        }
        Text(text = text)
    }
}
