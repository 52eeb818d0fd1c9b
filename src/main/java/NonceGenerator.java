/**
 * Makes an OAuth nonce: the SHA-1 of the seed bytes given to update, as 40 hex digits.
 */
public final class NonceGenerator
{

    private Sha1Digest digest = new Sha1Digest();

    public NonceGenerator()
    {
    }

    public final void update(byte[] seed)
    {
        // A null seed throws NullPointerException.
        digest.update(seed, 0, seed.length);
    }

    public final String getNonce()
    {
        byte[] hash = new byte[20];
        digest.doFinal(hash, 0);
        StringBuffer hex = new StringBuffer(40);
        for (int i = 0; i < hash.length; i++) {
            // The mask maps negative bytes to 0 to 255: byte -1 gives "ff", not "ffffffff".
            String h = Integer.toHexString(hash[i] & 0xff);
            // A single digit gets a leading zero, so 0x0a gives "0a" and the nonce is always 40
            // characters.
            if (h.length() < 2)
                hex.append('0');
            hex.append(h);
        }
        return hex.toString();
    }
}
