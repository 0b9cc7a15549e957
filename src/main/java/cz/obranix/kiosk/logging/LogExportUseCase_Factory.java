/*
 * Builds LogExportUseCase objects from a Context provider and a File provider for the log
 * directory; each get pulls both values and passes them to the constructor through newInstance.
 */
package cz.obranix.kiosk.logging;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.io.File;

public final class LogExportUseCase_Factory implements Factory<LogExportUseCase> {
  private final Provider<Context> contextProvider;

  private final Provider<File> logDirProvider;

  private LogExportUseCase_Factory(Provider<Context> contextProvider,
      Provider<File> logDirProvider) {
    this.contextProvider = contextProvider;
    this.logDirProvider = logDirProvider;
  }

  @Override
  public LogExportUseCase get() {
    return newInstance(contextProvider.get(), logDirProvider.get());
  }

  public static LogExportUseCase_Factory create(Provider<Context> contextProvider,
      Provider<File> logDirProvider) {
    return new LogExportUseCase_Factory(contextProvider, logDirProvider);
  }

  /**
   * Argument order matters: the Context comes first and the directory second, matching the
   * LogExportUseCase constructor.
   */
  public static LogExportUseCase newInstance(Context context, File logDir) {
    return new LogExportUseCase(context, logDir);
  }
}
