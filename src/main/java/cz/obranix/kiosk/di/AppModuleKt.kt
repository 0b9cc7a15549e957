package cz.obranix.kiosk.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("AppModule")

/**
 * The delegate creates the store lazily, once per process, backed by a file named kiosk_settings.
 */
internal val Context.kioskDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "kiosk_settings",
    corruptionHandler = ReplaceFileCorruptionHandler {
        logger.error("kiosk_settings preferences corrupted, resetting to defaults", it)
        // A corrupt file is replaced with empty preferences, so every setting falls back to its
        // default instead of reads failing.
        emptyPreferences()
    },
)
