/*
 * Runs one HTTP request on its own thread. It signs the request with OAuth, sends it, and hands
 * the gzip-decompressed UTF-8 body to TwitterApi. The constructors chain, and each one adds a
 * callback, a session or a verifier. run makes up to five attempts, and each attempt re-signs into
 * a cleared header table. A non-200 status or an exception leads to another attempt after a 100 ms
 * pause, and the error is reported only on the fifth attempt. Clearing running from another thread
 * stops reading the body and skips delivery.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestThread extends Thread {

    private String url;

    /**
     * Entries passed in are cleared before the first attempt, so this table only ever carries the
     * signing headers.
     */
    private Hashtable headers;

    private String method;

    private int requestId;

    private ResponseCallback callback = null;

    private AuthToken session = null;

    /**
     * For POST, this is replaced on every attempt by the query string taken from url.
     */
    private String postBody;

    /**
     * When set, signing goes through authorizeWithVerifier instead of authorize.
     */
    private String extraParam = null;

    /**
     * This field is public so another thread can clear it to cancel the request.
     */
    public boolean running = true;

    private HttpRequestThread(final int requestId, final String url,
            final Hashtable headers, final String method, final String postBody) {
        this.requestId = requestId;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.postBody = postBody;
    }

    public HttpRequestThread(final int requestId, final String url,
            final Hashtable headers, final String method, final String postBody,
            final ResponseCallback callback) {
        this(requestId, url, headers, method, postBody);
        this.callback = callback;
    }

    public HttpRequestThread(final int requestId, final String url,
            final Hashtable headers, final String method, final String postBody,
            final ResponseCallback callback, final AuthToken session) {
        this(requestId, url, headers, method, postBody, callback);
        this.session = session;
    }

    /**
     * Request signed with an extra OAuth parameter. Always uses request id 45
     * and no post body.
     */
    public HttpRequestThread(final int requestId, final String url,
            final Hashtable headers, final String method, final String postBody,
            final ResponseCallback callback, final AuthToken session,
            final String verifier) {
        // The requestId and postBody arguments are ignored and replaced by TwitterApi.ACCESS_TOKEN
        // and null.
        this(TwitterApi.ACCESS_TOKEN, url, headers, method, null,
            callback, session);
        this.extraParam = verifier;
    }

    public final void run() {
        // count runs from 0 to 4, and count == 4 marks the last attempt, the only one that reports
        // errors.
        for (int count = 0; count < 5; count++) {
            String requestUrl = this.url;
            if (headers != null) {
                headers.clear();
            } else {
                headers = new Hashtable();
            }
            // Signing is redone on each attempt over the cleared table, so headers from a failed
            // attempt do not carry over.
            if (extraParam == null) {
                OAuthSigner.getInstance().authorize(headers, session, method,
                    requestUrl);

            } else {
                OAuthSigner.getInstance().authorizeWithVerifier(headers,
                    session, method, requestUrl, extraParam);
            }

            HttpConnection connection = null;
            InputStream iStrm = null;
            try {
                // For POST, the body and the target come from url through OAuthSigner, while the
                // signing above used the full url.
                if (method.equals("POST")) {
                    postBody = OAuthSigner.getInstance().getQueryString(url);
                    requestUrl = OAuthSigner.getInstance().getBaseUrl(url);
                }

                System.out.println("url >> " + requestUrl);
                System.out.println("params : " + headers.get("Authorization"));

                connection = (HttpConnection) Connector.open(requestUrl);

                // If the request was cancelled after opening, continue skips to the next attempt,
                // and finally still closes the connection.
                if (running == false) {
                    continue;
                }

                if (headers != null) {
                    Enumeration keys = headers.keys();

                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        connection.setRequestProperty(key, (String) headers
                            .get(key));
                    }
                }

                connection.setRequestProperty("User-agent", "twitblack");

                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestMethod(this.method);

                if (postBody != null) {
                    System.out
                        .println("Post Parameter : " + postBody);

                    connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                    // Content-Length counts UTF-8 bytes, not characters, so "é" counts as 2.
                    byte[] bytes = postBody.getBytes("UTF-8");
                    connection.setRequestProperty("Content-Length",
                        Integer.toString(bytes.length));
                    OutputStream os = connection.openOutputStream();
                    os.write(bytes);
                    os.flush();
                    os.close();
                }

                int status = connection.getResponseCode();

                // All three branches report the same message, and they do so only on the last
                // attempt. Earlier failures just retry.
                if (status != HttpConnection.HTTP_OK) {
                    if (count == 4) {
                        switch (status) {
                            case HttpConnection.HTTP_BAD_REQUEST:
                                TwitterApi.handleError(
                                    null,
                                    "please try again later\n"
                                        + connection.getResponseMessage(),
                                    callback);
                                break;
                            case HttpConnection.HTTP_UNAUTHORIZED:
                                TwitterApi.handleError(
                                    null,
                                    "please try again later\n"
                                        + connection.getResponseMessage(),
                                    callback);
                                break;
                            default:
                                TwitterApi.handleError(
                                    null,
                                    "please try again later\n"
                                        + connection.getResponseMessage(),
                                    callback);
                        }
                    }
                    continue;
                }

                iStrm = connection.openInputStream();
                ByteArrayOutputStream bStrm = new ByteArrayOutputStream();

                int length;
                byte[] data = new byte[10240];
                // The body is read in 10240-byte chunks into memory, and reading stops early once
                // running is cleared.
                while ((length = iStrm.read(data)) != -1) {
                    if (running) {
                        bStrm.write(data, 0, length);
                    } else {
                        break;
                    }
                }

                if (running) {
                    byte[] resultData = GzipUtil.decompress(bStrm.toByteArray());
                    String responseText = new String(resultData, "UTF-8");
                    bStrm.close();

                    // Without a callback the response is parsed by request id alone. Otherwise it
                    // is dispatched to the callback.
                    if (callback == null) {
                        TwitterApi.parseResponse(requestId, responseText);
                    } else {
                        TwitterApi.dispatchResponse(requestId,
                            responseText, callback);
                    }
                    iStrm.close();
                }
                // After a 200 status, the retry loop ends whether the response was delivered or
                // cancelled.
                break;

            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions on the earlier attempts are only printed before the next try.
                if (count == 4) {
                    TwitterApi.handleError(e, e.getMessage(), callback);
                }
            } finally {
                try {
                    // Closes the stream also when a cancel or an exception skipped the close above.
                    if (iStrm != null) {
                        iStrm.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                    // The 100 ms pause runs after every attempt, including the one that succeeds.
                    Thread.sleep(100);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
    }
}
