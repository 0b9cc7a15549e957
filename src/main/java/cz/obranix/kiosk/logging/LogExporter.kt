/*
 * Exports logs and returns true only if the archive reached its destination.
 */
package cz.obranix.kiosk.logging

interface LogExporter {
    suspend fun export(): Boolean
}
