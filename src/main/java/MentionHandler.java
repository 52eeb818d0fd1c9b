/**
 * Callback of the upload through the image host: the host posts the message with the picture's
 * link itself, so on success the image and the draft are dropped and the host's answer is shown.
 */
final class MentionHandler implements ResponseCallback {

    private TweetComposer composer;

    MentionHandler(TweetComposer composer) {
        this.composer = composer;
    }

    /**
     * The main form is refreshed first, then the draft is cleared so the next message starts
     * empty.
     */
    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
        TweetComposer.getStatusLabel(this.composer).setText("");
        TweetComposer.getPasswordContainer(this.composer).removeAll();
        this.composer.bodyField.setText("");
        // Reset with the draft, so the next message does not carry this reply id.
        this.composer.replyToId = 0L;
        App.getInstance().showHomeTimeline();
        // The host's answer may be null; then no message is shown.
        if (result != null) {
            App.showMessage(result.toString());
        }
    }

    public final void onError(Exception e, String message) {
        App.getInstance().refreshMainForm();
        // With a null exception only the message text is shown.
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
    }
}
