/**
 * Gives the renderers list cells are made with. The item renderer makes the cell of a tab of a
 * TabPanel: a label with the tab's text and icon in the style of the cell's state.
 */
public final class RendererRegistry {

    private static RendererRegistry instance;

    /** The one label every tab cell is painted with, filled anew for each cell. */
    private final TextLabel cell = new TextLabel();

    private RendererRegistry() {
    }

    public static RendererRegistry getInstance() {
        // Created on first use; every later call returns the same registry.
        if (instance == null) {
            instance = new RendererRegistry();
        }
        return instance;
    }

    /**
     * The renderer of tab cells (this registry makes them itself).
     */
    public final RendererRegistry getItemRenderer() {
        return this;
    }

    /**
     * Fills the cell label for one tab. The selected tab takes the selected style while the tab
     * list has the focus and the pressed (current state) style otherwise; the other tabs take
     * the list's style over the background of the screen's style.
     *
     * @param owner the tab view
     * @param text the tab's text
     * @param icon the tab's icon, or null
     * @param selected true for the selected tab
     * @param pressedStyle the list's style of its current state
     * @param style the list's style
     * @param selectedStyle the list's selected style
     * @param ownerStyle the tab view's style
     * @param itemWidth the width of a tab
     * @param itemHeight the height of a tab
     * @param focused true while the tab list has the focus
     * @param font the font of the tab's text
     * @return the cell
     */
    public final Component createItem(TabPanel owner, String text, AbstractImage icon,
            boolean selected, ResponseData pressedStyle, ResponseData style,
            ResponseData selectedStyle, ResponseData ownerStyle, int itemWidth, int itemHeight,
            boolean focused, TextRenderer font) {
        ResponseData s;
        if (selected) {
            // A copy, so the font and alignment set below never reach the list's shared styles.
            s = new ResponseData(focused ? selectedStyle : pressedStyle);
        } else {
            s = new ResponseData(style);
            // Unselected tabs take the tab view's background instead of the list's.
            s.setBgColor(ownerStyle.getBgColor());
        }
        s.setFont(font);
        // 4 is centre, as ResponseData.setAlignment lists it.
        s.setAlignment(4);
        // One label is refilled for every tab, so each returned cell must be painted before the
        // next tab is asked for.
        cell.setText(text);
        cell.setIcon(icon);
        cell.setStyle(s);
        cell.setWidth(itemWidth);
        cell.setHeight(itemHeight);
        return cell;
    }
}
