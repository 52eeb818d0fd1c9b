// Stand-in for the bit.ly URL shortener (api.bit.ly/shorten v2.0.1) and its short links (bit.ly/<hash> redirects to the stored long URL).

import java.io.IOException;
import java.util.Map;

/**
 * Stores each long URL once under a short hash and answers in the v2 shape the phone reads:
 * {"errorCode":0,"errorMessage":"","results":{"LONG":{"hash":..,"shortKeywordUrl":"",
 * "shortUrl":"http://bit.ly/HASH","userHash":HASH}},"statusCode":"OK"}. GET bit.ly/HASH
 * redirects (301) to the long URL.
 */
final class StubShortener {

    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final StubState st;

    StubShortener(StubState state) {
        this.st = state;
    }

    static boolean serves(StubRequest r) {
        return r.host.equals("api.bit.ly") || r.host.equals("bit.ly");
    }

    void handle(StubRequest r) throws IOException {
        if (r.host.equals("api.bit.ly")) {
            if (r.path.equals("/shorten")) {
                shorten(r);
            } else {
                r.error(404, "Not found");
            }
            return;
        }
        String hash = r.path.length() > 1 ? r.path.substring(1) : "";
        String longUrl;
        synchronized (st) {
            longUrl = st.shortUrls.get(hash);
        }
        if (longUrl == null) {
            r.text(404, "text/html; charset=utf-8", "<html><body>No such short link: " + StubTwitterApi.escapeHtml(hash) + "</body></html>");
        } else {
            r.redirect(longUrl);
        }
    }

    private void shorten(StubRequest r) throws IOException {
        // Only longUrl is read. login, apiKey and format are ignored, so a request without
        // credentials still gets a short link. bit.ly's API instead answers with an error when
        // login or apiKey is missing or wrong.
        String longUrl = r.param("longUrl", "").trim();
        if (!longUrl.matches("(?i)[a-z][a-z0-9+.-]*://\\S+")) {
            r.json(200, StubJson.obj().put("errorCode", 1206).put("errorMessage", "URL you tried to shorten was invalid.")
                .put("results", StubJson.obj()).put("statusCode", "ERROR"));
            return;
        }
        String hash = null;
        synchronized (st) {
            for (Map.Entry<String, String> e : st.shortUrls.entrySet()) {
                if (e.getValue().equals(longUrl)) {
                    hash = e.getKey();
                }
            }
            if (hash == null) {
                hash = encode(st.newId());
                st.shortUrls.put(hash, longUrl);
            }
        }
        r.json(200, StubJson.obj().put("errorCode", 0).put("errorMessage", "")
            .put("results", StubJson.obj().put(longUrl, StubJson.obj().put("hash", hash)
                .put("shortKeywordUrl", "").put("shortUrl", "http://bit.ly/" + hash).put("userHash", hash)))
            .put("statusCode", "OK"));
    }

    private static String encode(long n) {
        StringBuilder b = new StringBuilder();
        do {
            b.append(ALPHABET.charAt((int) (n % ALPHABET.length())));
            n /= ALPHABET.length();
        } while (n > 0);
        return b.reverse().toString();
    }
}
