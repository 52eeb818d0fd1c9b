public final class SpecialCharScreen extends MenuForm {
    private String[][] charTable = {{"\u00e2\u201e\u2014", "\u00c2\u00a9", "\u00c2\u00ae", "\u00e2\u201e\u00a2"},
            {"\u00e2\u2014\u0160", "\u00e2\u201e\u00a0", "\u00e2\u201e\u00a6", "\u00e2\u20ac\u00a2"},
            {"\u00cb\u0161", "\u00c3\u00a6", "\u00c3\u00a5", "\u00c3\u00a4"},
            {"\u00c2\u00b5", "\u00c2\u00a4", "\u00c2\u00a3", "\u00c2\u00b3"},
            {"\u00c2\u00b2", "\u00c2\u00ab", "\u00c2\u00bb", "\u00c2\u00bc"},
            {"\u00c2\u00bd", "\u00c2\u00be", "\u00e2\u20ac\u00a1", "\u00e2\u201a\u00ac"}};
    private ButtonCommand cancelCommand, insertCommand;
    public SpecialCharScreen() {
        super("Special Char");
        SpecialCharScreen s = this;
        // One row panel is added per inner array, and one focusable, highlightable label per
        // string, so focus can land on each character.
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
        // Only the Insert command acts. Cancel and any other command do nothing here.
        final ButtonCommand c = getSelectedCommand();
        if (c.equals(this.insertCommand)) {
            final Component item = getFocusedItem();
            // Only a focused TextLabel is inserted. Any other focus is ignored.
            if (item instanceof TextLabel) {
                final TextLabel st = (TextLabel) item;
                App.getInstance();
                // Appends the label text to the tweet text.
                App.getInstance().appendTweetText(st.getLabel());
            }
        }
    }
}
