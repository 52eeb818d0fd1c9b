final class ProfileUpdateCallback implements ResponseCallback
{
	/**
	 * The form argument is ignored.
	 */
	ProfileUpdateCallback(AccountUpdateForm form0){}
	public final void onSuccess(final Object object)
	{
		App.getInstance().showHomeTimeline();
		App.getInstance().refreshMainForm();
	}
	public final void onError(final Exception ex,final String result)
	{
		// The instance is fetched but not used; showMessage is called statically.
		App.getInstance();
		App.showMessage(result);
		App.getInstance().showHomeTimeline();
	}
}
