/**
 * Fills BaseScreen menus with ButtonCommands and attaches a shared MainCommandListener to each
 * one. buildStartMenu always adds the same three commands. buildMainMenu chooses its commands from
 * two checks made at call time: whether App's history is empty and whether Credentials reports a
 * login. The factory instance and the listener are each created on first request and then reused.
 */
public final class MenuFactory
{

    /**
     * Creates the factory on the first call; every later call returns that same object.
     */
    public static MenuFactory getInstance()
    {
        if(instance == null)
        {
            instance = new MenuFactory();
        }
        return instance;
    }

    public static void buildStartMenu(BaseScreen menu)
    {
        // Each ButtonCommand pairs a label with a number, and the same pairs recur in
        // buildMainMenu: Back is -2, Option 22 and About 33 in both builders.
        ButtonCommand back = new ButtonCommand("Back", -2);
        ButtonCommand option = new ButtonCommand("Option", 22);
        ButtonCommand about = new ButtonCommand("About", 33);
        menu.addCommand(back);
        menu.addCommand(about);
        menu.addCommand(option);
        // Here the listener is attached after the commands, while buildMainMenu attaches it before
        // adding any.
        menu.addCommandListener(getListener());
    }

    /**
     * The one MainCommandListener every menu built here reports to, next to the screen's own
     * listener.
     */
    private static MainCommandListener getListener()
    {
        if(listener == null)
        {
            listener = new MainCommandListener(App.getInstance());
        }
        return listener;
    }

    public final void buildMainMenu(BaseScreen menu)
    {
        menu.addCommandListener(getListener());
        // At most one of Back or Hide is added. Back appears whenever history is non-empty. Hide
        // appears only when history is empty and the user is logged in. With empty history and no
        // login, neither appears.
        if(!App.getInstance().getHistory().empty())
        {
            menu.addCommand(new ButtonCommand("Back", -2));
        }
        else if(Credentials.isLoggedIn())
        {
            menu.addCommand(new ButtonCommand("Hide", 34));
        }
        // Logged-in users get 22 commands, including Logout. Guests get nine, including Login and
        // Exit. Entries both branches share, such as the trends, Public Timeline, Search, Option
        // and About, keep the same numbers.
        if(Credentials.isLoggedIn())
        {
            ButtonCommand logout = new ButtonCommand("Logout", 12);
            ButtonCommand trendCurrent = new ButtonCommand("Trend - Current", 2);
            ButtonCommand trendDaily = new ButtonCommand("Trend - Daily", 3);
            ButtonCommand trendWeekly = new ButtonCommand("Trend - Weekly", 4);
            ButtonCommand publicTimeline = new ButtonCommand("Public Timeline", 5);
            ButtonCommand homeTimeline = new ButtonCommand("Home Timeline", 6);
            ButtonCommand following = new ButtonCommand("Following", 14);
            ButtonCommand followers = new ButtonCommand("Follower", 15);
            ButtonCommand blockList = new ButtonCommand("Block List", 8);
            ButtonCommand inbox = new ButtonCommand("Inbox", 9);
            ButtonCommand outbox = new ButtonCommand("Outbox", 10);
            ButtonCommand search = new ButtonCommand("Search", 13);
            ButtonCommand userSearch = new ButtonCommand("Search User", 18);
            ButtonCommand newTweet = new ButtonCommand("New Tweet", 11);
            ButtonCommand option = new ButtonCommand("Option", 22);
            ButtonCommand customList = new ButtonCommand("List", 24);
            ButtonCommand myProfile = new ButtonCommand("Acc. Update", 28);
            ButtonCommand favorite = new ButtonCommand("Favourites", 29);
            ButtonCommand savedSearch = new ButtonCommand("Saved Search", 30);
            // The label is built from the username at build time; for example, a username of abc
            // gives the label "@abc".
            ButtonCommand profile = new ButtonCommand("@" + Credentials.username, 32);
            ButtonCommand about = new ButtonCommand("About", 33);
            ButtonCommand myTimeline = new ButtonCommand("My Timeline",  35);
            // Commands are added in a fixed order that ends with New Tweet; the guest branch ends
            // with Login.
            menu.addCommand(logout);
            menu.addCommand(about);
            menu.addCommand(option);
            menu.addCommand(myProfile);
            menu.addCommand(userSearch);
            menu.addCommand(savedSearch);
            menu.addCommand(search);
            menu.addCommand(trendWeekly);
            menu.addCommand(trendDaily);
            menu.addCommand(trendCurrent);
            menu.addCommand(outbox);
            menu.addCommand(inbox);
            menu.addCommand(customList);
            menu.addCommand(blockList);
            menu.addCommand(followers);
            menu.addCommand(following);
            menu.addCommand(favorite);
            menu.addCommand(publicTimeline);
            menu.addCommand(profile);
            menu.addCommand(myTimeline);
            menu.addCommand(homeTimeline);
            menu.addCommand(newTweet);
        } else
        {
            ButtonCommand login = new ButtonCommand("Login", 1);
            ButtonCommand trendCurrent = new ButtonCommand("Trend - Current", 2);
            ButtonCommand trendDaily = new ButtonCommand("Trend - Daily", 3);
            ButtonCommand trendWeekly = new ButtonCommand("Trend - Weekly", 4);
            ButtonCommand publicTimeline = new ButtonCommand("Public Timeline", 5);
            ButtonCommand exit = new ButtonCommand("Exit", -1);
            ButtonCommand search = new ButtonCommand("Search", 13);
            ButtonCommand option = new ButtonCommand("Option", 22);
            ButtonCommand about = new ButtonCommand("About", 33);
            menu.addCommand(exit);
            menu.addCommand(about);
            menu.addCommand(option);
            menu.addCommand(search);
            menu.addCommand(trendWeekly);
            menu.addCommand(trendDaily);
            menu.addCommand(trendCurrent);
            menu.addCommand(publicTimeline);
            menu.addCommand(login);
        }
    }

    /**
     * Both statics start as null and are filled on first use by getInstance and getListener.
     */
    private static MenuFactory instance = null;
    private static MainCommandListener listener = null;

}
