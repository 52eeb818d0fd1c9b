/**
 * A tweet compose form with a header holding an icon and the user name, a three-row body field, a
 * status label and a Send button whose listener is a RefreshAction. submitTweet posts plain text
 * through TwitterApi.updateStatus, or, while statusLabel holds text, uploads through AppHost with
 * the body, that text and a password. Menu commands reach handle to shorten a link, insert a
 * trend, open a file browser, insert a special character or clear the status text. Replies come
 * back through the four callbacks built in the constructor. setActive clears the form before
 * showing it, and resetForm puts the password row back.
 */
public final class TweetComposer extends BaseForm implements ActionListener {

	private ButtonCommand linkCommand = new ButtonCommand("Add link");
	private ButtonCommand trendCommand = new ButtonCommand("Insert Trend");
	private ButtonCommand imageCommand = new ButtonCommand("Insert Image");
	private ButtonCommand specialCharCommand = new ButtonCommand(
			"Ins. Special Char");
	private ButtonCommand removeImageCommand = new ButtonCommand(
			"Remove image");

	private CenteredIconLabel tweetText;
	private TextLabel usernameLabel;

	private ResponseCallback postCallback;
	private ResponseCallback submitCallback;
	private ResponseCallback linkCallback;
	private ResponseCallback imageCallback;

	private TextLabel statusLabel;
	/**
	 * Empty until resetForm adds passwordLabel and passwordField; setActive and the remove image
	 * command empty it again.
	 */
	private ListPanel passwordContainer;
	private TextLabel passwordLabel;
	private SearchBox passwordField;

	public TextField bodyField;
	/**
	 * Passed with every plain text post; the upload path does not use it.
	 */
	public long replyToId;
	/**
	 * One-line field beside the user name, with no style name and not focusable; getBodyField
	 * returns this field, not bodyField.
	 */
	private TextField bodyInput;

	public TweetComposer() {
		this("Create Tweet");
	}

	private TweetComposer(String title) {
		super(title);
		// Digit keys type into the fields instead of opening a new tweet.
		digitKeysEnabled = false;
		TweetComposer composer = this;
		final ListPanel mainList = new ListPanel(new LayoutSpacing(2));
		ListPanel top = new ListPanel();

		composer.setLayout(new LayoutSpacing(2));

		top.setLayout(new LayoutSpacing(1));
		composer.tweetText = new CenteredIconLabel("");
		composer.tweetText.setText("");
		AbstractImage ico = App.getInstance().getTheme().getImage("default");
		composer.tweetText.setIcon(ico);
		
		ListPanel nameLine = new ListPanel();
		nameLine.setLayout(new LayoutSpacing(2));
		composer.usernameLabel = new TextLabel(Credentials.username);

		composer.bodyInput = new TextField("");
		composer.bodyInput.setStyleName("");
		composer.bodyInput.setFocusable(false);
		composer.bodyInput.getPressedState().setMargin(0);
		nameLine.addComponent(composer.usernameLabel);
		nameLine.addComponent(composer.bodyInput);
		top.addComponent(composer.tweetText);
		top.addComponent(nameLine);
		composer.bodyField = new TextField();
		composer.bodyField.setRows(3);
		// The field keeps three rows instead of growing as text is added.
		composer.bodyField.setGrowByContent(false);
		composer.bodyField.setStyleName("TextField");
		composer.bodyField.setText("");
		composer.bodyField.setMaxSize(700);

		ActionButton button = new ActionButton("Send");
		button.addListener(new RefreshAction(composer));
		button.setAlignment(4);
		mainList.addComponent(top);
		mainList.addComponent(composer.bodyField);
		// Added empty, so no password row shows until resetForm runs.
		composer.passwordContainer = new ListPanel(new LayoutSpacing(2));
		mainList.addComponent(composer.passwordContainer);
		
		composer.passwordLabel = new TextLabel("Password");
		composer.passwordField = new SearchBox();
		// Typed characters are masked.
		composer.passwordField.setConstraint(javax.microedition.lcdui.TextField.PASSWORD);
		mainList.setScrollableY(true);
		// Text in this label, when not empty, sends submitTweet down the upload path.
		composer.statusLabel = new TextLabel("");
		mainList.addComponent(composer.statusLabel);
		mainList.addComponent(button);

		this.addComponent(mainList);
		MenuFactory.buildStartMenu(this);
		this.setTheme(new DefaultTheme());
		// Each request kind has its own callback: plain posts use submitCallback, uploads
		// postCallback, link shortening linkCallback and the file browser imageCallback.
		this.submitCallback = new ComposerController(this);
		this.addCommand(this.linkCommand);
		this.addCommand(this.specialCharCommand);
		this.addCommand(this.trendCommand);
		this.addCommand(this.removeImageCommand);
		this.addCommand(this.imageCommand);
		this.addCommandListener(this);
		this.linkCallback = new ChatCallback(this);
		this.imageCallback = new LoginCallback(this);
		this.postCallback = new MentionHandler(this);
	}

	/**
	 * The row is emptied first, so repeated calls never add the label and field twice.
	 */
	public final void resetForm() {
		this.passwordContainer.removeAll();
		this.passwordContainer.addComponent(this.passwordLabel);
		this.passwordContainer.addComponent(this.passwordField);
		this.passwordContainer.revalidate();
	}

	protected final void submitTweet() {
		String pass;
		// With a non-empty statusLabel and a body of "hi", the upload carries "hi", a newline and
		// "via twitblack", plus the label text.
		if(this.statusLabel.getText().length() > 0) {
			pass = this.passwordField.getText();
			// A stored password wins; a typed one is needed only when none is stored, and a blank
			// or spaces-only entry stops the send and moves focus to the field.
			if((Credentials.password.length() <= 0) && (pass.trim().length() <= 0)) {
				App.getInstance().showMessage("Please enter your password");
				this.passwordField.requestFocus();
				return;
			}
			if(Credentials.password.length() <= 0) {
				// Saved as typed, untrimmed, so later sends see a stored password and skip this
				// check.
				Credentials.password = pass;
			}
			AppHost.getInstance().uploadImage(Credentials.username, Credentials.password,
					new StringBuffer(String.valueOf(this.bodyField.getText()))
					.append("\nvia twitblack").toString(),
					this.statusLabel.getText(), this.postCallback);
			App.getInstance().refreshLayout();
			return;
		}
		// Without status text the body is posted as it stands, with replyToId and null for the two
		// arguments after it.
		TwitterApi.getInstance().updateStatus(this.bodyField.getText(), this.replyToId, null, null,
				this.submitCallback);
		App.getInstance().refreshLayout();
	}

	public final void onSuccess(Object result) {
	}

	/**
	 * On every call, whatever the flag, the body, status text and password row are cleared before
	 * the form is shown.
	 */
	public final void setActive(boolean active) {
		super.setActive(active);
		this.bodyField.setText("");
		this.statusLabel.setText("");
		this.passwordContainer.removeAll();
		this.show();
	}

	public final void handle(TaskResult lastResult) {
		ButtonCommand cmd;
		String link;

		if((cmd = lastResult.asMenuItem()).equals(this.linkCommand)) {
			// Only text that starts with "http", in any case, is sent for shortening, and it is
			// sent as typed.
			if((link = new UrlShortenerScreen().getUrl()).length() > 0
					&& link.toLowerCase().indexOf("http") == 0) {
				TwitterApi.getInstance().shortenUrl(link,
						this.linkCallback);
				App.getInstance().refreshLayout();
			}

		}

		// These checks are separate ifs, so the command is tested against each of the five.
		if(cmd.equals(this.trendCommand)) {

			String trendPhase = new InsertTrendForm(null)
					.getInsertedTrend();
			// An empty trend leaves the body alone; otherwise it is appended after one space, so
			// "hi" with "#x" gives "hi #x".
			if(trendPhase.length() > 0) {

				this.bodyField.setText(new StringBuffer(String.valueOf(this.bodyField
						.getText())).append(" ").append(trendPhase)
						.toString());
			}
		}

		if(cmd.equals(this.imageCommand)) {
			// The chosen file is reported to imageCallback, not back to this method.
			FileBrowser browser = new FileBrowser();
			browser.setCallback(this.imageCallback);
			browser.show();
		}

		if(cmd.equals(this.specialCharCommand)) {
			new SpecialCharScreen().handleCommand();
		}

		if(cmd.equals(this.removeImageCommand)) {
			// With statusLabel cleared, the next submitTweet takes the plain text path.
			this.statusLabel.setText("");
			this.passwordContainer.removeAll();
		}
	}

	static TextField getBodyField(TweetComposer tweetComposer) {
		return tweetComposer.bodyInput;
	}

	static TextLabel getStatusLabel(TweetComposer tweetComposer) {
		return tweetComposer.statusLabel;
	}

	static ListPanel getPasswordContainer(TweetComposer tweetComposer) {
		return tweetComposer.passwordContainer;
	}

}
