package cz.obranix.kiosk.settings

/**
 * Device settings.
 *
 * Default device policies:
 *  - [lockTaskEnabled] = true  → the device is pinned, and only the app opens.
 */
data class KioskSettings(
    val kioskUrl: String = "",
    val ignoreSslErrors: Boolean = false,
    val lockPowerButton: Boolean = false,
    val lockTaskEnabled: Boolean = true,
)
