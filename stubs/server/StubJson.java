// Stand-in helper: a small hand-written JSON writer for the stand-in server's answers (no library).

import java.util.ArrayList;
import java.util.List;

/**
 * Builds JSON text. Objects keep their keys in insertion order; strings are escaped as JSON
 * requires (quote, backslash, control characters, and everything above U+007E as \\uXXXX so the
 * body stays plain ASCII whatever charset the client decodes it with).
 */
final class StubJson {

    private StubJson() {
    }

    /** Quotes and escapes a string; null becomes the JSON literal null. */
    static String str(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder(s.length() + 2);
        b.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                case '/': b.append("\\/"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }

    /** Turns a Java value into JSON text: Obj/Arr/String/Number/Boolean/null. */
    static String value(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Obj || v instanceof Arr) {
            return v.toString();
        }
        if (v instanceof String) {
            return str((String) v);
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return str(v.toString());
    }

    static Obj obj() {
        return new Obj();
    }

    static Arr arr() {
        return new Arr();
    }

    /** A JSON object under construction. */
    static final class Obj {
        private final List<String> keys = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        Obj put(String key, Object value) {
            int i = keys.indexOf(key);
            if (i >= 0) {
                values.set(i, value);
            } else {
                keys.add(key);
                values.add(value);
            }
            return this;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("{");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    b.append(',');
                }
                b.append(str(keys.get(i))).append(':').append(value(values.get(i)));
            }
            return b.append('}').toString();
        }
    }

    /** A JSON array under construction. */
    static final class Arr {
        private final List<Object> values = new ArrayList<>();

        Arr add(Object value) {
            values.add(value);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("[");
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    b.append(',');
                }
                b.append(value(values.get(i)));
            }
            return b.append(']').toString();
        }
    }
}
