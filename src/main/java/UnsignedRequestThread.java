import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Background thread that sends one HTTP request without signing it, makes up to five attempts, and
 * routes the gunzipped UTF-8 response by request id. With no callback the text goes to
 * TwitterApi.parseResponse; otherwise it goes to dispatchResponse together with the callback.
 * Errors reach TwitterApi.handleError only on the fifth attempt. Other threads stop the request by
 * clearing running, which skips sending or cuts the read short, and no callback is made.
 */
public final class UnsignedRequestThread extends Thread
{

    private int requestId;
    private String url;
    private Hashtable headers;
    private String method;
    private String body;
    private ResponseCallback callback;
    /**
     * Cleared by other threads to stop the request; run checks it before sending and after each
     * chunk it reads.
     */
    public boolean running = true;

    public UnsignedRequestThread(int requestId, String url, Hashtable headers, String method, String body)
    {
        callback = null;
        this.requestId = requestId;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.body = body;
    }

    /**
     * This form stores no body of its own; a body is sent only when run builds one for POST.
     */
    public UnsignedRequestThread(int requestId, String url, Hashtable headers, String method, String body, ResponseCallback callback)
    {
        this(requestId, url, headers, method, null);
        this.callback = callback;
    }

    public final void run()
    {
        // Up to five attempts; a handled response sets i to 5 to stop retrying
        for(int i = 0; i < 5; i++)
        {
            // These are reset on every attempt, so the finally block closes only the current
            // attempt's resources.
            HttpConnection httpconnection = null;
            InputStream inputstream = null;
            try
            {
                String requestUrl = url;
                if(method.equals("POST"))
                {
                    // For POST the body is rebuilt from the URL's query string on every attempt,
                    // and the request goes to the base URL without it.
                    body = OAuthSigner.getQueryString(url);
                    requestUrl = OAuthSigner.getBaseUrl(url);
                }
                // For methods other than POST, the URL is opened as given, query string included.
                httpconnection = (HttpConnection)Connector.open(requestUrl);
                // If running has been cleared, the attempt opens and closes the connection without
                // sending anything, and the loop goes on to the next attempt.
                if(running)
                {
                    if(headers != null)
                    {
                        String key;
                        // Caller headers are applied before the fixed User-Agent and
                        // Accept-Encoding values.
                        for(Enumeration keys = headers.keys(); keys.hasMoreElements(); httpconnection.setRequestProperty(key, (String)headers.get(key)))
                            key = (String)keys.nextElement();

                    }
                    httpconnection.setRequestProperty("User-Agent", "twitblack");
                    // gzip is requested, and every body from a 200 reply goes through
                    // GzipUtil.decompress.
                    httpconnection.setRequestProperty("Accept-Encoding", "gzip");
                    httpconnection.setRequestMethod(method);
                    // Only a non-null body is written, and it is sent as form-encoded data.
                    if(body != null)
                    {
                        httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The length counts UTF-8 bytes, and the write below sends those same bytes.
                        httpconnection.setRequestProperty("Content-Length", String.valueOf(body.getBytes("UTF-8").length));
                        OutputStream outputstream = httpconnection.openOutputStream();
                        outputstream.write(body.getBytes("UTF-8"));
                        outputstream.flush();
                        outputstream.close();
                    }
                    // getResponseCode sends the request and waits for the status line.
                    int status = httpconnection.getResponseCode();
                    if(status != HttpConnection.HTTP_OK)
                    {
                        System.out.println((new StringBuffer()).append("connection.getResponseMessage() : ").append(httpconnection.getResponseMessage()).toString());
                        // Replies other than 200 are retried. Only the fifth, where i is 4, is
                        // reported: 400 as a limit message, 401 as bad credentials with the code,
                        // and any other status as a try-again message.
                        if(i == 4)
                            if(status == HttpConnection.HTTP_BAD_REQUEST)
                                TwitterApi.handleError(null, (new StringBuffer()).append("please try again later\nYou have your limit.\n").append(httpconnection.getResponseMessage()).toString(), callback);
                            else
                            if(status == HttpConnection.HTTP_UNAUTHORIZED)
                                TwitterApi.handleError(null, (new StringBuffer()).append("invalid username and password combination\n").append(httpconnection.getResponseCode()).toString(), callback);
                            else
                                TwitterApi.handleError(null, (new StringBuffer()).append("please try again later\n").append(httpconnection.getResponseMessage()).toString(), callback);
                    } else
                    {
                        inputstream = httpconnection.openInputStream();
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        // The body is read in 10240-byte chunks and held whole in memory before it
                        // is decoded.
                        byte buffer[] = new byte[10240];
                        int count;
                        // Clearing running stops the read early, and the method then returns
                        // without calling any callback; the finally block still closes the streams.
                        while((count = inputstream.read(buffer)) != -1 && running) 
                            bytearrayoutputstream.write(buffer, 0, count);
                        if(!running)
                            return;
                        byte decoded[] = GzipUtil.decompress(bytearrayoutputstream.toByteArray());
                        String responseText = new String(decoded, "UTF-8");
                        bytearrayoutputstream.close();
                        // An exception thrown by parseResponse or dispatchResponse is caught
                        // below, so the request is sent again.
                        if(callback == null)
                            TwitterApi.parseResponse(requestId, responseText);
                        else
                            TwitterApi.dispatchResponse(requestId, responseText, callback);
                        inputstream.close();
                        i = 5;
                    }
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                // Any exception counts as a failed attempt, and only the last attempt reports it,
                // passing the exception's message.
                if(i == 4)
                    TwitterApi.handleError(exception, exception.getMessage(), callback);
            }
            finally
            {
                // Closing here covers every path, the early return included.
                try
                {
                    if(inputstream != null)
                        inputstream.close();
                    if(httpconnection != null)
                        httpconnection.close();
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            }
        }
    }
}
