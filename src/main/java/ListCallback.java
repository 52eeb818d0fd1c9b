final class ListCallback
    implements ResponseCallback
{

    private App controller;

    ListCallback(App app)
    {
        controller = app;
    }

    /**
     * Shows the account update form filled with obj (the own profile), after the loading
     * indicator is hidden.
     */
    public final void onSuccess(Object obj)
    {
        App.getInstance().refreshMainForm();
        App.getAccountForm(controller).fillFields(obj);
        App.getAccountForm(controller).setVisible(true);
    }

    public final void onError(Exception exception, String s)
    {
        App.showMessage(s);
        App.getInstance().refreshMainForm();
    }
}
