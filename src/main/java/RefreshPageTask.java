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
     * Requests the page that ends just below bottomId.
     */
    public final void onStart() {
        // The upper bound bottomId - 1 excludes the bottom item already shown, and the 0 lower
        // bound leaves that side open. With bottomId 500, the page ends at 499.
        TwitterApi.getInstance().getHomeTimelinePage(
                5,
                0,
                bottomId - 1,
                this.header);
    }

    /**
     * Requests the page that starts just above topId, then shows the
     * placeholder.
     */
    public final void onPause() {
        // The lower bound topId excludes the top item already shown (since_id leaves it
        // out), and the upper bound 0 leaves that side open. With topId 100, the page starts
        // at 101.
        TwitterApi.getInstance().getHomeTimelinePage(
                5,
                topId,
                0,
                this.footer);
        // Runs right after the request is issued, without waiting for its reply.
        this.showPlaceholder();
    }
}
