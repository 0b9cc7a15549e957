/*
 * Injects the activity through Hilt's activity component from a context-available listener, which
 * ComponentActivity runs inside its own onCreate, so injected fields are set before a subclass's
 * onCreate body runs. The component manager is created lazily and shared by injection and
 * generatedComponent(). onCreate then takes the saved-state holder from that manager and gives it
 * the default view-model creation extras when it reports itself invalid; onDestroy clears it. The
 * default view-model factory is wrapped in Hilt's factory, which is what `by viewModels()` uses.
 */
package cz.obranix.kiosk.ui;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base class of MainActivity, in place of the one Hilt's Gradle plugin would generate: it injects
 * the activity as soon as a context is available and hands Hilt's view-model factory to
 * `by viewModels()`.
 */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  private SavedStateHandleHolder savedStateHandleHolder;

  private ActivityComponentManager componentManager;

  private boolean injected = false;

  /**
   * Registering in the constructor puts the listener in place before ComponentActivity dispatches
   * context availability; a listener added later would miss that dispatch and leave injected
   * fields null.
   */
  Hilt_MainActivity() {
    addOnContextAvailableListener(context -> inject());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // By this point super.onCreate has run the listener, so the component the holder comes from
    // already exists.
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    if (savedStateHandleHolder.isInvalid()) {
      savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The holder is still null if the activity is destroyed before onCreate assigned it.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Both inject() and onCreate reach this, and whichever comes first creates the manager.
    if (componentManager == null) {
      componentManager = new ActivityComponentManager(this);
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  private void inject() {
    // The flag keeps injection to a single run even if the listener fires again.
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity((MainActivity) this);
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
