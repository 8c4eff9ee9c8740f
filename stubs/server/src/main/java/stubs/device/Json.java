package stubs.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The little JSON the device needs: objects, arrays, strings, numbers, true/false/null. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).value();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (s.charAt(i) == '}') { i++; return m; }
            do {
                ws();
                String k = (String) value();
                ws();
                i++; // ':'
                m.put(k, value());
                ws();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (s.charAt(i) == ']') { i++; return l; }
            do {
                l.add(value());
                ws();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char ch = s.charAt(i);
                if (ch == '\\') {
                    ch = s.charAt(++i);
                    if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                    else if (ch == 'n') ch = '\n';
                    else if (ch == 't') ch = '\t';
                }
                b.append(ch);
            }
            i++;
            return b.toString();
        }
        int start = i;
        while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(start, i);
        if (word.equals("true")) return true;
        if (word.equals("false")) return false;
        if (word.equals("null")) return null;
        double d = Double.parseDouble(word);
        return d == Math.rint(d) && !word.contains(".") ? (Object) (long) d : (Object) d;
    }

    static String write(Object v) {
        if (v == null) return "null";
        if (v instanceof String) {
            // Only backslash and quote are escaped here; control characters such as newlines go
            // out raw, where standard JSON requires escapes.
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                b.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                if (it.hasNext()) b.append(',');
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            List<?> l = (List<?>) v;
            for (int k = 0; k < l.size(); k++) b.append(k > 0 ? "," : "").append(write(l.get(k)));
            return b.append(']').toString();
        }
        return String.valueOf(v);
    }
}
