// Stands in for the app's backend server: reads multipart request bodies (nested multipart parts too).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    final String name, filename, contentType;
    final byte[] body;

    private Multipart(Map<String, String> headers, byte[] body) {
        String cd = headers.getOrDefault("content-disposition", "");
        this.name = group(NAME, cd);
        this.filename = group(FILENAME, cd);
        this.contentType = headers.getOrDefault("content-type", "application/octet-stream");
        this.body = body;
    }

    boolean isMultipart() {
        return contentType.toLowerCase().startsWith("multipart/");
    }

    /** Splits a body of the given multipart content type into its parts. */
    static List<Multipart> parse(byte[] body, String contentType) {
        String b = group(BOUNDARY, contentType == null ? "" : contentType);
        if (b == null) throw new IllegalArgumentException("no multipart boundary");
        byte[] dash = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1);
        List<Multipart> parts = new ArrayList<>();
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int end = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headEnd < 0 || headEnd > end) break;
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = line.indexOf(':');
                if (c > 0) headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
            }
            parts.add(new Multipart(headers, Arrays.copyOfRange(body, headEnd + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    private static String group(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
