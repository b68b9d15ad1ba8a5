package mellebex.benincaInstaller;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mellebex.benincaInstaller";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 103;
  public static final String VERSION_NAME = "1.10.3";
  public static final boolean LOG = false;
}
