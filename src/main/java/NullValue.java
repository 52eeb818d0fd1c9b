/**
 * Marker for a JSON null: it prints as null and equals only Java null and itself.
 */
final class NullValue
{

    private NullValue(byte byte0)
    {
    }

    public final boolean equals(Object obj)
    {
        if(obj != null && obj != this)
            return false;
        else
            return true;
    }

    public final String toString()
    {
        return "null";
    }

    NullValue()
    {
        this((byte)0);
    }
}
