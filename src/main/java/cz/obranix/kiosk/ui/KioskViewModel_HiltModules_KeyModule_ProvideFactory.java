/*
 * Supplies the key-set entry for KioskViewModel by forwarding to KeyModule.provide; one shared
 * instance, created lazily in a holder class, serves every create call.
 */
package cz.obranix.kiosk.ui;

import dagger.internal.Factory;

public final class KioskViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to fit Factory<Boolean>.
    return provide();
  }

  public static KioskViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KioskViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final KioskViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KioskViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
