/*
 * Draws and measures the parts of a screen that belong to no widget (title bar, soft-key bar,
 * numbered command menu, scroll bar) and hands widget painting and sizing to static helpers on
 * TextLabel, TextField and ChoiceList. The four theme styles are fetched from AppContext on first
 * use and kept in fields, so one instance keeps the styles it first got. menuBounds computes the
 * menu geometry for both paintMenu and menuItemAt, so hit-testing always matches what was painted.
 */
import java.util.Vector;

/**
 * The look and feel: paints and measures the widgets (through the widgets' own drawing helpers)
 * and the parts of a screen that belong to no widget: the title bar ("Title" style), the soft-key
 * bar ("SoftButton"), the command menu ("Menu", its selected entry "Menu" in state "sel") and the
 * scroll bar. Screens install it with setTheme / applyTheme; AppContext.getLookAndFeel returns it.
 */
public class DefaultTheme
{
    /**
     * Width in pixels of the scroll-bar track at the right edge; the thumb is drawn one pixel
     * narrower inside it.
     */
    private static final int SCROLLBAR = 4;

    /**
     * Cached styles, each null until its accessor below first runs.
     */
    private ResponseData titleStyle;
    private ResponseData softStyle;
    private ResponseData menuStyle;
    private ResponseData menuSelectedStyle;

    public DefaultTheme()
    {
    }

    private ResponseData title()
    {
        if (titleStyle == null)
            titleStyle = AppContext.getInstance().getThemeStyle("Title", "");
        return titleStyle;
    }

    private ResponseData soft()
    {
        if (softStyle == null)
            softStyle = AppContext.getInstance().getThemeStyle("SoftButton", "");
        return softStyle;
    }

    private ResponseData menu()
    {
        if (menuStyle == null)
            menuStyle = AppContext.getInstance().getThemeStyle("Menu", "");
        return menuStyle;
    }

    private ResponseData menuSelected()
    {
        if (menuSelectedStyle == null)
            menuSelectedStyle = AppContext.getInstance().getThemeStyle("Menu", "sel");
        return menuSelectedStyle;
    }

    // ------------------------------------------------------------------ widgets

    public void paintButton(Event g, TextLabel button)
    {
        TextLabel.paintLabel(g, button);
    }

    public Renderer getButtonSize(TextLabel button)
    {
        return TextLabel.labelSize(button);
    }

    /** Paints a text field. */
    public void paintTextField(Event g, TextField field)
    {
        TextField.paintField(g, field);
    }

    /** Paints a text field's cursor. */
    public void paintTextFieldCursor(Event g, TextField field)
    {
        TextField.paintCursor(g, field);
    }

    /** The preferred size of a text field. */
    public Renderer getTextFieldSize(TextField field)
    {
        return TextField.fieldSize(field);
    }

    public void paintList(Component owner, Event g, EventContext region, ChoiceList model, int selected,
            int count, ItemBinder renderer, int gap, boolean fixedSelection)
    {
        ChoiceList.paintCells(owner, g, region, model, selected, count, renderer, gap, fixedSelection);
    }

    // ------------------------------------------------------------------ screens

    private static int lineHeight(ResponseData s)
    {
        // Height of one text row in a style: font height plus top and bottom padding, e.g. font 14
        // with padding 2 and 3 gives 19.
        return s.getFont().getHeight() + s.getPadding(Margins.TOP) + s.getPadding(Margins.BOTTOM);
    }

    public int getTitleHeight(BaseScreen screen)
    {
        return lineHeight(title());
    }

    public int getSoftBarHeight(BaseScreen screen)
    {
        return lineHeight(soft());
    }

    public void paintTitle(Event g, BaseScreen screen)
    {
        ResponseData s = title();
        int h = getTitleHeight(screen);
        int w = screen.getWidth();
        g.setColor(s.getBgColor());
        g.fillRect(0, 0, w, h);
        TextRenderer f = s.getFont();
        String text = screen.getTitle();
        g.setFont(f);
        g.setColor(s.getFgColor());
        g.drawString(text, alignX(s, f.measure(text), 0, w), s.getPadding(Margins.TOP));
    }

    private static int alignX(ResponseData s, int textWidth, int x, int w)
    {
        // Code 4 centres the text, 3 puts it against the right padding, and any other value starts
        // it after the left padding; e.g. width 240 and text 100 under code 4 gives x 70.
        switch (s.getAlignment())
        {
        case 4:
            return x + (w - textWidth) / 2;
        case 3:
            return x + w - s.getPadding(Margins.RIGHT) - textWidth;
        default:
            return x + s.getPadding(Margins.LEFT);
        }
    }

    public void paintSoftBar(Event g, BaseScreen screen)
    {
        ResponseData s = soft();
        int h = getSoftBarHeight(screen);
        int w = screen.getWidth();
        int y = screen.getHeight() - h;
        g.setColor(s.getBgColor());
        g.fillRect(0, y, w, h);
        TextRenderer f = s.getFont();
        g.setFont(f);
        g.setColor(s.getFgColor());
        // While the menu is open the left key reads "Select" whatever the screen's label; a null
        // label is simply not drawn, and the right one is right-aligned.
        String left = screen.isMenuOpen() ? "Select" : screen.getLeftSoftLabel();
        String right = screen.getRightSoftLabel();
        if (left != null)
            g.drawString(left, s.getPadding(Margins.LEFT), y + s.getPadding(Margins.TOP));
        if (right != null)
            g.drawString(right, w - s.getPadding(Margins.RIGHT) - f.measure(right), y + s.getPadding(Margins.TOP));
    }

    /**
     * The menu's geometry: x, y, width, entry height, first entry shown, entries shown.
     */
    private int[] menuBounds(BaseScreen screen)
    {
        Vector items = screen.getMenuCommands();
        ResponseData s = menu();
        TextRenderer f = s.getFont();
        int itemH = lineHeight(s);
        // The menu starts at half the screen width, grows to fit the widest "n label" entry plus
        // horizontal padding, and is then capped at the screen width.
        int w = screen.getWidth() / 2;
        for (int i = 0; i < items.size(); i++)
        {
            String label = (i + 1) + " " + ((ButtonCommand) items.elementAt(i)).getLabel();
            w = Math.max(w, f.measure(label) + s.getPadding(Margins.LEFT) + s.getPadding(Margins.RIGHT));
        }
        w = Math.min(w, screen.getWidth());
        // room is the height between title and soft bar; shown is how many entries fit, never
        // fewer than one, with itemH kept at least 1 for the division.
        int room = screen.getHeight() - getSoftBarHeight(screen) - screen.getTitleHeight();
        int shown = Math.max(1, Math.min(items.size(), room / Math.max(1, itemH)));
        // Scrolls the window so the selected entry is the last one visible, clamped to the list:
        // with 10 items and 4 shown, index 7 gives first 4 (entries 4 to 7) and index 2 gives
        // first 0.
        int first = Math.max(0, Math.min(screen.getMenuIndex() - shown + 1, items.size() - shown));
        if (screen.getMenuIndex() < first)
            first = screen.getMenuIndex();
        // The menu's bottom edge rests on the top of the soft bar.
        int y = screen.getHeight() - getSoftBarHeight(screen) - shown * itemH;
        // Layout read by paintMenu and menuItemAt: [0] x, [1] y, [2] width, [3] entry height, [4]
        // first entry, [5] entries shown.
        return new int[] {0, y, w, itemH, first, shown};
    }

    public void paintMenu(Event g, BaseScreen screen)
    {
        Vector items = screen.getMenuCommands();
        int[] bounds = menuBounds(screen);
        ResponseData s = menu();
        ResponseData sel = menuSelected();
        TextRenderer f = s.getFont();
        g.setFont(f);
        for (int k = 0; k < bounds[5]; k++)
        {
            int i = bounds[4] + k;
            // Only the entry at the screen's menu index gets the selected style; entry numbers are
            // 1-based positions in the whole list, so they stay the same as the window scrolls.
            ResponseData st = i == screen.getMenuIndex() ? sel : s;
            int y = bounds[1] + k * bounds[3];
            g.setColor(st.getBgColor());
            g.fillRect(bounds[0], y, bounds[2], bounds[3]);
            ButtonCommand cmd = (ButtonCommand) items.elementAt(i);
            g.setColor(st.getFgColor());
            g.drawString((i + 1) + " " + cmd.getLabel(), bounds[0] + st.getPadding(Margins.LEFT), y + st.getPadding(Margins.TOP));
        }
        g.setColor(s.getFgColor());
        // Outlines the menu one pixel inside its rectangle in the normal style's foreground
        // colour.
        g.drawRect(bounds[0], bounds[1], bounds[2] - 1, bounds[5] * bounds[3] - 1);
    }

    /**
     * The index of the menu entry at the screen point, or -1.
     */
    public int menuItemAt(BaseScreen screen, int x, int y)
    {
        int[] bounds = menuBounds(screen);
        if (x < bounds[0] || x >= bounds[0] + bounds[2] || y < bounds[1] || y >= bounds[1] + bounds[5] * bounds[3])
            return -1;
        // The row comes from the offset below the menu top divided by the entry height, plus the
        // first shown entry: with height 19, y 20 below the top and first 4 this gives 5.
        return bounds[4] + (y - bounds[1]) / bounds[3];
    }

    /**
     * Paints the screen's scroll bar at the right edge of its content area.
     */
    public void paintScroll(Event g, BaseScreen screen)
    {
        if (!screen.isScrollableY())
            return;
        int top = screen.getTitleHeight();
        // Both the visible height and the content height exclude the title and bar; no bar is
        // drawn when the content fits.
        int viewH = screen.getHeight() - top - screen.getBarHeight();
        int total = screen.getScrollHeight() - top - screen.getBarHeight();
        if (viewH <= 0 || total <= viewH)
            return;
        // The thumb's length is the visible fraction of the track, at least 6 pixels, and it moves
        // as scrollY moves over the scroll range: with viewH 200 and total 400 the thumb is 100,
        // and scrollY 100 puts it 50 below the top.
        int thumb = Math.max(6, viewH * viewH / total);
        int pos = top + (viewH - thumb) * screen.getScrollY() / Math.max(1, total - viewH);
        int x = screen.getWidth() - SCROLLBAR;
        // The track takes the menu background and the thumb the soft-bar background.
        g.setColor(menu().getBgColor());
        g.fillRect(x, top, SCROLLBAR, viewH);
        g.setColor(soft().getBgColor());
        g.fillRect(x + 1, pos, SCROLLBAR - 1, thumb);
    }
}
