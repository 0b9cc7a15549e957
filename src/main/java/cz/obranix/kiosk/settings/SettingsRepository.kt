/*
 * Stores kiosk settings in a Preferences DataStore. The settings flow maps every store emission to
 * a complete KioskSettings, using defaults for any absent key. update reads the stored values,
 * applies the caller's transform and enforces the power-button rule, then writes all four keys in
 * one edit. Each update logs only hosts and boolean transitions.
 */
package cz.obranix.kiosk.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.net.URI
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(SettingsRepository::class.java)

@Singleton
class SettingsRepository @Inject constructor(
    private val dataStore: DataStore<Preferences>,
) {
    // Each DataStore emission becomes a fresh KioskSettings through toKioskSettings, so collectors
    // never see a partly filled object.
    val settings: Flow<KioskSettings> = dataStore.data.map { it.toKioskSettings() }

    suspend fun update(transform: (KioskSettings) -> KioskSettings) {
        // Reading, transforming and writing all happen inside one edit block, so the transform
        // sees the stored values and all four keys change together. Example: a transform that
        // returns lockTaskEnabled=false with lockPowerButton=true is stored as false and false.
        dataStore.edit { prefs ->
            val old = prefs.toKioskSettings()
            // The power button lock is only kept while lock task mode is enabled.
            val new = transform(old).let { s ->
                if (s.lockTaskEnabled) s else s.copy(lockPowerButton = false)
            }
            prefs[KIOSK_URL] = new.kioskUrl
            prefs[IGNORE_SSL_ERRORS] = new.ignoreSslErrors
            prefs[LOCK_POWER_BUTTON] = new.lockPowerButton
            prefs[LOCK_TASK_ENABLED] = new.lockTaskEnabled
            val urlChange = if (new.kioskUrl != old.kioskUrl) {
                // A URL that fails to parse, or that parses without a host, is logged as "?", so
                // only hosts reach the log.
                val oldHost = runCatching { URI(old.kioskUrl).host }.getOrNull() ?: "?"
                val newHost = runCatching { URI(new.kioskUrl).host }.getOrNull() ?: "?"
                "$oldHost->$newHost"
            } else "unchanged"
            logger.info(
                "Settings updated: host=$urlChange, " +
                    "ignoreSslErrors=${old.ignoreSslErrors}->${new.ignoreSslErrors}, " +
                    "lockPowerButton=${old.lockPowerButton}->${new.lockPowerButton}, " +
                    "lockTaskEnabled=${old.lockTaskEnabled}->${new.lockTaskEnabled}",
            )
        }
    }

    // Absent keys default to an empty URL, SSL errors not ignored, no power button lock, and lock
    // task enabled.
    private fun Preferences.toKioskSettings() = KioskSettings(
        kioskUrl = this[KIOSK_URL].orEmpty(),
        ignoreSslErrors = this[IGNORE_SSL_ERRORS] ?: false,
        lockPowerButton = this[LOCK_POWER_BUTTON] ?: false,
        lockTaskEnabled = this[LOCK_TASK_ENABLED] ?: true,
    )

    companion object {
        private val KIOSK_URL = stringPreferencesKey("kiosk_url")
        private val IGNORE_SSL_ERRORS = booleanPreferencesKey("ignore_ssl_errors")
        private val LOCK_POWER_BUTTON = booleanPreferencesKey("lock_power_button")
        private val LOCK_TASK_ENABLED = booleanPreferencesKey("lock_task_enabled")
    }
}
