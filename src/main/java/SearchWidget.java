/**
 * Displays banner images
 * 
 */
public final class SearchWidget extends TextLabel {

    /** Action to execute on fire */
    private ActionTarget target;

    private ResponseCallback callback;

    private CommandListener commandListener;

    /**
     * The ad request is sent at construction with adPageId, and PageLoader, which holds this
     * widget, handles the reply.
     */
    public SearchWidget(final String adPageId) {
        setAlignment(4);
        commandListener = new SelectionListener(this);
        callback = new PageLoader(this, adPageId);
        TwitterApi.getInstance().sendAdRequest(adPageId, callback);
    }

    public final void keyPressed(final int keyCode) {
        // Either key code opens the target URL, but only once setTarget has set a target. The key
        // is always passed on to super.
        if ((keyCode == -5 || keyCode == 8) && target != null) {
            App.getInstance().openPlatformUrl(target.url);
        }
        super.keyPressed(keyCode);
    }

    /**
     * These static accessors let other classes in the package read and set the widget's private
     * state.
     */
    static void setTarget(SearchWidget widget, ActionTarget target) {
        widget.target = target;
    }

    static ActionTarget getTarget(SearchWidget widget) {
        return widget.target;
    }

    static CommandListener getCommandListener(SearchWidget widget) {
        return widget.commandListener;
    }
}
