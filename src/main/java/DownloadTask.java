import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One queued image download: fetches the URL through HttpDownloader and hands the image to the
 * waiting listeners. With resolve set, redirects (such as an image host's thumbnail link) are
 * followed to the image first.
 */
final class DownloadTask implements Runnable
{

    private Service service;
    private String url;
    private PendingDownload pending;
    private boolean resolve;

    DownloadTask(Service service, String url, PendingDownload pending, boolean resolve)
    {
        this.service = service;
        this.url = url;
        this.pending = pending;
        this.resolve = resolve;
    }

    public final void run()
    {
        String target = url;
        // If resolving fails, the download uses the last URL reached.
        if (resolve)
            target = resolve(url);
        new HttpDownloader(service, target, pending).run();
    }

    /** Follows up to five redirects and returns the URL that answers without one. */
    private static String resolve(String url)
    {
        String current = url;
        // At most five requests. After a fifth redirect, its Location is returned without another
        // request.
        for (int hop = 0; hop < 5; hop++) {
            HttpConnection connection = null;
            try {
                connection = (HttpConnection) Connector.open(current);
                // HEAD reads only the status and headers, not the body.
                connection.setRequestMethod(HttpConnection.HEAD);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // Anything other than a 3xx with a Location header ends the chain at the current
                // URL.
                if (status < 300 || status >= 400 || location == null)
                    return current;
                current = location;
            } catch (Exception e) {
                return current;
            } finally {
                try {
                    if (connection != null)
                        connection.close();
                } catch (Exception e) {
                }
            }
        }
        return current;
    }
}
