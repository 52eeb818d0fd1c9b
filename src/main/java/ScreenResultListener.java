/**
 * On success, loading stops and the result is handed to the screen on a low-priority background
 * thread.
 */
final class ScreenResultListener implements ResponseCallback {

    private TimelinePanel screen;

    ScreenResultListener(TimelinePanel screen) {

        this.screen = screen;
    }

    public final void onSuccess(Object result) {
        screen.stopLoading();
        App.getInstance().runInBackground(screen, result);
        App.getInstance().refreshMainForm();
    }

    /**
     * On error the message is shown, "exception : text" or just the text, and the main form is
     * repainted.
     */
    public final void onError(Exception e, String message) {

        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        App.getInstance().refreshMainForm();
    }
}
