/*
 * Declares one hook that fills a DeviceAdmin instance's injected members.
 */
package cz.obranix.kiosk.admin;

public interface DeviceAdmin_GeneratedInjector {
  void injectDeviceAdmin(DeviceAdmin deviceAdmin);
}
