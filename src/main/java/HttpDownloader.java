/*
 * Fetches a URL by HTTP GET when run on a thread and buffers the whole body. When a listener was
 * given, it wraps the bytes as a LazyDecodedImage and passes them to onImage. A non-OK status only
 * prints the response message, and exceptions are swallowed, so in both cases the listener hears
 * nothing. The connection is closed in every case.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpDownloader implements Runnable
    {
        // Data Members.

        private String url = "";
        private CommandListener callback = null;

        /**
         * The Service argument is not kept; only the URL and the listener are stored.
         */
        public HttpDownloader(Service service, String url,
                              CommandListener callback)
        {
            this.url = url;
            this.callback = callback;
        }

        public final void run()
        {
            HttpConnection connection = null;
            try
            {
                connection =
                    (HttpConnection) Connector.open(url);
                Thread.yield();
                connection.setRequestMethod("GET");
                // Only status 200 reads the body; redirects and every other code fall to the else
                // branch.
                if (connection.getResponseCode() == HttpConnection.HTTP_OK)
                {
                    InputStream input =
                        connection.openInputStream();
                    ByteArrayOutputStream buffer =
                        new ByteArrayOutputStream();
                    byte[] chunk = new byte[10 * 1024];
                    int count;

                    // read returns -1 at end of stream, and each pass appends only the count bytes
                    // actually read. A 25 KB body therefore takes at least three reads into the 10
                    // KB chunk.
                    while ((count = input.read(chunk)) != -1)
                    {
                        buffer.write(chunk, 0, count);
                    }

                    byte[] bytes = buffer.toByteArray();
                    if (callback != null)
                    {
                        LazyDecodedImage image =
                            LazyDecodedImage.fromBytes(bytes);
                        callback.onImage(image);
                    }
                    input.close();
                    buffer.close();
                }
                else
                {
                    System.out.println(connection.getResponseMessage());
                }
            }
            catch (Exception exception)
            {

            }
            finally
            {
                // The connection is closed whatever the outcome.
                try
                {
                    if (connection != null)
                    {
                        connection.close();
                    }
                }
                catch (Exception exception)
                {
                }
            }
        }
    }
