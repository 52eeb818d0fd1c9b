/**
 * A banner from the ad service: the image to show and the link it opens.
 */
public final class ActionTarget
{

    /** URL of the banner image. */
    public String image;
    /** URL the banner opens. */
    public String url;
}
