final class LoginAction
  implements ResultHandler2
{
  private LoginForm2 owner;

  LoginAction(LoginForm2 paramLoginForm2)
  {
    this.owner = paramLoginForm2;
  }

  /**
   * Field values and the remember flag are read when the button fires, not when the listener is
   * built.
   */
  public final void handle(TaskResult paramTaskResult)
  {
    App localApp = App.getInstance();
    localApp.login(this.owner.usernameField.getText(), this.owner.passwordField.getText(), LoginForm2.rememberField(this.owner).isChecked());
  }
}
