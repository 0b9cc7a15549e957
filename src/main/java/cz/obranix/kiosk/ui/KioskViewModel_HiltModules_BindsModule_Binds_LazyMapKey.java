package cz.obranix.kiosk.ui;

/**
 * Records KioskViewModel's fully qualified name as a lazy class map key.
 */
public final class KioskViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static KioskViewModel keepFieldType;

  public static String lazyClassKeyName = "cz.obranix.kiosk.ui.KioskViewModel";
}
