package cz.obranix.kiosk.ui

import org.slf4j.LoggerFactory

/**
 * Logger is named after KioskViewModel, so its lines share that category.
 */
private val logger = LoggerFactory.getLogger(KioskViewModel::class.java)
