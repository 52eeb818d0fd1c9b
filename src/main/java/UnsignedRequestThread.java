import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class UnsignedRequestThread extends Thread
{

    private int requestId;
    private String url;
    private Hashtable headers;
    private String method;
    private String body;
    private ResponseCallback callback;
    public boolean running = true;

    /**
     * The body is kept as given, but run replaces it for POST requests.
     */
    public UnsignedRequestThread(int i, String s, Hashtable hashtable, String s1, String s2)
    {
        callback = null;
        requestId = i;
        url = s;
        headers = hashtable;
        method = s1;
        body = s2;
    }

    public UnsignedRequestThread(int i, String s, Hashtable hashtable, String s1, String s2, ResponseCallback callback1)
    {
        // Any body passed to this overload is dropped; only POST builds a body in run.
        this(i, s, hashtable, s1, null);
        callback = callback1;
    }

    public final void run()
    {
        // Up to five attempts; a handled response sets i to 5 to stop retrying
        for(int i = 0; i < 5; i++)
        {
            HttpConnection httpconnection = null;
            InputStream inputstream = null;
            try
            {
                String s2 = url;
                if(method.equals("POST"))
                {
                    OAuthSigner.getInstance();
                    // For POST the body is rebuilt from the URL's query string on every attempt,
                    // and the request goes to the base URL without it.
                    body = OAuthSigner.getQueryString(url);
                    OAuthSigner.getInstance();
                    s2 = OAuthSigner.getBaseUrl(url);
                }
                httpconnection = (HttpConnection)Connector.open(s2);
                if(running)
                {
                    if(headers != null)
                    {
                        String s;
                        for(Enumeration enumeration = headers.keys(); enumeration.hasMoreElements(); httpconnection.setRequestProperty(s, (String)headers.get(s)))
                            s = (String)enumeration.nextElement();

                    }
                    httpconnection.setRequestProperty("User-Agent", "twitblack");
                    httpconnection.setRequestProperty("Accept-Encoding", "gzip");
                    httpconnection.setRequestMethod(method);
                    if(body != null)
                    {
                        httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        // The length counts UTF-8 bytes, and the write below sends those same bytes.
                        httpconnection.setRequestProperty("Content-Length", String.valueOf(body.getBytes("UTF-8").length));
                        OutputStream outputstream;
                        (outputstream = httpconnection.openOutputStream()).write(body.getBytes("UTF-8"));
                        outputstream.flush();
                        outputstream.close();
                    }
                    int j;
                    if((j = httpconnection.getResponseCode()) != 200)
                    {
                        System.out.println((new StringBuffer()).append("connection.getResponseMessage() : ").append(httpconnection.getResponseMessage()).toString());
                        if(i == 4)
                            if(j == 400)
                                TwitterApi.handleError(null, (new StringBuffer()).append("please try again later\nYou have your limit.\n").append(httpconnection.getResponseMessage()).toString(), callback);
                            else
                            if(j == 401)
                                TwitterApi.handleError(null, (new StringBuffer()).append("invalid username and password combination\n").append(httpconnection.getResponseCode()).toString(), callback);
                            else
                                TwitterApi.handleError(null, (new StringBuffer()).append("please try again later\n").append(httpconnection.getResponseMessage()).toString(), callback);
                    } else
                    {
                        inputstream = httpconnection.openInputStream();
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        byte abyte0[] = new byte[10240];
                        int k;
                        // Clearing running stops the read early, and the method then returns
                        // without calling any callback; the finally block still closes the streams.
                        while((k = inputstream.read(abyte0)) != -1 && running) 
                            bytearrayoutputstream.write(abyte0, 0, k);
                        if(!running)
                            return;
                        // Gzip was requested above, so the body is decoded before being turned
                        // into text.
                        byte abyte1[] = GzipUtil.decompress(bytearrayoutputstream.toByteArray());
                        String s1 = new String(abyte1, "UTF-8");
                        bytearrayoutputstream.close();
                        if(callback == null)
                            TwitterApi.parseResponse(requestId, s1);
                        else
                            TwitterApi.dispatchResponse(requestId, s1, callback);
                        inputstream.close();
                        // Ends the retry loop after a successful response.
                        i = 5;
                    }
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                if(i == 4)
                    TwitterApi.handleError(exception, exception.getMessage(), callback);
            }
            finally
            {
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
