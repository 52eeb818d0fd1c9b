/*
 * Acts as the one central controller of the client. A single lazily created instance holds the
 * theme, the loading overlay form, the navigation history and the screens kept between calls. Most
 * show methods follow one path: position the overlay with refreshLayout, then look the screen up
 * in ObjectCache by a title key. On a miss they create and cache the screen and start a TwitterApi
 * request whose callback receives this instance; on a hit they dismiss the overlay with
 * refreshMainForm and show the cached screen. setMidlet must run before startApp, and login,
 * loadHomeTimeline and logout set and reset the shared Credentials and cached state.
 */
import java.io.IOException;
import java.util.Stack;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class App {

    /**
     * Holds previously shown screens for goBack(). Entries are pushed by setScreen and showNewTweet
     * and cleared by loadHomeTimeline and clearHistory.
     */
    private Stack history;
    /**
     * Set by setMidlet and null until then; startApp, clearDisplay and showNewTweet use it
     * directly, while openPlatformUrl and exitApp skip their work while it is null.
     */
    private MIDlet midlet;
    /**
     * Created by showHomeTimeline or loadHomeTimeline when null and set back to null by logout, so
     * each new login builds a fresh ticker.
     */
    private Ticker homeTimeline;
    /**
     * The screen recorded by setScreen and restored by goBack; showNewTweet pushes it onto
     * history, and logout sets it to null.
     */
    private BaseScreen currentScreen;
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static App instance;
    /**
     * Loaded in startApp, so getTheme returns null before startApp has run.
     */
    private ThemeResource theme;
    /**
     * Loading overlay holding the loading animation and a Cancel button; refreshLayout positions
     * it and refreshMainForm dismisses it.
     */
    private MenuForm mainForm;
    private AbstractImage loadingImage;
    private ListScreen listsScreen;
    private TweetTimeline membersForm;
    private ListEditor listForm;
    private AccountUpdateForm accountForm;
    /**
     * Thread returned by the most recent TwitterApi call that stores it here; each such request
     * replaces the previous reference.
     */
    public Thread requestThread;
    private TweetTimeline favouriteList;
    private ResultsModel savedSearchList;
    /**
     * TimelineStore captured by loadHomeTimeline; logout clears its running flag when it is set.
     */
    private TimelineStore timelineStore;

    /**
     * Private, so instances come only from getInstance.
     */
    private App() {

        this.history = new Stack();
        this.homeTimeline = null;
        this.currentScreen = null;
        this.midlet = null;
        this.requestThread = null;
    }

    public static App getInstance() {

        if (instance == null) {

            instance = new App();
        }
        return instance;
    }

    /**
     * Requires setMidlet first, because DisplayInfo.init receives the midlet field as it stands.
     */
    public final void startApp() {

        DisplayInfo.init(midlet);

        try {

            Component loading;
            ButtonCommand cancel;
            char separators[];
            LogoScreen logo;
            // The first theme name found in the resource becomes the active theme.
            this.theme = ThemeResource.load("/twitter_theme - new.res");
            AppContext.getInstance().setTheme(this.theme.getThemeData(this.theme.getNames()[0]));
            // The overlay gets zero padding and margin on every side, so the offsets that
            // refreshLayout passes to setBounds are not shifted by extra spacing.
            this.mainForm = new MenuForm("");
            this.mainForm.getStyle().setPadding(Margins.TOP, 0);
            this.mainForm.getStyle().setPadding(Margins.BOTTOM, 0);
            this.mainForm.getStyle().setPadding(Margins.LEFT, 0);
            this.mainForm.getStyle().setPadding(Margins.RIGHT, 0);
            this.mainForm.getStyle().setMargin(Margins.TOP, 0);
            this.mainForm.getStyle().setMargin(Margins.BOTTOM, 0);
            this.mainForm.getStyle().setMargin(Margins.LEFT, 0);
            this.mainForm.getStyle().setMargin(Margins.RIGHT, 0);
            
            this.loadingImage = this.theme.getImage("loadingAnim");
            loading = new TextLabel(this.loadingImage);
            loading.getStyle().setPadding(Margins.TOP, 0);
            loading.getStyle().setPadding(Margins.BOTTOM, 0);
            loading.getStyle().setPadding(Margins.LEFT, 0);
            loading.getStyle().setPadding(Margins.RIGHT, 0);
            loading.getStyle().setMargin(Margins.TOP, 0);
            loading.getStyle().setMargin(Margins.BOTTOM, 0);
            loading.getStyle().setMargin(Margins.LEFT, 0);
            loading.getStyle().setMargin(Margins.RIGHT, 0);
            loading.getStyle().setAlignment(0);
            // This label is the form's first component; refreshLayout reads its height through
            // getComponent(0), so it must stay the first one added.
            this.mainForm.add(loading);
            this.mainForm.setScrollable(false);
            cancel = new ButtonCommand("Cancel");
            this.mainForm.add(cancel);
            // The Cancel button's commands go to MainCommandListener, which receives this
            // instance.
            this.mainForm.setCommandListener(new MainCommandListener(this));
            separators = new char[]{'.', ',', '\'', '?', '!', '"', '-', '#', '(', ')', '@', '/', ':', '_', ';', '+', '&', '%', '*', '=', '<', '>', '[', ']', '{', '}', '\\'};
            SearchBox.setSpecialChars(separators);
            // The logo screen is shown before the stored settings and credentials are loaded, so
            // those loads run while it is visible.
            logo = new LogoScreen();
            logo.show();
            RecordStoreManager.getInstance().loadSettings();
            RecordStoreManager.getInstance().loadCredentials();

        } catch (IOException ioe) {
        }
    }

    /**
     * The overlay is positioned before the server time request starts, and ServerTimeCallback
     * receives this instance to carry on the startup.
     */
    public final void startLoading() {

        ServerTimeCallback listener = new ServerTimeCallback(this);
        this.refreshLayout();
        TwitterApi.getInstance().fetchServerTime(listener);
    }

    /**
     * A new AlertForm is built on every call; unlike the options or about forms, it is not cached.
     */
    public static void showAlert(String description) {

        AlertForm f = new AlertForm();
        f.setText(description);
        f.setVisible(true);
    }

    public final void startTimer() {

        // schedule with only a delay runs the task once, one second after this call, and each call
        // creates its own Timer.
        Timer timer = new Timer();
        timer.schedule(new RefreshTimerTask(this), 1000L);
    }

    public final void clearDisplay() {

        // With null, MIDP keeps the current displayable and only asks for the application to be
        // brought to the foreground.
        Display.getDisplay(this.midlet).setCurrent(null);
    }

    /**
     * The form is cached under "Option" and reused, and setContent(null) is applied to it on every
     * call before it is shown.
     */
    public static void showOptions() {

        OptionsForm f = (OptionsForm) ObjectCache.getInstance().get("Option");

        if (f == null) {

            f = new OptionsForm();
            ObjectCache.getInstance().put("Option", f);
        }
        f.setContent(null);
        f.setVisible(true);
    }

    public static void showAbout() {

        AboutForm f = (AboutForm) ObjectCache.getInstance().get("About");

        if (f == null) {
            f = new AboutForm();
            ObjectCache.getInstance().put("About", f);
        }
        f.setVisible(true);
    }

    public static void showMessage(String message) {

        try {

            ButtonCommand cmd = new ButtonCommand("OK");
            // OK is the only command offered; any exception is printed and not passed on, so
            // callers never see a failure.
            MenuForm.showDialog("", message, cmd, new ButtonCommand[]{cmd}, 4, null, 0L);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void showSearch() {

        SearchForm f = (SearchForm) ObjectCache.getInstance().get("Search");

        if (f == null) {
            f = new SearchForm();
            ObjectCache.getInstance().put("Search", f);
        }
        f.setVisible(true);
    }

    public static void showLogin() {

        LoginForm f = (LoginForm) ObjectCache.getInstance().get("Login");

        if (f == null) {
            f = new LoginForm();
            ObjectCache.getInstance().put("Login", f);
        }
        f.setVisible(true);
    }

    public static void showFindUser() {

        // Cache keys are plain strings, so every lookup and put for this screen must use exactly
        // "Find a Twitter".
        FindScreen f = (FindScreen) ObjectCache.getInstance().get("Find a Twitter");

        if (f == null) {
            f = new FindScreen();
            ObjectCache.getInstance().put("Find a Twitter", f);
        }
        f.setVisible(true);
    }

    /**
     * The cached composer keeps its earlier text and replyToId here; only setTweetText and
     * openTweetReply reset them.
     */
    public static void showCreateTweet() {

        TweetComposer f = (TweetComposer) ObjectCache.getInstance().get("Create Tweet");

        if (f == null) {

            f = new TweetComposer();
            ObjectCache.getInstance().put("Create Tweet", f);
        }

        f.bodyField.requestFocus();
        f.setActive(true);
    }

    /**
     * Appends to the composer's current text without activating it or moving focus, so the text
     * only appears once the composer is shown.
     */
    public static void appendTweetText(String prefix) {

        TweetComposer f = (TweetComposer) ObjectCache.getInstance().get("Create Tweet");

        if (f == null) {

            f = new TweetComposer();
            ObjectCache.getInstance().put("Create Tweet", f);
        }
        f.bodyField.setText(new StringBuffer(String.valueOf(f.bodyField.getText())).append(prefix).toString());
    }

    /**
     * Unlike openTweetReply, this sets replyToId to 0 and replaces any earlier text with the
     * prefix.
     */
    public static void setTweetText(String prefix) {

        TweetComposer f = (TweetComposer) ObjectCache.getInstance().get("Create Tweet");

        if (f == null) {

            f = new TweetComposer();
            ObjectCache.getInstance().put("Create Tweet", f);
        }
        f.setActive(true);
        f.replyToId = 0L;
        f.bodyField.setText(prefix);
        f.bodyField.requestFocus();
    }

    /**
     * Builds a new TextBoxForm and shows it through Display directly, passing 700 and 0 as they
     * stand; the current screen is pushed after showing, and if none is current a null is pushed,
     * which goBack later drops.
     */
    public final void showNewTweet() {

        TextBoxForm form = new TextBoxForm("New Tweet", "", 700, 0);
        Display.getDisplay(this.midlet).setCurrent(form);
        this.history.push(this.currentScreen);
    }

    /**
     * Works like setTweetText, except that the text is the given username and replyToId takes
     * statusId.
     */
    public static void openTweetReply(String username, long statusId) {

        TweetComposer f = (TweetComposer) ObjectCache.getInstance().get("Create Tweet");

        if (f == null) {

            f = new TweetComposer();
            ObjectCache.getInstance().put("Create Tweet", f);
        }
        f.setActive(true);
        f.bodyField.setText(username);
        f.replyToId = statusId;
        f.bodyField.requestFocus();
    }

    /**
     * Only the first call requests trends; later calls show the cached model without refreshing
     * it. On a miss the overlay stays up for the parser, which receives this instance.
     */
    public final void showCurrentTrends() {

        this.refreshLayout();

        ResultsModel f = (ResultsModel) ObjectCache.getInstance().get("Trends - Current");

        if (f == null) {

            f = new ResultsModel("Trends - Current");
            ObjectCache.getInstance().put("Trends - Current", f);

            TwitterParser parser = new TwitterParser(this);
            this.requestThread = TwitterApi.getInstance().getCurrentTrends(parser);
        } else {

            this.refreshMainForm();
            f.setVisible(true);
        }
    }

    /**
     * Same cache-then-request pattern as showCurrentTrends, under the key "Trends - Daily".
     */
    public final void showDailyTrends() {

        this.refreshLayout();

        ResultsModel f = (ResultsModel) ObjectCache.getInstance().get("Trends - Daily");

        if (f == null) {

            f = new ResultsModel("Trends - Daily");
            ObjectCache.getInstance().put("Trends - Daily", f);

            UrlUtil listener = new UrlUtil(this);
            this.requestThread = TwitterApi.getInstance().getDailyTrends(listener);
        } else {

            this.refreshMainForm();
            f.setVisible(true);
        }
    }

    /**
     * Same cache-then-request pattern as showCurrentTrends, under the key "Trends - Weekly".
     */
    public final void showWeeklyTrends() {

        this.refreshLayout();

        ResultsModel f = (ResultsModel) ObjectCache.getInstance().get("Trends - Weekly");

        if (f == null) {

            f = new ResultsModel("Trends - Weekly");
            ObjectCache.getInstance().put("Trends - Weekly", f);

            TrendsCallback listener = new TrendsCallback(this);
            this.requestThread = TwitterApi.getInstance().getWeeklyTrends(listener);
        } else {

            this.refreshMainForm();
            f.setVisible(true);
        }
    }

    public final void showPublicTimelines() {

        this.refreshLayout();

        TweetTimeline timeline = (TweetTimeline) ObjectCache.getInstance().get("Public Timelines");

        if (timeline == null) {

            timeline = new TweetTimeline("Public Timelines");
            // The timelineType values set here (5 public, 7 friends, 32 mentions, 8 block list, 9
            // inbox, 10 outbox, 29 favourites) and the user lists' values (14, 15, 0x18) are passed on
            // as they stand.
            timeline.timelineType = 5;
            ObjectCache.getInstance().put("Public Timelines", timeline);

            PublicTimelineCallback callback = new PublicTimelineCallback(this);
            this.requestThread = TwitterApi.getInstance().getPublicTimeline(callback);
        } else {

            this.refreshMainForm();
            timeline.setActive(true);
        }

    }

    /**
     * This method is never cached. Every call builds a new timeline and fetches page 1 with 20
     * items; showing it pushes the screen it was opened from.
     */
    public final void showFriendsTimelines() {

        // ShareCallback receives the new timeline directly, since it is never placed in
        // ObjectCache; the overlay is positioned after the request starts.
        TweetTimeline timeline = new TweetTimeline("Friends Timelines");
        timeline.timelineType = 7;

        ShareCallback callback = new ShareCallback(this, timeline);
        this.requestThread = TwitterApi.getInstance().getFriendsTimeline(Credentials.username, Credentials.password, 1, 20, callback);
        this.refreshLayout();
    }

    /**
     * The Ticker in the homeTimeline field is created and requested only once. Later calls just make
     * it visible again until logout sets it back to null.
     */
    public final void showHomeTimeline() {

        if (this.homeTimeline == null) {

            // Unlike loadHomeTimeline, this ticker is not put into ObjectCache under "Home
            // Timeline".
            this.homeTimeline = new Ticker();

            HomeTimelineCallback callback = new HomeTimelineCallback(this);
            this.requestThread = TwitterApi.getInstance().getHomeTimeline(Credentials.username, Credentials.password, 1, 20, callback);
            this.refreshLayout();
        } else {

            this.homeTimeline.setVisible(true);
        }
    }

    public final void showMentions() {

        this.refreshLayout();

        // The key is "@" plus the username, so for a username "bob" the mentions are cached under
        // "@bob".
        TweetTimeline timeline = (TweetTimeline) ObjectCache.getInstance().get(new StringBuffer("@").append(Credentials.username).toString());

        if (timeline == null) {

            timeline = new TweetTimeline(new StringBuffer("@").append(Credentials.username).toString());
            timeline.timelineType = 32;
            ObjectCache.getInstance().put(new StringBuffer("@").append(Credentials.username).toString(), timeline);

            UserTimelineCallback callback = new UserTimelineCallback(this);
            this.requestThread = TwitterApi.getInstance().getMentions(1, 20, callback);
        } else {

            this.refreshMainForm();
            timeline.setActive(true);
        }
    }

    public final void showFollowing() {

        this.refreshLayout();

        TweetTimeline screen = (TweetTimeline) ObjectCache.getInstance().get("Following");

        if (screen == null) {

            screen = new TweetTimeline("Following");
            screen.timelineType = 14;
            ObjectCache.getInstance().put("Following", screen);

            FollowingCallback callback = new FollowingCallback(this);
            // The friends list is fetched as page 1 with 20 entries; later calls show the cached
            // screen without fetching again.
            this.requestThread = TwitterApi.getInstance().getFriends(Credentials.username, Credentials.password, 1, 20, callback);
        } else {

            this.refreshMainForm();
            screen.setVisible(true);
        }
    }

    public final void showFollowers() {

        this.refreshLayout();

        TweetTimeline screen = (TweetTimeline) ObjectCache.getInstance().get("Followers");

        if (screen == null) {

            screen = new TweetTimeline("Followers");
            screen.timelineType = 15;
            ObjectCache.getInstance().put("Followers", screen);

            FollowersCallback callback = new FollowersCallback(this);
            this.requestThread = TwitterApi.getInstance().getFollowers(Credentials.username, Credentials.password, 1, 20, callback);
        } else {

            this.refreshMainForm();
            screen.setVisible(true);
        }
    }

    public final void showBlocklist() {

        this.refreshLayout();

        TweetTimeline screen = (TweetTimeline) ObjectCache.getInstance().get("Blocklist");

        if (screen == null) {

            screen = new TweetTimeline("Blocklist");
            screen.timelineType = 8;
            ObjectCache.getInstance().put("Blocklist", screen);

            BlocklistCallback callback = new BlocklistCallback(this);
            // Blocked users are requested for page 1 only; this call takes no page size.
            this.requestThread = TwitterApi.getInstance().getBlockedUsers(Credentials.username, Credentials.password, 1, callback);
        } else {

            this.refreshMainForm();
            screen.setActive(true);
        }
    }

    public final void showInbox() {

        this.refreshLayout();

        TweetTimeline screen = (TweetTimeline) ObjectCache.getInstance().get("Inbox");

        if (screen == null) {

            screen = new TweetTimeline("Inbox");
            screen.timelineType = 9;
            ObjectCache.getInstance().put("Inbox", screen);

            InboxCallback callback = new InboxCallback(this);
            // Direct messages are requested as page 1 with 20 entries; showOutbox does the same
            // for sent messages.
            this.requestThread = TwitterApi.getInstance().getDirectMessages(Credentials.username, Credentials.password, 1, 20, callback);
        } else {

            this.refreshMainForm();
            screen.setActive(true);
        }
    }

    public final void showOutbox() {

        this.refreshLayout();

        TweetTimeline screen = (TweetTimeline) ObjectCache.getInstance().get("Outbox");

        if (screen == null) {

            screen = new TweetTimeline("Outbox");
            screen.timelineType = 10;
            ObjectCache.getInstance().put("Outbox", screen);

            OutboxCallback callback = new OutboxCallback(this);
            this.requestThread = TwitterApi.getInstance().getSentMessages(Credentials.username, Credentials.password, 1, 20, callback);
        } else {

            this.refreshMainForm();
            screen.setActive(true);
        }
    }

    public final void showUserTimeline(Tweet tweet) {

        this.refreshLayout();
        // The key is the screen name plus " Timeline", so "bob" gives "bob Timeline"; the tweet
        // and its user must not be null.
        ProfileScreen screen = (ProfileScreen) ObjectCache.getInstance().get(new StringBuffer(String.valueOf(tweet.user.screenName)).append(" Timeline").toString());

        if (screen == null) {

            screen = new ProfileScreen();
            screen.setTitle(new StringBuffer(String.valueOf(tweet.user.screenName)).append(" Timeline").toString());
            ObjectCache.getInstance().put(new StringBuffer(String.valueOf(tweet.user.screenName)).append(" Timeline").toString(), screen);
        }

        // The timeline is requested on every call, even when the screen came from the cache, and
        // the callback receives the tweet.
        ShowUserTimelineCallback callback = new ShowUserTimelineCallback(this, tweet);
        this.requestThread = TwitterApi.getInstance().getUserTimeline(tweet.user.screenName, callback);
    }

    /**
     * Does nothing unless both username and password are non-empty. Note that rememberMe is stored
     * in AppConfig.rememberMe before the settings are saved.
     */
    public final void login(String username, String password, boolean rememberMe) {

        // A null username or password throws a NullPointerException here; empty fields return
        // without any message.
        if (username.length() > 0 && password.length() > 0) {

            this.refreshLayout();
            Credentials.username = username;
            Credentials.password = password;
            AppConfig.rememberMe = rememberMe;
            // All current AppConfig settings are saved, including rememberMe, which was assigned
            // just above.
            RecordStoreManager.getInstance().saveSettings(AppConfig.autoLogin, AppConfig.logEnabled, AppConfig.rememberMe, AppConfig.transitionName, AppConfig.transitionSpeed, AppConfig.transitionReverse, AppConfig.notificationsEnabled, AppConfig.refreshIntervalMillis);

            // When rememberMe is true the credentials are stored; otherwise deleteDataStore is
            // called instead.
            if (rememberMe) {

                RecordStoreManager.getInstance().saveCredentials(username, password);
            } else {

                RecordStoreManager.getInstance().deleteDataStore();
            }


            // Without a stored OAuth account for this username, a token is requested through
            // ClientHandle, which carries the credentials; otherwise the home timeline loads
            // straight away.
            Credentials.oauthAccount = RecordStoreManager.getInstance().loadOAuthAccount(username);

            if (Credentials.oauthAccount == null) {

                ClientHandle handle = new ClientHandle(this, username, password);
                TwitterApi.getInstance().requestOAuthToken(handle);
            } else {

                this.loadHomeTimeline(username, password);
            }
        }
    }

    /**
     * Shared by login and loadHomeTimelineFor: it caches the ticker, captures the TimelineStore,
     * requests page 1 with 20 tweets, then empties history, so goBack cannot return to a screen
     * opened before login.
     */
    private void loadHomeTimeline(String username, String password) {

        if (this.homeTimeline == null) {

            this.homeTimeline = new Ticker();
            ObjectCache.getInstance().put("Home Timeline", this.homeTimeline);
        }
        this.timelineStore = TimelineStore.getInstance();

        AuthCallback callback = new AuthCallback(this);
        this.requestThread = TwitterApi.getInstance().getHomeTimeline(username, password, 1, 20, callback);

        App.getInstance().history.removeAllElements();
    }

    /**
     * The search screen is reused, its query field shows the terms, and a new search request
     * starts on every call.
     */
    public final void showSearchResults(String terms) {

        this.refreshLayout();

        SearchScreen screen = (SearchScreen) ObjectCache.getInstance().get("Search Result");

        if (screen == null) {

            screen = new SearchScreen();
            ObjectCache.getInstance().put("Search Result", screen);
        }
        screen.queryField.setText(terms);

        SearchTweetsCallback listener = new SearchTweetsCallback(this);
        this.requestThread = TwitterApi.getInstance().searchTweets(terms, listener);
    }

    /**
     * The Service queue is cleared and TimelineStore stopped before the session fields are reset
     * and the login form is shown. ObjectCache is cleared last, so the login form on screen is no
     * longer cached, and the next showLogin builds a new one.
     */
    public final void logout() {

        Service.getInstance().clear();
        TimelineStore.getInstance().stop();
        Credentials.loggedIn = false;
        Credentials.oauthAccount = null;
        this.homeTimeline = null;
        this.favouriteList = null;
        this.currentScreen = null;
        showLogin();

        if (this.timelineStore != null) {
            this.timelineStore.running = false;
        }
        ObjectCache.getInstance().clear(true);
    }

    /**
     * Sets the MIDlet.
     */
    public final void setMidlet(MIDlet midlet) {

        this.midlet = midlet;
    }

    /**
     * Goes to the previous screen in the application's history.
     */
    public final void goBack() {

        // The Service queue is cleared, as in setScreen. An empty history leaves the screen
        // unchanged, and a popped entry that is not a BaseScreen, such as a pushed null, is
        // dropped without showing anything.
        Service.getInstance().clear();
        Object previous;
        if (!this.history.empty()) {

            previous = this.history.pop();
            if (previous instanceof BaseScreen) {

                BaseScreen screen = (BaseScreen) previous;
                screen.show();
                this.currentScreen = screen;
            }
        }
    }

    /**
     * Closes the application.
     */
    public final void exitApp() {

        if (this.midlet != null) {

            this.midlet.notifyDestroyed();
        }
    }

    public final Stack getHistory() {

        // This is the live stack, so changes made through it affect goBack directly.
        return this.history;
    }

    public final ThemeResource getTheme() {

        return this.theme;
    }

    // Centres the loading animation on the screen.
    public final void refreshLayout() {

        if (this.mainForm != null) {

            // With a 240x320 display, a 32x32 image and a first component 36 high: top = 160-16 =
            // 144, bottom = 320-144-32-36-2 = 106, and left = right = 120-16 = 104.
            int top = DisplayInfo.getInstance().getHeight() / 2 - this.loadingImage.getHeight() / 2;
            int bottom = DisplayInfo.getInstance().getHeight() - top - this.loadingImage.getHeight() - this.mainForm.getComponent(0).getHeight() - 2;
            int left = DisplayInfo.getInstance().getWidth() / 2 - this.loadingImage.getWidth() / 2;
            int right = DisplayInfo.getInstance().getWidth() / 2 - this.loadingImage.getWidth() / 2;
            this.mainForm.setBounds(top, bottom, left, right, true, false);
        }
    }

    /**
     * Does nothing before startApp has created the overlay.
     */
    public final void refreshMainForm() {

        if (this.mainForm != null) {

            this.mainForm.dismiss();
        }
    }

    /**
     * Example: with A current, setScreen(B, true) pushes A and records B; calling setScreen(B,
     * true) again pushes nothing and returns early. This method only records the screen and does
     * not display it.
     */
    public final void setScreen(BaseScreen screen, boolean addToHistory) {

        Service.getInstance().clear();

        if (addToHistory && this.currentScreen != null && (!this.currentScreen.equals(screen))) {

            this.history.push(this.currentScreen);
        }

        if (!(this.currentScreen == null || (!this.currentScreen.equals(screen)))) {

            return;
        }

        this.currentScreen = screen;
    }

    public final void clearHistory() {

        this.history.removeAllElements();
    }

    /**
     * Runs the task with the given data on a new low-priority thread.
     */
    public final void runInBackground(BackgroundTask task, Object data) {

        // Each call starts a separate thread and keeps no reference to it; minimum priority lets
        // the interface threads run first.
        Thread thread = new Thread(new CallbackRunner(this, task, data));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * A ConnectionNotFoundException from platformRequest is shown to the user as a message.
     */
    public final void openPlatformUrl(String url) {

        if (this.midlet != null) {

            try {

                this.midlet.platformRequest(url);
            } catch (ConnectionNotFoundException ex) {

                getInstance().showMessage(ex.toString());
            }
        }
    }

    /**
     * The lists screen is built once, but the lists are requested again on every call, and the
     * overlay is positioned after the request starts.
     */
    public final void showUsers() {

        if (listsScreen == null) {
            listsScreen = new ListScreen();
        }
        UserListsCallback callback = new UserListsCallback(this);
        this.requestThread = TwitterApi.getInstance().getUserLists(Credentials.username, callback);
        App.getInstance().refreshLayout();
    }

    public final void showListMembers(TwitterList list) {

        if (membersForm == null) {
            membersForm = new TweetTimeline("");
        }
        membersForm.setTitle(new StringBuffer(String.valueOf(list.name)).append(" members").toString());
        // The title and timelineType are reset on every call, because a single members form is reused
        // for all lists.
        membersForm.timelineType = 0x18;

        ListMembersCallback callback = new ListMembersCallback(this);
        // Members of list.id are requested for the logged-in user, with -1L passed as it stands.
        this.requestThread = TwitterApi.getInstance().getListMembers(Credentials.username, list.id, -1L, callback);
        getInstance().refreshLayout();
    }

    public final void showNewList() {

        if (listForm == null) {
            listForm = new ListEditor();
        }
        listForm.setTitle("New List");
        // The shared editor is also used by updateList, so clearing listInfo stops a new list from
        // showing an earlier list's data.
        listForm.listInfo = null;
        listForm.setVisible(true);

    }

    /**
     * The form is built once, and the credentials are verified again on every call through
     * ListCallback.
     */
    public final void showAccountUpdate() {

        if (accountForm == null) {
            accountForm = new AccountUpdateForm();
        }
        ListCallback callback = new ListCallback(this);
        this.requestThread = TwitterApi.getInstance().verifyCredentials(callback);
        getInstance().refreshLayout();
    }

    /**
     * Favourites are requested only on the first call after a login (logout drops them). Later
     * calls just show the existing timeline and do not refresh it.
     */
    public final void showFavourites() {

        if (favouriteList == null) {
            favouriteList = new TweetTimeline("Favourites");
            favouriteList.timelineType = 29;
            FavoritesCallback callback = new FavoritesCallback(this);
            this.requestThread = TwitterApi.getInstance().getFavorites(1, callback);
            getInstance().refreshLayout();
        } else {
            favouriteList.setActive(true);
        }

    }

    /**
     * The model is built once, and saved searches are requested again on every call.
     */
    public final void showSavedSearches() {

        if (savedSearchList == null) {
            savedSearchList = new ResultsModel("Saved Search");
        }
        ResultHandler savedHandler = new ResultHandler(this);
        this.requestThread = TwitterApi.getInstance().getSavedSearches(savedHandler);
        getInstance().refreshLayout();
    }

    /**
     * Reuses the same ListEditor as showNewList, replacing its title and list info.
     */
    public final void updateList(TwitterList list) {

        if (listForm == null) {
            listForm = new ListEditor();
        }
        listForm.setTitle("Update List");
        listForm.setListInfo(list);
        listForm.setVisible(true);
    }

    /**
     * Only a selected ResultItem or TweetItem is removed from its container; with no current
     * screen, no selection or any other component, nothing changes.
     */
    public final void removeCurrentItem() {

        Component comp;
        if (currentScreen != null) {

            comp = currentScreen.getSelectedComponent();
            if (comp instanceof ResultItem || comp instanceof TweetItem) {
                comp.getContainer().remove(comp);
            }
        }
    }

    /**
     * Only OutOfMemoryError is acted on, and any other throwable is ignored. For OOM the overlay
     * is repositioned, the cache is trimmed, and the overlay is dismissed.
     */
    public static void handleError(Throwable t) {

        if (t instanceof OutOfMemoryError) {

            // Try to recover from OOM
            getInstance().refreshLayout();
            ObjectCache.getInstance().trimIfLow();
            getInstance().refreshMainForm();
        }
    }

    public final void openLink(final String url) {

        // A non-empty thumbnail URL is resolved through the Service queue, with the result going
        // to UrlResolveCallback; otherwise the original URL is opened by the platform.
        String thumbnailUrl = UrlUtil.getThumbnailUrl(url);
        if (thumbnailUrl.length() > 0) {
            this.getInstance().refreshLayout();
            final ResolvedUrl resolved = new ResolvedUrl();
            UrlResolveCallback callback = new UrlResolveCallback(this, resolved);
            Service.getInstance().enqueueWith(thumbnailUrl, callback, true);
            Service.getInstance().start();
        } else {
            this.openPlatformUrl(url);
        }
    }

    /**
     * These static accessors give same-package classes access to private state through an App
     * argument, and loadHomeTimelineFor exposes the private loader.
     */
    static Ticker getHomeTimeline(App app) {
        return app.homeTimeline;
    }

    static TimelineStore getTimelineStore(App app) {
        return app.timelineStore;
    }

    static void loadHomeTimelineFor(App app, String user, String pass) {
        app.loadHomeTimeline(user, pass);
    }

    static ListScreen getListsScreen(App app) {
        return app.listsScreen;
    }

    static TweetTimeline getMembersForm(App app) {
        return app.membersForm;
    }

    static AccountUpdateForm getAccountForm(App app) {
        return app.accountForm;
    }

    static TweetTimeline getFavouriteList(App app) {
        return app.favouriteList;
    }

    static ResultsModel getSavedSearchList(App app) {
        return app.savedSearchList;
    }
}
