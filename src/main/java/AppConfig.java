/**
 * Master configuration!
 *
 */
public final class AppConfig {

    /** True if in debug mode. */
    public static boolean debugMode = false;
    
    /** Enables logging and error alerts */
    public static boolean logEnabled = true;
    
    /** If true, credentials are saved and reused. */
    public static boolean autoLogin = true;
    
    /** Used for choosing a different thumbnail service */
    public static String networkType = "None";
    
    /** Maximum number of items to get along with a call */
    public static int requestLimit = 400;
    
    /** cached mode */
    public static boolean offlineMode = false;
    
    /** Version identifier */
    public static String version = "1.2.1";
    
    /** Should notifications be shown when the application is not in focus? */
    public static boolean notificationsEnabled = true;
    
    /** Refresh data in the background at this interval in milliseconds */
    public static long refreshIntervalMillis = 120000;
    
    /** Default values for options */
    public static Command defaultSettings = UrlUtil.createEffect(
        networkType, requestLimit, offlineMode);
    
    /** Vibrate on message arrival */
    public static boolean vibrateEnabled = true;
    
    /** How many items to render in a single page */
    public static int pageLength = 40;
}
