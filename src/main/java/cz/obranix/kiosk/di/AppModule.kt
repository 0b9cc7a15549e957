package cz.obranix.kiosk.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Application-wide Hilt bindings that cross feature boundaries.
 *
 * Note: [cz.obranix.kiosk.logging.LogExporter] is NOT bound here; it is bound to
 * [cz.obranix.kiosk.logging.LogExportUseCase] in [cz.obranix.kiosk.di.BindingsModule].
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * One DataStore per file per process is required; the delegate already yields a single
     * instance, and the singleton scope keeps injection consistent with it.
     */
    @Provides
    @Singleton
    fun provideKioskDataStore(
        @ApplicationContext context: Context,
    ): DataStore<Preferences> = context.kioskDataStore

    /**
     * Provides the `logs` directory under the app's files dir, creating it if missing.
     */
    @Provides
    @Singleton
    fun provideLogDirectory(
        @ApplicationContext context: Context,
    ): File = File(context.filesDir, "logs").also { dir -> dir.mkdirs() }
}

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
