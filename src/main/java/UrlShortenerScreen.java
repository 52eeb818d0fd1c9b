/**
 * Menu form with a single-line field for a URL and the commands Cancel and Shorten. getUrl returns
 * the field's text, or an empty string when the selected command is Cancel.
 */
public final class UrlShortenerScreen extends MenuForm
{

    private SearchBox urlField;

    public UrlShortenerScreen()
    {
        this("URL Shortener");
    }

    private UrlShortenerScreen(String s)
    {
        super(s);
        UrlShortenerScreen urlshortenerscreen = this;
        setLayout(new LayoutSpacing(2));
        ListPanel listpanel;
        (listpanel = new ListPanel()).setLayout(new LayoutSpacing(2));
        urlshortenerscreen.urlField = new SearchBox();
        urlshortenerscreen.urlField.setMultiLine(false);
        urlshortenerscreen.urlField.setAlignment(4);
        listpanel.addComponent(urlshortenerscreen.urlField);
        urlshortenerscreen.addComponent(listpanel);
        urlshortenerscreen.addCommand(new ButtonCommand("Cancel"));
        urlshortenerscreen.addCommand(new ButtonCommand("Shorten"));
    }

    public final String getUrl()
    {
        String s = "";
        ButtonCommand menuitem;
        // A command must have been selected before getUrl is called, because its label is read
        // without a null check.
        if(!(menuitem = getSelectedCommand()).getLabel().equals("Cancel"))
            s = urlField.getText();
        return s;
    }
}
