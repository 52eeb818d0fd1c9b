/**
 * On success shows the home timeline, then refreshes the main form; on error shows the message,
 * then the home timeline.
 */
final class ProfileUpdateCallback implements ResponseCallback
{
	ProfileUpdateCallback(AccountUpdateForm form){}
	public final void onSuccess(final Object result)
	{
		App.getInstance().showHomeTimeline();
		App.getInstance().refreshMainForm();
	}
	public final void onError(final Exception e,final String message)
	{
		App.showMessage(message);
		App.getInstance().showHomeTimeline();
	}
}
