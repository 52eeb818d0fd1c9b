/**
 * Contract for a named byte stream: write a slice, read into a buffer from an offset, and close.
 */
public interface ByteChannel
{

    public abstract String getName();

    public abstract void write(byte buffer[], int offset, int length);

    public abstract int read(byte buffer[], int offset);

    public abstract void close();
}
