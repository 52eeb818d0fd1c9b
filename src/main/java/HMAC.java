/**
 * HMAC (RFC 2104) over a digest with 64-byte blocks and 20-byte hashes, such as Sha1Digest.
 */
public final class HMAC
{

    private static final int BLOCK_SIZE = 64;
    private static final int DIGEST_SIZE = 20;

    private Channel digest;
    /**
     * Both pads are kept for the life of the key, because every message needs them again.
     */
    private byte[] inputPad = new byte[BLOCK_SIZE];
    private byte[] outputPad = new byte[BLOCK_SIZE];

    public HMAC(Channel digest)
    {
        this.digest = digest;
    }

    /**
     * Sets the key; a key longer than a block is hashed first. The inner pad is fed at once.
     */
    public final void init(ByteArrayHolder key)
    {
        byte[] k = key.getData();
        // Drops any half-fed message before the new key is set.
        digest.reset();
        // A key over 64 bytes is replaced by its 20-byte hash. Shorter keys are padded with zeros
        // to 64 bytes.
        if (k.length > BLOCK_SIZE) {
            digest.update(k, 0, k.length);
            byte[] hashed = new byte[DIGEST_SIZE];
            digest.doFinal(hashed, 0);
            k = hashed;
        }
        for (int i = 0; i < BLOCK_SIZE; i++) {
            byte b = i < k.length ? k[i] : 0;
            // 0x36 and 0x5c are the HMAC inner and outer pad bytes.
            inputPad[i] = (byte) (b ^ 0x36);
            outputPad[i] = (byte) (b ^ 0x5c);
        }
        // Fed now so update can append message bytes at once. init must come before the first
        // update.
        digest.update(inputPad, 0, BLOCK_SIZE);
    }

    public final void update(byte[] input, int offset, int length)
    {
        digest.update(input, offset, length);
    }

    public final int getMacSize()
    {
        return DIGEST_SIZE;
    }

    /**
     * Writes the MAC at outOff and makes the HMAC ready for the next message with the same key.
     */
    public final int doFinal(byte[] output, int outOff)
    {
        byte[] inner = new byte[DIGEST_SIZE];
        // The outer hash is run on the same digest, so the digest must start afresh after doFinal.
        digest.doFinal(inner, 0);
        digest.update(outputPad, 0, BLOCK_SIZE);
        digest.update(inner, 0, DIGEST_SIZE);
        int length = digest.doFinal(output, outOff);
        // The inner pad is fed again so the next message needs no new init.
        digest.update(inputPad, 0, BLOCK_SIZE);
        return length;
    }
}
