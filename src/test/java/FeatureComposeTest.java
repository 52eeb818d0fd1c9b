/*
 * Exercises the New Tweet composer for alice: plain and reply posts, the link shortener, trend and
 * special character insertion, and a picture upload that first asks for a missing password. Class
 * setup points user.home at a fresh temporary folder and writes a small PNG under root c/ of the
 * emulated file system, then starts the app and signs in. Every test starts from the home timeline
 * and opens a fresh composer. Some commands open a waiting dialog on the display thread, so send
 * and menuLater queue their work without waiting for it, and results are checked by polling the
 * server's statuses.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The compose form (New Tweet) as alice uses it against the stand-in: sending, replying, a
 * shortened link, a trend, a special character, and a picture picked through JSR-75 file access
 * and sent through the image host.
 */
public class FeatureComposeTest {

    /** The picture offered to the file browser; MicroEmulator maps root "c/" to user.home/.microemulator/filesystem/c. */
    static File picture;

    @BeforeClass
    public static void signIn() throws Exception {
        File home = Files.createTempDirectory("feature-compose").toFile();
        // user.home is set before the app starts, so the file browser later lists this temporary
        // folder's c/ root.
        System.setProperty("user.home", home.getPath());
        picture = new File(home, ".microemulator/filesystem/c/sunset.png");
        picture.getParentFile().mkdirs();
        // A 16 by 12 picture with one changed pixel; its file bytes are what the image upload must
        // store unchanged.
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xff8800);
        ImageIO.write(img, "png", picture);
        HeadlessHost.startApp();
        SessionSteps.signInHome("alice", "alice123");
    }

    /**
     * The composer open in the current test; it is replaced whenever a new one appears, as after a
     * reply or newTweet.
     */
    TweetComposer composer;

    @Before
    public void newTweet() {
        HeadlessHost.onDisplay(() -> App.getInstance().showHomeTimeline());
        HeadlessHost.waitFor(Ticker.class, 20000);
        SessionSteps.menu("New Tweet");
        composer = (TweetComposer) HeadlessHost.waitFor(TweetComposer.class, 20000);
    }

    void body(String text) {
        HeadlessHost.onDisplay(() -> composer.bodyField.setText(text));
    }

    String body() {
        return composer.bodyField.getText();
    }

    /** Presses Send; not waiting for the display thread, which may be showing a dialog. */
    void send() {
        Component button = SessionSteps.find(ActionButton.class, 0);
        // Focus is moved to Send on the display thread, but the key goes straight to DisplayInfo
        // so that a dialog opened by the handler cannot block this thread; the pause gives the
        // handler time to start.
        HeadlessHost.onDisplay(() -> composer.setFocused(button));
        DisplayInfo.getInstance().keyPressed(SessionSteps.FIRE);
        DisplayInfo.getInstance().keyReleased(SessionSteps.FIRE);
        HeadlessHost.pause(300);
    }

    /** Chooses a composer command that opens a waiting dialog, without waiting for it. */
    static void menuLater(String label) {
        boolean[] started = new boolean[1];
        // The flag is set on the display thread just before the command runs, which is what the
        // loop below waits for.
        DisplayInfo.getInstance().callSerially(() -> {
            started[0] = true;
            SessionSteps.menu(label);
        });
        // tasks queued before the display thread took this one would wait for the dialog
        while (!started[0]) {
            HeadlessHost.pause(20);
        }
    }

    /**
     * Scans the statuses from the newest end, holding the state's lock, for the last one by that
     * user; it returns null if the user has none.
     */
    static StubState.Status lastOf(String user) {
        StubState st = SessionSteps.state();
        synchronized (st) {
            for (int i = st.statuses.size() - 1; i >= 0; i--) {
                if (st.statuses.get(i).userId == st.userByName(user).id) {
                    return st.statuses.get(i);
                }
            }
        }
        return null;
    }

    static void waitLast(String user, String text) {
        // Polls until the user's latest status has exactly this text.
        SessionSteps.waitUntil(() -> lastOf(user).text.equals(text), user + " posting " + text);
    }

    @Test
    public void sendsStatusAndReply() {
        body("Compose job works");
        send();
        waitLast("alice", "Compose job works");
        HeadlessHost.waitFor(Ticker.class, 20000);

        // Replies to bob's latest status. The composer opens with "@bob " already in the body, so
        // appending "agreed" must post "@bob agreed" with bob's status id as in-reply-to.
        long bobs = lastOf("bob").id;
        HeadlessHost.onDisplay(() -> App.openTweetReply("@bob ", bobs));
        composer = (TweetComposer) HeadlessHost.waitFor(TweetComposer.class, 20000);
        body(body() + "agreed");
        send();
        waitLast("alice", "@bob agreed");
        assertEquals(bobs, lastOf("alice").inReplyToStatusId);
        HeadlessHost.waitFor(Ticker.class, 20000);
    }

    @Test
    public void shortensOnlyHttpLinks() {
        body("see");
        menuLater("Add link");
        HeadlessHost.waitFor(UrlShortenerScreen.class, 20000);
        SearchBox url = (SearchBox) SessionSteps.find(SearchBox.class, 0);
        // An ftp link is refused: after Shorten the composer comes back with its body unchanged
        // and the server stores no short link. The pause leaves time for any late change.
        HeadlessHost.onDisplay(() -> url.setText("ftp://example.org/file"));
        SessionSteps.menu("Shorten");
        HeadlessHost.waitFor(TweetComposer.class, 20000);
        HeadlessHost.pause(1000);
        assertEquals("see", body());
        assertTrue(SessionSteps.state().shortUrls.isEmpty());

        menuLater("Add link");
        HeadlessHost.waitFor(UrlShortenerScreen.class, 20000);
        SearchBox url2 = (SearchBox) SessionSteps.find(SearchBox.class, 0);
        HeadlessHost.onDisplay(() -> url2.setText("http://example.org/a/Long/Page?Id=7"));
        SessionSteps.menu("Shorten");
        // An http link is shortened and appended after a space. The rest of the body after the
        // bit.ly prefix is the hash that the server maps back to the long URL.
        SessionSteps.waitUntil(() -> body().startsWith("see http://bit.ly/"), "the short link");
        String hash = body().substring("see http://bit.ly/".length());
        assertEquals("http://example.org/a/Long/Page?Id=7", SessionSteps.state().shortUrls.get(hash));
        HeadlessHost.waitFor(TweetComposer.class, 20000);
    }

    @Test
    public void insertsTrendAndSpecialCharacter() {
        body("hello");
        menuLater("Insert Trend");
        HeadlessHost.waitFor(InsertTrendForm.class, 20000);
        // The trend form lists at least two tags; #j2me is selected and inserted after a space,
        // giving "hello #j2me".
        assertTrue(FeatureSearchTest.listed().size() >= 2);
        ChoiceList trends = FeatureSearchTest.list();
        int i = FeatureSearchTest.entries(trends).indexOf("#j2me");
        HeadlessHost.onDisplay(() -> trends.setSelectedIndex(i));
        SessionSteps.menu("Insert");
        SessionSteps.waitUntil(() -> body().equals("hello #j2me"), "the trend in the text");

        menuLater("Ins. Special Char");
        HeadlessHost.waitFor(SpecialCharScreen.class, 20000);
        // The special characters are TextLabels; focusing the one with this text makes Insert
        // append it directly, with no space.
        for (Component c : SessionSteps.all(TextLabel.class)) {
            if ("\u00a9".equals(((TextLabel) c).getText())) {
                HeadlessHost.onDisplay(() -> c.getScreen().setFocused(c));
            }
        }
        SessionSteps.menu("Insert");
        SessionSteps.waitUntil(() -> body().equals("hello #j2me\u00a9"), "the character in the text");
    }

    void pickPicture() {
        // Browses from the roots into c/ and picks the file, after which the composer shows the
        // picture's path ending in /c/sunset.png.
        SessionSteps.menu("Insert Image");
        HeadlessHost.waitFor(FileBrowser.class, 20000);
        SessionSteps.waitUntil(() -> FeatureSearchTest.listed().contains("c/"), "the roots");
        FeatureSearchTest.choose("c/");
        SessionSteps.waitUntil(() -> FeatureSearchTest.listed().contains("sunset.png"), "folder c/");
        FeatureSearchTest.choose("sunset.png");
        HeadlessHost.waitFor(TweetComposer.class, 20000);
        SessionSteps.waitText("/c/sunset.png");
    }

    @Test
    public void sendsPictureAskingForMissingPasswordAndDropsRemovedOne() throws Exception {
        // With the stored password emptied, the first send stops at a prompt; the password box is
        // the second component of the composer's password container.
        Credentials.password = "";
        body("Evening sky");
        pickPicture();
        send();
        SessionSteps.waitText("Please enter your password");
        SessionSteps.menu("OK");
        SearchBox password = (SearchBox) TweetComposer.getPasswordContainer(composer).getComponentAt(1);
        HeadlessHost.onDisplay(() -> password.setText("alice123"));
        send();
        SessionSteps.waitUntil(() -> lastOf("alice").text.startsWith("Evening sky"), "the picture post");
        // The picture's id is whatever follows the twitpic.com link in the posted text, and the
        // server must hold the exact bytes of the file under that id.
        String id = lastOf("alice").text.replaceAll("(?s).*http://twitpic.com/", "");
        assertArrayEquals(Files.readAllBytes(picture.toPath()), SessionSteps.state().images.get(id));
        SessionSteps.waitText("http://twitpic.com/" + id);
        SessionSteps.menu("OK");

        // A second post picks the picture again but removes it before sending: the text is posted
        // alone and the server's images still hold only the first id.
        newTweet();
        body("No picture after all");
        pickPicture();
        SessionSteps.menu("Remove image");
        send();
        waitLast("alice", "No picture after all");
        HeadlessHost.waitFor(Ticker.class, 20000);
        assertEquals(Arrays.asList(id), Arrays.asList(SessionSteps.state().images.keySet().toArray()));
    }
}
