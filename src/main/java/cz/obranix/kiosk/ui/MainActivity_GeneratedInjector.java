/*
 * Declares one hook that fills a MainActivity instance's injected members.
 */
package cz.obranix.kiosk.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
