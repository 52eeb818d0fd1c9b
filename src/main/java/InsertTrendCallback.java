import java.util.Vector;

/**
 * Fills the Insert Trend dialog once the current trends arrive; the dialog is already waiting for
 * the user's command, so it is laid out again with the new list.
 */
final class InsertTrendCallback implements ResponseCallback {

    private InsertTrendForm form;

    InsertTrendCallback(InsertTrendForm form) {
        this.form = form;
    }

    public final void onSuccess(Object result) {
        // A result that is not a Vector gives an empty trend list, the same as an error.
        InsertTrendForm.setTrends(this.form, result instanceof Vector ? (Vector) result : new Vector());
        // The form is rebuilt before revalidate, so the new layout includes the trend list.
        InsertTrendForm.buildForm(this.form);
        this.form.revalidate();
    }

    /**
     * The message is shown, and the dialog gets an empty list so that Cancel still closes it.
     */
    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        InsertTrendForm.setTrends(this.form, new Vector());
        InsertTrendForm.buildForm(this.form);
        this.form.revalidate();
    }
}
