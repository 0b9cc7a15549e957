/*
 * Application entry point that, once Hilt has injected its fields, sets up file logging at INFO
 * level in the injected log directory, logs the version name and debug flag, then installs the
 * crash logger and starts the ANR logger.
 */
package cz.obranix.kiosk

import ch.qos.logback.classic.Level
import cz.obranix.kiosk.logging.AnrLogger
import cz.obranix.kiosk.logging.CrashLogger
import cz.obranix.kiosk.logging.configureLogback
import dagger.hilt.android.HiltAndroidApp
import java.io.File
import javax.inject.Inject
import org.slf4j.LoggerFactory

@HiltAndroidApp
class KioskApplication : Hilt_KioskApplication() {

    @Inject
    lateinit var crashLogger: CrashLogger

    @Inject
    lateinit var anrLogger: AnrLogger

    @Inject
    lateinit var logDir: File

    override fun onCreate() {
        // This must run before any field use, because Hilt injects the lateinit fields here and
        // reading them earlier would throw.
        super.onCreate()
        // Configure logback first so the startup line and any handler-install
        // failures land in the log file too.
        configureLogback(logDir, Level.INFO)
        logger.info("KioskApplication starting: versionName=${BuildConfig.VERSION_NAME}, debug=${BuildConfig.DEBUG}")
        crashLogger.install()
        anrLogger.start()
    }
}

private val logger = LoggerFactory.getLogger(KioskApplication::class.java)
