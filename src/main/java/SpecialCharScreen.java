/**
 * Builds a 6-by-4 grid of focusable, highlightable labels, with one row panel for each charTable
 * row, and adds Cancel and Insert commands. handleCommand appends the focused label's text to the
 * tweet text only when the selected command is Insert. Cancel does nothing here, and neither does
 * a focused item that is not a TextLabel. To add characters, extend charTable. Each row becomes
 * its own panel, so rows may differ in length.
 */
public final class SpecialCharScreen extends MenuForm {
    private String[][] charTable = {{"\u2117", "\u00a9", "\u00ae", "\u2122"},
            {"\u25ca", "\u2120", "\u2126", "\u2022"},
            {"\u02da", "\u00e6", "\u00e5", "\u00e4"},
            {"\u00b5", "\u00a4", "\u00a3", "\u00b3"},
            {"\u00b2", "\u00ab", "\u00bb", "\u00bc"},
            {"\u00bd", "\u00be", "\u2021", "\u20ac"}};
    private ButtonCommand cancelCommand, insertCommand;
    public SpecialCharScreen() {
        super("Special Char");
        SpecialCharScreen s = this;
        setLayout(new LayoutSpacing(2));
        for (int i = 0; i < s.charTable.length; i++) {
            ListPanel simpleBox = new ListPanel(new LayoutSpacing(1));
            for (int j = 0; j < s.charTable[i].length; j++) {
                String buttonLabel = s.charTable[i][j];
                Component st = new TextLabel(buttonLabel);
                st.setFocusable(true);
                st.setHighlightable(true);
                simpleBox.add(st);
            }
            s.add(simpleBox);
        }
        s.cancelCommand = new ButtonCommand("Cancel");
        s.insertCommand = new ButtonCommand("Insert");
        s.add(s.cancelCommand);
        s.add(s.insertCommand);
    }
    /**
     * Inserts the focused character when the Insert command is chosen.
     */
    public final void handleCommand() {
        final ButtonCommand c = getSelectedCommand();
        if (c.equals(this.insertCommand)) {
            final Component item = getFocusedItem();
            if (item instanceof TextLabel) {
                final TextLabel st = (TextLabel) item;
                App.getInstance();
                App.getInstance().appendTweetText(st.getLabel());
            }
        }
    }
}
