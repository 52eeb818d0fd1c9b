/**
 * Handles the reply to an outbox request: success refreshes the main form, activates the cached
 * "Outbox" timeline and runs it in the background with the response; an error shows the exception
 * and message, then refreshes.
 */
final class OutboxCallback implements ResponseCallback {

    private App controller;

    OutboxCallback(App controller) {
        this.controller = controller;
    }


    public final void onSuccess(Object response) {
        controller.refreshMainForm();
        TweetTimeline timeline = (TweetTimeline) ObjectCache.getInstance().get("Outbox");
        timeline.setActive(true);
        controller.runInBackground(timeline, response);
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        controller.refreshMainForm();
    }
}
