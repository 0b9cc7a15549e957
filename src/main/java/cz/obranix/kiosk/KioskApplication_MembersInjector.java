/*
 * Writes a log directory, a CrashLogger and an AnrLogger into a KioskApplication. create keeps
 * three providers. injectMembers reads each provider once, in the order logDir, crashLogger,
 * anrLogger, and passes each value to a static setter.
 */
package cz.obranix.kiosk;

import cz.obranix.kiosk.logging.AnrLogger;
import cz.obranix.kiosk.logging.CrashLogger;

import dagger.MembersInjector;
import dagger.internal.Provider;

import java.io.File;

public final class KioskApplication_MembersInjector implements MembersInjector<KioskApplication> {
  private final Provider<File> logDirProvider;

  private final Provider<CrashLogger> crashLoggerProvider;

  private final Provider<AnrLogger> anrLoggerProvider;

  private KioskApplication_MembersInjector(Provider<File> logDirProvider,
      Provider<CrashLogger> crashLoggerProvider, Provider<AnrLogger> anrLoggerProvider) {
    this.logDirProvider = logDirProvider;
    this.crashLoggerProvider = crashLoggerProvider;
    this.anrLoggerProvider = anrLoggerProvider;
  }

  /**
   * Providers are consulted only here, at injection time, not when create is called.
   */
  @Override
  public void injectMembers(KioskApplication instance) {
    injectLogDir(instance, logDirProvider.get());
    injectCrashLogger(instance, crashLoggerProvider.get());
    injectAnrLogger(instance, anrLoggerProvider.get());
  }

  public static MembersInjector<KioskApplication> create(Provider<File> logDirProvider,
      Provider<CrashLogger> crashLoggerProvider, Provider<AnrLogger> anrLoggerProvider) {
    return new KioskApplication_MembersInjector(logDirProvider, crashLoggerProvider, anrLoggerProvider);
  }

  /**
   * These setters write the fields directly, so they also work alone with values already at hand.
   * For that reason the fields cannot be private.
   */
  public static void injectLogDir(KioskApplication instance, File logDir) {
    instance.logDir = logDir;
  }

  public static void injectCrashLogger(KioskApplication instance, CrashLogger crashLogger) {
    instance.crashLogger = crashLogger;
  }

  public static void injectAnrLogger(KioskApplication instance, AnrLogger anrLogger) {
    instance.anrLogger = anrLogger;
  }
}
