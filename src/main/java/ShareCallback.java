/**
 * On success, clears the display, activates the timeline given at construction and has the owner
 * run it in the background on the data. On error, shows the message, prefixed by the exception
 * text when present, and clears the display.
 */
final class ShareCallback implements ResponseCallback
    {
        private App owner;
        private final TweetTimeline target;

        ShareCallback(App owner, TweetTimeline target)
        {
            this.owner = owner;
            this.target = target;
        }

        public final void onSuccess(Object data)
        {
            owner.clearDisplay();
            target.setActive(true);
            owner.runInBackground(target, data);
        }

        public final void onError(Exception e, String message)
        {
            App.showMessage((e != null ? e.toString() + " : " : "")
                            + message);
            owner.clearDisplay();
        }
    }
