/**
 * Continues the start once the server time is known: the clock of the request signer and of the
 * "about N minutes ago" texts is set to it, then a remembered user is signed in, or the login
 * form is shown. When the server cannot be reached, a dialog offers Exit and Retry.
 */
final class ServerTimeCallback implements ResponseCallback
{
    private final App app;

    ServerTimeCallback(App app)
    {
        this.app = app;
    }

    public final void onSuccess(Object result)
    {
        // Any other result leaves the clock as it was, and the start still goes on.
        if (result instanceof Long)
        {
            ClockSync.getInstance().setServerTime(((Long) result).longValue());
        }
        // The login form comes first and the loading form goes after it: taken away first, the
        // loading form would show the splash again, which starts the loading again.
        App.showLogin();
        app.refreshMainForm();
        // RecordStoreManager.loadCredentials fills the name and password only for a user who
        // chose "Remember me"; the sign-in then runs over the login form.
        if (AppConfig.autoLogin && Credentials.username.length() > 0 && Credentials.password.length() > 0)
        {
            app.login(Credentials.username, Credentials.password, true);
        }
    }

    public final void onError(Exception e, String message)
    {
        AlertForm alert = new AlertForm();
        alert.setText("Cannot reach the server. " + (e != null ? e.toString() + " : " : "") + message);
        ButtonCommand exit = new ButtonCommand("Exit");
        ButtonCommand retry = new ButtonCommand("Retry");
        alert.addCommand(exit);
        alert.addCommand(retry);
        // ActionRouter is given both commands so it can tell Exit from Retry.
        alert.setCommandListener(new ActionRouter(alert, exit, retry));
        // The alert covers the loading form, so Exit and Retry lead back to it, not to the splash.
        alert.setVisible(true);
        app.refreshMainForm();
    }
}
