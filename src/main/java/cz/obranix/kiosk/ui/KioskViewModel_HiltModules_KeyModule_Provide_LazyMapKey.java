/*
 * Records KioskViewModel's fully qualified name as the key-set map key.
 */
package cz.obranix.kiosk.ui;

public final class KioskViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static KioskViewModel keepFieldType;

  public static String lazyClassKeyName = "cz.obranix.kiosk.ui.KioskViewModel";
}
