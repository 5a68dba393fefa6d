// Stand-in helper for the stub server (StubServer): reads form and multipart posts, writes JSON.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;

final class Wire {

    private Wire() {
    }

    /** Text fields go to fields; file parts go to files as part name -> (file name, content). */
    static void readBody(String contentType, byte[] body, Map<String, String> fields,
            Map<String, Map.Entry<String, byte[]>> files) {
        String type = contentType == null ? "" : contentType;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(boundary(type), body, fields, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    static void form(String s, Map<String, String> out) {
        if (s == null)
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary="))
                return p.substring(9).replace("\"", "");
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private static void multipart(String boundary, byte[] body, Map<String, String> fields,
            Map<String, Map.Entry<String, byte[]>> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break; // closing delimiter
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0)
                break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            String name = attribute(head, "name");
            String filename = attribute(head, "filename");
            if (name != null) {
                if (filename == null)
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                else if (content.length > 0)
                    files.put(name, new AbstractMap.SimpleEntry<String, byte[]>(filename.isEmpty() ? name : filename, content));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:"))
                continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "="))
                    return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** JSON text of maps, collections, strings, numbers, booleans; map entries whose value is null are left out. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (e.getValue() == null)
                    continue;
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object v : (Collection<?>) o) {
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        }
    }
}
