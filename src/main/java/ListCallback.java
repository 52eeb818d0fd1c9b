final class ListCallback
    implements ResponseCallback
{

    private App controller;

    ListCallback(App app)
    {
        controller = app;
    }

    /**
     * Shows the lists screen filled with obj, after the loading indicator is hidden.
     */
    public final void onSuccess(Object obj)
    {
        App.getInstance().hideLoading();
        controller.showScreen(App.listsScreenOf(controller), obj);
        App.listsScreenOf(controller).setVisible(true);
    }

    public final void onError(Exception exception, String s)
    {
        App.showError(s);
        App.getInstance().hideLoading();
    }
}
