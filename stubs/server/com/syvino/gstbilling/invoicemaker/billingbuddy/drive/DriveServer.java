/*
 * Runs one static HttpServer whose handler sends each request by method and path to upload, list
 * or get, and every reply passes through select and the JSON writer. All routes share the files
 * map, which is guarded by its own monitor; the server field is guarded by the class lock. start
 * must run before port(), which reads the bound address. Any RuntimeException in a route, not only
 * DriveError, becomes Drive's error object, and a failure that is not a DriveError gets status
 * 500.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy.drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 REST API (www.googleapis.com), which can't be had here. It
 * listens on 127.0.0.1 only, keeps the files it is sent in memory, and answers the requests the
 * Drive client (com.google.api.services.drive.Drive) makes for utils.DriveBackupManager:
 * <ul>
 * <li>POST /upload/drive/v3/files?uploadType=multipart (files().create with content and direct
 * upload): stores the file, answers its metadata;</li>
 * <li>GET /drive/v3/files (files().list): the files of the spaces asked (default "drive"; a file
 * whose parents hold appDataFolder is in "appDataFolder") that match q, in orderBy order, all on
 * one page. q takes clauses joined by "and": {@code 'id' in parents}, {@code trashed = false|true},
 * {@code name|mimeType =|!=|contains 'text'};</li>
 * <li>GET /drive/v3/files/{id} (files().get): the metadata, or with alt=media the content (a Range
 * header is answered with 206).</li>
 * </ul>
 * Answers carry the fields asked in "fields" (as Drive does: kind, id, name, mimeType when none
 * is asked). The Authorization header is not checked: every caller sees the same files. Errors
 * are Drive's JSON error object. Start: {@code java DriveServer [port]} (default: setting
 * billing.drive.port, 18070), or start(port)/stop() from tests; the app's Drive client reaches it
 * when its root URL is http://127.0.0.1:port/ (setting billing.drive.url).
 */
public final class DriveServer {

    public static final int DEFAULT_PORT = 18070;

    private static final String UPLOAD_PATH = "/upload/drive/v3/files";
    private static final String FILES_PATH = "/drive/v3/files";
    private static final String APP_DATA_FOLDER = "appDataFolder";
    private static final List<String> DEFAULT_FILE_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");

    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern COMPARE = Pattern.compile("(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private static HttpServer server;
    private static final Map<String, StoredFile> files = new LinkedHashMap<>();

    private DriveServer() {
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger("billing.drive.port", DEFAULT_PORT);
        int bound = start(port);
        System.out.println("DriveServer listening on http://127.0.0.1:" + bound + "/");
    }

    /** Returns the port it listens on; 0 picks a free port. The store starts empty. */
    public static synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started on port " + port());
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        synchronized (files) {
            files.clear();
        }
        server.createContext("/", DriveServer::handle);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /** Names of the files stored so far, in upload order. */
    public static List<String> fileNames() {
        synchronized (files) {
            List<String> names = new ArrayList<>();
            for (StoredFile file : files.values()) {
                names.add(file.name);
            }
            return names;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = body(exchange);
            if ("POST".equals(method) && path.equals(UPLOAD_PATH)) {
                // Drive also accepts uploadType=media and uploadType=resumable; in this server
                // both answer 400.
                if (!"multipart".equals(query.get("uploadType"))) {
                    throw new DriveError(400, "badRequest", "Only uploadType=multipart is served here");
                }
                StoredFile file = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                sendJson(exchange, 200, select(file.toJson(), query.get("fields"), DEFAULT_FILE_FIELDS));
            } else if ("GET".equals(method) && path.equals(FILES_PATH)) {
                sendJson(exchange, 200, list(query));
            } else if ("GET".equals(method) && path.startsWith(FILES_PATH + "/")) {
                String id = URLDecoder.decode(path.substring(FILES_PATH.length() + 1), "UTF-8");
                StoredFile file;
                synchronized (files) {
                    file = files.get(id);
                }
                if (file == null) {
                    throw new DriveError(404, "notFound", "File not found: " + id + ".");
                }
                if ("media".equals(query.get("alt"))) {
                    sendMedia(exchange, file);
                } else {
                    sendJson(exchange, 200, select(file.toJson(), query.get("fields"), DEFAULT_FILE_FIELDS));
                }
            } else {
                // DELETE or PATCH on /drive/v3/files/{id} end up here with 404, where Drive would
                // delete or update the file.
                throw new DriveError(404, "notFound", "Not Found");
            }
        } catch (RuntimeException failure) {
            DriveError e = failure instanceof DriveError ? (DriveError) failure
                    : new DriveError(500, "internalError", String.valueOf(failure));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("domain", "global");
            item.put("reason", e.reason);
            item.put("message", e.getMessage());
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("errors", Collections.singletonList(item));
            error.put("code", e.code);
            error.put("message", e.getMessage());
            sendJson(exchange, e.code, Collections.singletonMap("error", error));
        }
    }

    // ---- files().create

    /** A multipart/related body: the JSON metadata part, then the content part. */
    private static StoredFile upload(String contentType, byte[] body) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.startsWith("multipart/related") || !boundaryMatch.find()) {
            throw new DriveError(400, "badContent", "A multipart/related body is expected");
        }
        List<byte[]> parts = parts(body, ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        if (parts.size() != 2) {
            throw new DriveError(400, "badContent", "Metadata and media parts are expected");
        }
        Object metadata = new JsonReader(new String(partBody(parts.get(0)), StandardCharsets.UTF_8)).read();
        if (!(metadata instanceof Map)) {
            throw new DriveError(400, "parseError", "The metadata part is not a JSON object");
        }
        Map<?, ?> meta = (Map<?, ?>) metadata;
        StoredFile file = new StoredFile();
        file.id = UUID.randomUUID().toString().replace("-", "");
        // Only name, mimeType and parents are read from the metadata; other properties Drive
        // keeps, such as description or appProperties, are dropped and never returned.
        file.name = meta.get("name") instanceof String ? (String) meta.get("name") : "Untitled";
        file.mimeType = meta.get("mimeType") instanceof String ? (String) meta.get("mimeType") : "application/octet-stream";
        file.parents = new ArrayList<>();
        if (meta.get("parents") instanceof List) {
            for (Object parent : (List<?>) meta.get("parents")) {
                file.parents.add(String.valueOf(parent));
            }
        }
        if (file.parents.isEmpty()) {
            // The literal alias root is stored and reported in parents, where Drive reports the
            // root folder's id; appDataFolder is kept as written in the same way, and space()
            // depends on that.
            file.parents.add("root");
        }
        file.createdTime = System.currentTimeMillis();
        file.content = partBody(parts.get(1));
        synchronized (files) {
            files.put(file.id, file);
        }
        return file;
    }

    /** The bytes between the delimiters, each without the line break that ends it. */
    private static List<byte[]> parts(byte[] body, byte[] delimiter) {
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                throw new DriveError(400, "badContent", "The multipart body has no closing delimiter");
            }
            int end = next;
            if (end >= start + 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= start + 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            parts.add(Arrays.copyOfRange(body, start, end));
            at = next;
        }
        return parts;
    }

    /** A part without its headers (they end at the first empty line). */
    private static byte[] partBody(byte[] part) {
        int at = 0;
        while (at < part.length) {
            int lineEnd = at;
            while (lineEnd < part.length && part[lineEnd] != '\n') {
                lineEnd++;
            }
            boolean empty = lineEnd == at || (lineEnd == at + 1 && part[at] == '\r');
            at = lineEnd + 1;
            if (empty) {
                return Arrays.copyOfRange(part, Math.min(at, part.length), part.length);
            }
        }
        throw new DriveError(400, "badContent", "A multipart part has no body");
    }

    private static int skipLineBreak(byte[] body, int at) {
        if (at < body.length && body[at] == '\r') {
            at++;
        }
        if (at < body.length && body[at] == '\n') {
            at++;
        }
        return at;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- files().list

    private static Map<String, Object> list(Map<String, String> query) {
        // pageSize and pageToken are not read and no nextPageToken is sent, so a client that pages
        // sees every match in its first reply.
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split("\\s*,\\s*"));
        Predicate<StoredFile> match = filter(query.get("q"));
        List<StoredFile> found = new ArrayList<>();
        synchronized (files) {
            for (StoredFile file : files.values()) {
                if (spaces.contains(file.space()) && match.test(file)) {
                    found.add(file);
                }
            }
        }
        found.sort(order(query.get("orderBy")));
        List<Object> items = new ArrayList<>();
        for (StoredFile file : found) {
            items.add(file.toJson());
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("kind", "drive#fileList");
        reply.put("incompleteSearch", false);
        reply.put("files", items);
        String fields = query.get("fields");
        if (fields == null) {
            fields = "kind,incompleteSearch,files(" + String.join(",", DEFAULT_FILE_FIELDS) + ")";
        }
        return select(reply, fields, null);
    }

    private static Predicate<StoredFile> filter(String q) {
        Predicate<StoredFile> match = file -> true;
        if (q == null || q.trim().isEmpty()) {
            return match;
        }
        // Clauses can only be joined by and; Drive also takes or, not, parentheses and other terms
        // such as modifiedTime or fullText, all of which answer 400 here.
        for (String clause : q.trim().split("(?i)\\s+and\\s+")) {
            Matcher m;
            if ((m = IN_PARENTS.matcher(clause)).matches()) {
                String parent = unquote(m.group(1));
                match = match.and(file -> file.parents.contains(parent));
            } else if ((m = TRASHED.matcher(clause)).matches()) {
                // Nothing is ever trashed here.
                boolean trashed = Boolean.parseBoolean(m.group(1));
                match = match.and(file -> !trashed);
            } else if ((m = COMPARE.matcher(clause)).matches()) {
                boolean byName = m.group(1).equals("name");
                String op = m.group(2);
                String value = unquote(m.group(3));
                // contains matches any substring of the whole name, so 'World' finds HelloWorld;
                // Drive matches name contains only as a prefix.
                match = match.and(file -> {
                    String actual = byName ? file.name : file.mimeType;
                    return op.equals("=") ? actual.equals(value)
                            : op.equals("!=") ? !actual.equals(value)
                            : actual.contains(value);
                });
            } else {
                throw new DriveError(400, "invalid", "Invalid Value: q clause \"" + clause + "\" is not served here");
            }
        }
        return match;
    }

    private static String unquote(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    /** Insertion order breaks ties (the list keeps it when orderBy is absent). */
    private static Comparator<StoredFile> order(String orderBy) {
        Comparator<StoredFile> order = (a, b) -> 0;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return order;
        }
        for (String key : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = key.split("\\s+");
            Comparator<StoredFile> byKey;
            if (words[0].equals("createdTime") || words[0].equals("modifiedTime")) {
                byKey = Comparator.comparingLong(file -> file.createdTime);
            } else if (words[0].equals("name") || words[0].equals("name_natural")) {
                // name_natural uses plain String order here, not Drive's natural order, so file10
                // sorts before file2 because '1' is less than '2'.
                byKey = Comparator.comparing(file -> file.name);
            } else {
                // Other Drive keys, such as folder, starred or recency, answer 400 here.
                throw new DriveError(400, "invalid", "Invalid Value: orderBy key " + words[0] + " is not served here");
            }
            boolean descending = words.length > 1 && words[1].equalsIgnoreCase("desc");
            order = order.thenComparing(descending ? byKey.reversed() : byKey);
        }
        return order;
    }

    // ---- files().get?alt=media

    private static void sendMedia(HttpExchange exchange, StoredFile file) throws IOException {
        byte[] content = file.content;
        int status = 200;
        int from = 0;
        int to = content.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && content.length > 0) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || Long.parseLong(m.group(1)) >= content.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                throw new DriveError(416, "requestedRangeNotSatisfiable", "Request range not satisfiable");
            }
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        byte[] out = Arrays.copyOfRange(content, from, to + 1);
        exchange.getResponseHeaders().set("Content-Type", file.mimeType);
        send(exchange, status, out);
    }

    // ---- fields

    /**
     * The parts of value that fields names, e.g. "files(id, name), kind" ("*" is everything).
     * Without fields, the defaults given.
     */
    private static Map<String, Object> select(Map<String, Object> value, String fields, List<String> defaults) {
        if (fields == null) {
            fields = String.join(",", defaults);
        }
        int[] at = {0};
        Map<String, Object> spec = fieldSpec(fields.replaceAll("\\s+", ""), at);
        if (at[0] != fields.replaceAll("\\s+", "").length()) {
            throw new DriveError(400, "invalidParameter", "Invalid field selection " + fields);
        }
        return apply(value, spec);
    }

    /** name -> null (the whole value) or the spec of its sub-fields. */
    private static Map<String, Object> fieldSpec(String text, int[] at) {
        Map<String, Object> spec = new LinkedHashMap<>();
        while (at[0] < text.length() && text.charAt(at[0]) != ')') {
            int start = at[0];
            while (at[0] < text.length() && ",()".indexOf(text.charAt(at[0])) < 0) {
                at[0]++;
            }
            String name = text.substring(start, at[0]);
            Object sub = null;
            if (at[0] < text.length() && text.charAt(at[0]) == '(') {
                at[0]++;
                sub = fieldSpec(text, at);
                if (at[0] >= text.length() || text.charAt(at[0]) != ')') {
                    throw new DriveError(400, "invalidParameter", "Invalid field selection " + text);
                }
                at[0]++;
            }
            if (!name.isEmpty()) {
                spec.put(name, sub);
            }
            if (at[0] < text.length() && text.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
        return spec;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> apply(Map<String, Object> value, Map<String, Object> spec) {
        if (spec.containsKey("*")) {
            return value;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : spec.entrySet()) {
            Object item = value.get(field.getKey());
            // A field that is not present is left out without an error; Drive answers an unknown
            // field name with 400 invalidParameter.
            if (item == null) {
                continue;
            }
            Map<String, Object> sub = (Map<String, Object>) field.getValue();
            if (sub != null && item instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<Object>) item) {
                    list.add(element instanceof Map ? apply((Map<String, Object>) element, sub) : element);
                }
                item = list;
            } else if (sub != null && item instanceof Map) {
                item = apply((Map<String, Object>) item, sub);
            }
            out.put(field.getKey(), item);
        }
        return out;
    }

    // ---- HTTP and JSON

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** The request body; the client gzips what it sends unless told not to. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, Object value) throws IOException {
        StringBuilder json = new StringBuilder();
        writeJson(value, json);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] out) throws IOException {
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void writeJson(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                writeJson(String.valueOf(entry.getKey()), out);
                out.append(':');
                writeJson(entry.getValue(), out);
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object item : (List<?>) value) {
                out.append(sep);
                writeJson(item, out);
                sep = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    /** Reads the JSON text of the metadata part into Map, List, String, Double, Boolean and null. */
    private static final class JsonReader {
        private final String text;
        private int at;

        JsonReader(String text) {
            this.text = text;
        }

        Object read() {
            Object value = value();
            space();
            if (at != text.length()) {
                throw error();
            }
            return value;
        }

        private Object value() {
            space();
            if (at >= text.length()) {
                throw error();
            }
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (peek('}')) {
                    return map;
                }
                do {
                    space();
                    if (at >= text.length() || text.charAt(at) != '"') {
                        throw error();
                    }
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            try {
                return Double.valueOf(text.substring(start, at));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            StringBuilder out = new StringBuilder();
            at++;
            while (at < text.length() && text.charAt(at) != '"') {
                char c = text.charAt(at++);
                if (c == '\\' && at < text.length()) {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            if (at + 4 > text.length()) {
                                throw error();
                            }
                            out.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                            at += 4;
                            break;
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
            expect('"');
            return out.toString();
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private boolean peek(char c) {
            if (at < text.length() && text.charAt(at) == c) {
                at++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error();
            }
        }

        private DriveError error() {
            return new DriveError(400, "parseError", "Parse Error at " + at + " of the metadata part");
        }
    }

    private static final class StoredFile {
        String id;
        String name;
        String mimeType;
        List<String> parents;
        long createdTime;
        byte[] content;

        String space() {
            return parents.contains(APP_DATA_FOLDER) ? APP_DATA_FOLDER : "drive";
        }

        Map<String, Object> toJson() {
            SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = rfc3339.format(new Date(createdTime));
            Map<String, Object> json = new LinkedHashMap<>();
            // Only these properties exist, so fields asking for others that Drive would fill, such
            // as md5Checksum or webViewLink, get nothing back for them.
            json.put("kind", "drive#file");
            json.put("id", id);
            json.put("name", name);
            json.put("mimeType", mimeType);
            json.put("parents", parents);
            json.put("spaces", Collections.singletonList(space()));
            json.put("trashed", false);
            json.put("createdTime", time);
            json.put("modifiedTime", time);
            // Drive writes int64 values as JSON strings.
            json.put("size", String.valueOf(content.length));
            return json;
        }
    }

    private static final class DriveError extends RuntimeException {
        final int code;
        final String reason;

        DriveError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }
}
