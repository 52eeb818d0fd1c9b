final class ResultCallback
    implements ResponseCallback
{

    /**
     * Fills the form with the response and refreshes it before the progress indicator is removed.
     */
    public final void onSuccess(Object data)
    {
        target.fillFields(data);
        Form.refresh(target);
        App.getInstance().hideProgress();
    }

    /**
     * Errors only hide the progress indicator; the form keeps its current field values.
     */
    public final void onError(Exception exception, String message)
    {
        App.getInstance().hideProgress();
    }

    ResultCallback(Form target)
    {
        this.target = target;
    }

    private Form target;
}
