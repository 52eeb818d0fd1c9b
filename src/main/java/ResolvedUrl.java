/**
 * What a link to a picture resolved to: the thumbnail URL and, once downloaded, its image.
 */
public final class ResolvedUrl
{

    public String url;
    /**
     * Null until the thumbnail at url has been downloaded.
     */
    public AbstractImage image;
}
