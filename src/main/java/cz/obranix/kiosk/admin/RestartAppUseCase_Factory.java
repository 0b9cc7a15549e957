/*
 * Builds RestartAppUseCase objects for the Dagger graph: create wraps a Context provider, and each
 * get call asks that provider for a Context and passes it to newInstance, so every get yields a
 * new use case.
 */
package cz.obranix.kiosk.admin;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RestartAppUseCase_Factory implements Factory<RestartAppUseCase> {
  private final Provider<Context> contextProvider;

  private RestartAppUseCase_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RestartAppUseCase get() {
    return newInstance(contextProvider.get());
  }

  public static RestartAppUseCase_Factory create(Provider<Context> contextProvider) {
    return new RestartAppUseCase_Factory(contextProvider);
  }

  public static RestartAppUseCase newInstance(Context context) {
    return new RestartAppUseCase(context);
  }
}
