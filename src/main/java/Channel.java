/**
 * A message digest: bytes go in through update, the hash comes out of doFinal.
 */
public interface Channel
{

    public abstract String getAlgorithmName();

    /**
     * Adds length bytes of input from offset on; it may be called any number of times before
     * doFinal.
     */
    public abstract void update(byte[] input, int offset, int length);

    /**
     * Writes the hash at outOff and resets the digest; returns the number of bytes written.
     */
    public abstract int doFinal(byte[] output, int outOff);

    public abstract void reset();
}
