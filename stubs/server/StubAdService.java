// Stand-in for the ad service (ads.example.com/ad.json?page=<page id>): answers {"image": banner URL, "url": click URL} and serves a blank banner image.

import java.io.IOException;

/**
 * One ad per page id (the phone asks for "login", "timelineup", "listbottom" ...), answered in
 * the shape the phone's parseMedia reads. The banner is a blank image on this same host
 * (/banner/<page>.png); the click URL (/click/<ad id>) counts the click and answers a small page.
 */
final class StubAdService {

    static final int BANNER_WIDTH = 240;
    static final int BANNER_HEIGHT = 32;

    private final StubState st;

    StubAdService(StubState state) {
        this.st = state;
    }

    static boolean serves(StubRequest r) {
        return r.host.equals("ads.example.com");
    }

    void handle(StubRequest r) throws IOException {
        String p = r.path;
        if (p.equals("/ad.json")) {
            String page = r.param("page", "default").trim();
            StubState.Ad ad;
            synchronized (st) {
                ad = st.ads.get(page);
                if (ad == null) {
                    ad = new StubState.Ad();
                    ad.id = "ad" + st.newId();
                    ad.page = page;
                    st.ads.put(page, ad);
                }
            }
            String base = "http://" + r.host;
            r.json(200, StubJson.obj()
                .put("image", base + "/banner/" + StubTwitterApi.urlEncode(page) + ".png")
                .put("url", base + "/click/" + ad.id));
            return;
        }
        if (p.startsWith("/banner/")) {
            r.send(200, "image/png", StubImages.blank(BANNER_WIDTH, BANNER_HEIGHT, 0xffffff));
            return;
        }
        if (p.startsWith("/click/")) {
            String id = p.substring(7);
            synchronized (st) {
                for (StubState.Ad ad : st.ads.values()) {
                    if (ad.id.equals(id)) {
                        ad.clicks++;
                        r.text(200, "text/html; charset=utf-8",
                            "<html><body><p>Ad " + id + " for page " + StubTwitterApi.escapeHtml(ad.page)
                                + ": " + ad.clicks + " click(s).</p></body></html>");
                        return;
                    }
                }
            }
            r.text(404, "text/html; charset=utf-8", "<html><body>No such ad.</body></html>");
            return;
        }
        r.error(404, "Not found");
    }
}
