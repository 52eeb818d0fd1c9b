/**
 * Update account settings screen. Shows a save button and text fields to
 * enter your data. 
 */
public final class AccountUpdateForm extends BaseForm
{
	private SearchBox descriptionField,webField,locationField,nameField;
	private ActionButton saveButton;
	/**
	 * Fields are created and added in label order, so the form reads Name, Location, Web,
	 * Description.
	 */
	public AccountUpdateForm()
	{
		this("Account Update");
	}
	private AccountUpdateForm(String title)
	{
		super(title);
		digitKeysEnabled = false;
		final ProfileUpdateCallback callback = new ProfileUpdateCallback(this);
		final ListPanel panel = new ListPanel(new LayoutSpacing(2));
		panel.add(new TextLabel("Name"));
		panel.setVisible(true);
		nameField = new SearchBox();
		panel.add(nameField);
		panel.add(new TextLabel("Location"));
		locationField = new SearchBox();
		panel.add(locationField);
		panel.add(new TextLabel("Web"));
		webField = new SearchBox();
		panel.add(webField);
		panel.add(new TextLabel("Description"));
		descriptionField = new SearchBox();
		panel.add(descriptionField);
		saveButton = new ActionButton("Save");
		saveButton.setAlignment(4);
		panel.add(saveButton);
		add(panel);
		// The save listener gets the callback, which returns to the main screen on success or
		// error.
		saveButton.addListener(new SaveAction(this,callback));
		MenuFactory.buildStartMenu(this);
		super.setTheme(new DefaultTheme());
	}
	/**
	 * Populates the Update Account form using a Tweet object.
	 * @param object The Tweet object which contains the Name, Location,
	 * Description and Web properties
	 */
	public final void fillFields(Object object)
	{
		// Anything other than a Tweet is ignored. A Tweet with a null user fails here.
		if (object instanceof Tweet)
		{
			Tweet tempTweet = (Tweet)object;
			nameField.setText(tempTweet.user.name);
			webField.setText(tempTweet.user.url);
			locationField.setText(tempTweet.user.location);
			descriptionField.setText(tempTweet.user.description);
		}
	}
	/**
	 * Sets the active state of this screen
	 * @param active - true if active otherwise false
	 */
	public final void setActive(final boolean active)
	{
		super.setActive(active);
		// The layout is recomputed whenever the active state changes.
		super.updateLayout();
	}
	/**
	 * These static accessors expose the private fields to other classes, such as the save action.
	 */
	static SearchBox getNameField(AccountUpdateForm af) {
		return af.nameField;
	}

	static SearchBox getWebField(AccountUpdateForm af) {
		return af.webField;
	}

	static SearchBox getLocationField(AccountUpdateForm af) {
		return af.locationField;
	}

	static SearchBox getDescriptionField(AccountUpdateForm af) {
		return af.descriptionField;
	}
}
