import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array, read with the org.json library; elements come back as JsonObject, JsonArray,
 * NullValue or the plain value, and failures raise JsonException.
 */
public final class JsonArray
{

    private final JSONArray array;

    public JsonArray(String text) throws JsonException
    {
        try {
            array = new JSONArray(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Used by JsonObject.wrap for arrays nested in an object or array.
     */
    JsonArray(JSONArray array)
    {
        this.array = array;
    }

    public final int length()
    {
        return array.length();
    }

    public final Object get(int index) throws JsonException
    {
        // The bounds check is needed because opt gives null out of range, and wrap would turn that
        // into NULL, reading a missing element as JSON null.
        if (index < 0 || index >= array.length())
            throw new JsonException("JSONArray[" + index + "] not found.");
        return JsonObject.wrap(array.opt(index));
    }

    public final JsonObject getJsonObject(int index) throws JsonException
    {
        Object value = get(index);
        if (value instanceof JsonObject)
            return (JsonObject) value;
        throw new JsonException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public final String toString()
    {
        return array.toString();
    }
}
