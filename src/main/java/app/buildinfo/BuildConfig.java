package app.buildinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tv.belsario";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "logger";
  public static final int VERSION_CODE = 224;
  public static final String VERSION_NAME = "6.5.6-rc8";
}
