/**
 * The main menu's listener: maps the command ids MenuFactory gives its commands to the App
 * screens. MenuFactory registers it on every screen whose menu it builds, next to the screen's
 * own listener, which handles the screen's own ids (Refresh 16, Load More 17, Reload 21, the list
 * commands 25 to 27, Save This Search 31); those are left alone here. It also takes the Cancel
 * of the loading form.
 */
final class MainCommandListener implements ActionListener
{
    private final App app;

    MainCommandListener(App app)
    {
        this.app = app;
    }

    public final void handle(TaskResult result)
    {
        ButtonCommand command = result.asMenuItem();
        // Results that carry no menu command are ignored.
        if (command == null)
        {
            return;
        }
        // Ids are set by MenuFactory; a new menu entry needs a case here with the same number.
        switch (command.getId())
        {
            // The negative ids go back and leave the app.
            case -2:
                app.goBack();
                break;
            case -1:
                app.exitApp();
                break;
            // Other commands may share id 0; only the one labelled exactly "Cancel" acts, and the
            // rest do nothing.
            case 0:
                // Cancel on the loading form: the form goes away, the answer is not waited for.
                if (command.getLabel().equals("Cancel"))
                {
                    app.refreshMainForm();
                }
                break;
            case 1:
                App.showLogin();
                break;
            case 2:
                app.showCurrentTrends();
                break;
            case 3:
                app.showDailyTrends();
                break;
            case 4:
                app.showWeeklyTrends();
                break;
            case 5:
                app.showPublicTimelines();
                break;
            case 6:
                app.showHomeTimeline();
                break;
            // Two ids lead to the friends timeline, so both menu entries open it.
            case 7:
            case 35:
                app.showFriendsTimelines();
                break;
            case 8:
                app.showBlocklist();
                break;
            case 9:
                app.showInbox();
                break;
            case 10:
                app.showOutbox();
                break;
            case 11:
                App.showCreateTweet();
                break;
            case 12:
                app.logout();
                break;
            case 13:
                App.showSearch();
                break;
            case 14:
                app.showFollowing();
                break;
            case 15:
                app.showFollowers();
                break;
            case 18:
                App.showFindUser();
                break;
            case 22:
                App.showOptions();
                break;
            case 24:
                app.showUsers();
                break;
            case 28:
                app.showAccountUpdate();
                break;
            case 29:
                app.showFavourites();
                break;
            case 30:
                app.showSavedSearches();
                break;
            case 32:
                app.showMentions();
                break;
            case 33:
                App.showAbout();
                break;
            case 34:
                // Hide: the display is given up a moment later, once the menu has closed.
                app.startTimer();
                break;
            // The screen's own ids (16, 17, 21, 25 to 27, 31) land here and are left to the
            // screen's listener.
            default:
                break;
        }
    }
}
