/*
 * Sets MainActivity's lockTaskController field from a provider: injectMembers fetches one
 * controller and assigns it through the static helper, which writes the field directly.
 */
package cz.obranix.kiosk.ui;

import cz.obranix.kiosk.admin.LockTaskController;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LockTaskController> lockTaskControllerProvider;

  private MainActivity_MembersInjector(Provider<LockTaskController> lockTaskControllerProvider) {
    this.lockTaskControllerProvider = lockTaskControllerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectLockTaskController(instance, lockTaskControllerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<LockTaskController> lockTaskControllerProvider) {
    return new MainActivity_MembersInjector(lockTaskControllerProvider);
  }

  public static void injectLockTaskController(MainActivity instance,
      LockTaskController lockTaskController) {
    // Direct assignment requires the field to be non-private and visible within this package; the
    // activity must not rely on it before injection runs.
    instance.lockTaskController = lockTaskController;
  }
}
