/**
 * Splash screen showing the application logo.
 * 
 */
public final class LogoScreen extends BaseScreen {

    /**
     * Display application logo centered on the screen.
     */
    public LogoScreen() {
        setLayout(new HeaderBar());
        TextLabel image = new TextLabel(App.getInstance().getTheme()
            .getImage("twitter_logo"));
        image.setAlignment(4);
        add("Center", image);
    }

    public final void onShow() {
        super.onShow();
        // A refresh task is started on its own thread each time the splash is shown, so onShow
        // returns without waiting for it.
        Thread refresher = new Thread(new RefreshTask(this));
        refresher.start();
    }
}
