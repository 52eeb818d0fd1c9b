/**
 * Base screen for the app's forms. The constructor builds a header row of a small theme image and
 * a title label above a separator. Subclasses override onData to receive AppConfig.transition each
 * time the form is made active. Once the user is logged in, any digit key opens the new-tweet
 * screen unless digitKeysEnabled is cleared. Errors thrown while handling keys or painting go to
 * the app's error handler and do not propagate.
 */
public class BaseForm extends BaseScreen
  implements BackgroundTask
{
  private ListPanel panel;
  private TextLabel titleLabel;
  /**
   * When false, digit keys get only the base screen's handling and do not open the new-tweet
   * screen.
   */
  public boolean digitKeysEnabled = true;

  public BaseForm(String paramString)
  {
    setTitleVisible(false);
    setLayout(new LayoutSpacing(2));
    this.panel = new ListPanel(new LayoutSpacing(1));
    AbstractImage localAbstractImage = App.getInstance().getTheme().getImage("twitter_small");
    TextLabel localTextLabel = new TextLabel(localAbstractImage);
    localTextLabel.getStyle().setMargin(0);
    this.panel.addComponent(localTextLabel);
    this.titleLabel = new TextLabel("TwitBlack");
    this.titleLabel.getStyle().setFont(App.getInstance().getTheme().getFont("commandFont"));
    this.titleLabel.getStyle().setPadding(0);
    this.panel.addComponent(this.titleLabel);
    addComponent(this.panel);
    addComponent(new Separator());
    // setTitle writes into titleLabel, so it can only run after the label has been created above.
    setTitle(paramString);
  }

  public final void setTitle(String paramString)
  {
    this.titleLabel.setText(paramString);
  }

  /**
   * Default does nothing; setActive calls it with AppConfig.transition when that is non-null.
   */
  public void onData(Object paramObject)
  {
  }

  public void setActive(boolean paramBoolean)
  {
    App.getInstance().setScreen(this, paramBoolean);
    if (AppConfig.transition != null)
      onData(AppConfig.transition);
  }

  public void handleKey(int paramInt)
  {
    try
    {
      // The base handling runs first, so a digit key is still processed normally before the
      // new-tweet screen opens; key presses before login stop after this call.
      super.handleKey(paramInt);
      if ((!Credentials.isLoggedIn()) || (!this.digitKeysEnabled))
        return;
      // any digit key opens a new tweet once logged in
      switch (paramInt)
      {
      // The labels 48 to 57 are the character codes of '0' to '9'; their order has no effect.
      case 57:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 48:
      case 55:
      case 56:
        App.getInstance().showNewTweet();
      }
    }
    catch (Throwable localThrowable)
    {
      App.getInstance().handleError(localThrowable);
    }
  }

  public final void paintContent(Event paramEvent)
  {
    try
    {
      super.paintContent(paramEvent);
    }
    catch (Throwable localThrowable)
    {
      App.getInstance().handleError(localThrowable);
    }
  }
}
