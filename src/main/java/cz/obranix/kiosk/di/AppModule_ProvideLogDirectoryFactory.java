/*
 * Supplies the log directory File by calling AppModule.provideLogDirectory with a Context fetched
 * from the stored provider on each get.
 */
package cz.obranix.kiosk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.io.File;

public final class AppModule_ProvideLogDirectoryFactory implements Factory<File> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideLogDirectoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return provideLogDirectory(contextProvider.get());
  }

  public static AppModule_ProvideLogDirectoryFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideLogDirectoryFactory(contextProvider);
  }

  public static File provideLogDirectory(Context context) {
    // A null directory from AppModule becomes an exception here rather than being passed on to
    // whatever asks for this File.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLogDirectory(context));
  }
}
