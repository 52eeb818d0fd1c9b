/**
 * Holds the login state shared across the app in static fields. The static block fills in the
 * OAuth token pair when the class loads.
 */
public final class Credentials
{
  public static String username = "";
  public static String password = "";
  public static AuthToken oauthAccount = null;
  public static boolean loggedIn = false;

  static
  {
    oauthAccount = new AuthToken();
    oauthAccount.token = "YOUR_ACCESS_TOKEN";
    oauthAccount.secret = "YOUR_ACCESS_TOKEN_SECRET";
  }

  public static boolean isLoggedIn()
  {
    return loggedIn;
  }
}
