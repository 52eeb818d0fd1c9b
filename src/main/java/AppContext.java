import java.util.Hashtable;

/**
 * The UI manager: holds the current theme's attributes and the look and feel, and builds the
 * style of a widget from the theme (getThemeStyle).
 *
 * A style is looked up by name and state ("" normal, "sel" selected, "press" pressed): the
 * attributes come from the built-in defaults, then the theme's default style (name ""), then the
 * named style, then the named style's state entries; a state without entries of its own looks
 * like the normal style.
 */
public final class AppContext
{
    private static AppContext instance;

    private Hashtable theme = new Hashtable();
    private DefaultTheme lookAndFeel;

    private AppContext()
    {
    }

    public static AppContext getInstance()
    {
        if (instance == null)
        {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Sets the theme attributes (ThemeResource.getThemeData). Styles built afterwards use them.
     */
    public void setTheme(Hashtable themeData)
    {
        // A null table becomes an empty one, so lookups in apply never hit null and styles get
        // only the built-in defaults.
        theme = themeData == null ? new Hashtable() : themeData;
    }

    public DefaultTheme getLookAndFeel()
    {
        if (lookAndFeel == null)
        {
            lookAndFeel = new DefaultTheme();
        }
        return lookAndFeel;
    }

    public void setLookAndFeel(DefaultTheme laf)
    {
        lookAndFeel = laf;
    }

    /**
     * A new style for the named widget style in the given state.
     */
    public ResponseData getThemeStyle(String styleName, String state)
    {
        ResponseData s = new ResponseData();
        // Later apply calls overwrite earlier ones. For ("Button", "sel") the keys read are
        // ".fgColor", "Button.fgColor", ".sel.fgColor", "Button.sel.fgColor", and the last one
        // wins.
        apply(s, "");
        if (styleName != null && styleName.length() > 0)
            apply(s, styleName);
        if (state != null && state.length() > 0)
        {
            // a state style of the default style ("" + state) applies to every widget
            apply(s, "." + state);
            if (styleName != null && styleName.length() > 0)
                apply(s, styleName + "." + state);
        }
        return s;
    }

    /**
     * Applies the attributes stored under prefix + "." + attribute; they do not count as set by
     * hand, so ResponseData.merge may still replace them.
     */
    private void apply(ResponseData s, String prefix)
    {
        String p = prefix + ".";
        Object value;
        // Colours are stored as hex strings (for example "ff0000"), transparency and align as
        // decimal strings, and font as a TextRenderer object. A string that is not a number throws
        // NumberFormatException.
        if ((value = theme.get(p + "fgColor")) != null)
            s.setFgColor(Integer.parseInt((String) value, 16), false);
        if ((value = theme.get(p + "bgColor")) != null)
            s.setBgColor(Integer.parseInt((String) value, 16), false);
        if ((value = theme.get(p + "transparency")) != null)
            s.setBgTransparency(Integer.parseInt((String) value));
        if ((value = theme.get(p + "font")) != null)
            s.setFont((TextRenderer) value);
        if ((value = theme.get(p + "margin")) != null)
            sides(s, (String) value, true);
        if ((value = theme.get(p + "padding")) != null)
            sides(s, (String) value, false);
        if ((value = theme.get(p + "align")) != null)
            s.setAlignment(Integer.parseInt((String) value));
    }

    /**
     * One value for all sides, or four: top, left, bottom, right.
     */
    private static void sides(ResponseData s, String value, boolean margin)
    {
        int[] values = ThemeResource.numbers(value, 10);
        for (int side = 0; side < 4; side++)
        {
            // Exactly four values set the sides in order top, left, bottom, right. Any other count
            // uses only the first value for every side.
            int size = values.length == 4 ? values[side] : values[0];
            if (margin)
                s.setMargin(side, size);
            else
                s.setPadding(side, size);
        }
    }
}
