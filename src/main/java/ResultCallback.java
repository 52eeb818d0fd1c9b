/**
 * On success, fills and refreshes the account form from the returned data. On success or error, it
 * then refreshes the main form.
 */
final class ResultCallback
    implements ResponseCallback
{

    public final void onSuccess(Object data)
    {
        target.fillFields(data);
        target.refresh();
        App.getInstance().refreshMainForm();
    }

    public final void onError(Exception exception, String message)
    {
        App.getInstance().refreshMainForm();
    }

    ResultCallback(AccountUpdateForm target)
    {
        this.target = target;
    }

    private AccountUpdateForm target;
}
