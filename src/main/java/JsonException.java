/**
 * Checked exception for JSON failures; a wrapped throwable passes on only its message.
 */
public final class JsonException extends Exception
{

    public JsonException(String message)
    {
        super(message);
    }

    public JsonException(Throwable throwable)
    {
        super(throwable.getMessage());
    }
}
