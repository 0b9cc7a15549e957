package cz.obranix.kiosk.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire format of the QR-code configuration payload, versioned by [version].
 *
 * Example JSON:
 *   {
 *     "v": 1,
 *     "url": "https://your-instance.example/menu",
 *     "ssl": false,
 *     "pwr": false,
 *     "lck": true,
 *     "pin": "424242"
 *   }
 *
 * Field semantics:
 *  - [url]              kiosk web page URL (required by the parser).
 *  - [ignoreSslErrors]  ssl   — trust self-signed / expired certificates. Dangerous on real networks.
 *  - [lockPowerButton]  pwr   — lock the power button.
 *  - [lockTaskEnabled]  lck   — keep the device pinned to the app.
 *  - [pin]              pin   — optional; when present the QR resets the admin PIN to this
 *                               value. Omitting the field leaves the existing PIN untouched.
 *
 * Any boolean field that is absent keeps the current setting.
 */
@Serializable
internal data class KioskConfigDto(
    @SerialName("v") val version: Int? = null,
    val url: String? = null,
    @SerialName("ssl") val ignoreSslErrors: Boolean? = null,
    @SerialName("pwr") val lockPowerButton: Boolean? = null,
    @SerialName("lck") val lockTaskEnabled: Boolean? = null,
    val pin: String? = null,
)
