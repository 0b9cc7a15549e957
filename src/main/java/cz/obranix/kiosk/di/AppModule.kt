package cz.obranix.kiosk.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton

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
