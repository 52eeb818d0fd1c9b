// Stand-in for the Twitter OAuth sign-in (api.twitter.com/oauth/request_token, authorize, access_token): checks the seeded password, issues tokens; signatures are not verified.

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The three steps of the PIN (out-of-band) OAuth flow:
 * <ol>
 * <li>request_token: issues a fresh request token and secret;</li>
 * <li>authorize: a POST with oauth_token, session[username_or_email] and session[password]
 * checks the seeded password and answers a page holding the PIN in
 * {@code <div id="oauth_pin">PIN</div>} (401 and no PIN when the name or password is wrong);</li>
 * <li>access_token: the request token (oauth_token) and the PIN (oauth_verifier) from the
 * Authorization header give the user's access token: oauth_token, oauth_token_secret, user_id,
 * screen_name. A user's access token is derived from the user (StubState.accessToken), so it
 * stays valid across restarts of the stand-in.</li>
 * </ol>
 */
final class StubOAuth {

    private final StubState st;
    private final SecureRandom random = new SecureRandom();

    StubOAuth(StubState state) {
        this.st = state;
    }

    static boolean serves(StubRequest r) {
        return r.host.equals("api.twitter.com") && r.path.startsWith("/oauth/");
    }

    void handle(StubRequest r) throws IOException {
        switch (r.path) {
            case "/oauth/request_token":
                requestToken(r);
                return;
            case "/oauth/authorize":
                if (r.method.equals("POST")) {
                    authorize(r);
                    return;
                }
                // A GET gets 404 here, while Twitter answers a GET of its authorize page with the
                // sign-in form.
                break;
            case "/oauth/access_token":
                accessToken(r);
                return;
            default:
                break;
        }
        r.error(404, "Not found");
    }

    private void requestToken(StubRequest r) throws IOException {
        if (r.oauthParams().get("oauth_consumer_key") == null) {
            r.text(401, "text/plain; charset=utf-8", "Failed to validate oauth signature and token");
            return;
        }
        StubState.RequestToken t = new StubState.RequestToken();
        t.token = "req" + hex(16);
        t.secret = hex(20);
        synchronized (st) {
            st.requestTokens.put(t.token, t);
        }
        r.text(200, "text/html; charset=utf-8",
            "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true");
    }

    private void authorize(StubRequest r) throws IOException {
        String token = r.param("oauth_token");
        StubState.RequestToken t;
        synchronized (st) {
            t = token == null ? null : st.requestTokens.get(token);
        }
        if (t == null) {
            r.text(401, "text/html; charset=utf-8", page("Sign-in failed",
                "<p class=\"error\">This request token is invalid or has expired.</p>"));
            return;
        }
        String name = r.param("session[username_or_email]", "");
        String password = r.param("session[password]", "");
        StubState.User u = st.checkPassword(name.trim(), password);
        if (u == null) {
            r.text(401, "text/html; charset=utf-8", page("Sign-in failed",
                "<p class=\"error\">Invalid user name or password.</p>"));
            return;
        }
        synchronized (st) {
            t.userId = u.id;
            t.verifier = String.valueOf(1000000 + random.nextInt(9000000));
        }
        r.text(200, "text/html; charset=utf-8", page("You have allowed access",
            "<p>Enter this PIN in the application to complete the sign-in:</p>"
                + "<div id=\"oauth_pin\">" + t.verifier + "</div>"));
    }

    private void accessToken(StubRequest r) throws IOException {
        java.util.Map<String, String> o = r.oauthParams();
        String token = o.get("oauth_token");
        String verifier = o.get("oauth_verifier");
        StubState.User u = null;
        synchronized (st) {
            StubState.RequestToken t = token == null ? null : st.requestTokens.get(token);
            if (t != null && t.verifier != null && t.verifier.equals(verifier)) {
                st.requestTokens.remove(token);
                u = st.user(t.userId);
            }
        }
        if (u == null) {
            r.text(401, "text/plain; charset=utf-8", "Invalid / expired Token");
            return;
        }
        r.text(200, "text/html; charset=utf-8",
            "oauth_token=" + StubState.accessToken(u) + "&oauth_token_secret=" + StubState.accessTokenSecret(u)
                + "&user_id=" + u.id + "&screen_name=" + u.screenName);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><title>" + title + "</title></head>\n<body>\n<h2>" + title
            + "</h2>\n" + body + "\n</body></html>\n";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}
