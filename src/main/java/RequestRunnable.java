/*
 * Runs one HTTP request and hands its result to TwitterApi. For POST, OAuthSigner splits the URL
 * into a base URL and a form body. Headers, a fixed User-Agent and any UTF-8 body are written
 * before the response code is read. A 200 reply goes on as its Date header for SERVER_TIME, or
 * else is read in full as UTF-8 text and goes to dispatchResponse with the callback, or to
 * parseResponse when there is none. Any other status code, and any exception, goes to handleError.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class RequestRunnable implements Runnable {
    private String url;
    private Hashtable headers;
    private String method;
    private String body;
    /**
     * Selects the SERVER_TIME branch in run() and is passed on, so that TwitterApi can treat the
     * response by its type.
     */
    private int requestType;
    private ResponseCallback callback = null;
    private RequestRunnable(
        TwitterApi parent,
        int requestType,
        String url,
        Hashtable headers,
        String method,
        String body) {
        this.requestType = requestType;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.body = body;
    }

    /**
     * Sets the shared fields through the private constructor, then stores the callback that run()
     * reports to.
     */
    public RequestRunnable(TwitterApi parent, int requestType, String url, Hashtable headers, String method, String body, ResponseCallback callback) {
        this(parent, requestType, url, null, method, null);
        this.callback = callback;
    }

    /**
     * Performs the HTTP request and passes the result or error on.
     */
    public final void run() {
        HttpConnection httpConn = null;
        InputStream input = null;
        try {
            // A local copy, so the POST branch can use the base URL while the field stays
            // unchanged.
            String url = this.url;
            // The match is case-sensitive, so "post" does not take this branch.
            if (method.equals("POST")) {
                this.body = OAuthSigner.getInstance().getQueryString(this.url);
                url = OAuthSigner.getInstance().getBaseUrl(this.url);
            }
            httpConn = (HttpConnection) Connector.open(url);
            // Set request method (get/post)
            httpConn.setRequestMethod(method);

            // Add headers to request if there are any specified
            Enumeration enm;
            String key;
            if (headers != null) {
                // Each pass reads the next key in the loop body, and then the update clause sets
                // that key's header, so every key is read before its value is set.
                for (
                    enm = headers.keys();
                    enm.hasMoreElements();
                    httpConn.setRequestProperty(
                        key,
                        (String) headers.get(key)
                        )) {
                    key = (String) enm.nextElement();
                }
            }

            httpConn.setRequestProperty("User-Agent", "twitblack");
            // set the request body if we have one to post
            if (body != null) {
                // Content-Length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
                final byte[] data = body.getBytes("UTF-8");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("Content-Length", String.valueOf(data.length));

                // The body is written and closed before getResponseCode, which sends the request
                // and ends the setup phase.
                final OutputStream os = httpConn.openOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }

            /*
			 * Check the response code, any code other than HTTP_OK is reported as an error.
			 */
            int resp = httpConn.getResponseCode();
            // Only 200 counts as success. A 201 or 204 falls through to the last branch and is
            // reported as an error.
            if (resp == HttpConnection.HTTP_OK) {
                if (this.requestType == TwitterApi.SERVER_TIME) {
                    // Only the Date header is passed on.
                    TwitterApi.dispatchResponse(
                        TwitterApi.SERVER_TIME,
                        httpConn.getHeaderField("Date"),
                        this.callback);
                    httpConn.close();
                    return;
                }
                else {
                    // Reads in chunks of 10240 bytes until read returns -1, so a 25000-byte reply
                    // takes reads of 10240, 10240 and 4520 bytes.
                    input = httpConn.openInputStream();
                    final ByteArrayOutputStream data = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[10240];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        data.write(buffer, 0, len);
                    }
                    // Decodes as UTF-8, whatever the platform default charset.
                    String response = new String(data.toByteArray(), "UTF-8");
                    data.close();
                    if (this.callback == null) {
                        TwitterApi.parseResponse(
                            requestType,
                            response);
                    } else {
                        TwitterApi.dispatchResponse(
                            requestType,
                            response,
                            callback);
                    }
                    // close data read in connections
                    input.close();
                }
            } else if (resp == HttpConnection.HTTP_BAD_REQUEST) {
                String desc = httpConn.getResponseMessage();
                TwitterApi.handleError(
                    null,
                    "please try again later " + desc,
                    this.callback);
            } else if (resp == HttpConnection.HTTP_UNAUTHORIZED) {
                // A 401 reports a fixed message, without the server's description.
                TwitterApi.handleError(
                    null,
                    "unauthorized to access this",
                    this.callback);
            } else {
                String desc = httpConn.getResponseMessage();
                TwitterApi.handleError(
                    null,
                    "please try again later " + desc,
                    this.callback);
            }
            // close all open connections
            httpConn.close();
        } catch (Exception e) {
            // Failures in opening, writing, reading or decoding end up here, with the exception
            // and its message.
            TwitterApi.handleError(
                e,
                e.getMessage(),
                callback);
        } finally {
            // An exception skips the closes above, so they are done here as well.
            try {
                // Errors from closing are swallowed, so they cannot replace the outcome already
                // reported.
                if (input != null) {
                    input.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
