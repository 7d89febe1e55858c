/*
 * Static, process-wide state with no instances: the four switches start false and nativeAdUnitId
 * null until code assigns them, and every reader sees the last write.
 */
package config;

/**
 * Ad settings for the session: the splash copies the remote config switches here, and the native
 * ad unit id falls back to the bundled one while this stays null.
 */
public abstract class AdConfig {
    public static boolean mainBanner;
    public static boolean detailBanner;
    public static boolean exitNative;
    public static boolean detailBack;
    public static String nativeAdUnitId;
}
