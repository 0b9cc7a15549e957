/*
 * Builds PinManager objects backed by the Preferences DataStore; create stores the DataStore
 * provider, and each get fetches from it and constructs a new PinManager via newInstance.
 */
package cz.obranix.kiosk.settings;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PinManager_Factory implements Factory<PinManager> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private PinManager_Factory(Provider<DataStore<Preferences>> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public PinManager get() {
    return newInstance(dataStoreProvider.get());
  }

  public static PinManager_Factory create(Provider<DataStore<Preferences>> dataStoreProvider) {
    return new PinManager_Factory(dataStoreProvider);
  }

  /**
   * Usable directly, without a provider, to build a PinManager around a DataStore the caller
   * already holds.
   */
  public static PinManager newInstance(DataStore<Preferences> dataStore) {
    return new PinManager(dataStore);
  }
}
