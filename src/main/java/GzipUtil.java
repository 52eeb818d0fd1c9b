import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unzips a gzip-encoded response body; a body that is not gzip passes through unchanged.
 */
public final class GzipUtil
{

    private GzipUtil()
    {
    }

    /**
     * Returns the same array, null included, for data under two bytes or without the gzip header.
     */
    public static byte[] decompress(byte[] data) throws IOException
    {
        // A gzip stream starts with the magic bytes 1f 8b.
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f
            || (data[1] & 0xff) != 0x8b)
            return data;
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        // Four times the packed size is only a first guess. For example, 1000 bytes start a
        // 4000-byte buffer that grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        in.close();
        return out.toByteArray();
    }
}
