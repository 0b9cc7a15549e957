/*
 * Builds dependency-free ConnectionHealthController objects; one shared factory serves all
 * callers, yet each get constructs a new controller.
 */
package cz.obranix.kiosk.health;

import dagger.internal.Factory;

public final class ConnectionHealthController_Factory implements Factory<ConnectionHealthController> {
  @Override
  public ConnectionHealthController get() {
    return newInstance();
  }

  public static ConnectionHealthController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConnectionHealthController newInstance() {
    return new ConnectionHealthController();
  }

  /**
   * Loaded only when create first runs, so INSTANCE is initialized lazily.
   */
  private static final class InstanceHolder {
    static final ConnectionHealthController_Factory INSTANCE = new ConnectionHealthController_Factory();
  }
}
