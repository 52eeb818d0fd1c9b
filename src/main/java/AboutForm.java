/**
 * About screen: what the application is and its version (AppConfig.version).
 */
public final class AboutForm extends BaseForm {

    /**
     * Every About screen is built by the private constructor with the fixed title "About".
     */
    public AboutForm() {
        this("About");
    }

    private AboutForm(String title) {
        super(title);
        setLayout(new LayoutSpacing(2));
        ListPanel panel = new ListPanel(new LayoutSpacing(2));
        TextLabel nameLabel = new TextLabel("Microblogging client");
        nameLabel.setBold(true);
        nameLabel.setAlignment(4);
        panel.addComponent(nameLabel);
        // The version is read once, when the form is built, so a later change to AppConfig.version
        // does not reach a form that already exists.
        TextLabel versionLabel = new TextLabel("Version " + AppConfig.version);
        versionLabel.setAlignment(4);
        panel.addComponent(versionLabel);
        addComponent(panel);
        MenuFactory.buildStartMenu(this);
        setTheme(new DefaultTheme());
    }
}
