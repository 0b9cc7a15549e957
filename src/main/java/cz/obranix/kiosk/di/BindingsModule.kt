package cz.obranix.kiosk.di

import cz.obranix.kiosk.admin.AppRestarter
import cz.obranix.kiosk.admin.RestartAppUseCase
import cz.obranix.kiosk.logging.LogExportUseCase
import cz.obranix.kiosk.logging.LogExporter
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Feature interface bindings: binds each feature interface to its `@Inject` implementation.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class BindingsModule {

    @Binds
    abstract fun bindAppRestarter(impl: RestartAppUseCase): AppRestarter

    /** Binds the [LogExporter] feature interface to its `@Inject` implementation. */
    @Binds
    abstract fun bindLogExporter(impl: LogExportUseCase): LogExporter
}
