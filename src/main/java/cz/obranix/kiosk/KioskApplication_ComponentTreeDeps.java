/*
 * Empty final class with no fields or methods to call.
 */
package cz.obranix.kiosk;

public final class KioskApplication_ComponentTreeDeps {
}
