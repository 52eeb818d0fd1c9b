/**
 * On success, clears the display, activates the TweetTimeline cached as "Following" and has the
 * owner run it in the background on the data. On error, shows the message, prefixed by the
 * exception text when present, and clears the display.
 */
final class FollowingCallback implements ResponseCallback
    {
        private App owner;

        FollowingCallback(App owner)
        {
            this.owner = owner;
        }

        public final void onSuccess(Object data)
        {
            owner.clearDisplay();
            TweetTimeline form = (TweetTimeline) ObjectCache.getInstance().get("Following");
            form.setActive(true);
            owner.runInBackground(form, data);
        }

        public final void onError(Exception e, String message)
        {
            App.showMessage((e != null ? e.toString() + " : " : "")
                            + message);
            owner.clearDisplay();
        }
    }
