/**
 * Base64 encoding (RFC 4648, with '=' padding).
 */
public final class Base64
{

    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64()
    {
    }

    public static String encode(byte[] data)
    {
        // Each group of up to three bytes gives four characters, so the capacity is exact: five
        // bytes give (5 + 2) / 3 * 4 = 8.
        StringBuffer out = new StringBuffer((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            // Bytes past the end count as zero, and the characters they would fill are written as
            // '=' instead.
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            out.append(ALPHABET[b0 >> 2]);
            out.append(ALPHABET[((b0 & 3) << 4) | (b1 >> 4)]);
            // A single byte left over, such as 77, gives TQ followed by ==.
            out.append(i + 1 < data.length ? ALPHABET[((b1 & 15) << 2) | (b2 >> 6)] : '=');
            out.append(i + 2 < data.length ? ALPHABET[b2 & 63] : '=');
        }
        return out.toString();
    }
}
