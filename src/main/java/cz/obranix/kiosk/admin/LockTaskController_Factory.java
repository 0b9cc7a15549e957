/*
 * Builds LockTaskController objects for the Dagger graph: create wraps a Context provider, and
 * each get call asks that provider for a Context and passes it to newInstance, so every get yields
 * a new controller.
 */
package cz.obranix.kiosk.admin;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LockTaskController_Factory implements Factory<LockTaskController> {
  private final Provider<Context> contextProvider;

  private LockTaskController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LockTaskController get() {
    return newInstance(contextProvider.get());
  }

  public static LockTaskController_Factory create(Provider<Context> contextProvider) {
    return new LockTaskController_Factory(contextProvider);
  }

  public static LockTaskController newInstance(Context context) {
    return new LockTaskController(context);
  }
}
