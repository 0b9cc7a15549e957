package cz.obranix.kiosk;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of KioskApplication, in place of the one Hilt's Gradle plugin would generate: it
 * builds the singleton component and injects the application in onCreate(), before
 * super.onCreate().
 */
public abstract class Hilt_KioskApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerKioskApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_KioskApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((KioskApplication_GeneratedInjector) generatedComponent())
          .injectKioskApplication((KioskApplication) this);
    }
    super.onCreate();
  }
}
