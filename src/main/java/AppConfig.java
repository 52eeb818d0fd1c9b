/**
 * Master configuration!
 *
 */
public final class AppConfig {

    /** Set by "Remember me" on the login form. */
    public static boolean rememberMe = false;
    
    /** Enables logging and error alerts */
    public static boolean logEnabled = true;
    
    /** If true, credentials are saved and reused. */
    public static boolean autoLogin = true;
    
    /** Name of the screen transition ("None", "Cube", ...) */
    public static String transitionName = "None";
    
    /** Duration of the screen transition in milliseconds */
    public static int transitionSpeed = 400;
    
    /** Whether the screen transition runs in reverse */
    public static boolean transitionReverse = false;
    
    /** Version identifier */
    public static String version = "1.2.1";
    
    /** Should notifications be shown when the application is not in focus? */
    public static boolean notificationsEnabled = true;
    
    /** Refresh data in the background at this interval in milliseconds */
    public static long refreshIntervalMillis = 120000;
    
    /** The screen transition built from the three settings above */
    public static Command transition = UrlUtil.createEffect(
        transitionName, transitionSpeed, transitionReverse);
    
    /** Vibrate on message arrival */
    public static boolean vibrateEnabled = true;
    
    /** How many items to render in a single page */
    public static int pageLength = 40;
}
