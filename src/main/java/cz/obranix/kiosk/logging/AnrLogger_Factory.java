/*
 * Builds AnrLogger objects from two providers: on each get it fetches the Preferences DataStore
 * and then a Context, and hands both to newInstance, which calls the AnrLogger constructor.
 */
package cz.obranix.kiosk.logging;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AnrLogger_Factory implements Factory<AnrLogger> {
  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<Context> contextProvider;

  private AnrLogger_Factory(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<Context> contextProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnrLogger get() {
    // Each get queries both providers again; this factory keeps no instance of its own.
    return newInstance(dataStoreProvider.get(), contextProvider.get());
  }

  public static AnrLogger_Factory create(Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<Context> contextProvider) {
    return new AnrLogger_Factory(dataStoreProvider, contextProvider);
  }

  public static AnrLogger newInstance(DataStore<Preferences> dataStore, Context context) {
    return new AnrLogger(dataStore, context);
  }
}
