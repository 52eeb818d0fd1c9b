/*
 * Runs TwitterApi's writing jobs and AppHost.uploadImage as alice, and checks each effect directly
 * in StubState's fields, such as alice.following or state.lists. Jobs with a callback go through
 * NetworkReadTest.ok. Callback-less jobs (destroyStatus, createBlock) are checked by polling the
 * state with await. Sign-in and the state come from NetworkReadTest.signIn, so both classes use
 * the same signed account and the same server state.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TwitterApi's writing jobs and AppHost's photo upload, as alice: each changes the stand-in's state.
 */
public class NetworkWriteTest {

    static StubState state;
    static StubState.User alice;
    static final TwitterApi api = TwitterApi.getInstance();

    @BeforeClass
    public static void signIn() {
        NetworkReadTest.signIn();
        state = NetworkReadTest.state;
        alice = NetworkReadTest.alice;
    }

    static Object ok(java.util.function.Function<ResponseCallback, Thread> job) {
        return NetworkReadTest.ok(job);
    }

    static long id(String name) {
        return state.userByName(name).id;
    }

    /** Waits for a callback-less job. */
    static void await(java.util.function.BooleanSupplier done) {
        // Polls up to 100 times at 100 ms, about 10 seconds. It then asserts the condition once
        // more, so a timeout fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            HeadlessHost.pause(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void postReplyAndDelete() {
        // The text mixes a euro sign, '&', '%' and a hashtag, and it must be stored unchanged.
        Tweet posted = (Tweet) ok(cb -> api.updateStatus("5 \u20ac & caf\u00e9 100% #net", 0L, null, null, cb));
        assertEquals("5 \u20ac & caf\u00e9 100% #net", state.findStatus(posted.tweetId).text);

        long bobs = state.latestStatus(state.userByName("bob")).id;
        // A nonzero reply id links the new status to bob's latest one.
        Tweet reply = (Tweet) ok(cb -> api.updateStatus("@bob sure", bobs, "52.5", "13.4", cb));
        assertEquals(bobs, state.findStatus(reply.tweetId).inReplyToStatusId);

        // destroyStatus takes no callback, so its effect is awaited in the state.
        api.destroyStatus("alice", "alice123", posted.tweetId);
        await(() -> state.findStatus(posted.tweetId) == null);
    }

    @Test
    public void directMessageIsAStatusStartingWithD() {
        // The new message is appended, so its index equals the size read before posting.
        int before = state.messages.size();
        // A status starting with "D " and a screen name becomes a direct message, and the stored
        // text leaves out the prefix and the name.
        ok(cb -> api.updateStatus("D bob see you at eight", 0L, null, null, cb));
        StubState.Message m = state.messages.get(before);
        assertEquals(alice.id, m.senderId);
        assertEquals(id("bob"), m.recipientId);
        assertEquals("see you at eight", m.text);
    }

    @Test
    public void followUnfollowBlockUnblockAndFavourite() {
        Tweet dave = (Tweet) ok(cb -> api.createFriendship("alice", "alice123", "dave", cb));
        assertEquals("dave", dave.user.screenName);
        assertTrue(alice.following.contains(id("dave")));
        ok(cb -> api.destroyFriendship("alice", "alice123", "dave", cb));
        assertFalse(alice.following.contains(id("dave")));

        ok(cb -> api.destroyBlock("alice", "alice123", "frank", cb));
        assertFalse(alice.blocking.contains(id("frank")));
        api.createBlock("alice", "alice123", "frank");
        await(() -> alice.blocking.contains(id("frank")));

        long coffee = state.latestStatus(state.userByName("bob")).id;
        ok(cb -> api.createFavorite(coffee, cb));
        assertTrue(alice.favourites.contains(coffee));
        // a second time the stand-in refuses (403): after its retries the thread reports it
        assertTrue(NetworkReadTest.fails(cb -> api.createFavorite(coffee, cb)).startsWith("please try again later"));
    }

    @Test
    public void listsCreateUpdateAddMemberDelete() {
        // The new list's id is not returned, so it is found by name. The loop keeps the last
        // match, and list stays null if nothing matches.
        ok(cb -> TwitterApi.createList("alice", "net mates", "private", "made by a test", cb));
        StubState.ListRec list = null;
        for (StubState.ListRec l : state.lists.values()) {
            if (l.name.equals("net mates")) {
                list = l;
            }
        }
        assertEquals("private", list.mode);
        assertEquals("made by a test", list.description);
        long listId = list.id;
        // The update changes the same ListRec found above, so its fields are read again without a
        // new lookup.
        ok(cb -> TwitterApi.updateList("alice", listId, "net mates", "public", "renamed", cb));
        assertEquals("public", list.mode);
        assertEquals("renamed", list.description);
        ok(cb -> TwitterApi.addListMember("alice", listId, "dave", cb));
        assertTrue(list.members.contains(id("dave")));
        ok(cb -> TwitterApi.deleteList("alice", listId, cb));
        assertFalse(state.lists.containsKey(listId));
    }

    @Test
    public void savedSearchAndProfileUpdate() {
        ok(cb -> TwitterApi.createSavedSearch("#net OR @bob", cb));
        // Saved searches are appended, so the newest is the last element.
        StubState.SavedSearch last = state.savedSearches.get(state.savedSearches.size() - 1);
        assertEquals("#net OR @bob", last.query);
        assertEquals(alice.id, last.userId);

        // The fields carry '~', a non-ASCII letter and '&', which must all arrive intact.
        Tweet me = (Tweet) ok(cb -> TwitterApi.updateProfile("Alice W", "http://a.example/~al", "K\u00f6ln", "bio & more", cb));
        assertEquals("Alice W", me.user.name);
        assertEquals("http://a.example/~al", alice.url);
        assertEquals("K\u00f6ln", alice.location);
        assertEquals("bio & more", alice.description);
    }

    @Test
    public void shortenedUrlIsStoredAndRedirects() {
        String longUrl = "http://example.org/a?b=c&d=~e";
        String shortUrl = (String) ok(cb -> api.shortenUrl(longUrl, cb));
        assertTrue(shortUrl, shortUrl.startsWith("http://bit.ly/"));
        // The state stores the long URL under the part of the short URL after its prefix.
        assertEquals(longUrl, state.shortUrls.get(shortUrl.substring("http://bit.ly/".length())));
    }

    @Test
    public void photoUploadPostsTheLinkAndItsThumbnailDecodes() throws Exception {
        // JSR-75 file roots live under user.home/.microemulator/filesystem
        File home = Files.createTempDirectory("netphoto").toFile();
        // With user.home pointing at a fresh temporary directory, "/c/photo.png" resolves to the
        // file written below. The property stays changed for the rest of the JVM.
        System.setProperty("user.home", home.getPath());
        File photo = new File(home, ".microemulator/filesystem/c/photo.png");
        photo.getParentFile().mkdirs();
        // A 150 by 100 image filled with pure red, so any pixel of the thumbnail can be checked
        // against 0xff0000.
        BufferedImage red = new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[150 * 100];
        java.util.Arrays.fill(pixels, 0xff0000);
        red.setRGB(0, 0, 150, 100, pixels, 0, 150);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        Files.write(photo.toPath(), png.toByteArray());

        String answer = (String) ok(cb -> AppHost.getInstance().uploadImage("alice", "alice123", "red one", "/c/photo.png", cb));
        assertTrue(answer, answer.contains("<mediaurl>http://twitpic.com/"));
        String text = state.latestStatus(alice).text;
        assertTrue(text, text.startsWith("red one http://twitpic.com/"));
        // The media id is what follows the last '/' of the link, and the server must hold exactly
        // the PNG bytes sent.
        String mediaId = text.substring(text.lastIndexOf('/') + 1);
        assertArrayEquals(png.toByteArray(), state.images.get(mediaId));

        final AbstractImage[] thumb = new AbstractImage[1];
        final CountDownLatch got = new CountDownLatch(1);
        Service.getInstance().enqueue(UrlUtil.getThumbnailUrl(text), new CommandListener() {
            public void onImage(AbstractImage image) {
                thumb[0] = image;
                got.countDown();
            }
        });
        assertTrue(got.await(10, TimeUnit.SECONDS));
        // The thumbnail must be 75 pixels wide. The alpha byte is masked off before the pixel's
        // colour is compared.
        assertEquals(75, thumb[0].getWidth());
        int[] pixel = new int[1];
        thumb[0].getRgb(pixel, 0, 30, 20, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }
}
