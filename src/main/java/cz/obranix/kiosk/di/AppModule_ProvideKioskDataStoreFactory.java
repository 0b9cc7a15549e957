/*
 * Supplies the Preferences DataStore by delegating to AppModule's provider method, with a Context
 * taken from the stored provider on each get call.
 */
package cz.obranix.kiosk.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideKioskDataStoreFactory implements Factory<DataStore<Preferences>> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideKioskDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DataStore<Preferences> get() {
    return provideKioskDataStore(contextProvider.get());
  }

  public static AppModule_ProvideKioskDataStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideKioskDataStoreFactory(contextProvider);
  }

  public static DataStore<Preferences> provideKioskDataStore(Context context) {
    // checkNotNullFromProvides throws if AppModule.provideKioskDataStore returns null, so a
    // provides method not marked nullable can never hand null to its dependents.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideKioskDataStore(context));
  }
}
