/*
 * Sets up Logback from code so that root-logger output goes to a file in logDir that rolls by size
 * and by day. The encoder, rolling policy and appender are each given the shared context, linked
 * together and started in dependency order, and the appender is attached to the root logger last.
 */
package cz.obranix.kiosk.logging

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import java.io.File
import org.slf4j.LoggerFactory

private const val ACTIVE_LOG_NAME = "kiosk-log.log"
private const val ARCHIVE_FILE_NAME_PATTERN = "kiosk-log-%d{yyyy-MM-dd}.%i.log.gz"
private const val LOG_LINE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{0}: %msg%n"

fun configureLogback(logDir: File, rootLevel: Level) {
    // The cast succeeds only when Logback is the SLF4J backend; any other backend raises
    // ClassCastException.
    val ctx = LoggerFactory.getILoggerFactory() as LoggerContext

    val rootLogger = ctx.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)
    rootLogger.level = rootLevel

    val encoder = PatternLayoutEncoder().apply {
        context = ctx
        pattern = LOG_LINE_PATTERN
        start()
    }

    // The archive pattern rolls daily and also at 2MB, with %i numbering each archive within a day
    // (.0, .1, …). Thirty days are kept, and the oldest archives are deleted once the total
    // exceeds 20MB.
    val rollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>().apply {
        context = ctx
        fileNamePattern = File(logDir, ARCHIVE_FILE_NAME_PATTERN).absolutePath
        setMaxFileSize(FileSize.valueOf("2MB"))
        maxHistory = 30
        setTotalSizeCap(FileSize.valueOf("20MB"))
    }

    val appender = RollingFileAppender<ILoggingEvent>().apply {
        context = ctx
        name = "FILE"
        file = File(logDir, ACTIVE_LOG_NAME).absolutePath
        // Flushing after each event keeps the active file complete when the export zips logDir.
        isImmediateFlush = true
        this.encoder = encoder
    }

    // The policy takes its file settings from its parent, so it must be linked before start, and
    // it must be started and attached before the appender starts.
    rollingPolicy.setParent(appender)
    rollingPolicy.start()
    appender.rollingPolicy = rollingPolicy
    appender.start()

    rootLogger.addAppender(appender)
}
