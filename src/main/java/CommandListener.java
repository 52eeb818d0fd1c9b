/**
 * Receives an image once its download has finished.
 */
public interface CommandListener
{

    public abstract void onImage(AbstractImage image);
}
