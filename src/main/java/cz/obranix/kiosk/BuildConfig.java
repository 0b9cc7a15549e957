package cz.obranix.kiosk;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "cz.obranix.kiosk";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 10030000;

  public static final String VERSION_NAME = "10.3.0";
}
