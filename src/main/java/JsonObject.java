/*
 * Wraps an org.json object so that the rest of the program only ever sees JsonObject, JsonArray,
 * NullValue or plain values, and only JsonException on failure. Every typed getter goes through
 * get, which rejects a missing key and passes the raw value through wrap; the getters then convert
 * the wrapped value. getInt and getLong share toLong, which JsonArray-style callers can also use,
 * and wrap is also what JsonArray.get uses for its elements, so both classes hand out the same
 * types.
 */
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, read with the org.json library. Nested objects and arrays come back as
 * JsonObject and JsonArray, JSON null as a NullValue; failures raise JsonException.
 */
public final class JsonObject
{

    /** What JSON null reads as. */
    static final NullValue NULL = new NullValue();

    private final JSONObject object;

    public JsonObject(String text) throws JsonException
    {
        try {
            object = new JSONObject(text);
        } catch (JSONException e) {
            // Parse errors from org.json are rethrown as JsonException, so callers catch one
            // exception type for every failure here.
            throw new JsonException(e);
        }
    }

    JsonObject(JSONObject object)
    {
        this.object = object;
    }

    /** Wraps a value read by org.json into the types this package hands out. */
    static Object wrap(Object value)
    {
        if (value instanceof JSONObject)
            return new JsonObject((JSONObject) value);
        if (value instanceof JSONArray)
            return new JsonArray((JSONArray) value);
        // Java null and org.json's null sentinel both become the one shared NULL, so a caller can
        // compare against JsonObject.NULL by identity.
        if (value == null || JSONObject.NULL.equals(value))
            return NULL;
        return value;
    }

    public final Object get(String key) throws JsonException
    {
        Object value = object.opt(key);
        // Only an absent key throws; a key present with JSON null returns NULL instead, while
        // isNull answers true for both cases.
        if (value == null)
            throw new JsonException("JSONObject[\"" + key + "\"] not found.");
        return wrap(value);
    }

    public final boolean isNull(String key)
    {
        Object value = object.opt(key);
        return value == null || JSONObject.NULL.equals(value);
    }

    /** Any value as text; JSON null reads as "null". */
    public final String getString(String key) throws JsonException
    {
        return get(key).toString();
    }

    public final int getInt(String key) throws JsonException
    {
        // The long is narrowed by a plain cast, which keeps the low 32 bits, so 4294967297 reads
        // as 1 rather than failing.
        return (int) getLong(key);
    }

    public final long getLong(String key) throws JsonException
    {
        return toLong(get(key), key);
    }

    public final boolean getBoolean(String key) throws JsonException
    {
        Object value = get(key);
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        // Text is also accepted in any case, so a string value "TRUE" reads as true and "no"
        // throws.
        if ("true".equalsIgnoreCase(value.toString()))
            return true;
        if ("false".equalsIgnoreCase(value.toString()))
            return false;
        throw new JsonException("JSONObject[\"" + key + "\"] is not a Boolean.");
    }

    public final JsonObject getJsonObject(String key) throws JsonException
    {
        Object value = get(key);
        if (value instanceof JsonObject)
            return (JsonObject) value;
        throw new JsonException("JSONObject[\"" + key + "\"] is not a JSONObject.");
    }

    public final JsonArray getJsonArray(String key) throws JsonException
    {
        Object value = get(key);
        if (value instanceof JsonArray)
            return (JsonArray) value;
        throw new JsonException("JSONObject[\"" + key + "\"] is not a JSONArray.");
    }

    public final Enumeration keys()
    {
        // The keys are copied into a Vector to turn org.json's Iterator into the Enumeration this
        // class returns, giving a snapshot taken at call time.
        Vector names = new Vector();
        for (Iterator i = object.keys(); i.hasNext();)
            names.addElement(i.next());
        return names.elements();
    }

    public final String toString()
    {
        return object.toString();
    }

    /** A number, or text holding one, as a long. */
    static long toLong(Object value, Object key) throws JsonException
    {
        if (value instanceof Number)
            return ((Number) value).longValue();
        try {
            // Text is tried as an integer first, then as a decimal that is cut toward zero: "42"
            // gives 42, "3.9" fails parseLong and gives 3, "abc" fails both and throws.
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.toString());
            } catch (NumberFormatException e2) {
                throw new JsonException("JSON[" + key + "] is not a number.");
            }
        }
    }
}
