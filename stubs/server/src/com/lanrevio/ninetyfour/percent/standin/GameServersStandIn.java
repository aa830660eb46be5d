/*
 * Each request enters handle, which answers the /_standin/ control paths itself and otherwise
 * records a Hit in the shared copy-on-write list before route picks a reply by method and path. A
 * RuntimeException becomes a 500, and the exchange is closed in every case. Several replies are
 * data files sent unchanged. Theme levels and campaigns are instead parsed by the class's own JSON
 * reader, filled in memory through fillIfEmpty with dates and the ids from localeIds, and written
 * back by toJson. start must run before port, url or pointAppHere, since these read the server it
 * creates.
 */
package com.lanrevio.ninetyfour.percent.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the game's servers (every "*.example" host the app names), on loopback.
 * <p>
 * The app's {@code NetworkUtils} sends every request for a "*.example" host here when the setting
 * {@code ninetyfour.servers} (system property) or {@code NINETYFOUR_SERVERS} (environment) holds
 * this server's base URL; it keeps path and query and names the original host in the
 * {@code X-Original-Host} header. Answers come from the JSON files of the data directory
 * (stubs/server/data); everything the app sends (answers, theme proposals, votes, ratings,
 * campaign tracking hits...) is recorded and can be read back, in-process through {@link #hits()}
 * or over HTTP at {@code GET /_standin/hits}.
 * <p>
 * Routes (by path; the host does not matter):
 * <ul>
 * <li>GET /webservices/levelsthemathics?l=ISO&amp;t={'week':W,'year':Y}... : weekly theme levels
 * (data/levelsthemathics.json, one entry per requested week)</li>
 * <li>GET /webservices/poll/ISO : polls to answer (data/polls/answer.json)</li>
 * <li>GET /webservices/vote/ISO/ : themes to vote on (data/polls/vote.json)</li>
 * <li>POST /webservices/1.3/answers, /webservices/suggest/ISO/, /webservices/vote : recorded,
 * answered with data/polls/post-answer.json</li>
 * <li>POST /webservices/rate : recorded, empty answer</li>
 * <li>GET /android/VCODE/LANG[/REGION]/tags.json : data/tags/tags.json</li>
 * <li>GET /bonus_level/data.json : campaigns (data/bonus_level/data.json)</li>
 * <li>GET /latest?base=USD : currency rates (data/fixer/latest.json)</li>
 * <li>GET /tracking/... : campaign tracking hits, recorded</li>
 * <li>GET any *.png / *.jpg : a small generated picture</li>
 * </ul>
 * Command line: {@code java stubs/server/src/com/lanrevio/ninetyfour/percent/standin/GameServersStandIn.java
 * [--port N] [--data DIR] [--common FILE]} (port 8094 by default; 0 picks a free one).
 */
public class GameServersStandIn {

    /** The app's setting that points its "*.example" requests at a base URL. */
    public static final String SERVERS_SETTING = "ninetyfour.servers";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final Pattern WEEK_PARAM = Pattern.compile("week'?\"?\\s*:\\s*(\\d+)");
    private static final Pattern YEAR_PARAM = Pattern.compile("year'?\"?\\s*:\\s*(\\d+)");

    /** One request the app made. */
    public static final class Hit {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;
        public final long time;

        Hit(String method, String host, String path, String query, String contentType, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
            this.time = System.currentTimeMillis();
        }

        /** The form fields of a form-encoded body, decoded (an empty name stays ""). */
        public Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            if (body == null || body.isEmpty()) return fields;
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(decode(name), decode(value));
            }
            return fields;
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("method", method);
            m.put("host", host);
            m.put("path", path);
            m.put("query", query);
            m.put("contentType", contentType);
            m.put("body", body);
            m.put("time", time);
            return m;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query)
                    + (body == null || body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final Path dataDir;
    private final Path commonJson;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private boolean log;

    /**
     * @param dataDir    the data files (stubs/server/data)
     * @param commonJson the app's bundled data (assets/data/common.json) whose localizations fill
     *                   the theme levels' and campaigns' locale lists; null: look for it at
     *                   DATADIR/../../../src/main/assets/data/common.json
     */
    public GameServersStandIn(Path dataDir, Path commonJson) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.commonJson = commonJson != null ? commonJson
                : this.dataDir.resolve("../../../src/main/assets/data/common.json").normalize();
    }

    public GameServersStandIn(Path dataDir) {
        this(dataDir, null);
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public GameServersStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-servers-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread is a daemon like the thread that starts it, so that a host
        // waiting for the app's own (non-daemon) threads does not wait for the stand-in.
        Thread starter = new Thread(server::start, "game-servers-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    /** Starts on a free port of 127.0.0.1 with the data of stubs/server/data (from the project root). */
    public static GameServersStandIn startDefault() throws IOException {
        return new GameServersStandIn(Paths.get("stubs/server/data")).start(0);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to put in the app's setting, e.g. http://127.0.0.1:8094 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Sets the app's setting (system property {@value #SERVERS_SETTING}) to this server; the app's
     * requests made from then on come here.
     */
    public GameServersStandIn pointAppHere() {
        System.setProperty(SERVERS_SETTING, url());
        return this;
    }

    public GameServersStandIn logHits(boolean log) {
        this.log = log;
        return this;
    }

    /** Every request received, oldest first. */
    public List<Hit> hits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }

    /** The requests whose path starts with pathPrefix (and method, when not null). */
    public List<Hit> hits(String method, String pathPrefix) {
        List<Hit> result = new ArrayList<>();
        for (Hit hit : hits) {
            if ((method == null || method.equalsIgnoreCase(hit.method)) && hit.path.startsWith(pathPrefix)) {
                result.add(hit);
            }
        }
        return result;
    }

    /** The POSTs to pathPrefix: answers, proposals, votes, ratings. */
    public List<Hit> posted(String pathPrefix) {
        return hits("POST", pathPrefix);
    }

    public void clearHits() {
        hits.clear();
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
            if (host == null) host = exchange.getRequestHeaders().getFirst("Host");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);

            if (path.startsWith("/_standin/")) {
                control(exchange, method, path);
                return;
            }

            Hit hit = new Hit(method, host, path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            hits.add(hit);
            if (log) System.out.println("[stand-in] " + hit);

            route(exchange, method, path, query);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String method, String path, String query) throws IOException {
        boolean get = "GET".equalsIgnoreCase(method);
        if (get && path.equals("/webservices/levelsthemathics")) {
            sendJson(exchange, themeLevels(queryParams(query)));
        } else if (get && path.startsWith("/webservices/poll/")) {
            sendFile(exchange, "polls/answer.json");
        } else if (get && path.startsWith("/webservices/vote/")) {
            sendFile(exchange, "polls/vote.json");
        } else if (!get && (path.equals("/webservices/1.3/answers") || path.startsWith("/webservices/suggest/")
                || path.equals("/webservices/vote") || path.equals("/webservices/vote/"))) {
            sendFile(exchange, "polls/post-answer.json");
        } else if (!get && path.equals("/webservices/rate")) {
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (get && path.startsWith("/android/") && path.endsWith("/tags.json")) {
            sendFile(exchange, "tags/tags.json");
        } else if (get && path.endsWith("/bonus_level/data.json")) {
            sendJson(exchange, campaigns());
        } else if (get && path.equals("/latest")) {
            sendFile(exchange, "fixer/latest.json");
        } else if (path.startsWith("/tracking/")) {
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (get && (path.endsWith(".png") || path.endsWith(".jpg"))) {
            send(exchange, 200, "image/png", picture(path));
        } else {
            send(exchange, 404, "text/plain", ("no stand-in for " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void control(HttpExchange exchange, String method, String path) throws IOException {
        if (path.equals("/_standin/hits") && "DELETE".equalsIgnoreCase(method)) {
            hits.clear();
            send(exchange, 204, "text/plain", new byte[0]);
        } else if (path.equals("/_standin/hits")) {
            List<Object> list = new ArrayList<>();
            for (Hit hit : hits) list.add(hit.toJson());
            sendJson(exchange, list);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // ------------------------------------------------------------------------------------------
    // weekly theme levels

    /**
     * One entry of levelsthemathics.json per requested week: the entry is picked by the week
     * (so a week always gets the same levels), an entry serves at most once per answer, and the
     * parts the data leaves empty are filled in: the week and year, the levels' start (first day of
     * the week) and finish (four weeks later) dates, and their locale ids (those of the requested
     * localization).
     */
    @SuppressWarnings("unchecked")
    Object themeLevels(Map<String, List<String>> params) throws IOException {
        List<Object> templates = (List<Object>) readJson("levelsthemathics.json");
        List<Object> result = new ArrayList<>();
        if (templates.isEmpty()) return result;
        List<Long> locales = localeIds(first(params.get("l")));
        Set<Integer> used = new LinkedHashSet<>();
        List<String> weeks = params.get("t");
        if (weeks == null) weeks = Collections.emptyList();
        for (String t : weeks) {
            Matcher w = WEEK_PARAM.matcher(t), y = YEAR_PARAM.matcher(t);
            if (!w.find() || !y.find()) continue;
            int week = Integer.parseInt(w.group(1)), year = Integer.parseInt(y.group(1));
            int index = Math.floorMod(year * 53 + week, templates.size());
            if (!used.add(index)) continue;
            Map<String, Object> entry = (Map<String, Object>) deepCopy(templates.get(index));
            entry.put("weekOfYear", week);
            entry.put("year", year);
            Calendar start = Calendar.getInstance();
            start.clear();
            start.set(Calendar.YEAR, year);
            start.set(Calendar.WEEK_OF_YEAR, week);
            start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
            Calendar finish = (Calendar) start.clone();
            finish.add(Calendar.DATE, 27);
            finish.set(Calendar.HOUR_OF_DAY, 23);
            finish.set(Calendar.MINUTE, 59);
            Map<String, Object> theme = (Map<String, Object>) entry.get("theme");
            for (Object o : (List<Object>) theme.get("c")) {
                Map<String, Object> level = (Map<String, Object>) o;
                fillIfEmpty(level, "s", format(start.getTime()));
                fillIfEmpty(level, "f", format(finish.getTime()));
                fillIfEmpty(level, "l", new ArrayList<Object>(locales));
            }
            result.add(entry);
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // campaigns

    /**
     * bonus_level/data.json, with the campaigns' empty start dates set to yesterday, empty finish
     * dates to 30 days on, and empty locale lists to every localization.
     */
    @SuppressWarnings("unchecked")
    Object campaigns() throws IOException {
        Map<String, Object> data = (Map<String, Object>) readJson("bonus_level/data.json");
        long now = System.currentTimeMillis();
        List<Long> locales = localeIds(null);
        for (Object o : (List<Object>) data.get("c")) {
            Map<String, Object> campaign = (Map<String, Object>) o;
            fillIfEmpty(campaign, "s", format(new Date(now - 24L * 3600 * 1000)));
            fillIfEmpty(campaign, "f", format(new Date(now + 30L * 24 * 3600 * 1000)));
            fillIfEmpty(campaign, "l", new ArrayList<Object>(locales));
        }
        return data;
    }

    // ------------------------------------------------------------------------------------------
    // localizations

    /**
     * The localization ids for iso: exact iso, else same language; with no iso or no match, every
     * known id. Known: data/localizations.json and the "l" list of the app's common.json.
     */
    @SuppressWarnings("unchecked")
    List<Long> localeIds(String iso) throws IOException {
        List<Object> all = new ArrayList<>((List<Object>) readJson("localizations.json"));
        if (Files.isRegularFile(commonJson)) {
            Object common = parseJson(new String(Files.readAllBytes(commonJson), StandardCharsets.UTF_8));
            if (common instanceof Map && ((Map<String, Object>) common).get("l") instanceof List) {
                all.addAll((List<Object>) ((Map<String, Object>) common).get("l"));
            }
        }
        Set<Long> exact = new LinkedHashSet<>(), language = new LinkedHashSet<>(), every = new LinkedHashSet<>();
        String lang = iso == null ? null : iso.split("_")[0];
        for (Object o : all) {
            Map<String, Object> loc = (Map<String, Object>) o;
            long id = ((Number) loc.get("i")).longValue();
            String locIso = (String) loc.get("iso");
            every.add(id);
            if (iso != null && iso.equalsIgnoreCase(locIso)) exact.add(id);
            if (lang != null && locIso != null && lang.equalsIgnoreCase(locIso.split("_")[0])) language.add(id);
        }
        return new ArrayList<>(!exact.isEmpty() ? exact : !language.isEmpty() ? language : every);
    }

    // ------------------------------------------------------------------------------------------
    // helpers

    @SuppressWarnings("unchecked")
    private static void fillIfEmpty(Map<String, Object> map, String key, Object value) {
        Object current = map.get(key);
        if (current == null || "".equals(current) || (current instanceof List && ((List<Object>) current).isEmpty())) {
            map.put(key, value);
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> queryParams(String rawQuery) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Object readJson(String name) throws IOException {
        return parseJson(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(dataDir.resolve(name)));
    }

    private static void sendJson(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (code == 204) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour drawn from the path, so each picture looks different. */
    static byte[] picture(String path) {
        int size = 64;
        int rgb = path.hashCode() & 0x7F7F7F | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ------------------------------------------------------------------------------------------
    // a small JSON reader and writer (objects keep their key order; numbers are Long or Double)

    @SuppressWarnings("unchecked")
    private static Object deepCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) copy.put(e.getKey(), deepCopy(e.getValue()));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<Object>) value) copy.add(deepCopy(o));
            return copy;
        }
        return value;
    }

    static Object parseJson(String text) {
        JsonReader reader = new JsonReader(text);
        Object value = reader.value();
        reader.skipSpace();
        if (reader.pos != text.length()) throw reader.error("trailing text");
        return value;
    }

    private static final class JsonReader {
        final String s;
        int pos;

        JsonReader(String s) {
            this.s = s;
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + pos);
        }

        Object value() {
            skipSpace();
            if (pos >= s.length()) throw error("end of text");
            char c = s.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                skipSpace();
                if (s.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    if (s.charAt(pos++) != ':') throw error("':' expected");
                    map.put(key, value());
                    skipSpace();
                    char d = s.charAt(pos++);
                    if (d == '}') return map;
                    if (d != ',') throw error("',' or '}' expected");
                }
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                skipSpace();
                if (s.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skipSpace();
                    char d = s.charAt(pos++);
                    if (d == ']') return list;
                    if (d != ',') throw error("',' or ']' expected");
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            String number = s.substring(start, pos);
            if (number.isEmpty()) throw error("value expected");
            if (number.contains(".") || number.contains("e") || number.contains("E")) return Double.parseDouble(number);
            return Long.parseLong(number);
        }

        String string() {
            if (s.charAt(pos++) != '"') throw error("string expected");
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean firstEntry = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (!firstEntry) sb.append(',');
                firstEntry = false;
                sb.append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean firstItem = true;
            for (Object o : (List<Object>) value) {
                if (!firstItem) sb.append(',');
                firstItem = false;
                sb.append(toJson(o));
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = 8094;
        Path data = Paths.get("stubs/server/data");
        Path common = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--data": data = Paths.get(args[++i]); break;
                case "--common": common = Paths.get(args[++i]); break;
                default:
                    System.err.println("usage: GameServersStandIn [--port N] [--data DIR] [--common common.json]");
                    System.exit(2);
            }
        }
        GameServersStandIn standIn = new GameServersStandIn(data, common).logHits(true).start(port);
        System.out.println("Game servers stand-in on " + standIn.url() + " (data " + standIn.dataDir + ")");
        System.out.println("Point the app at it: -D" + SERVERS_SETTING + "=" + standIn.url()
                + " or NINETYFOUR_SERVERS=" + standIn.url());
        // the server's threads are daemons: this one keeps the process running until it is stopped
        Thread.currentThread().join();
    }
}
