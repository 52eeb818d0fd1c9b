/**
 * Collects input bytes into 4-byte words for a subclass's processBlock and counts the bytes, so
 * that finish can append the padding and the message length.
 */
public abstract class DigestBase
  implements Refreshable
{
  private byte[] buffer = new byte[4];
  private int bufferLength = 0;
  private long byteCount;

  protected DigestBase()
  {
  }

  private void putByte(byte value)
  {
    this.buffer[(this.bufferLength++)] = value;
    if (this.bufferLength == this.buffer.length)
    {
      processBlock(this.buffer, 0);
      this.bufferLength = 0;
    }
    this.byteCount += 1L;
  }

  public final void update(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    while ((this.bufferLength != 0) && (paramInt2 > 0))
    {
      putByte(paramArrayOfByte[paramInt1]);
      paramInt1++;
      paramInt2--;
    }
    // With the buffer empty, whole words go straight from the caller's array. Because the test is
    // > and not >=, the last full word goes through putByte instead. Example: 9 bytes give two
    // direct words and leave one byte buffered.
    while (paramInt2 > this.buffer.length)
    {
      processBlock(paramArrayOfByte, paramInt1);
      paramInt1 += this.buffer.length;
      paramInt2 -= this.buffer.length;
      this.byteCount += this.buffer.length;
    }
    while (paramInt2 > 0)
    {
      putByte(paramArrayOfByte[paramInt1]);
      paramInt1++;
      paramInt2--;
    }
  }

  public final void finish()
  {
    // The bit length is taken before padding, so the marker and zero bytes are not counted.
    long bitLength = this.byteCount << 3;
    // -128 is the byte 0x80. Zeros are then added until the word fills and is processed, so
    // processLength starts on a word boundary.
    putByte((byte) -128);
    while (this.bufferLength != 0)
      putByte((byte) 0);
    processLength(bitLength);
    transform();
  }

  public void reset()
  {
    this.byteCount = 0L;
    this.bufferLength = 0;
    for (int i = 0; i < this.buffer.length; i++)
      this.buffer[i] = 0;
  }

  protected abstract void processBlock(byte[] paramArrayOfByte, int paramInt);

  protected abstract void processLength(long paramLong);

  protected abstract void transform();
}
