package cz.obranix.kiosk.ui

import org.slf4j.LoggerFactory

/**
 * Package name of the Android system Settings app.
 */
private const val ANDROID_SETTINGS_PACKAGE = "com.android.settings"

private val logger = LoggerFactory.getLogger(MainActivity::class.java)
