/**
 * Handles refresh and paging requests for the home timeline (the Ticker's panel).
 */
final class RefreshPageTask extends TimelinePanel {
    RefreshPageTask(Ticker timeline) {
    }

    /**
     * Requests the first page of the home timeline.
     */
    public final void onRefresh() {
        // Always asks for page 1 with a count of 20 and delivers the result to the body.
        TwitterApi.getInstance().getHomeTimeline(
                Credentials.username,
                Credentials.password,
                1,
                20,
                this.body);
    }

    /**
     * Requests the page that ends just below newestId.
     */
    public final void onStart() {
        // The upper bound newestId - 1 excludes the newest item already shown, and the 0 lower
        // bound leaves that side open. With newestId 500, the page ends at 499.
        TwitterApi.getInstance().getHomeTimelinePage(
                5,
                0,
                newestId - 1,
                this.header);
    }

    /**
     * Requests the page that starts just above oldestId, then shows the
     * placeholder.
     */
    public final void onPause() {
        // The lower bound oldestId excludes the oldest item already shown (since_id leaves it
        // out), and the upper bound 0 leaves that side open. With oldestId 100, the page starts
        // at 101.
        TwitterApi.getInstance().getHomeTimelinePage(
                5,
                oldestId,
                0,
                this.footer);
        // Runs right after the request is issued, without waiting for its reply.
        this.showPlaceholder();
    }
}
