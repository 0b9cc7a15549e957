package cz.obranix.kiosk.health

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Internal, so visible across the health package.
 */
internal val logger: Logger = LoggerFactory.getLogger(ConnectionHealthController::class.java)
