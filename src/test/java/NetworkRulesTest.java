/*
 * Checks the rules beneath the network jobs, mostly without going through a job's callback.
 * OAuthSigner's Authorization header is parsed, and its HMAC-SHA1 signature is recomputed
 * independently with javax.crypto. TwitterApi.parse is fed one sample body per request id. Error
 * paths run synchronously by calling the request threads' run methods on the test thread, and
 * GzipUtil, Service and the JSON classes are tried at their edges. Tests that run request threads
 * or Service call HeadlessHost.startApp first.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The rules under the network jobs: OAuth signature (vs javax.crypto), request ids to parsers,
 * errors to the callback, gzip and JSON edge cases.
 */
public class NetworkRulesTest {

    /**
     * Percent-encodes in the style the signature base needs. URLEncoder does form encoding, and
     * the replacements undo its three differences: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
     */
    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Expects 'OAuth k="v",k2="v2"' with no space after each comma. substring(6) drops the scheme,
     * eq + 2 skips '="', and length - 1 drops the closing quote before each value is URL-decoded.
     * The TreeMap keeps keys sorted for expectedSignature.
     */
    static Map<String, String> header(Hashtable headers) throws Exception {
        String h = (String) headers.get("Authorization");
        assertTrue(h, h.startsWith("OAuth "));
        Map<String, String> p = new TreeMap<>();
        for (String pair : h.substring(6).split(",")) {
            int eq = pair.indexOf('=');
            p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 2, pair.length() - 1), "UTF-8"));
        }
        return p;
    }

    /** The base string of RFC 5849 3.4.1, signed with the consumer and token secrets. */
    static String expectedSignature(String method, String url, Map<String, String> params, String tokenSecret) throws Exception {
        StringBuilder norm = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // The TreeMap order gives the sorted parameter string. oauth_signature is left out
            // because it is the value being computed, and the joined string is encoded once more
            // as the base's third part.
            if (!e.getKey().equals("oauth_signature")) {
                norm.append(norm.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            }
        }
        String base = method + "&" + enc(url) + "&" + enc(norm.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the consumer secret and the token secret joined by '&'. With an empty token
        // secret, the key ends in '&'.
        mac.init(new SecretKeySpec(("YOUR_CONSUMER_SECRET&" + tokenSecret).getBytes("UTF-8"), "HmacSHA1"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
    }

    static AuthToken token(String token, String secret) {
        AuthToken t = new AuthToken();
        t.token = token;
        t.secret = secret;
        return t;
    }

    @Test
    public void signedRequestCarriesAVerifiableHmacSha1Signature() throws Exception {
        Hashtable headers = new Hashtable();
        // The status mixes non-ASCII characters with '&', ':' and '%', so any encoding step that
        // differs between signer and checker changes the signature.
        String status = "caf\u00e9 5\u20ac & more: 100%";
        OAuthSigner.getInstance().authorize(headers, token("1001-abc", "s3cr3t"), "POST",
            "http://api.twitter.com/1/statuses/update.json?status=" + UrlUtil.urlEncode(status) + "&in_reply_to_status_id=42");
        Map<String, String> p = header(headers);
        assertEquals("YOUR_CONSUMER_KEY", p.get("oauth_consumer_key"));
        assertEquals("1001-abc", p.get("oauth_token"));
        assertEquals("HMAC-SHA1", p.get("oauth_signature_method"));
        assertEquals(ClockSync.getInstance().serverTime, Long.parseLong(p.get("oauth_timestamp")), 2);
        assertTrue(p.get("oauth_nonce").matches("[0-9a-f]{40}"));
        // Query parameters are signed but absent from the header, so they are added to the
        // header's values, and the URL is passed to the checker without its query.
        Map<String, String> signed = new TreeMap<>(p);
        signed.put("status", status);
        signed.put("in_reply_to_status_id", "42");
        assertEquals(expectedSignature("POST", "http://api.twitter.com/1/statuses/update.json", signed, "s3cr3t"),
            p.get("oauth_signature"));

        Hashtable again = new Hashtable();
        // Without a token, the header has no oauth_token and the key uses an empty token secret.
        // The nonce must also change between calls.
        OAuthSigner.getInstance().authorize(again, null, "GET", "http://api.twitter.com/oauth/request_token");
        Map<String, String> q = header(again);
        assertFalse(q.containsKey("oauth_token"));
        assertNotEquals(p.get("oauth_nonce"), q.get("oauth_nonce"));
        assertEquals(expectedSignature("GET", "http://api.twitter.com/oauth/request_token", q, ""), q.get("oauth_signature"));
    }

    @Test
    public void accessTokenRequestSignsTheVerifierWithTheRequestTokenSecret() throws Exception {
        Hashtable headers = new Hashtable();
        OAuthSigner.getInstance().authorizeWithVerifier(headers, token("rt-1", "rs-1"), "GET",
            "http://api.twitter.com/oauth/access_token", "1234567");
        Map<String, String> p = header(headers);
        // The verifier is both sent in the header and covered by the signature, which is keyed
        // with the request token's secret.
        assertEquals("1234567", p.get("oauth_verifier"));
        assertEquals("rt-1", p.get("oauth_token"));
        assertEquals(expectedSignature("GET", "http://api.twitter.com/oauth/access_token", p, "rs-1"), p.get("oauth_signature"));
    }

    /**
     * USER and STATUS are left unclosed so cases can append a nested object and the braces: STATUS
     * + ",\"user\":" + USER + "}}" closes the user, then the status.
     */
    static final String USER = "{\"id\":7,\"screen_name\":\"amy\",\"name\":\"Amy\",\"description\":\"\",\"location\":\"\","
        + "\"profile_image_url\":\"http://i/a.png\",\"url\":null,\"followers_count\":1,\"friends_count\":2,"
        + "\"statuses_count\":3,\"created_at\":\"x\",\"following\":false";
    static final String STATUS = "{\"id\":9,\"text\":\"hi\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"source\":\"web\"";

    @Test
    public void requestIdsPickTheirParser() throws Exception {
        String statuses = "[" + STATUS + ",\"user\":" + USER + "}}]";
        String users = "[" + USER + ",\"status\":" + STATUS + "}}]";
        // Each row holds a request id, a body, the result's class and, for Vectors, the class of
        // the single expected element (null otherwise). The lookups after the loop reach rows by
        // position, cases[10] to cases[15], so moving a row breaks them. Request 23's two groups
        // both holding #x must still yield one item.
        Object[][] cases = {
            {1, statuses, Vector.class, Tweet.class},
            {19, STATUS + ",\"user\":" + USER + "}}", Tweet.class, null},
            {9, users, Vector.class, Tweet.class}, {30, USER + ",\"status\":" + STATUS + "}}", Tweet.class, null},
            {13, "[{\"id\":1,\"text\":\"t\",\"created_at\":\"x\",\"sender\":" + USER + "},\"recipient\":" + USER + "}}]",
                Vector.class, DirectMessage.class},
            {14, "{\"relationship\":{\"source\":{\"following\":true,\"blocking\":false}}}", RelationState.class, null},
            {21, "{\"results\":[{\"id\":1,\"from_user_id\":2,\"from_user\":\"a\",\"profile_image_url\":\"u\",\"text\":\"t\","
                + "\"source\":\"s\",\"created_at\":\"c\"}]}", Vector.class, Tweet.class},
            {23, "{\"trends\":{\"a\":[{\"name\":\"#x\",\"query\":\"#x\"}],\"b\":[{\"name\":\"#x\",\"query\":\"#x\"}]}}",
                Vector.class, ItemModel.class},
            {25, "[{\"id\":1,\"name\":\"n\",\"query\":\"q\"}]", Vector.class, ItemModel.class},
            {27, "{\"lists\":[{\"id\":1,\"name\":\"l\",\"description\":\"\",\"mode\":\"public\",\"member_count\":0}]}",
                Vector.class, TwitterList.class},
            {28, "{\"users\":[" + USER + ",\"status\":null}],\"next_cursor\":0,\"previous_cursor\":0}", UserPage.class, null},
            {32, "{\"results\":{\"http://l\":{\"shortUrl\":\"http://bit.ly/1\"}}}", String.class, null},
            {33, "{\"image\":\"i\",\"url\":\"u\"}", ActionTarget.class, null},
            {40, "oauth_token=t&oauth_token_secret=s&oauth_callback_confirmed=true", AuthToken.class, null},
            {41, "<div id=\"oauth_pin\">\n  1234567\n</div>", String.class, null},
            {49, "Tue, 15 Nov 1994 08:12:31 GMT", Long.class, null},
            {29, "{\"id\":1}", String.class, null},
        };
        for (Object[] c : cases) {
            Object r = TwitterApi.parse(((Integer) c[0]).intValue(), (String) c[1]);
            assertEquals("request " + c[0], c[2], r.getClass());
            if (c[3] != null) {
                assertEquals("request " + c[0], 1, ((Vector) r).size());
                assertEquals("request " + c[0], c[3], ((Vector) r).elementAt(0).getClass());
            }
        }
        // Request 49 yields epoch seconds in UTC. From 1994-01-01 (757382400), add 318 days to 15
        // November (27475200) and 08:12:31 (29551) to get 784887151.
        assertEquals("1234567", TwitterApi.parse(41, (String) cases[14][1]));
        assertEquals(784887151L, TwitterApi.parse(49, (String) cases[15][1]));
        assertEquals("s", ((AuthToken) TwitterApi.parse(40, (String) cases[13][1])).secret);
        // A user-page entry whose status is null carries an empty text.
        assertEquals("", ((Tweet) ((UserPage) TwitterApi.parse(28, (String) cases[10][1])).users.elementAt(0)).text);
    }

    @Test
    public void failuresReachTheCallbackAsErrors() {
        NetworkReadTest.Answer noPin = new NetworkReadTest.Answer();
        // dispatchResponse runs on the test thread, so the error is already set when it returns,
        // and no latch wait is needed.
        TwitterApi.dispatchResponse(41, "<html>Sorry</html>", noPin);
        assertEquals("invalid username and password combination", noPin.error);
        NetworkReadTest.Answer noToken = new NetworkReadTest.Answer();
        TwitterApi.dispatchResponse(45, "error=yes", noToken);
        assertNotNull(noToken.error);
        // A null callback must be tolerated; the call only has to return without throwing.
        TwitterApi.handleError(null, "nobody listens", null);

        HeadlessHost.startApp();
        NetworkReadTest.Answer unsigned = new NetworkReadTest.Answer();
        // run() is called directly rather than started, so each answer is in place on return.
        // RequestRunnable joins its message parts with a space, and the two thread classes with a
        // newline.
        new RequestRunnable(TwitterApi.getInstance(), 3, "http://api.twitter.com/1/nothing.json", null, "GET", null, unsigned).run();
        assertEquals("please try again later Not Found", unsigned.error);
        NetworkReadTest.Answer other = new NetworkReadTest.Answer();
        new UnsignedRequestThread(32, "http://api.bit.ly/nothing", null, "GET", null, other).run();
        assertEquals("please try again later\nNot Found", other.error);
        NetworkReadTest.Answer signed = new NetworkReadTest.Answer();
        // This assignment stays in the static Credentials.oauthAccount after the test ends.
        Credentials.oauthAccount = token("1001-forged", "x");
        new HttpRequestThread(1, "http://api.twitter.com/1/statuses/home_timeline.json", null, "GET", null, signed,
            Credentials.oauthAccount).run();
        assertEquals("please try again later\nUnauthorized", signed.error);
    }

    @Test
    public void postGoesToTheBaseUrlWithTheQueryAsItsBody() throws Exception {
        HeadlessHost.startApp();
        String[] seen = new String[2];
        // Port 0 lets the system pick a free port, read back through getAddress. The handler
        // stores what it saw in an array, because the lambda cannot assign locals.
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(
            new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            seen[0] = ex.getRequestURI().toString();
            seen[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        http.start();
        try {
            new UnsignedRequestThread(29, "http://127.0.0.1:" + http.getAddress().getPort() + "/shorten?a=1&b=2", null,
                "POST", null, new NetworkReadTest.Answer()).run();
        } finally {
            http.stop(0);
        }
        // For POST, the query leaves the URL and becomes the request body.
        assertEquals("/shorten", seen[0]);
        assertEquals("a=1&b=2", seen[1]);
    }

    @Test
    public void gzipBodiesAreUnzippedAndPlainOnesPassThrough() throws Exception {
        byte[] plain = "{\"a\":\"\u00e9\"}".getBytes("UTF-8");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
            z.write(plain);
        }
        assertArrayEquals(plain, GzipUtil.decompress(zipped.toByteArray()));
        // Input that is not gzip comes back as the very same array, not a copy. Twelve bytes keep
        // the 10-byte gzip header but cut the compressed data and trailer, which must raise
        // IOException.
        assertSame(plain, GzipUtil.decompress(plain));
        try {
            GzipUtil.decompress(Arrays.copyOf(zipped.toByteArray(), 12));
            fail("a cut gzip body must fail");
        } catch (IOException expected) {
        }
    }

    @Test
    public void downloadsQueuedAfterAClearStillArrive() throws Exception {
        HeadlessHost.startApp();
        Service s = Service.getInstance();
        // Each round queues six URLs, starts, clears, then queues one more with a callback and
        // starts again, and that request must still complete. The round suffix keeps every URL
        // distinct across rounds.
        for (int round = 0; round < 5; round++) {
            for (int i = 1001; i <= 1006; i++) {
                s.enqueueWith("http://a0.twimg.com/profile_images/" + i + "/avatar_normal.png?" + round, null, false);
            }
            s.start();
            s.clear();
            CountDownLatch got = new CountDownLatch(1);
            s.enqueueWith("http://a0.twimg.com/profile_images/1001/avatar_normal.png?new" + round, image -> got.countDown(), false);
            s.start();
            assertTrue("round " + round, got.await(5, TimeUnit.SECONDS));
        }
    }

    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only on JsonException. A normal return hits fail, and any other exception propagates
     * and fails the test.
     */
    static void raises(Call c) throws Exception {
        try {
            c.run();
            fail("no JsonException");
        } catch (JsonException expected) {
        }
    }

    @Test
    public void jsonNullNumbersBooleansAndMissingKeys() throws Exception {
        // The getters coerce: the quoted "12" reads as int 12, 1.5e3 as long 1500 and "true" as a
        // boolean. A JSON null equals null, reports isNull and reads as the string "null".
        JsonObject o = new JsonObject("{\"n\":null,\"s\":\"12\",\"b\":\"true\",\"d\":1.5e3,\"a\":[1,{}]}");
        assertTrue(o.get("n").equals(null));
        assertTrue(o.isNull("n"));
        assertEquals("null", o.getString("n"));
        assertEquals(12, o.getInt("s"));
        assertEquals(1500L, o.getLong("d"));
        assertTrue(o.getBoolean("b"));
        JsonArray a = o.getJsonArray("a");
        assertNotNull(a.getJsonObject(1));
        // A missing key, a null where an object is wanted, index 2 of a two-element array, a
        // non-boolean string and an unterminated array must all raise JsonException.
        raises(() -> o.getJsonObject("missing"));
        raises(() -> o.getJsonObject("n"));
        raises(() -> a.get(2));
        raises(() -> o.getBoolean("s"));
        raises(() -> new JsonArray("[1,"));
    }
}
