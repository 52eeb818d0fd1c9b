import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Option screen: auto login, log, the screen transition and its speed, the refresh interval and
 * notifications. Save stores them with RecordStoreManager.saveSettings, which also applies them at
 * once (AppConfig and its transition); they are read back at the next start.
 */
public final class OptionsForm extends BaseForm implements ActionListener {

    /** The transitions UrlUtil.createEffect knows, in the order offered. */
    private static final String[] TRANSITIONS = {"None", "Cube", "Fly In", "Rotation",
            "Static Rotation", "Swing In", "Vertical Cube"};

    private CheckBox autoLoginBox;
    private CheckBox logBox;
    private ChoiceList transitionList;
    private SearchBox speedField;
    private SearchBox intervalField;
    private CheckBox notificationsBox;

    public OptionsForm() {
        this("Option");
    }

    private OptionsForm(String title) {
        super(title);
        // Digit keys type into the number fields instead of opening a new tweet.
        digitKeysEnabled = false;
        setLayout(new LayoutSpacing(2));
        ListPanel panel = new ListPanel(new LayoutSpacing(2));
        panel.setScrollableY(true);
        this.autoLoginBox = new CheckBox("Auto login");
        panel.addComponent(this.autoLoginBox);
        this.logBox = new CheckBox("Log");
        panel.addComponent(this.logBox);
        panel.addComponent(new TextLabel("Transition"));
        Vector names = new Vector();
        for (int i = 0; i < TRANSITIONS.length; i++) {
            names.addElement(TRANSITIONS[i]);
        }
        // Up and Down pass over the list until FIRE opens it for choosing; FIRE closes it again.
        this.transitionList = new ChoiceList(names) {
            // Starts closed; each FIRE flips it.
            private boolean open;

            public void onKeyDown(int keyCode) {
                if (open) {
                    super.onKeyDown(keyCode);
                }
            }

            public void keyPressed(int keyCode) {
                if (DisplayInfo.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
                    // Flipped before the list handles FIRE, so the key that opens it starts the
                    // choosing.
                    open = !open;
                }
                super.keyPressed(keyCode);
            }
        };
        panel.addComponent(this.transitionList);
        panel.addComponent(new TextLabel("Transition speed (ms)"));
        this.speedField = new SearchBox();
        this.speedField.setConstraint(javax.microedition.lcdui.TextField.NUMERIC);
        panel.addComponent(this.speedField);
        panel.addComponent(new TextLabel("Refresh interval (seconds)"));
        this.intervalField = new SearchBox();
        this.intervalField.setConstraint(javax.microedition.lcdui.TextField.NUMERIC);
        panel.addComponent(this.intervalField);
        this.notificationsBox = new CheckBox("Notifications");
        panel.addComponent(this.notificationsBox);
        ActionButton saveButton = new ActionButton("Save");
        saveButton.setAlignment(4);
        saveButton.addListener(this);
        panel.addComponent(saveButton);
        addComponent(panel);
        MenuFactory.buildStartMenu(this);
        setTheme(new DefaultTheme());
        // Filled from the settings in force right after the fields are built.
        setContent(null);
    }

    /**
     * Fills the fields from the settings in force (AppConfig); the argument is not used.
     */
    public final void setContent(Object content) {
        this.autoLoginBox.setChecked(AppConfig.autoLogin);
        this.logBox.setChecked(AppConfig.logEnabled);
        int selected = 0;
        // The last match wins; a name not in TRANSITIONS leaves index 0, None, selected.
        for (int i = 0; i < TRANSITIONS.length; i++) {
            if (TRANSITIONS[i].equals(AppConfig.transitionName)) {
                selected = i;
            }
        }
        this.transitionList.setSelectedIndex(selected);
        this.speedField.setText(String.valueOf(AppConfig.transitionSpeed));
        // Kept in milliseconds, shown in seconds: 60000 shows 60, and 1500 shows 1 because the
        // remainder is dropped.
        this.intervalField.setText(String.valueOf(AppConfig.refreshIntervalMillis / 1000L));
        this.notificationsBox.setChecked(AppConfig.notificationsEnabled);
    }

    /**
     * Save: a number that cannot be read, or is not above zero, keeps its current value. The
     * remember-me flag and the reverse flag are kept as they are.
     */
    public final void handle(TaskResult result) {
        int speed = AppConfig.transitionSpeed;
        long interval = AppConfig.refreshIntervalMillis;
        try {
            // Empty text, non-digits or a number beyond int range throw NumberFormatException and
            // keep the old speed.
            int value = Integer.parseInt(this.speedField.getText().trim());
            if (value > 0) {
                speed = value;
            }
        } catch (NumberFormatException e) {
        }
        try {
            long value = Long.parseLong(this.intervalField.getText().trim());
            if (value > 0) {
                // Seconds typed are stored as milliseconds: 30 becomes 30000.
                interval = value * 1000L;
            }
        } catch (NumberFormatException e) {
        }
        int index = this.transitionList.getSelectedIndex();
        // With no selection (-1) None is saved.
        String transition = index >= 0 ? TRANSITIONS[index] : "None";
        RecordStoreManager.getInstance().saveSettings(this.autoLoginBox.isChecked(),
                this.logBox.isChecked(), AppConfig.rememberMe, transition, speed,
                AppConfig.transitionReverse, this.notificationsBox.isChecked(), interval);
        // Refilled from AppConfig, which saveSettings has updated, so rejected numbers show their
        // kept values again.
        setContent(null);
        App.getInstance().goBack();
    }
}
