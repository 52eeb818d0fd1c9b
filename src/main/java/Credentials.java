public final class Credentials
{
  public static String consumerKey = "";
  public static String consumerSecret = "";
  public static AuthToken oauth = null;
  public static boolean loggedIn = false;

  static
  {
    oauth = new AuthToken();
    oauth.token = "YOUR_ACCESS_TOKEN";
    oauth.secret = "YOUR_ACCESS_TOKEN_SECRET";
  }

  /**
   * Reports only the flag that AuthCallback sets on success, and the token is not consulted.
   */
  public static boolean isLoggedIn()
  {
    return loggedIn;
  }
}
