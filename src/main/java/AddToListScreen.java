import java.util.Vector;

/**
 * Dialog opened from a tweet's actions: lists the signed-in user's lists, and choosing one adds
 * the tweet's author to it.
 */
public final class AddToListScreen extends MenuForm implements ResponseCallback {

    private UserRef user;
    private Vector lists = new Vector();
    private ChoiceList listChoice;
    private ListPanel listPanel;
    /** Set once the member request is sent; its answer is then the one onSuccess gets. */
    private boolean adding = false;

    public AddToListScreen(UserRef user) {
        super("Add To List");
        this.user = user;
        setLayout(new LayoutSpacing(2));
        add(new TextLabel("Add " + user.screenName + " to:"));
        this.listPanel = new ListPanel(new LayoutSpacing(2));
        add(this.listPanel);
        add(new ButtonCommand("Cancel"));
        // The lists request starts here; its answer reaches onSuccess while adding is still false.
        TwitterApi.getInstance().getUserLists(Credentials.username, this);
    }

    /**
     * First the user's lists arrive (a Vector of TwitterList) and are offered; later the answer
     * of the member request, which is confirmed with a message.
     */
    public final void onSuccess(Object result) {
        if (this.adding) {
            App.showMessage(this.user.screenName + " was added to the list");
            return;
        }
        // A result that is not a Vector keeps the previous, initially empty, lists, so the dialog
        // shows No Content.
        if (result instanceof Vector) {
            this.lists = (Vector) result;
        }
        ChoiceList choice = new ChoiceList(this.lists);
        choice.addActionListener(new RefreshListener(this));
        this.listChoice = choice;
        UrlUtil.submitTask(this.listPanel);
        if (this.lists.size() > 0) {
            UrlUtil.submitWithHandler(this.listPanel, choice);
            UrlUtil.submitHandler(choice);
        } else {
            TextLabel label = new TextLabel("No Content");
            label.setAlignment(4);
            UrlUtil.submitWithHandler(this.listPanel, label);
        }
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
    }

    /**
     * Adds the user to the chosen list and closes the dialog.
     */
    public final void addToList() {
        int index = this.listChoice == null ? -1 : this.listChoice.getSelectedIndex();
        // With no choice list yet or no valid selection, nothing happens.
        if (index >= 0 && index < this.lists.size()) {
            TwitterList list = (TwitterList) this.lists.elementAt(index);
            // Set before the request, so its answer is taken as the confirmation and not as a list
            // of lists.
            this.adding = true;
            TwitterApi.addListMember(Credentials.username, list.id, this.user.screenName, this);
            // The dialog closes without waiting for the answer; the confirmation message comes
            // later.
            dismiss();
        }
    }
}
