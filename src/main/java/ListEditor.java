/**
 * Form to create a list (listInfo null, "New List") or to change the one in listInfo ("Update
 * List"): name, description and whether it is private. Save sends it; on success the lists are
 * loaded and shown again.
 */
public final class ListEditor extends BaseForm implements ActionListener, ResponseCallback {

    /** The list being changed, or null for a new list. */
    public TwitterList listInfo;

    private SearchBox nameField;
    private SearchBox descriptionField;
    private CheckBox privateBox;

    public ListEditor() {
        // A new form starts with no list, so its fields stay empty until setListInfo.
        this("New List");
    }

    private ListEditor(String title) {
        super(title);
        // Digit keys type into the fields instead of opening a new tweet.
        digitKeysEnabled = false;
        setLayout(new LayoutSpacing(2));
        ListPanel panel = new ListPanel(new LayoutSpacing(2));
        panel.addComponent(new TextLabel("Name"));
        this.nameField = new SearchBox();
        panel.addComponent(this.nameField);
        panel.addComponent(new TextLabel("Description"));
        this.descriptionField = new SearchBox();
        panel.addComponent(this.descriptionField);
        this.privateBox = new CheckBox("Private");
        panel.addComponent(this.privateBox);
        ActionButton saveButton = new ActionButton("Save");
        saveButton.setAlignment(4);
        saveButton.addListener(this);
        panel.addComponent(saveButton);
        addComponent(panel);
        MenuFactory.buildStartMenu(this);
        setTheme(new DefaultTheme());
    }

    public final void setListInfo(TwitterList list) {
        this.listInfo = list;
        // Filling at once shows the list even when the form is already visible.
        fillFields();
    }

    /**
     * The fields show listInfo each time the form is shown; with no list they are empty.
     */
    public final void setVisible(boolean visible) {
        if (visible) {
            // The fields are filled before super.setVisible, so the form shows the current
            // listInfo rather than the text left from before.
            fillFields();
        }
        super.setVisible(visible);
    }

    private void fillFields() {
        if (this.listInfo == null) {
            this.nameField.setText("");
            this.descriptionField.setText("");
            this.privateBox.setChecked(false);
        } else {
            // A null name or description shows as empty text.
            this.nameField.setText(this.listInfo.name == null ? "" : this.listInfo.name);
            this.descriptionField.setText(
                    this.listInfo.description == null ? "" : this.listInfo.description);
            // Only mode "private" checks the box; null or any other mode leaves it unchecked.
            this.privateBox.setChecked("private".equals(this.listInfo.mode));
        }
    }

    /**
     * Save: a list needs a name, so an empty name sends nothing.
     */
    public final void handle(TaskResult result) {
        // The name is trimmed, so a name of only spaces counts as empty; the description is sent
        // as typed.
        String name = this.nameField.getText().trim();
        if (name.length() == 0) {
            return;
        }
        String mode = this.privateBox.isChecked() ? "private" : "public";
        // With no listInfo a list is created; otherwise the list with listInfo.id is updated. Both
        // answer to this form's onSuccess and onError.
        if (this.listInfo == null) {
            TwitterApi.createList(Credentials.username, name, mode,
                    this.descriptionField.getText(), this);
        } else {
            TwitterApi.updateList(Credentials.username, this.listInfo.id, name, mode,
                    this.descriptionField.getText(), this);
        }
        App.getInstance().refreshLayout();
    }

    public final void onSuccess(Object result) {
        App.getInstance().refreshMainForm();
        // After a save the lists are loaded and shown again.
        App.getInstance().showUsers();
    }

    public final void onError(Exception e, String message) {
        App.showMessage((e != null ? e.toString() + " : " : "") + message);
        App.getInstance().refreshMainForm();
    }
}
