/**
 * Copies a slice of a byte array into its own array, so later changes to the source buffer leave
 * the held data unchanged.
 */
public class ByteArrayHolder {
	private byte[] data;
	
	public ByteArrayHolder(byte[] data) {
		this(data,0,data.length);
	}
	
	public ByteArrayHolder(byte[] buffer, int offset, int size) {
		data=new byte[size];
		System.arraycopy(buffer,offset,data,0,size);
	}
	
	public byte[] getData() {
		return data;
	}
}
