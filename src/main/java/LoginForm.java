/**
 * Login screen. A scrollable panel holds the username and password inputs, a remember-me box and a
 * sign-in button, whose press reaches the app's login through LoginAction. The main menu is built
 * on construction and rebuilt on each activation after the old commands are removed. rememberField
 * lets LoginAction read the private box.
 */
public final class LoginForm extends BaseForm {
   public SearchBox usernameField;
   public SearchBox passwordField;
   private CheckBox rememberBox;

   public LoginForm() {
      this("Login");
   }

   private LoginForm(String title) {
      super(title);
      // Sets the layout again after BaseForm's constructor has already added its header.
      this.setLayout(new LayoutSpacing(2));
      ListPanel panel = new ListPanel(new LayoutSpacing(2));
      panel.setScrollable(true);
      TextLabel usernameLabel = new TextLabel("Username");
      TextLabel passwordLabel = new TextLabel("Password");
      this.usernameField = new SearchBox("");
      this.passwordField = new SearchBox("");
      // password-style input
      this.passwordField.setConstraint(javax.microedition.lcdui.TextField.PASSWORD);
      ActionButton signInButton;
      (signInButton = new ActionButton("Sign in")).setAlignment(4);
      panel.addComponent(new TextLabel("First login will take more time"));
      panel.addComponent(usernameLabel);
      panel.addComponent(this.usernameField);
      panel.addComponent(passwordLabel);
      panel.addComponent(this.passwordField);
      this.rememberBox = new CheckBox("Remember me");
      panel.addComponent(this.rememberBox);
      panel.addComponent(signInButton);
      signInButton.addListener(new LoginAction(this));
      MenuFactory.getInstance().buildMainMenu(this);
      this.applyTheme(new DefaultTheme());
      panel.addComponent(new SearchWidget("login"));
      this.addComponent(panel);
   }

   /**
    * Empty override, so the transition data passed on activation is ignored here.
    */
   public final void onData(Object data) {
   }

   public final void setActive(boolean active) {
      // super.setActive shows the form and calls onData before the fields are refilled below.
      super.setActive(active);
      // Commands are removed first, so the menu built next is the one the form carries.
      this.removeAllCommands();
      MenuFactory.getInstance().buildMainMenu(this);
      // Every activation refills the fields from Credentials and the remember box from
      // AppConfig.rememberMe, overwriting anything typed.
      this.rememberBox.setChecked(AppConfig.rememberMe);
      this.usernameField.setText(Credentials.username);
      this.passwordField.setText(Credentials.password);
      // Repaints after the fields change, so the refilled values show.
      this.refreshScreen();
   }

   /**
    * Static accessor that lets LoginAction read the private box.
    */
   static CheckBox rememberField(LoginForm form) {
      return form.rememberBox;
   }
}
