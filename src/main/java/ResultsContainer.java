/**
 * List item showing the title of one result.
 * 
 */
public final class ResultsContainer
        extends ListPanel implements ItemBinder {

    /**
     * Header.
     */
    private TextLabel header;
    /**
     * Data.
     */
    private ItemModel item;
    /**
     * Footer.
     */
    private TextLabel footer;

    /**
     * The footer is created but never added, so only the header is a child of this panel.
     */
    public ResultsContainer() {
        header = new TextLabel();
        footer = new TextLabel();
        add(header);
    }

    /**
     * This one component is reused for every row. Data that is not an ItemModel leaves the header
     * text from the previous bind.
     */
    public final Component bindItem(final ChoiceList list, final Object data,
            final int index, final boolean selected) {
        if (data instanceof ItemModel) {
            item = (ItemModel) data;
            header.setText(item.name);
        }
        return this;
    }

    /**
     * 
     * @return footer
     */
    public final Component getFooter() {
        return footer;
    }
}
