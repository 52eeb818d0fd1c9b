/**
 * Response callback that stores the loaded target on the search widget and,
 * for the "trendup" action, requests the target's URL.
 */
final class PageLoader implements ResponseCallback {
    private SearchWidget owner;
    private final String action;
    PageLoader(SearchWidget widget,String action) {
        this.owner = widget;
        this.action = action;
    }

    /**
     * Stores the result as the target before reading it. A result that is not an ActionTarget
     * throws a ClassCastException.
     */
    public final void onSuccess(final Object callbackData) {
        SearchWidget.setTarget(this.owner, (ActionTarget)callbackData);
        // Downloads the target's image only when it is set.
        if (SearchWidget.getTarget(this.owner).image != null)
            Service.getInstance().enqueue(
            SearchWidget.getTarget(this.owner).image,SearchWidget.getCommandListener(this.owner));
        // For "trendup", the target's URL is requested on a new thread. The NoOpCallback created
        // here is not passed to that request.
        if(this.action.equals("trendup")){
            final ResponseCallback callback = new NoOpCallback(this);
            final Thread t = new Thread(new UnsignedRequestThread(TwitterApi.AD_FOLLOW_UP, SearchWidget.getTarget(this.owner).url, null, "GET", ""));
            t.start();
        }
    }

    /**
     * Errors are ignored.
     */
    public final void onError(final java.lang.Exception e, final String statusText) {
    }
}
