/**
 * Computes a SHA-1 digest in 32-bit words. processBlock takes the input four bytes at a time and
 * calls transform to compress the block once sixteen words are buffered. The five chaining words
 * and the 80-word schedule buf are shared by every method, and n5 counts the words buffered in the
 * current block. processLength puts the 64-bit message length in words 14 and 15. doFinal writes
 * the 20-byte result most significant byte first and then resets, so one instance can hash several
 * messages in turn.
 */
public final class Sha1Digest extends DigestBase {
    private int n0;
    private int n1;
    private int n2;
    private int n3;
    private int n4;
    /**
     * Message schedule: words 0-15 hold the current block, and transform derives words 16-79 from
     * them.
     */
    private int[] buf = new int[80];
    /**
     * Number of words already stored in buf for the current block; it is 0 to 15 between calls.
     */
    private int n5;

    public Sha1Digest() {
        reset();
    }
    
    public final String getAlgorithmName() {
        return "SHA-1";
    }

    protected final void processBlock(byte[] input, int offset) {
        // Joins four bytes into the next schedule word, most significant byte first. The & 255
        // masks stop a negative byte from sign-extending over the higher bytes, so bytes 0x61 0x62
        // 0x63 0x80 give 0x61626380.
        this.buf[this.n5++] = ((input[offset] & (255)) << 24)
                | ((input[offset + 1] & (255)) << 16)
                | ((input[offset + 2] & (255)) << 8) | (input[offset + 3] & (255));
        // Sixteen words make a full 64-byte block, which is compressed at once; transform also
        // sets n5 back to zero.
        if (this.n5 == 16) {
            transform();
        }
    }

    private static void packInt(int value, byte[] input, int offset) {
        // The first shift can be signed because the byte cast keeps only the low eight bits. The
        // value is stored most significant byte first.
        input[offset++] = (byte) (value >> 24);
        input[offset++] = (byte) (value >>> 16);
        input[offset++] = (byte) (value >>> 8);
        input[offset] = (byte) value;
    }

    protected final void processLength(long bitLength) {
        // Words 14 and 15 must be free for the length, so a block that already holds 15 words is
        // compressed first, which leaves it zeroed.
        if (this.n5 > 14) {
            transform();
        }
        // The high 32 bits of the bit length go to word 14 and the low 32 bits to word 15; 24 bits
        // of input gives words 0 and 24.
        this.buf[14] = (int) (bitLength >>> 32);
        this.buf[15] = (int) bitLength;
    }

    public final int doFinal(byte[] output, int outOff) {
        // output needs 20 free bytes from outOff; the five chaining words are written there in
        // order.
        finish();
        packInt(this.n0, output, outOff);
        packInt(this.n1, output, outOff + 4);
        packInt(this.n2, output, outOff + 8);
        packInt(this.n3, output, outOff + 12);
        packInt(this.n4, output, outOff + 16);
        // Resetting after output readies the instance for a new message without a separate reset
        // call.
        reset();
        return 20;
    }

    public final void reset() {
        super.reset();
        // The SHA-1 initial chaining values.
        this.n0 = 0x67452301;
        this.n1 = 0xefcdab89;
        this.n2 = 0x98badcfe;
        this.n3 = 0x10325476;
        this.n4 = 0xc3d2e1f0;
        this.n5 = 0;
        // Clearing all 80 words makes the block words between the last data word and the length
        // words read as zero.
        int k = 0;
        for (; k != this.buf.length; k++) {
            this.buf[k] = 0;
            continue;
        }
    }

    private static int ch(int x, int y, int z) {
        // Each bit of x picks the bit of y where x is 1 and the bit of z where x is 0; x=1100,
        // y=1010, z=0110 gives 1010.
        return (x & y) | (~x & z);
    }

    private static int maj(int x, int y, int z) {
        // Each result bit is the majority of the three input bits; x=1100, y=1010, z=0110 gives
        // 1110.
        return (x & y) | (x & z) | (y & z);
    }

    protected final void transform() {
        // Expands the 16 block words to 80: each new word is the XOR of the words 3, 8, 14 and 16
        // places back, rotated left by one.
        for (int k = 16; k < 80; k++) {
            int expand = this.buf[k - 3] ^ this.buf[k - 8] ^ this.buf[k - 14] ^ this.buf[k - 16];
            this.buf[k] = (expand << 1) | (expand >>> 31);
        }
        // These are working copies, because the chaining words are needed unchanged for the final
        // addition.
        int a = this.n0;
        int b = this.n1;
        int c = this.n2;
        int d = this.n3;
        int e = this.n4;
        // j walks the 80 schedule words, one per step, across all four stages.
        int j = 0;
        // First 20 steps, using the choice function. Each step adds into one variable a left-by-5
        // rotation of another, the round function of the next three, the next schedule word and
        // the stage constant, then rotates one variable left by 30. The variables swap roles every
        // step instead of being moved, so five steps bring them back, which is why each pass runs
        // exactly five.
        for (int k = 0; k < 4; k++) {
            e += (((a << 5) | (a >>> 27))
                    + ch(b, c, d) + this.buf[j++] + 1518500249);
            b = (b << 30) | (b >>> 2);
            d += (((e << 5) | (e >>> 27))
                    + ch(a, b, c) + this.buf[j++] + 1518500249);
            a = (a << 30) | (a >>> 2);
            c += (((d << 5) | (d >>> 27))
                    + ch(e, a, b) + this.buf[j++] + 1518500249);
            e = (e << 30) | (e >>> 2);
            b += (((c << 5) | (c >>> 27))
                    + ch(d, e, a) + this.buf[j++] + 1518500249);
            d = (d << 30) | (d >>> 2);
            a += (((b << 5) | (b >>> 27))
                    + ch(c, d, e) + this.buf[j++] + 1518500249);
            c = (c << 30) | (c >>> 2);
        }
        // Steps 20-39 use the XOR of three variables in place of the choice function and have
        // their own constant.
        for (int k = 0; k < 4; k++) {
            e += (((a << 5) | (a >>> 27))
                    + (b ^ c ^ d) + this.buf[j++] + 1859775393);
            b = (b << 30) | (b >>> 2);
            d += (((e << 5) | (e >>> 27))
                    + (a ^ b ^ c) + this.buf[j++] + 1859775393);
            a = (a << 30) | (a >>> 2);
            c += (((d << 5) | (d >>> 27))
                    + (e ^ a ^ b) + this.buf[j++] + 1859775393);
            e = (e << 30) | (e >>> 2);
            b += (((c << 5) | (c >>> 27))
                    + (d ^ e ^ a) + this.buf[j++] + 1859775393);
            d = (d << 30) | (d >>> 2);
            a += (((b << 5) | (b >>> 27))
                    + (c ^ d ^ e) + this.buf[j++] + 1859775393);
            c = (c << 30) | (c >>> 2);
        }
        // Steps 40-59 use the majority function.
        for (int k = 0; k < 4; k++) {
            e += (((a << 5) | (a >>> 27))
                    + maj(b, c, d) + this.buf[j++] - 1894007588);
            b = (b << 30) | (b >>> 2);
            d += (((e << 5) | (e >>> 27))
                    + maj(a, b, c) + this.buf[j++] - 1894007588);
            a = (a << 30) | (a >>> 2);
            c += (((d << 5) | (d >>> 27))
                    + maj(e, a, b) + this.buf[j++] - 1894007588);
            e = (e << 30) | (e >>> 2);
            b += (((c << 5) | (c >>> 27))
                    + maj(d, e, a) + this.buf[j++] - 1894007588);
            d = (d << 30) | (d >>> 2);
            a += (((b << 5) | (b >>> 27))
                    + maj(c, d, e) + this.buf[j++] - 1894007588);
            c = (c << 30) | (c >>> 2);
        }
        // Steps 60-79 return to the three-way XOR with a fourth constant; after this loop j is 80.
        for (int k = 0; k <= 3; k++) {
            e += (((a << 5) | (a >>> 27))
                    + (b ^ c ^ d) + this.buf[j++] - 899497514);
            b = (b << 30) | (b >>> 2);
            d += (((e << 5) | (e >>> 27))
                    + (a ^ b ^ c) + this.buf[j++] - 899497514);
            a = (a << 30) | (a >>> 2);
            c += (((d << 5) | (d >>> 27))
                    + (e ^ a ^ b) + this.buf[j++] - 899497514);
            e = (e << 30) | (e >>> 2);
            b += (((c << 5) | (c >>> 27))
                    + (d ^ e ^ a) + this.buf[j++] - 899497514);
            d = (d << 30) | (d >>> 2);
            a += (((b << 5) | (b >>> 27))
                    + (c ^ d ^ e) + this.buf[j++] - 899497514);
            c = (c << 30) | (c >>> 2);
        }
        // Adds the results into the chaining words; int overflow wraps, which gives addition
        // modulo 2^32.
        this.n0 += a;
        this.n1 += b;
        this.n2 += c;
        this.n3 += d;
        this.n4 += e;
        // Starts the next block empty with its 16 input words zeroed; the next expansion rewrites
        // words 16-79, so they need no clearing.
        this.n5 = 0;
        int k = 0;
        for (; k < 16; k++) {
            this.buf[k] = 0;
        }
    }
}
