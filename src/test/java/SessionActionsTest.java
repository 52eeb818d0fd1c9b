/*
 * Drives the running app as a user would, signed in once as alice, and checks both the screens and
 * StubState. actionsFor opens a timeline, waits for its pictures, FIREs the matching entry and
 * returns the actions list. choose waits for an entry, selects it on the display thread and FIREs
 * it. The methods run in name order and depend on each other: c_ starts on the profile screen that
 * b_ opened, and later tests see the follows, blocks and favourites that earlier ones changed.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A tweet's actions (FIRE on an entry, then one of the actions screen's entries) and the profile
 * they lead to, as alice (one app for the whole class).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionActionsTest {

    private static StubState.User alice;

    @BeforeClass
    public static void signIn() {
        HeadlessHost.startApp();
        SessionSteps.signInHome("alice", "alice123");
        alice = SessionSteps.state().userByName("alice");
    }

    private static ChoiceList actionsFor(String part) {
        return actionsFor("My Timeline", "Friends Timelines", part);
    }

    /** Opens the timeline from the menu and FIREs the entry whose text holds the part. */
    private static ChoiceList actionsFor(String label, String title, String part) {
        // Backs out at most three screens until the current one offers the label, so a call can
        // start from wherever the previous step left the app.
        for (int i = 0; i < 3 && !SessionSteps.hasCommand(HeadlessHost.current(), label); i++) {
            SessionSteps.menu("Back");
        }
        SessionSteps.open(label, title, 2);
        SessionSteps.waitText(part);
        // at a user's pace: the pictures of the list have arrived
        SessionSteps.waitUntil(() -> SessionSteps.all(ResultItem.class).stream()
                .allMatch(c -> ((ResultItem) c).imageLoaded), "the pictures");
        for (Component c : SessionSteps.all(ResultItem.class)) {
            // The first entry whose text contains part wins, so part must be unique among the
            // entries shown.
            if (((ResultItem) c).getTweet().text.indexOf(part) >= 0) {
                SessionSteps.press(c, SessionSteps.FIRE);
                HeadlessHost.waitFor(ActionsScreen.class, 5000);
                return (ChoiceList) SessionSteps.find(ChoiceList.class, 0);
            }
        }
        throw new AssertionError("no entry " + part);
    }

    /** Chooses the entry of the actions list, once it is there. */
    private static void choose(final ChoiceList list, final String entry) {
        // Some entries appear only after a lookup, such as Unfollow once the friendship is known,
        // so this waits instead of reading the list once.
        SessionSteps.waitUntil(() -> entries(list).contains(entry), "entry " + entry + " in " + entries(list));
        // The selection is changed on the display thread, and FIRE then picks the selected entry.
        HeadlessHost.onDisplay(() -> list.setSelectedIndex(entries(list).indexOf(entry)));
        SessionSteps.press(list, SessionSteps.FIRE);
    }

    private static List<Object> entries(ChoiceList list) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++) {
            out.add(list.getItemAt(i));
        }
        return out;
    }

    private static TweetComposer composer() {
        return (TweetComposer) HeadlessHost.waitFor(TweetComposer.class, 5000);
    }

    @Test
    public void a_actionsOfAStatusReplyRetweetAndDm() {
        ChoiceList list = actionsFor("how is the new client");
        SessionSteps.waitUntil(() -> entries(list).contains("Unfollow"), "the friendship looked up");
        // The exact order is the text's mention and hashtag first, then the fixed actions, with
        // Unfollow because alice follows bob.
        assertEquals("[@alice, #j2me, Reply, Retweet, DM, bob timeline, Favourite, Add To List, Block, Unfollow]",
                entries(list).toString());
        choose(list, "Reply");
        assertEquals("@bob ", composer().bodyField.getText());
        // A reply carries the status id, while the retweet below only prefills the text and leaves
        // the id at 0.
        assertTrue(composer().replyToId > 0);

        choose(actionsFor("how is the new client"), "Retweet");
        assertEquals("RT @bob: @alice how is the new client coming along? #j2me", composer().bodyField.getText());
        assertEquals(0, composer().replyToId);

        choose(actionsFor("how is the new client"), "DM");
        assertEquals("D bob ", composer().bodyField.getText());
    }

    @Test
    public void b_mentionOpensTheProfile() {
        choose(actionsFor("Meetup tonight"), "@bob");
        HeadlessHost.waitFor(ProfileScreen.class, 5000);
        // The profile data arrives after the screen, so this waits for the follower count first.
        // The avatar is done once its icon is no longer the default image.
        SessionSteps.waitText("Followers : 1");
        assertTrue(SessionSteps.text().contains("Coffee first, code later #coffee"));
        assertTrue(SessionSteps.text().contains("Tweets : 3"));
        assertTrue(SessionSteps.text().contains("Bio : Coffee, trains and phones."));
        assertTrue(SessionSteps.text().contains("Loc : London"));
        assertEquals(3, SessionSteps.waitItems(3).size());
        SessionSteps.waitUntil(() -> ((CenteredIconLabel) SessionSteps.find(CenteredIconLabel.class, 0)).getIcon()
                != Service.getInstance().getDefaultImage(), "the avatar");
    }

    @Test
    public void c_profileButtonsFollowMessageAndBlock() {
        // Button 0 toggles between follow and unfollow, and its text shows the state the app last
        // reached.
        ActionButton follow = (ActionButton) SessionSteps.find(ActionButton.class, 0);
        SessionSteps.waitUntil(() -> "unfollow".equalsIgnoreCase(follow.getText()), "the unfollow button");
        long bob = SessionSteps.state().userByName("bob").id;
        SessionSteps.press(follow, SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> "follow".equalsIgnoreCase(follow.getText()), "the follow button");
        assertFalse(alice.following.contains(bob));
        SessionSteps.press(follow, SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> "unfollow".equalsIgnoreCase(follow.getText()), "bob followed again");
        assertTrue(alice.following.contains(bob));

        // Button 2 blocks. A blocked user gets no message button, so only two buttons remain and
        // the unblock button moves to index 1. After unblocking there are three again, and index 1
        // is the message button.
        ActionButton block = (ActionButton) SessionSteps.find(ActionButton.class, 2);
        SessionSteps.press(block, SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> alice.blocking.contains(bob) && SessionSteps.all(ActionButton.class).size() == 2,
                "bob blocked, no message button");
        SessionSteps.press(SessionSteps.find(ActionButton.class, 1), SessionSteps.FIRE);
        SessionSteps.waitUntil(() -> !alice.blocking.contains(bob) && SessionSteps.all(ActionButton.class).size() == 3,
                "bob unblocked, message button back");

        SessionSteps.press(SessionSteps.find(ActionButton.class, 1), SessionSteps.FIRE);
        assertEquals("D bob ", composer().bodyField.getText());

        // Back on the timeline, bob posts through the server, and Reload must show the new status.
        SessionSteps.menu("Back");
        SessionSteps.post("bob", "Posted while you looked");
        SessionSteps.menu("Reload");
        SessionSteps.waitText("Posted while you looked");
    }

    @Test
    public void d_hashtagRunsTheSearch() {
        choose(actionsFor("Meetup tonight"), "#opensource");
        HeadlessHost.waitFor(SearchScreen.class, 5000);
        assertEquals(3, SessionSteps.waitItems(3).size());
    }

    private static ChoiceList publicActions(String part) {
        return actionsFor("Public Timeline", "Public Timelines", part);
    }

    @Test
    public void e_favouriteFollowAndBlockFromTheActions() {
        StubState st = SessionSteps.state();
        choose(publicActions("licences explained"), "Favourite");
        // Favourites reach 3 through this one addition, so the count depends on how many alice
        // already had.
        SessionSteps.waitUntil(() -> alice.favourites.size() == 3, "a third favourite");
        choose(publicActions("Meetup tonight"), "Unfollow");
        SessionSteps.waitUntil(() -> !alice.following.contains(st.userByName("carol").id), "carol unfollowed");
        choose(publicActions("Coffee first"), "Follow");
        SessionSteps.waitUntil(() -> alice.following.contains(st.userByName("bob").id), "bob followed");
        choose(publicActions("Night market"), "Block");
        SessionSteps.waitUntil(() -> alice.blocking.contains(st.userByName("dave").id), "dave blocked");
        choose(publicActions("Get 1000 followers"), "Unblock");
        SessionSteps.waitUntil(() -> !alice.blocking.contains(st.userByName("eve").id), "eve unblocked");
        choose(publicActions("Testing search"), "Delete");
        // Deleting goes through a Ticker, and the status is gone once a search for its text finds
        // nothing.
        HeadlessHost.waitFor(Ticker.class, 5000);
        SessionSteps.waitUntil(() -> st.search("Testing search").isEmpty(), "the status deleted");
    }

    @Test
    public void f_pictureLinkShowsItsThumbnail() {
        StubState st = SessionSteps.state();
        // The image must exist under pic1 before the status linking to it is posted. It is added
        // while holding the state's lock.
        synchronized (st) {
            st.images.put("pic1", new byte[] {1, 2, 3});
        }
        SessionSteps.post("alice", "My desk http://twitpic.com/pic1");
        choose(actionsFor("My desk"), "http://twitpic.com/pic1");
        // Choosing the link opens a dialog with a label showing a 75-pixel-wide thumbnail.
        SessionSteps.waitUntil(() -> SessionSteps.all(TextLabel.class).stream()
                .anyMatch(c -> ((TextLabel) c).getIcon() != null && ((TextLabel) c).getIcon().getWidth() == 75),
                "the thumbnail in a dialog");
        assertTrue(HeadlessHost.current() instanceof MenuForm);
    }
}
