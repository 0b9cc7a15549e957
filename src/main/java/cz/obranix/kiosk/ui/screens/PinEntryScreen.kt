/*
 * Shows a keypad-driven PIN prompt whose typed digits live in local Compose state as a string.
 * Each digit tap appends to that string, up to MAX_PIN_LENGTH characters, and the submit key hands
 * the string to the caller. The caller reports a rejected PIN by emitting on pinRejectedEvents.
 * The screen collects those events to wipe the typed digits and show the error line, which stays
 * until the next digit tap. Every key is drawn by PinKey, which shrinks while it is held down.
 */
package cz.obranix.kiosk.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cz.obranix.kiosk.R
import kotlinx.coroutines.flow.SharedFlow

/**
 * Full-screen PIN entry with a numeric keypad: "✕" clears the PIN and
 * cancels, "✓" submits the typed PIN to the parent for validation.
 * PINs are 4–8 digits.
 */
const val MIN_PIN_LENGTH = 4
/**
 * Once 8 digits are typed, further digit taps add nothing, though they still hide the error
 * message.
 */
const val MAX_PIN_LENGTH = 8

/** 10% scale-down while a keypad key is pressed. */
private const val PRESSED_SCALE = 0.9f

@Composable
fun PinEntryScreen(
    pinRejectedEvents: SharedFlow<Unit>,
    onSubmit: (String) -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both values are held with remember, so they keep their contents across recompositions for as
    // long as this screen stays in composition.
    var pin by remember { mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }

    // Keyed on Unit, this collector starts once when the screen enters composition and is
    // cancelled when it leaves. Emissions made before it starts are seen only if the SharedFlow
    // replays them.
    LaunchedEffect(Unit) {
        // Each rejection both clears the digits and raises the error, so the next attempt starts
        // from an empty PIN.
        pinRejectedEvents.collect {
            pin = ""
            showError = true
        }
    }

    // The PIN-entry panel: a rounded card.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {

        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.enter_pin),
                    color = MaterialTheme.colorScheme.onSurface,
                )

                // Masked PIN; a blank keeps the line height while empty.
                Text(
                    text = if (pin.isEmpty()) " " else "•".repeat(pin.length),
                    modifier = Modifier.padding(vertical = 16.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 24.sp,
                )

                // While shown, this line sits between the masked PIN and the keypad and pushes the
                // keys down.
                if (showError) {
                    Text(
                        text = stringResource(R.string.incorrect_pin),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // Digit rows 1–9; the bottom row is cancel • 0 • submit.
                for (row in listOf(1..3, 4..6, 7..9)) {
                    // Each row renders three keys, for example 4, 5 and 6 from the range 4..6.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        for (number in row) {
                            // The number is an Int, and String.plus appends its decimal text. For
                            // example, "12" plus 3 gives "123".
                            PinKey(
                                label = number.toString(),
                                color = MaterialTheme.colorScheme.onSurface,
                                onClick = {
                                    showError = false
                                    if (pin.length < MAX_PIN_LENGTH) pin += number
                                },
                            )
                        }
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The PIN is cleared before onCancel runs. showError is left unchanged here.
                    PinKey(
                        label = "✕",
                        color = MaterialTheme.colorScheme.primary,
                        onClick = { pin = ""; onCancel() },
                    )
                    PinKey(
                        label = "0",
                        color = MaterialTheme.colorScheme.onSurface,
                        onClick = {
                            showError = false
                            if (pin.length < MAX_PIN_LENGTH) pin += 0
                        },
                    )
                    // The current pin is passed as typed, with no length check here, so an empty
                    // or short string can reach onSubmit. The pin is not cleared here; it is reset
                    // only by a rejection event or by cancel.
                    PinKey(
                        label = "✓",
                        color = MaterialTheme.colorScheme.primary,
                        onClick = { onSubmit(pin) },
                    )
                }
            }
        }
    }
}

@Composable
private fun PinKey(label: String, color: Color, onClick: () -> Unit) {
    // The same source feeds both the clickable and collectIsPressedAsState, so the shrink
    // animation follows exactly the touches that drive the click.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // The scale eases between 1 and PRESSED_SCALE whenever the pressed state flips.
    val scale by animateFloatAsState(
        targetValue = if (pressed) PRESSED_SCALE else 1f,
        label = "pinKeyPress",
    )
    // The 4dp padding inside the 64dp size leaves a 56dp circle. Clip comes before clickable, so
    // the press indication is confined to that circle.
    Box(
        modifier = Modifier
            .size(64.dp)
            .padding(4.dp)
            .scale(scale)
            .clip(CircleShape)
            .clickable(interactionSource = interactionSource, indication = LocalIndication.current, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, color = color, fontSize = 20.sp)
    }
}
