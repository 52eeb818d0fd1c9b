final class AuthCallback
  implements ResponseCallback
{
  private App app;

  AuthCallback(App app)
  {
    this.app = app;
  }

  public final void onSuccess(Object result)
  {
    // Marks the session logged in first. The timeline form is then deactivated and filled in the
    // background, and the store is cleared last.
    Credentials.loggedIn = true;
    this.app.refreshMainForm();
    App.getHomeTimeline(this.app).setActive(false);
    this.app.runInBackground(App.getHomeTimeline(this.app), result);
    App.getTimelineStore(this.app).stop();
  }

  public final void onError(Exception e, String message)
  {
    // Takes the loading form away, shows the error, then goes back to the login screen.
    this.app.refreshMainForm();
    App.showMessage((e != null ? e.toString() + " : " : "") + message);
    App.showLogin();
  }
}
