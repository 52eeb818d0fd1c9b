final class AuthCallback
  implements ResponseCallback
{
  private App app;

  AuthCallback(App paramApp)
  {
    this.app = paramApp;
  }

  public final void onSuccess(Object paramObject)
  {
    // Marks the session logged in first. The timeline form is then deactivated and filled in the
    // background, and the store is cleared last.
    Credentials.loggedIn = true;
    this.app.refreshMainForm();
    App.getTimeline(this.app).setActive(false);
    this.app.runInBackground(App.getTimeline(this.app), paramObject);
    App.getTimelineStore(this.app).stop();
  }

  public final void onError(Exception paramException, String paramString)
  {
    // Takes the loading form away, shows the error, then goes back to the login screen.
    this.app.refreshMainForm();
    App.showMessage((paramException != null ? new StringBuffer().append(paramException.toString()).append(" : ").toString() : "") + paramString);
    App.showLogin();
  }
}
