/**
 * Sends four fields from the AccountUpdateForm (name, web, location and description) to
 * TwitterApi.updateProfile with the given callback, then refreshes the app layout.
 */
final class SaveAction
    implements ActionListener
{

    public final void handle(TaskResult taskresult)
    {
        TwitterApi.getInstance();
        TwitterApi.updateProfile(AccountUpdateForm.getNameField(settings).getText(), AccountUpdateForm.getWebField(settings).getText(), AccountUpdateForm.getLocationField(settings).getText(), AccountUpdateForm.getDescriptionField(settings).getText(), callback);
        App.getInstance().refreshLayout();
    }

    SaveAction(AccountUpdateForm settings, ResponseCallback callback)
    {
        this.settings = settings;
        this.callback = callback;
    }

    private AccountUpdateForm settings;
    private final ResponseCallback callback;
}
