/**
 * Sign-in button handler that passes the form's username, password and remember-me state to the
 * app's login.
 */
final class LoginAction
  implements ActionListener
{
  private LoginForm owner;

  LoginAction(LoginForm form)
  {
    this.owner = form;
  }

  public final void handle(TaskResult result)
  {
    App.getInstance().login(this.owner.usernameField.getText(), this.owner.passwordField.getText(), LoginForm.rememberField(this.owner).isChecked());
  }
}
