/**
 * Callback of the plain status update sent from the compose form: on success the draft is cleared
 * and the home timeline shown again; on failure the draft stays so it can be sent again.
 */
final class ComposerController implements ResponseCallback {

    private TweetComposer composer;

    ComposerController(TweetComposer composer) {
        this.composer = composer;
    }

    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
        // The draft and reply target are cleared only here, so a failed send keeps both.
        this.composer.bodyField.setText("");
        this.composer.replyToId = 0L;
        App.getInstance().showHomeTimeline();
    }

    public final void onError(Exception e, String message) {
        App.getInstance().refreshMainForm();
        // With an exception, the message reads as its text, then " : ", then the message; without
        // one, it is the message alone.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
    }
}
