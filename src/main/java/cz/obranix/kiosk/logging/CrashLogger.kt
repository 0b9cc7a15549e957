package cz.obranix.kiosk.logging

import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.LoggerFactory

/**
 * Installs a process-wide uncaught exception handler that logs every crash,
 * then chains to the previously installed handler.
 */
@Singleton
class CrashLogger @Inject constructor() {

    private val logger = LoggerFactory.getLogger(CrashLogger::class.java)

    fun install() {
        // Captured before replacing it, so the earlier handler still runs.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            logger.error("Uncaught exception on thread ${thread.name}", throwable)
            // Runs after logging, so the entry is written first.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }
}
