import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The theme resource file: themes (style attributes by key), images, fonts and strings. The file
 * is text, one entry per line, in sections:
 * <pre>
 * [theme Name]       key=value, key being Style.attribute or Style.state.attribute
 * [images]           name=width height colour  (a blank image of that size and colour, RGB or ARGB)
 * [fonts]            name=face style size      (MIDP Font constants)
 * [strings]          name=text
 * </pre>
 * Lines starting with # are comments. A theme's "font" attributes name a font of [fonts]; they
 * are resolved at load, so getThemeData hands out TextRenderer values for them.
 */
public final class ThemeResource
{
    private final Vector themeNames = new Vector();
    private final Hashtable themes = new Hashtable();
    private final Hashtable images = new Hashtable();
    private final Hashtable fonts = new Hashtable();
    private final Hashtable strings = new Hashtable();

    private ThemeResource()
    {
    }

    /**
     * Reads the resource at the given class-path location.
     */
    public static ThemeResource load(String path) throws IOException
    {
        InputStream in = ThemeResource.class.getResourceAsStream(path);
        if (in == null)
            throw new IOException("resource not found: " + path);
        try
        {
            return read(in);
        }
        finally
        {
            // The stream is closed even when reading or parsing throws.
            in.close();
        }
    }

    static ThemeResource read(InputStream in) throws IOException
    {
        ThemeResource res = new ThemeResource();
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        Vector lines = new Vector();
        int c;
        while ((c = reader.read()) != -1)
        {
            // Carriage returns are dropped, so CRLF files give the same lines; a lone '\r' inside
            // a line is removed too.
            if (c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            else if (c != '\r')
            {
                line.append((char) c);
            }
        }
        // A last line without a newline is still kept; a trailing empty one is not added.
        if (line.length() > 0)
            lines.addElement(line.toString());
        // fonts first, so theme attributes can refer to them wherever they are declared
        res.parse(lines, true);
        // The second pass matches no "fonts" section, so the fonts are not made twice.
        res.parse(lines, false);
        return res;
    }

    private void parse(Vector lines, boolean fontsOnly)
    {
        String section = "";
        Hashtable theme = null;
        for (int i = 0; i < lines.size(); i++)
        {
            String line = ((String) lines.elementAt(i)).trim();
            if (line.length() == 0 || line.charAt(0) == '#')
                continue;
            // A line is a header only when it starts with '[' and ends with ']'.
            if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']')
            {
                section = line.substring(1, line.length() - 1).trim();
                // Every header resets the theme, so entries after a non-theme header never land in
                // the theme before it.
                theme = null;
                if (section.startsWith("theme "))
                {
                    // 6 is the length of "theme ".
                    String name = section.substring(6).trim();
                    section = "theme";
                    // Themes are made only in the second pass; making them in both would list each
                    // name twice.
                    if (!fontsOnly)
                    {
                        theme = new Hashtable();
                        themes.put(name, theme);
                        themeNames.addElement(name);
                    }
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException("theme resource line without '=': " + line);
            String key = line.substring(0, eq).trim();
            // The value is what follows the first '=', so it may contain '=' itself.
            String value = line.substring(eq + 1).trim();
            if (fontsOnly)
            {
                if (section.equals("fonts"))
                {
                    // A font needs three numbers: fewer throw ArrayIndexOutOfBoundsException, more
                    // are ignored.
                    int[] n = numbers(value, 10);
                    fonts.put(key, new FontStyle(n[0], n[1], n[2]));
                }
                continue;
            }
            if (section.equals("theme"))
            {
                if (key.endsWith(".font"))
                {
                    Object f = fonts.get(value);
                    // An unknown font name fails the whole load.
                    if (f == null)
                        throw new IllegalArgumentException("unknown font " + value);
                    theme.put(key, f);
                }
                else
                {
                    // A repeated key keeps its last value.
                    theme.put(key, value);
                }
            }
            else if (section.equals("images"))
            {
                // Images are kept as their description until getImage first builds them.
                images.put(key, value);
            }
            else if (section.equals("strings"))
            {
                strings.put(key, value);
            }
        }
    }

    /**
     * Splits a value of numbers separated by blanks or commas.
     */
    static int[] numbers(String value, int radix)
    {
        Vector tokens = new Vector();
        StringBuffer token = new StringBuffer();
        for (int i = 0; i <= value.length(); i++)
        {
            // A trailing blank is added so the last token is flushed. Repeated separators give no
            // empty tokens: "8, 0 ,16" gives {8, 0, 16}.
            char c = i < value.length() ? value.charAt(i) : ' ';
            if (c == ' ' || c == ',' || c == '\t')
            {
                if (token.length() > 0)
                {
                    tokens.addElement(token.toString());
                    token.setLength(0);
                }
            }
            else
            {
                token.append(c);
            }
        }
        int[] result = new int[tokens.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = Integer.parseInt((String) tokens.elementAt(i), radix);
        return result;
    }

    /**
     * The names of the themes, in file order.
     */
    public String[] getNames()
    {
        String[] names = new String[themeNames.size()];
        themeNames.copyInto(names);
        return names;
    }

    /**
     * The attributes of a theme: keys Style.attribute or Style.state.attribute; values are
     * strings, fonts are TextRenderer.
     */
    public Hashtable getThemeData(String name)
    {
        // An unknown name gives null.
        return (Hashtable) themes.get(name);
    }

    /**
     * The image of that name; entries are created (blank, of their size and colour) on first use
     * and kept.
     */
    public AbstractImage getImage(String name)
    {
        Object entry = images.get(name);
        // A String entry has not been built yet. An unknown name gives null.
        if (entry instanceof String)
        {
            String[] parts = split((String) entry);
            int w = Integer.parseInt(parts[0]);
            int h = Integer.parseInt(parts[1]);
            AbstractImage img;
            // More than six hex digits is ARGB. Long.parseLong because values with the top bit set
            // are too large for Integer.parseInt; the cast keeps the bits.
            if (parts[2].length() > 6)
            {
                // eight digits are ARGB: a see-through placeholder needs an image with alpha
                int[] argb = new int[w * h];
                int colour = (int) Long.parseLong(parts[2], 16);
                for (int i = 0; i < argb.length; i++)
                    argb[i] = colour;
                img = AbstractImage.fromPixels(argb, w, h);
            }
            else
                img = AbstractImage.createMutable(w, h, Integer.parseInt(parts[2], 16));
            // The built image replaces the description, so later calls return the same image.
            images.put(name, img);
            return img;
        }
        return (AbstractImage) entry;
    }

    public TextRenderer getFont(String name)
    {
        return (TextRenderer) fonts.get(name);
    }

    public String getString(String name)
    {
        return (String) strings.get(name);
    }

    private static String[] split(String value)
    {
        Vector tokens = new Vector();
        int start = -1;
        for (int i = 0; i <= value.length(); i++)
        {
            // Runs of blanks count as one separator; commas do not separate here, unlike numbers.
            boolean blank = i == value.length() || value.charAt(i) == ' ' || value.charAt(i) == '\t';
            if (blank && start >= 0)
            {
                tokens.addElement(value.substring(start, i));
                start = -1;
            }
            else if (!blank && start < 0)
            {
                start = i;
            }
        }
        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }
}
