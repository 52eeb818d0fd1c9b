// Stand-in for the twitpic image host (twitpic.com/api/uploadAndPost and the thumbnails twitpic.com/show/mini/<id>).

import java.io.IOException;

/**
 * Takes the multipart upload the phone sends (media, username, password, source, message),
 * checks the seeded password, stores the picture and posts "message http://twitpic.com/ID" as
 * the user's status. Answers the host's XML:
 * {@code <rsp status="ok"><statusid/><userid/><mediaid/><mediaurl/></rsp>}, or
 * {@code <rsp stat="fail"><err code=".." msg=".."/></rsp>} with 401 (bad credentials) or 400
 * (no picture). The thumbnail (/show/mini/ID) is the stored picture scaled to 75 pixels, as PNG.
 */
final class StubImageHost {

    private static final String MINI = "/show/mini/";

    private final StubState st;
    private final StubTwitterApi api;

    StubImageHost(StubState state, StubTwitterApi api) {
        this.st = state;
        this.api = api;
    }

    static boolean serves(StubRequest r) {
        return r.host.equals("twitpic.com");
    }

    void handle(StubRequest r) throws IOException {
        String p = r.path;
        if (p.equals("/api/uploadAndPost")) {
            upload(r);
            return;
        }
        byte[] img = null;
        String id = p.startsWith(MINI) ? p.substring(MINI.length()) : null;
        if (id != null) {
            synchronized (st) {
                img = st.images.get(id);
            }
        }
        if (img == null) {
            r.text(404, "text/html; charset=utf-8", "<html><body>No such picture.</body></html>");
            return;
        }
        byte[] thumb = StubImages.thumbnail(img, 75);
        if (thumb == null) {
            // the upload is no picture ImageIO reads: a grey square stands for it
            System.out.println("[stub] picture " + id + " (" + img.length + " bytes) cannot be decoded; grey thumbnail");
            thumb = StubImages.blank(75, 75, 0xcccccc);
        }
        r.send(200, "image/png", thumb);
    }

    private void upload(StubRequest r) throws IOException {
        StubState.User u = st.checkPassword(r.param("username", "").trim(), r.param("password", ""));
        if (u == null) {
            fail(r, 401, 1001, "Invalid twitter username or password");
            return;
        }
        StubRequest.Part media = r.parts.get("media");
        if (media == null || media.data.length == 0) {
            fail(r, 400, 1002, "Image not found");
            return;
        }
        String message = r.param("message", "").trim();
        String id = Long.toString(st.newId(), 36);
        String mediaUrl = "http://twitpic.com/" + id;
        StubState.Status s = api.post(u, message.isEmpty() ? mediaUrl : message + " " + mediaUrl, 0, "twitpic");
        synchronized (st) {
            st.images.put(id, media.data);
        }
        r.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp status=\"ok\">\n"
            + " <statusid>" + s.id + "</statusid>\n"
            + " <userid>" + u.id + "</userid>\n"
            + " <mediaid>" + id + "</mediaid>\n"
            + " <mediaurl>" + mediaUrl + "</mediaurl>\n</rsp>\n");
    }

    private static void fail(StubRequest r, int status, int code, String msg) throws IOException {
        r.text(status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp stat=\"fail\">\n <err code=\""
            + code + "\" msg=\"" + msg + "\" />\n</rsp>\n");
    }
}
