/*
 * Builds KioskViewModel objects from five dependencies: a SettingsRepository, a PinManager, a
 * ConnectionHealthController, an AppRestarter and a LogExporter. create captures one provider per
 * dependency, get fetches a value from each and passes them to newInstance, and newInstance calls
 * the KioskViewModel constructor. The parameter order is the same in the constructor, create and
 * newInstance, so a new dependency must be added at the same position in all three.
 */
package cz.obranix.kiosk.ui;

import cz.obranix.kiosk.admin.AppRestarter;
import cz.obranix.kiosk.health.ConnectionHealthController;
import cz.obranix.kiosk.logging.LogExporter;
import cz.obranix.kiosk.settings.PinManager;
import cz.obranix.kiosk.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KioskViewModel_Factory implements Factory<KioskViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PinManager> pinManagerProvider;

  private final Provider<ConnectionHealthController> connectionHealthControllerProvider;

  private final Provider<AppRestarter> appRestarterProvider;

  private final Provider<LogExporter> logExporterProvider;

  private KioskViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PinManager> pinManagerProvider,
      Provider<ConnectionHealthController> connectionHealthControllerProvider,
      Provider<AppRestarter> appRestarterProvider, Provider<LogExporter> logExporterProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.pinManagerProvider = pinManagerProvider;
    this.connectionHealthControllerProvider = connectionHealthControllerProvider;
    this.appRestarterProvider = appRestarterProvider;
    this.logExporterProvider = logExporterProvider;
  }

  @Override
  public KioskViewModel get() {
    // Providers are called in field order, so each get yields a new KioskViewModel with freshly
    // fetched arguments; a provider that throws stops construction before the constructor runs.
    return newInstance(settingsRepositoryProvider.get(), pinManagerProvider.get(), connectionHealthControllerProvider.get(), appRestarterProvider.get(), logExporterProvider.get());
  }

  public static KioskViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PinManager> pinManagerProvider,
      Provider<ConnectionHealthController> connectionHealthControllerProvider,
      Provider<AppRestarter> appRestarterProvider, Provider<LogExporter> logExporterProvider) {
    return new KioskViewModel_Factory(settingsRepositoryProvider, pinManagerProvider, connectionHealthControllerProvider, appRestarterProvider, logExporterProvider);
  }

  /**
   * Lets callers build the view model from instances they already hold, bypassing providers.
   */
  public static KioskViewModel newInstance(SettingsRepository settingsRepository,
      PinManager pinManager, ConnectionHealthController connectionHealthController,
      AppRestarter appRestarter, LogExporter logExporter) {
    return new KioskViewModel(settingsRepository, pinManager, connectionHealthController, appRestarter, logExporter);
  }
}
