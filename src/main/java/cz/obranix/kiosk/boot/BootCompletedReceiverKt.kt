package cz.obranix.kiosk.boot

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Internal, so shared by every file in the boot package.
 */
internal val logger: Logger = LoggerFactory.getLogger(BootCompletedReceiver::class.java)
