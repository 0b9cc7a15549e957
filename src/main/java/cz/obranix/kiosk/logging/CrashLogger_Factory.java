/*
 * Builds CrashLogger objects, which take no dependencies; create always returns the same factory,
 * held in a lazily loaded holder class.
 */
package cz.obranix.kiosk.logging;

import dagger.internal.Factory;

public final class CrashLogger_Factory implements Factory<CrashLogger> {
  @Override
  public CrashLogger get() {
    return newInstance();
  }

  public static CrashLogger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CrashLogger newInstance() {
    return new CrashLogger();
  }

  private static final class InstanceHolder {
    static final CrashLogger_Factory INSTANCE = new CrashLogger_Factory();
  }
}
