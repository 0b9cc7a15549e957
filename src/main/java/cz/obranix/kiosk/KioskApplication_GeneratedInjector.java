/*
 * Injection hook that SingletonC implements to fill a KioskApplication's fields.
 */
package cz.obranix.kiosk;

public interface KioskApplication_GeneratedInjector {
  void injectKioskApplication(KioskApplication kioskApplication);
}
