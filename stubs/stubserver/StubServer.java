// Stand-in for the app's backend: a small in-memory HTTP server (JDK com.sun.net.httpserver) that
// answers the URLs of setting/UrlConstant for tests and manual runs. Seed data: data.json next to
// this class; placeholder pictures and a tiny video: img/. Replies are
// {"status":"ok","error":null,"data":{...}} or {"status":"error","error":"<message>"} with HTTP 200.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves the app's JSON API and its static files from one JSON tree held in memory and loaded from
 * data.json. Every request goes to handle. Paths under /img/, /files/ and /html/ go to file. Other
 * requests are parsed into a Req and dispatched by route, on path segments and HTTP method, to one
 * handler, while the server's monitor is held. A handler reads and changes db in place through
 * list, find and objs, then builds its reply through the *J methods, which make stored relative
 * paths absolute with base. Sessions, uploads and the counter seq sit beside db, and reset clears
 * them together with it.
 */
public class StubServer {

    /**
     * Page size for every paged list: page n covers indexes (n-1)*10 to n*10-1, and a next link is
     * produced only while total > page*10.
     */
    static final int PAGE = 10;
    /**
     * Stored timestamps are fixed-width and zero-padded, so comparing them as plain strings
     * (compareTo, Comparator.comparing) orders them by time. Every sort and every begin/end window
     * check in this class depends on that.
     */
    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * Keys whose numeric values in data.json are read by times as hours relative to the moment of
     * reset and replaced with timestamps.
     */
    static final Set<String> TIME_KEYS = new LinkedHashSet<String>(Arrays.asList("createdAt", "beginAt", "endAt"));

    private final HttpServer http;
    private final ExecutorService pool;
    private JSONObject db;                                              // the data, changed in place
    private final Map<String, String> sessions = new HashMap<String, String>(); // sess -> userId
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();    // uploads by name
    /**
     * One counter shared by id() and save(). After reset it starts at 1000, so the first new item
     * is 1001, and a post and the file uploaded with it take numbers from the same sequence.
     */
    private int seq;
    /**
     * Written for each API request inside the synchronized block in handle, just before route
     * runs, so abs, url and the reply builders of that request read the caller's Host.
     */
    private String base;                                                // http://host:port of the request

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static StubServer start(int port) throws IOException {
        // The server is already accepting requests when this returns; with port 0, call port() to
        // learn which port was bound.
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        // Loads db before the socket is bound, so the first request cannot find it missing.
        reset();
        // Listens on loopback only, with a backlog of 50 pending connections.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        // The cached pool creates threads as needed and reuses idle ones. The threads are daemons,
        // so they alone do not keep the JVM running.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single context for "/" sends every path to handle, which does all further dispatching
        // itself.
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges in progress; shutdownNow
        // then interrupts the handler threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** Fresh data from data.json; sessions and uploads are dropped. */
    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            // OrderedField keeps the key order of objects as written. Because of it, mailboxes,
            // joined and answered are iterated in file and insertion order, and the checksums that
            // hash computes over the data stay the same from run to run.
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // One "now" is used for the whole tree, so the seeded items keep their relative spacing in
        // time.
        times(db, System.currentTimeMillis());
        sessions.clear();
        files.clear();
        // Ids and upload names made after a reset start again at 1001.
        seq = 1000;
    }

    public static void main(String[] args) throws IOException {
        // The first argument, if given, is the port, and 0 lets the system choose one; the default
        // is 8080.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        // main returns once the server has started; requests are served on the pool's threads.
        System.out.println("stub server on http://127.0.0.1:" + s.port() + "  (login 13800000001 / 123456)");
    }

    // ---------------------------------------------------------------- http

    static class Fail extends RuntimeException {
        /**
         * HTTP status of the error reply. Fail(String) uses 200, so the client reads the error
         * from an ordinary reply; route and method errors pass 404 or 405.
         */
        final int code;

        Fail(String message) {
            this(200, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One uploaded file from a multipart body: the filename as the client sent it, and the raw
     * bytes between the part headers and the next boundary.
     */
    static class Part {
        String filename;
        byte[] data;
    }

    /** One request: method, path segments, query + body params in one map, uploaded files. */
    static class Req {
        String method;
        String path;
        String[] seg;
        /**
         * Holds only the URL query parameters, in order. They are kept apart from body fields
         * because url() rebuilds next-page links from them.
         */
        Map<String, String> query = new LinkedHashMap<String, String>();
        /**
         * Gets the query parameters first and the body fields after them, so a body field
         * overwrites a query parameter of the same name.
         */
        Map<String, String> p = new HashMap<String, String>();
        /**
         * Uploaded files by field name; several parts sharing one name are kept in the order they
         * arrived.
         */
        Map<String, List<Part>> files = new HashMap<String, List<Part>>();
        boolean multipart;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            // The header replaces the real verb, so a client that can only send POST still reaches
            // the DELETE and PATCH routes.
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override.toUpperCase();
            }
            // The raw path is split without percent-decoding, so ids taken from path segments are
            // compared exactly as sent.
            path = ex.getRequestURI().getRawPath();
            // Empty segments made by leading, trailing or doubled slashes are dropped:
            // "/v1/post/5/" gives [v1, post, 5].
            seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            form(ex.getRequestURI().getRawQuery(), query);
            p.putAll(query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            // Three body forms are accepted. A multipart body puts its fields in p and its files
            // in files; text starting with "{" is read as JSON; any other non-empty body is read
            // as a URL-encoded form.
            if (type.toLowerCase().startsWith("multipart/")) {
                multipart = true;
                parts(body, type);
            } else if (body.length > 0) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                if (s.startsWith("{")) {
                    // Values are flattened with toString. A nested object or array becomes its
                    // JSON text and a number its decimal text, which is how "answers" reaches
                    // answer() as a JSON string.
                    for (Map.Entry<String, Object> e : JSON.parseObject(s).entrySet()) {
                        p.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
                    }
                } else {
                    form(s, p);
                }
            }
        }

        /**
         * Never returns null: a missing key and a JSON null both give "", and other values are
         * trimmed, so handlers only need to test isEmpty.
         */
        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        List<Part> files(String name) {
            List<Part> l = files.get(name);
            return l == null ? new ArrayList<Part>() : l;
        }

        /**
         * A missing, non-numeric, zero or negative page becomes 1.
         */
        int page() {
            return Math.max(1, num(get("page"), 1));
        }

        void parts(byte[] b, String type) {
            // The boundary is taken from Content-Type, quoted or not. Without one, no field or
            // file of the body is read.
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!m.find()) {
                return;
            }
            // Each part begins with "--" plus the boundary. ISO-8859-1 maps each char to one byte,
            // so the delimiter is searched for byte by byte.
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(b, delim, 0);
            while (i >= 0) {
                int start = i + delim.length;
                // "--" right after a delimiter marks the closing delimiter and ends the scan.
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                    break;
                }
                // Skips the CRLF that ends the delimiter line.
                start += 2;
                int next = indexOf(b, delim, start);
                if (next < 0) {
                    break;
                }
                // The part's headers end at the first blank line. A part whose blank line is only
                // found past the next delimiter is skipped, but the scan goes on.
                int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (head >= 0 && head < next) {
                    String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
                    // The body stops two bytes before the next delimiter, which drops the CRLF in
                    // front of it. Example: head at 100 and next at 110 give bytes 104 to 107.
                    // Math.max turns a too-short part into an empty array instead of a bad range.
                    byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
                    String name = attr(headers, "name");
                    String filename = attr(headers, "filename");
                    // A part with no filename attribute is an ordinary field and becomes text in
                    // p.
                    if (filename == null) {
                        p.put(name, new String(data, StandardCharsets.UTF_8));
                    } else {
                        Part part = new Part();
                        part.filename = filename;
                        part.data = data;
                        files.computeIfAbsent(name, k -> new ArrayList<Part>()).add(part);
                    }
                }
                i = next;
            }
        }

        static String attr(String headers, String key) {
            // The key must follow the start, a ';' or whitespace. This keeps a search for name
            // from matching inside filename="...".
            Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        /**
         * Plain byte-by-byte search. It returns the first match at or after from, or -1 when there
         * is none or the pattern is longer than what is left.
         */
        static int indexOf(byte[] b, byte[] what, int from) {
            outer:
            for (int i = from; i <= b.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (b[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /**
         * A pair without '=' becomes the key with an empty value, and a repeated key keeps its
         * last value.
         */
        static void form(String s, Map<String, String> m) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                m.put(dec(e < 0 ? kv : kv.substring(0, e)), dec(e < 0 ? "" : kv.substring(e + 1)));
            }
        }

        /** Undoes URL encoding, also when a value was encoded twice on its way. */
        static String dec(String s) {
            // Every char under 256 means the text may be UTF-8 bytes that were read as ISO-8859-1.
            // Pure ASCII comes through the round trip unchanged.
            boolean latin = true;
            for (int i = 0; i < s.length(); i++) {
                latin &= s.charAt(i) < 256;
            }
            if (latin) { // raw UTF-8 bytes read as ISO-8859-1
                s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            // Decodes at most three times, and only while a %XX sequence remains: "%2541" becomes
            // "%41", then "A". Each round also turns '+' into a space. A malformed escape stops
            // the loop and keeps the last good value.
            for (int i = 0; i < 3 && s.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) {
                try {
                    s = URLDecoder.decode(s, "UTF-8");
                } catch (Exception e) {
                    break;
                }
            }
            return s;
        }
    }

    /**
     * Runs on a pool thread for every request and always writes exactly one reply: file content,
     * the ok envelope, or an error envelope.
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            // The decoded path picks out the static prefixes. Those requests skip Req, so their
            // query and body are never read.
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/files/") || path.startsWith("/html/")) {
                file(ex, path);
                return;
            }
            Req r = new Req(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            Object data;
            // One lock covers base and the whole of route. Handlers therefore run one at a time,
            // and db, sessions, files and seq never change under a running handler. base must be
            // set inside the same block because abs, url and the reply builders read it.
            synchronized (this) {
                // Links in the reply use the address the client used; without a Host header they
                // fall back to loopback and the bound port.
                base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                data = route(r);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("status", "ok");
            // The null error is kept on purpose: json() writes null values, so the key is always
            // present.
            reply.put("error", null);
            reply.put("data", data);
            json(ex, 200, reply);
        } catch (Fail f) {
            JSONObject reply = new JSONObject(true);
            reply.put("status", "error");
            reply.put("error", f.getMessage());
            json(ex, f.code, reply);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject reply = new JSONObject(true);
            reply.put("status", "error");
            reply.put("error", "服务器错误");
            json(ex, 500, reply);
        } finally {
            // The exchange is closed even when writing the reply failed.
            ex.close();
        }
    }

    private void json(HttpExchange ex, int code, JSONObject reply) throws IOException {
        // WriteMapNullValue keeps keys such as "postNextUrl": null in the output.
        // DisableCircularReferenceDetect writes an object that appears twice (activityPage places
        // the same arrays in two spots) in full each time, rather than as a "$ref" reference.
        byte[] b = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        send(ex, code, b, "application/json; charset=UTF-8");
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that no body follows.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
    }

    /** Pictures and video of img/, uploaded files, and the small html pages of data.json. */
    private void file(HttpExchange ex, String path) throws IOException {
        // The name is the text after the second slash: "/img/a.png" gives "a.png", and
        // "/files/x/y" gives "x/y", which the check below refuses.
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] data = null;
        String type = "application/octet-stream";
        // A name containing another slash or ".." is never looked up, so it gets 404.
        if (!name.contains("/") && !name.contains("..")) {
            if (path.startsWith("/img/")) {
                // getResourceAsStream gives null for a missing resource, and that becomes 404.
                try (InputStream in = StubServer.class.getResourceAsStream("img/" + name)) {
                    data = in == null ? null : in.readAllBytes();
                }
            } else if (path.startsWith("/files/")) {
                synchronized (this) {
                    data = files.get(name);
                }
            } else {
                synchronized (this) {
                    // HTML pages are strings under db.pages, keyed by name.
                    String html = db.getJSONObject("pages").getString(name);
                    data = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
                }
                type = "text/html; charset=UTF-8";
            }
        }
        // The extension decides the content type and overrides the html type as well; any other
        // name on /img/ or /files/ keeps octet-stream.
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        }
        if (data == null) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        } else {
            // Served files may be cached for one hour.
            ex.getResponseHeaders().set("Cache-Control", "max-age=3600");
            send(ex, 200, data, type);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) {
        String[] s = r.seg;
        int n = s.length;
        String m = r.method;
        // The route name is taken only from paths that begin with "v1". Any other prefix leaves a
        // empty, so such paths fall through to 404.
        String a = n >= 2 && "v1".equals(s[0]) ? s[1] : "";
        String b = n >= 3 ? s[2] : "";
        String c = n >= 4 ? s[3] : "";
        if (n == 2) {
            switch (a) {
            case "setting":
                // get() checks for GET after its data argument has already been built, so
                // setting() and the others run even for a wrong verb before the 405.
                return get(r, setting());
            case "about_us":
                return get(r, obj("aboutUs", db.getString("aboutUs")));
            case "purse_disclaimer":
                return get(r, obj("purseDisclaimer", db.getString("purseDisclaimer")));
            case "version":
                return get(r, version());
            case "departments":
                return get(r, obj("department", db.getJSONArray("departments")));
            case "tags":
                // only() throws on a wrong verb and otherwise returns true, so the ": null" arms
                // are never reached.
                return only(r, "GET") ? tags(r) : null;
            case "search":
                return only(r, "GET") ? search(r) : null;
            case "dashboard":
                return only(r, "GET") ? dashboard(r) : null;
            case "contacts":
                return only(r, "GET") ? contacts(r) : null;
            case "mailbox":
                return only(r, "GET") ? mailbox(r) : null;
            case "mails":
                return only(r, "GET") ? mails(r) : null;
            case "posts":
                // POST creates, GET lists, and any other verb fails inside only() with 405.
                return "POST".equals(m) ? newPost(r, null) : only(r, "GET") ? posts(r) : null;
            case "activities":
                return "POST".equals(m) ? newActivity(r) : only(r, "GET") ? activities(r) : null;
            case "messages":
                return "POST".equals(m) ? sendMail(r) : only(r, "GET") ? messages(r) : null;
            case "questions":
                return only(r, "GET") ? questions(r) : null;
            default:
                break;
            }
        } else if (n == 3) {
            // Fixed three-segment routes are tried before the id routes, so "messages/badge" is
            // never taken as a message with id "badge".
            switch (a + "/" + b) {
            case "users/login":
                return only(r, "POST") ? login(r) : null;
            case "users/password":
                return only(r, "POST") ? password(r) : null;
            case "users/selected_tags":
                return only(r, "POST") ? selectTags(r) : null;
            case "messages/badge":
                return only(r, "GET") ? badge(r) : null;
            case "messages/mark_read":
                return only(r, "POST") ? markRead(r) : null;
            default:
                break;
            }
            switch (a) {
            case "messages":
                return only(r, "GET") ? message(r, b) : null;
            case "questions":
                return only(r, "GET") ? question(r, b) : null;
            case "activity":
                return only(r, "GET") ? activity(r, b) : null;
            case "user":
                // POST edits a profile, GET shows a user center, and any other verb gets 405.
                return "POST".equals(m) ? editUser(r, b) : only(r, "GET") ? center(r, b) : null;
            default:
                break;
            }
        } else if (n == 4 && "tag".equals(a) && "posts".equals(c)) {
            return only(r, "GET") ? tagPosts(r, b) : null;
        } else if (n == 4 && "activity".equals(a) && "check_in".equals(c)) {
            return checkIn(r, b); // PATCH from Volley; POST, PUT and X-HTTP-Method-Override also taken
        } else if (n == 4 && "activity".equals(a) && "posts".equals(c)) {
            return only(r, "POST") ? joinActivity(r, b) : null;
        } else if (n == 4 && "user".equals(a)) {
            return only(r, "GET") ? userList(r, b, c) : null;
        } else if (n == 4 && "questions".equals(a) && "answers".equals(c)) {
            return only(r, "POST") ? answer(r, b) : null;
        }
        // Post routes of any depth are reached only when no earlier branch returned. For example,
        // /v1/post/7/like has four segments but matches none of the four-segment branches, and
        // /v1/activity/5/post/7/comments has six.
        if (n >= 3 && "post".equals(a)) {
            return post(r, null, b, Arrays.copyOfRange(s, 3, n));
        } else if (n >= 5 && "activity".equals(a) && "post".equals(c)) {
            return post(r, b, s[4], Arrays.copyOfRange(s, 5, n));
        }
        throw new Fail(404, "接口不存在");
    }

    /** Refuses other methods than the one the route has (always true when it returns). */
    private static boolean only(Req r, String method) {
        if (!method.equals(r.method)) {
            throw new Fail(405, "不支持的请求方法");
        }
        return true;
    }

    private static Object get(Req r, Object data) {
        only(r, "GET");
        return data;
    }

    // ---------------------------------------------------------------- public data

    private Object setting() {
        JSONObject s = db.getJSONObject("setting");
        JSONArray marks = new JSONArray();
        for (JSONObject w : objs(s.getJSONArray("watermarks"))) {
            marks.add(obj("name", w.getString("name"), "pic", abs(w.getString("pic"))));
        }
        return obj("frontCover", abs(s.getString("frontCover")), "layouts", s.getJSONArray("layouts"), "watermarks", marks);
    }

    private Object version() {
        JSONObject v = db.getJSONObject("version");
        return obj("version", v.getString("version"), "downloadUrl", abs(v.getString("downloadUrl")));
    }

    /** type=all: every tag, or none when the client's checksum is current; else the user's picks. */
    private Object tags(Req r) {
        // type=all uses viewer, so a missing or stale session still gets the list. Otherwise a
        // present userId calls auth and must be valid, and an empty userId gives no user, so every
        // isSelect is "0".
        boolean all = "all".equals(r.get("type"));
        JSONObject u = all || r.get("userId").isEmpty() ? viewer(r) : auth(r);
        // The checksum covers only the stored tags, not isSelect, so it does not change when a
        // user picks tags.
        String checksum = hash(db.getJSONArray("tags"));
        JSONArray tags = new JSONArray();
        if (!(all && checksum.equals(r.get("checksum")))) {
            for (JSONObject t : list("tags")) {
                tags.add(tagJ(t, u));
            }
        }
        return obj("checksum", checksum, "tags", tags);
    }

    private Object login(Req r) {
        // The login name may come as account or as phone; account wins when both are sent.
        String account = r.get("account").isEmpty() ? r.get("phone") : r.get("account");
        if (account.isEmpty() || r.get("password").isEmpty()) {
            throw new Fail("请输入手机号和密码");
        }
        for (JSONObject u : list("users")) {
            if ((account.equals(u.getString("phone")) || account.equals(u.getString("username")))
                    && r.get("password").equals(u.getString("password"))) {
                // Each login makes a new 32-hex-char session. Earlier sessions of the same user
                // stay valid.
                String sess = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sess, u.getString("userId"));
                return obj("user", userJ(u), "sess", sess, "permission", u.getJSONArray("permission"));
            }
        }
        throw new Fail("手机号或密码错误");
    }

    private Object password(Req r) {
        JSONObject u = auth(r);
        if (!r.get("oldPwd").equals(u.getString("password"))) {
            throw new Fail("原密码错误");
        }
        if (r.get("newPwd").isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        u.put("password", r.get("newPwd"));
        // Drops every session of this user, including the one used for this call, so the client
        // must log in again.
        sessions.values().removeIf(id -> id.equals(u.getString("userId")));
        return new JSONObject();
    }

    private Object selectTags(Req r) {
        JSONObject u = auth(r);
        // tagIds is used whenever the key is present, even empty; otherwise tags is read. Brackets
        // and quotes are stripped, so ["1","2"] and 1,2 give the same ids, and an empty list
        // clears the picks.
        String ids = r.p.containsKey("tagIds") ? r.get("tagIds") : r.get("tags");
        JSONArray picked = new JSONArray();
        for (String id : split(ids.replaceAll("[\\[\\]\"]", ""))) {
            // Every id is checked before u.tags is replaced, so an unknown id leaves the old picks
            // untouched.
            if (find("tags", "tagId", id) == null) {
                throw new Fail("标签不存在");
            }
            picked.add(id);
        }
        u.put("tags", picked);
        JSONArray tags = new JSONArray();
        for (JSONObject t : list("tags")) {
            tags.add(tagJ(t, u));
        }
        return obj("tags", tags);
    }

    // ---------------------------------------------------------------- posts

    private Object dashboard(Req r) {
        Set<String> tags = split(r.get("tagIds"));
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Only posts outside activities are taken. With a tag filter, a post is kept when it has
        // tag "1" or shares any tag with the filter; with no filter, every such post is kept.
        for (JSONObject p : list("posts")) {
            if (empty(p.getString("activityId")) && (tags.isEmpty() || p.getJSONArray("tagIds").contains("1")
                    || !Collections.disjoint(tags, strs(p.getJSONArray("tagIds"))))) {
                l.add(p);
            }
        }
        return postPage(r, l, null);
    }

    private Object posts(Req r) {
        String type = r.get("type");
        String department = r.get("departmentId");
        List<JSONObject> l = new ArrayList<JSONObject>();
        // Activity posts are always left out. type live or offi keeps only posts of that kind.
        // depa keeps depa posts, narrowed to one department when departmentId is given. Any other
        // type keeps every other post.
        for (JSONObject p : list("posts")) {
            String kind = p.getString("kind");
            if ("activity".equals(kind)) {
                continue;
            }
            // && binds tighter than ||, so each type is tested only against its own kind.
            if ("live".equals(type) && !"live".equals(kind) || "offi".equals(type) && !"offi".equals(kind)) {
                continue;
            }
            if ("depa".equals(type) && !("depa".equals(kind) && (department.isEmpty()
                    || strs(p.getJSONArray("departmentIds")).contains(department)))) {
                continue;
            }
            l.add(p);
        }
        return postPage(r, l, null);
    }

    /**
     * Unlike dashboard and posts, this list also includes posts made inside activities.
     */
    private Object tagPosts(Req r, String tagId) {
        JSONObject tag = find("tags", "tagId", tagId);
        if (tag == null) {
            throw new Fail("标签不存在");
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject p : list("posts")) {
            if (strs(p.getJSONArray("tagIds")).contains(tagId)) {
                l.add(p);
            }
        }
        JSONObject out = postPage(r, l, null);
        // The tag is built without a user, so its isSelect is always "0".
        out.put("tag", tagJ(tag, null));
        return out;
    }

    /** {posts, postNextUrl}: one page of the list in the order the sort parameter asks for. */
    private JSONObject postPage(Req r, List<JSONObject> l, String nextPath) {
        // A visitor gives a null viewer, and then every isLike and isFavorite is "0".
        String viewer = uid(viewer(r));
        sortPosts(l, r.get("sort"));
        int page = r.page();
        // nextPath, when given, replaces the request path in the next-page link.
        return obj("posts", postsJ(sub(l, page), viewer), "postNextUrl", next(r, nextPath, l.size(), page));
    }

    /**
     * Sorts in place, highest or newest first. hot and like sort by their count and break ties by
     * createdAt. Any other value, "time" and "" included, sorts by createdAt alone. The whole
     * comparator is reversed, so two posts with equal hot counts show the later one first.
     */
    private void sortPosts(List<JSONObject> l, String sort) {
        Comparator<JSONObject> c = Comparator.comparing(p -> p.getString("createdAt"));
        if ("hot".equals(sort)) {
            c = Comparator.comparingInt(this::hot);
        } else if ("like".equals(sort)) {
            c = Comparator.comparingInt(p -> p.getJSONArray("likes").size());
        }
        l.sort(c.thenComparing(p -> p.getString("createdAt")).reversed());
    }

    /** Multipart post of the publish screens (and, with an activity, of the join screen). */
    private Object newPost(Req r, JSONObject activity) {
        JSONObject u = auth(r);
        // listType 1 needs pictures, 2 a thumbnail and a video, and 3 (the default) text. A tag is
        // required only outside an activity. Any other listType passes all four checks and stores
        // no media.
        String listType = r.get("listType").isEmpty() ? "3" : r.get("listType");
        String content = r.get("content");
        List<Part> pics = r.files("imgFiles[]");
        List<Part> thumb = r.files("videoThumb");
        List<Part> video = r.files("videoFile");
        Set<String> tagIds = split(r.get("tagIds"));
        if ("1".equals(listType) && pics.isEmpty()) {
            throw new Fail("请选择图片");
        } else if ("2".equals(listType) && (thumb.isEmpty() || video.isEmpty())) {
            throw new Fail("请选择视频");
        } else if ("3".equals(listType) && content.isEmpty()) {
            throw new Fail("内容不能为空");
        } else if (activity == null && tagIds.isEmpty()) {
            throw new Fail("请选择标签");
        }
        // All tag ids are checked before any upload is saved, so a failed post leaves no file
        // behind.
        for (String id : tagIds) {
            if (find("tags", "tagId", id) == null) {
                throw new Fail("标签不存在");
            }
        }
        JSONArray media = new JSONArray();
        if ("1".equals(listType)) {
            for (Part f : pics) {
                media.add(mediaOf(f, null));
            }
        } else if ("2".equals(listType)) {
            // A video post has one media entry: the thumbnail is its picture and the saved video
            // URL its target. Extra files in either field are ignored.
            media.add(mediaOf(thumb.get(0), save(video.get(0))));
        }
        Set<String> departments = split(r.get("departmentIds"));
        // Users with a non-empty permission array publish offi posts, or depa posts when
        // departments are given. Other users publish live when syncPub=1 and normal otherwise.
        // Posts made inside an activity are always of kind activity.
        String kind = !u.getJSONArray("permission").isEmpty() ? (departments.isEmpty() ? "offi" : "depa")
                : "1".equals(r.get("syncPub")) ? "live" : "normal";
        JSONObject p = obj("pId", id(), "userId", u.getString("userId"), "kind", activity == null ? kind : "activity",
                "tagIds", new JSONArray(new ArrayList<Object>(tagIds)), "departmentIds", new JSONArray(new ArrayList<Object>(departments)),
                "listType", listType, "title", r.get("title"), "content", content, "media", media, "createdAt", now(),
                "hot", 0, "likes", new JSONArray(), "favorites", new JSONArray());
        if (activity != null) {
            p.put("activityId", activity.getString("id"));
        }
        // Stored at the front of the array. The lists do not depend on this, because they are
        // sorted before paging.
        list("posts").add(0, p);
        return obj("post", postJ(p, u.getString("userId")));
    }

    /**
     * Saves the picture, then reads its size with ImageIO, which gives null for formats it cannot
     * read. In that case the size stays 640x480. A video is marked with action "3" and the video's
     * URL as target.
     */
    private JSONObject mediaOf(Part pic, String video) {
        String url = save(pic);
        int w = 640;
        int h = 480;
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(pic.data));
            if (im != null) {
                w = im.getWidth();
                h = im.getHeight();
            }
        } catch (Exception e) {
            // not a picture the JDK reads: keep the default size
        }
        JSONObject m = obj("url", url, "w", w, "h", h);
        if (video != null) {
            m.put("action", "3");
            m.put("target", video);
        }
        return m;
    }

    /**
     * The stored name is the next seq value plus the upload's extension in lower case: "Photo.JPG"
     * becomes "1002.jpg", and a name without a dot becomes "1002". file() picks the content type
     * from lower-case extensions only. The relative path returned is made absolute by abs when
     * replies are built.
     */
    private String save(Part f) {
        String name = f.filename == null ? "" : f.filename;
        int dot = name.lastIndexOf('.');
        name = (++seq) + (dot >= 0 ? name.substring(dot).toLowerCase() : "");
        files.put(name, f.data);
        return "/files/" + name;
    }

    /** /v1/post/{id}[/like|/favorite|/comments|/comment/{cId}], also under /v1/activity/{aId}/. */
    private Object post(Req r, String activityId, String pId, String[] rest) {
        // With an activity prefix, the post must belong to that activity. Without one, any post is
        // found, activity posts included.
        JSONObject p = find("posts", "pId", pId);
        if (p == null || activityId != null && !activityId.equals(p.getString("activityId"))) {
            throw new Fail("帖子不存在");
        }
        // The bare post path works only without the activity prefix: DELETE by the post's author,
        // or GET for the detail with the first page of comments. Under an activity the bare path
        // ends in 404.
        if (rest.length == 0 && activityId == null) {
            if ("DELETE".equals(r.method)) {
                JSONObject u = auth(r);
                if (!u.getString("userId").equals(p.getString("userId"))) {
                    throw new Fail("只能删除自己的帖子");
                }
                list("posts").remove(p);
                // The post's comments go with it. Messages about it stay, and messageJ then gives
                // them a null url.
                list("comments").removeIf(c -> pId.equals(c.getString("pId")));
                return new JSONObject();
            }
            only(r, "GET");
            return obj("post", postJ(p, uid(viewer(r))), "comments", commentsJ(sub(comments(pId), 1)));
        }
        if (rest.length == 1 && ("like".equals(rest[0]) || "favorite".equals(rest[0]))) {
            only(r, "POST");
            String uid = auth(r).getString("userId");
            boolean like = "like".equals(rest[0]);
            JSONArray who = p.getJSONArray(like ? "likes" : "favorites");
            // A toggle: JSONArray.remove(Object) returns true when the user was present; otherwise
            // the user is added. The reply gives the new state and the count, both as strings.
            if (!who.remove(uid)) {
                who.add(uid);
            }
            return like ? obj("isLike", flag(who.contains(uid)), "like", "" + who.size())
                    : obj("isFavorite", flag(who.contains(uid)), "favorite", "" + who.size());
        }
        if (rest.length == 1 && "comments".equals(rest[0])) {
            if ("POST".equals(r.method)) {
                return comment(r, p);
            }
            only(r, "GET");
            List<JSONObject> l = comments(pId);
            int page = r.page();
            // Comments come oldest first, because comments() sorts ascending.
            return obj("comments", commentsJ(sub(l, page)), "nextUrl", next(r, null, l.size(), page));
        }
        // A comment can be deleted by its author or by the author of the post, and only through
        // the post it belongs to.
        if (rest.length == 2 && "comment".equals(rest[0])) {
            only(r, "DELETE");
            JSONObject u = auth(r);
            JSONObject c = find("comments", "cId", rest[1]);
            if (c == null || !pId.equals(c.getString("pId"))) {
                throw new Fail("评论不存在");
            }
            if (!u.getString("userId").equals(c.getString("userId")) && !u.getString("userId").equals(p.getString("userId"))) {
                throw new Fail("无权删除该评论");
            }
            list("comments").remove(c);
            return new JSONObject();
        }
        throw new Fail(404, "接口不存在");
    }

    private Object comment(Req r, JSONObject p) {
        JSONObject u = auth(r);
        String uid = u.getString("userId");
        if (r.get("content").isEmpty()) {
            throw new Fail("请输入评论内容");
        }
        JSONObject c = obj("cId", id(), "pId", p.getString("pId"), "userId", uid, "content", r.get("content"), "createdAt", now());
        // An optional cId makes this a reply. The target comment must belong to the same post, and
        // its author becomes toUserId.
        if (!r.get("cId").isEmpty()) {
            JSONObject to = find("comments", "cId", r.get("cId"));
            if (to == null || !p.getString("pId").equals(to.getString("pId"))) {
                throw new Fail("评论不存在");
            }
            c.put("toUserId", to.getString("userId"));
        }
        list("comments").add(c);
        // The set drops the second entry when the post author is also the user replied to. A null
        // toUserId and the commenter themself are skipped, so each other user gets exactly one
        // comment message.
        Set<String> notify = new LinkedHashSet<String>(Arrays.asList(p.getString("userId"), c.getString("toUserId")));
        for (String to : notify) {
            if (to != null && !to.equals(uid)) {
                list("messages").add(obj("id", id(), "toUserId", to, "fromUserId", uid, "type", "comment",
                        "postId", p.getString("pId"), "mess", c.getString("content"), "createdAt", now(), "read", false));
            }
        }
        return obj("comment", commentJ(c));
    }

    /**
     * Oldest first. List.sort is stable, so comments made in the same second keep their stored
     * order.
     */
    private List<JSONObject> comments(String pId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject c : list("comments")) {
            if (pId.equals(c.getString("pId"))) {
                l.add(c);
            }
        }
        l.sort(Comparator.comparing(c -> c.getString("createdAt")));
        return l;
    }

    // ---------------------------------------------------------------- activities

    private Object activities(Req r) {
        // type 1 is online and 2 offline; an empty type returns both lists, each under its own key
        // with its own NextUrl. forumId narrows only the online list, and both lists use the same
        // page number.
        String type = r.get("type");
        String forum = r.get("forumId");
        int page = r.page();
        JSONObject out = new JSONObject(true);
        for (String t : new String[] {"1", "2"}) {
            if (!type.isEmpty() && !type.equals(t)) {
                continue;
            }
            List<JSONObject> l = new ArrayList<JSONObject>();
            for (JSONObject a : list("activities")) {
                if (t.equals(a.getString("type")) && (forum.isEmpty() || "2".equals(t) || forum.equals(a.getString("forumId")))) {
                    l.add(a);
                }
            }
            // The latest beginAt comes first.
            l.sort(Comparator.comparing((JSONObject a) -> a.getString("beginAt")).reversed());
            String key = "1".equals(t) ? "online" : "offline";
            out.put(key, activitiesJ(sub(l, page)));
            out.put(key + "NextUrl", next(r, null, l.size(), page));
        }
        return out;
    }

    private Object newActivity(Req r) {
        JSONObject u = auth(r);
        String type = r.get("type");
        // The checks run in this order, and the first that fails is reported. Only online
        // activities need a known forum, and only offline ones an address; a picture is always
        // required.
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Fail("活动类型不正确");
        } else if (r.get("title").isEmpty()) {
            throw new Fail("请输入活动主题");
        } else if (r.get("content").isEmpty()) {
            throw new Fail("请输入活动内容");
        } else if ("2".equals(type) && r.get("address").isEmpty()) {
            throw new Fail("请输入活动地址");
        } else if ("1".equals(type) && find("forums", "id", r.get("forumId")) == null) {
            throw new Fail("讨论区不存在");
        } else if (r.files("pic").isEmpty()) {
            throw new Fail("请选择活动图片");
        }
        String begin = time(r.get("beginAt"), "请选择开始时间");
        String end = time(r.get("endAt"), "请选择结束时间");
        // time() has put both values in the stored form, so comparing strings compares times. The
        // end must be strictly later.
        if (end.compareTo(begin) <= 0) {
            throw new Fail("结束时间必须晚于开始时间");
        }
        JSONArray media = new JSONArray();
        media.add(mediaOf(r.files("pic").get(0), null));
        // Offline activities get a null forumId; joined starts as an empty ordered object.
        JSONObject a = obj("id", id(), "type", type, "forumId", "1".equals(type) ? r.get("forumId") : null,
                "userId", u.getString("userId"), "title", r.get("title"), "content", r.get("content"),
                "address", r.get("address"), "beginAt", begin, "endAt", end, "media", media, "coinGroups", new JSONArray(),
                "isHot", "0", "joined", new JSONObject(true),
                "departmentIds", new JSONArray(new ArrayList<Object>(split(r.get("departmentIds")))));
        list("activities").add(a);
        // The creator is given as viewer, so isJoinIn is "0": creating an activity does not join
        // it.
        return obj("activity", activityDetailJ(r, a, u.getString("userId"), 1));
    }

    private Object activity(Req r, String id) {
        return activityPage(r, activity(id), uid(viewer(r)), r.page());
    }

    private JSONObject activityPage(Req r, JSONObject a, String viewer, int page) {
        JSONObject d = activityDetailJ(r, a, viewer, page);
        return obj("activity", d, "posts", d.get("posts"), "postNextUrl", d.get("postNextUrl"),
                "unCheckInUsers", d.get("unCheckInUsers"), "unCheckInUsersNextUrl", d.get("unCheckInUsersNextUrl"));
    }

    /**
     * Takes PATCH, POST and PUT alike. Login is checked first, then whether the activity exists.
     */
    private Object checkIn(Req r, String id) {
        if (!"PATCH".equals(r.method) && !"POST".equals(r.method) && !"PUT".equals(r.method)) {
            throw new Fail(405, "不支持的请求方法");
        }
        String uid = auth(r).getString("userId");
        JSONObject a = activity(id);
        JSONObject joined = a.getJSONObject("joined").getJSONObject(uid);
        // The type is checked before the joined entry, so an online activity fails with its own
        // message even for someone who never joined.
        if (!"2".equals(a.getString("type"))) {
            throw new Fail("线上活动无需签到");
        } else if (joined == null) {
            throw new Fail("请先报名参加该活动");
        } else if (now().compareTo(a.getString("beginAt")) < 0) {
            throw new Fail("活动还未开始，不能签到");
        } else if (now().compareTo(a.getString("endAt")) > 0) {
            throw new Fail("活动已结束");
        } else if (joined.getBooleanValue("checkIn")) {
            throw new Fail("您已经签到过了");
        }
        joined.put("checkIn", true);
        return obj("isCheckIn", "1");
    }

    /** JSON body: join (offline, or online without a post); multipart: a post in the activity. */
    private Object joinActivity(Req r, String id) {
        JSONObject u = auth(r);
        String uid = u.getString("userId");
        JSONObject a = activity(id);
        JSONObject joined = a.getJSONObject("joined");
        if (now().compareTo(a.getString("endAt")) > 0) {
            throw new Fail("活动已结束");
        }
        // A plain join is refused when the user has already joined. A multipart post is still
        // allowed after joining.
        if (!r.multipart && joined.containsKey(uid)) {
            throw new Fail("您已经参加了该活动");
        }
        // A negative paidCoins is a charge and must be covered by the balance; a positive one is
        // credited without a check. With a balance of 30, -50 fails, while -20 passes and stores a
        // -20 wallet entry.
        int paid = num(r.get("paidCoins"), 0);
        if (paid < 0 && coins(uid) + paid < 0) {
            throw new Fail("知了币余额不足");
        }
        // The post is made before the wallet entry and the join. A failing post, such as one
        // without pictures, therefore charges nothing and joins nothing.
        Object out = r.multipart ? newPost(r, a) : null;
        if (paid != 0) {
            list("wallet").add(obj("userId", uid, "coins", paid, "remark", "参加活动：" + a.getString("title"), "createdAt", now()));
        }
        if (!joined.containsKey(uid)) {
            joined.put(uid, obj("checkIn", false));
        }
        // A multipart call returns the new post; a plain join returns the activity detail for page
        // 1.
        return out != null ? out : obj("activity", activityDetailJ(r, a, uid, 1));
    }

    private JSONObject activity(String id) {
        JSONObject a = find("activities", "id", id);
        if (a == null) {
            throw new Fail("活动不存在");
        }
        return a;
    }

    // ---------------------------------------------------------------- users

    private Object center(Req r, String id) {
        // Needs a login but works for any user id. The reply holds the first page of that user's
        // own posts, with next links under /v1/user/{id}/posts, and each count as a string.
        String viewer = auth(r).getString("userId");
        JSONObject u = user(id);
        List<JSONObject> sent = userPosts(id, "posts");
        JSONObject out = postPage(r, sent, "/v1/user/" + id + "/posts");
        out.put("user", userJ(u));
        out.put("postCount", "" + sent.size());
        out.put("likedPostCount", "" + userPosts(id, "liked_posts").size());
        out.put("favoritePostCount", "" + userPosts(id, "favorite_posts").size());
        out.put("activityCount", "" + userActivities(id).size());
        return out;
    }

    private Object userList(Req r, String id, String what) {
        JSONObject me = auth(r);
        // user(id) fails for an unknown id before the list name is even looked at.
        JSONObject u = user(id);
        int page = r.page();
        switch (what) {
        case "posts":
        case "liked_posts":
        case "favorite_posts":
            // The next link keeps the request path, because no override path is passed.
            return postPage(r, userPosts(id, what), null);
        case "activities":
            List<JSONObject> l = userActivities(id);
            return obj("activities", activitiesJ(sub(l, page)), "activityNextUrl", next(r, null, l.size(), page));
        case "purse":
            if (!me.getString("userId").equals(id)) {
                throw new Fail("只能查看自己的钱包");
            }
            List<JSONObject> w = new ArrayList<JSONObject>();
            for (JSONObject m : list("wallet")) {
                if (id.equals(m.getString("userId"))) {
                    w.add(m);
                }
            }
            // Wallet entries come newest first.
            w.sort(Comparator.comparing((JSONObject m) -> m.getString("createdAt")).reversed());
            JSONArray lists = new JSONArray();
            for (JSONObject m : sub(w, page)) {
                lists.add(obj("coins", m.getIntValue("coins"), "remark", m.getString("remark"), "createdAt", m.getString("createdAt")));
            }
            // remainCoins is the sum of all the user's entries, not only those on this page.
            return obj("user", userJ(u), "remainCoins", coins(id), "lists", lists, "nextUrl", next(r, null, w.size(), page));
        default:
            throw new Fail(404, "接口不存在");
        }
    }

    /**
     * Only fields that are sent change. The phone must be 11 digits starting with 1 and belong to
     * no other user.
     */
    private Object editUser(Req r, String id) {
        JSONObject u = auth(r);
        if (!u.getString("userId").equals(id)) {
            throw new Fail("只能修改自己的资料");
        }
        String phone = r.get("phone");
        if (!phone.isEmpty()) {
            if (!phone.matches("1\\d{10}")) {
                throw new Fail("手机号格式不正确");
            }
            JSONObject other = find("users", "phone", phone);
            // An identity comparison: finding the same stored object means the number is already
            // the caller's own.
            if (other != null && other != u) {
                throw new Fail("该手机号已被使用");
            }
            u.put("phone", phone);
        }
        if (!r.get("nickname").isEmpty()) {
            u.put("nickname", r.get("nickname"));
        }
        if (!r.files("avatar").isEmpty()) {
            u.put("avatar", save(r.files("avatar").get(0)));
        }
        // sess is echoed from the request; editing a profile does not change the session.
        return obj("user", userJ(u), "sess", r.get("sess"), "permission", u.getJSONArray("permission"));
    }

    /**
     * Selects posts by owner, by likes or by favorites. Activity posts are included, and the list
     * is left unsorted for postPage to sort.
     */
    private List<JSONObject> userPosts(String id, String what) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject p : list("posts")) {
            if ("posts".equals(what) ? id.equals(p.getString("userId"))
                    : p.getJSONArray("liked_posts".equals(what) ? "likes" : "favorites").contains(id)) {
                l.add(p);
            }
        }
        return l;
    }

    /**
     * Only activities this user created; joining one does not add it here.
     */
    private List<JSONObject> userActivities(String id) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject a : list("activities")) {
            if (id.equals(a.getString("userId"))) {
                l.add(a);
            }
        }
        l.sort(Comparator.comparing((JSONObject a) -> a.getString("beginAt")).reversed());
        return l;
    }

    /**
     * There is no stored balance: it is always the sum of the user's wallet entries.
     */
    private int coins(String uid) {
        int sum = 0;
        for (JSONObject m : list("wallet")) {
            if (uid.equals(m.getString("userId"))) {
                sum += m.getIntValue("coins");
            }
        }
        return sum;
    }

    private Object contacts(Req r) {
        auth(r);
        // Builds the whole tree, department by department, in stored order. The checksum is taken
        // from it before any filtering.
        JSONArray all = new JSONArray();
        for (JSONObject d : list("departments")) {
            JSONArray users = new JSONArray();
            for (JSONObject u : list("users")) {
                if (d.getString("id").equals(u.getString("departmentId"))) {
                    users.add(userJ(u));
                }
            }
            all.add(obj("id", d.getString("id"), "name", d.getString("name"), "users", users));
        }
        String checksum = hash(all);
        String q = r.get("q");
        String department = r.get("department");
        JSONArray out = new JSONArray();
        // Without filters, the tree is sent only when the client's checksum differs; otherwise
        // contacts is empty. With a filter, the result is always sent.
        if (q.isEmpty() && department.isEmpty()) {
            if (!checksum.equals(r.get("checksum"))) {
                out = all;
            }
        } else {
            for (JSONObject d : objs(all)) {
                // department matches part of a name or an exact id. Departments that pass are
                // listed even when none of their users match q.
                if (!department.isEmpty() && !d.getString("name").contains(department) && !department.equals(d.getString("id"))) {
                    continue;
                }
                JSONArray users = new JSONArray();
                for (JSONObject u : objs(d.getJSONArray("users"))) {
                    // q matches part of nickname, username and phone, joined with spaces.
                    if (q.isEmpty() || (u.getString("nickname") + " " + u.getString("username") + " " + u.getString("phone")).contains(q)) {
                        users.add(u);
                    }
                }
                out.add(obj("id", d.getString("id"), "name", d.getString("name"), "users", users));
            }
        }
        return obj("checksum", checksum, "contacts", out);
    }

    // ---------------------------------------------------------------- messages and mails

    private Object messages(Req r) {
        String uid = auth(r).getString("userId");
        List<JSONObject> l = myMessages(uid);
        // Newest first; messageJ adds the link for each message type.
        l.sort(Comparator.comparing((JSONObject m) -> m.getString("createdAt")).reversed());
        int page = r.page();
        JSONArray out = new JSONArray();
        for (JSONObject m : sub(l, page)) {
            out.add(messageJ(m));
        }
        return obj("messages", out, "nextUrl", next(r, null, l.size(), page));
    }

    private Object message(Req r, String id) {
        String uid = auth(r).getString("userId");
        JSONObject m = find("messages", "id", id);
        // Only the receiver can open a message, and opening it marks it read.
        if (m == null || !uid.equals(m.getString("toUserId"))) {
            throw new Fail("消息不存在");
        }
        m.put("read", true);
        // title and content both fall back to mess when they are missing or empty.
        JSONObject notice = obj("title", empty(m.getString("title")) ? m.getString("mess") : m.getString("title"),
                "content", empty(m.getString("content")) ? m.getString("mess") : m.getString("content"),
                "createdAt", m.getString("createdAt"));
        return obj("notice", notice);
    }

    private Object badge(Req r) {
        String uid = auth(r).getString("userId");
        int unread = 0;
        int last = 0;
        for (JSONObject m : myMessages(uid)) {
            unread += m.getBooleanValue("read") ? 0 : 1;
            // The checksum is the highest numeric message id of the user, with non-numeric ids
            // counted as 0. Ids 1001 and 1005 give "1005". id() only ever increases, so a new
            // message always changes it.
            last = Math.max(last, num(m.getString("id"), 0));
        }
        return obj("badge", unread, "checksum", "" + last);
    }

    private Object markRead(Req r) {
        String uid = auth(r).getString("userId");
        // messIds is a comma list, and "all" marks every message of this user. Ids of other users'
        // messages are ignored. The reply is the new badge.
        Set<String> ids = split(r.get("messIds"));
        for (JSONObject m : myMessages(uid)) {
            if (ids.contains("all") || ids.contains(m.getString("id"))) {
                m.put("read", true);
            }
        }
        return badge(r);
    }

    private List<JSONObject> myMessages(String uid) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : list("messages")) {
            if (uid.equals(m.getString("toUserId"))) {
                l.add(m);
            }
        }
        return l;
    }

    /** A mail to one person (mailbox letter or reply); the receiver gets an addMail message. */
    private Object sendMail(Req r) {
        String uid = auth(r).getString("userId");
        if (r.get("content").isEmpty()) {
            throw new Fail("请输入内容");
        }
        // toWho must be an existing user; mailboxId and title may be empty.
        if (find("users", "userId", r.get("toWho")) == null) {
            throw new Fail("收信人不存在");
        }
        JSONObject mail = obj("id", id(), "fromUserId", uid, "toUserId", r.get("toWho"), "mailboxId", r.get("mailboxId"),
                "title", r.get("title"), "content", r.get("content"), "createdAt", now());
        list("mails").add(mail);
        // The receiver's message shows the title, or the content when there is no title. It takes
        // another seq number, so the returned mail id and the message id differ.
        list("messages").add(obj("id", id(), "toUserId", r.get("toWho"), "fromUserId", uid, "type", "addMail",
                "mess", r.get("title").isEmpty() ? r.get("content") : r.get("title"), "createdAt", now(), "read", false));
        return obj("id", mail.getString("id"));
    }

    private Object mails(Req r) {
        String uid = auth(r).getString("userId");
        String friend = r.get("friendId");
        // The contact must exist. The conversation holds mails in both directions between the two
        // users, newest first.
        if (find("users", "userId", friend) == null) {
            throw new Fail("联系人不存在");
        }
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject m : list("mails")) {
            String from = m.getString("fromUserId");
            String to = m.getString("toUserId");
            if (uid.equals(from) && friend.equals(to) || friend.equals(from) && uid.equals(to)) {
                l.add(m);
            }
        }
        l.sort(Comparator.comparing((JSONObject m) -> m.getString("createdAt")).reversed());
        int page = r.page();
        JSONArray out = new JSONArray();
        for (JSONObject m : sub(l, page)) {
            out.add(obj("from", userJ(user(m.getString("fromUserId"))), "title", m.getString("title"),
                    "content", m.getString("content"), "createdAt", m.getString("createdAt")));
        }
        return obj("chatHistory", out, "nextUrl", next(r, null, l.size(), page));
    }

    private Object mailbox(Req r) {
        auth(r);
        JSONObject out = new JSONObject(true);
        JSONObject boxes = db.getJSONObject("mailboxes");
        // Mailboxes come in stored key order. One unknown user id in any box makes user() fail the
        // whole call.
        for (String id : boxes.keySet()) {
            JSONArray users = new JSONArray();
            for (Object u : boxes.getJSONObject(id).getJSONArray("userIds")) {
                users.add(userJ(user((String) u)));
            }
            out.put(id, obj("name", boxes.getJSONObject(id).getString("name"), "users", users));
        }
        return obj("mailbox", out);
    }

    // ---------------------------------------------------------------- search and questions

    private Object search(Req r) {
        String viewer = uid(viewer(r));
        String q = r.get("q");
        // An empty q returns discovery data. It holds up to 3 offline activities not yet ended,
        // soonest first; up to 6 of the newest posts with media; every forum and tag; and the 3
        // questions with the latest beginAt.
        if (q.isEmpty()) {
            List<JSONObject> offline = new ArrayList<JSONObject>();
            for (JSONObject a : list("activities")) {
                if ("2".equals(a.getString("type")) && now().compareTo(a.getString("endAt")) < 0) {
                    offline.add(a);
                }
            }
            offline.sort(Comparator.comparing(a -> a.getString("beginAt")));
            List<JSONObject> posts = new ArrayList<JSONObject>();
            for (JSONObject p : list("posts")) {
                if (!p.getJSONArray("media").isEmpty()) {
                    posts.add(p);
                }
            }
            sortPosts(posts, "time");
            JSONArray forums = new JSONArray();
            for (JSONObject f : list("forums")) {
                forums.add(forumJ(f));
            }
            JSONArray tags = new JSONArray();
            for (JSONObject t : list("tags")) {
                tags.add(tagJ(t, null));
            }
            List<JSONObject> qs = new ArrayList<JSONObject>(list("questions"));
            qs.sort(Comparator.comparing((JSONObject x) -> x.getString("beginAt")).reversed());
            JSONArray questions = new JSONArray();
            for (JSONObject x : qs.subList(0, Math.min(3, qs.size()))) {
                questions.add(questionJ(x, false));
            }
            return obj("offline", activitiesJ(offline.subList(0, Math.min(3, offline.size()))),
                    "posts", postsJ(posts.subList(0, Math.min(6, posts.size())), viewer),
                    "forums", forums, "tags", tags, "questions", questions);
        }
        // With q, posts match on title and activities on title or content. Each list has its own
        // page parameter, postPage or activityPage.
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject p : list("posts")) {
            if (p.getString("title").contains(q)) { // the app lists a found post by its title alone
                posts.add(p);
            }
        }
        sortPosts(posts, "time");
        List<JSONObject> acts = new ArrayList<JSONObject>();
        for (JSONObject a : list("activities")) {
            if ((a.getString("title") + " " + a.getString("content")).contains(q)) {
                acts.add(a);
            }
        }
        acts.sort(Comparator.comparing((JSONObject a) -> a.getString("beginAt")).reversed());
        int pp = Math.max(1, num(r.get("postPage"), 1));
        int ap = Math.max(1, num(r.get("activityPage"), 1));
        // url replaces only its own key and keeps the other page parameter. With 25 posts and
        // postPage=2, 25 > 20, so postsNextUrl ends in postPage=3.
        return obj("posts", postsJ(sub(posts, pp), viewer),
                "postsNextUrl", posts.size() > pp * PAGE ? url(r, null, "postPage", pp + 1) : null,
                "activities", activitiesJ(sub(acts, ap)),
                "activitiesNextUrl", acts.size() > ap * PAGE ? url(r, null, "activityPage", ap + 1) : null);
    }

    /**
     * No login is needed. Questions come with the latest beginAt first and without their issues.
     */
    private Object questions(Req r) {
        List<JSONObject> l = new ArrayList<JSONObject>(list("questions"));
        l.sort(Comparator.comparing((JSONObject x) -> x.getString("beginAt")).reversed());
        int page = r.page();
        JSONArray out = new JSONArray();
        for (JSONObject x : sub(l, page)) {
            out.add(questionJ(x, false));
        }
        return obj("questions", out, "nextUrl", next(r, null, l.size(), page));
    }

    private Object question(Req r, String id) {
        // The full form adds the issues array exactly as stored.
        return obj("question", questionJ(question(id), true));
    }

    private JSONObject question(String id) {
        JSONObject x = find("questions", "id", id);
        if (x == null) {
            throw new Fail("问答不存在");
        }
        return x;
    }

    /** answers = {"issueId":"A,C",...} (a JSON string); coins are paid for the share answered right. */
    private Object answer(Req r, String id) {
        String uid = auth(r).getString("userId");
        JSONObject x = question(id);
        // The window includes both beginAt and endAt, and each user may answer only once.
        if (now().compareTo(x.getString("beginAt")) < 0) {
            throw new Fail("答题尚未开始");
        } else if (now().compareTo(x.getString("endAt")) > 0) {
            throw new Fail("答题已结束");
        } else if (x.getJSONObject("answered").containsKey(uid)) {
            throw new Fail("您已经参加过本次答题");
        }
        JSONObject given;
        try {
            // answers is a JSON text mapping each issue's iId to the letters given. Empty or
            // unparsable input leaves given null, which is refused.
            given = JSON.parseObject(r.get("answers"));
        } catch (Exception e) {
            given = null;
        }
        if (given == null) {
            throw new Fail("请提交答案");
        }
        List<JSONObject> issues = objs(x.getJSONArray("issues"));
        int right = 0;
        for (JSONObject i : issues) {
            // Both sides are normalized, so "a, c" and "C,A" match. An issue left unanswered gives
            // "", which matches only an issue whose stored answer is also empty.
            if (letters(i.getString("answers")).equals(letters(given.getString(i.getString("iId"))))) {
                right++;
            }
        }
        // Pays the share answered right, rounded down, with the multiplication done first: 10
        // coins, 3 issues, 2 right gives 20/3 = 6.
        int coins = issues.isEmpty() ? 0 : x.getIntValue("coins") * right / issues.size();
        // Recorded even when 0 coins are earned, so a second attempt is refused.
        x.getJSONObject("answered").put(uid, coins);
        if (coins > 0) {
            list("wallet").add(obj("userId", uid, "coins", coins, "remark", "答题奖励：" + x.getString("title"), "createdAt", now()));
        }
        return obj("coins", coins, "message", "共" + issues.size() + "题，答对" + right + "题，获得" + coins + "知了币");
    }

    /**
     * Keeps letters and digits only, upper-cases them and sorts them, so the order and separators
     * of an answer do not matter: "c,a" becomes "AC".
     */
    private static String letters(String s) {
        char[] c = (s == null ? "" : s).replaceAll("[^A-Za-z0-9]", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    // ---------------------------------------------------------------- auth

    /** The user of userId + sess, or a failure: user calls need both. */
    private JSONObject auth(Req r) {
        String uid = r.get("userId");
        String sess = r.get("sess");
        if (uid.isEmpty() || sess.isEmpty()) {
            throw new Fail("请先登录");
        }
        if (!uid.equals(sessions.get(sess))) {
            throw new Fail("登录已失效，请重新登录");
        }
        return user(uid);
    }

    /** The logged-in user when userId + sess are valid, else null (visitor). */
    private JSONObject viewer(Req r) {
        // Never fails: a bad or missing session and an unknown user both give null.
        String uid = r.get("userId");
        return !uid.isEmpty() && uid.equals(sessions.get(r.get("sess"))) ? find("users", "userId", uid) : null;
    }

    private JSONObject user(String id) {
        JSONObject u = find("users", "userId", id);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    private static String uid(JSONObject u) {
        return u == null ? null : u.getString("userId");
    }

    // ---------------------------------------------------------------- reply objects

    private JSONObject userJ(JSONObject u) {
        // The department is looked up by id and is null when unknown. displayName repeats
        // nickname, and avatar is made absolute.
        JSONObject d = find("departments", "id", u.getString("departmentId"));
        return obj("userId", u.getString("userId"), "username", u.getString("username"), "nickname", u.getString("nickname"),
                "displayName", u.getString("nickname"), "avatar", abs(u.getString("avatar")), "phone", u.getString("phone"),
                "department", d == null ? null : obj("id", d.getString("id"), "name", d.getString("name")));
    }

    private JSONObject tagJ(JSONObject t, JSONObject user) {
        // isSelect is "1" only when a user is given and that user's tags array holds this tag's
        // id.
        boolean picked = user != null && user.getJSONArray("tags").contains(t.getString("tagId"));
        return obj("tagId", t.getString("tagId"), "tagName", t.getString("tagName"), "tagIcon", abs(t.getString("tagIcon")),
                "isSelect", flag(picked));
    }

    private JSONArray mediaJ(JSONArray media) {
        JSONArray out = new JSONArray();
        for (JSONObject m : objs(media)) {
            // Every URL-like field goes through abs. Fields that are missing stay null, and w and
            // h then become 0.
            out.add(obj("url", abs(m.getString("url")), "mUrl", abs(m.getString("mUrl")), "w", m.getIntValue("w"),
                    "h", m.getIntValue("h"), "action", m.getString("action"), "target", abs(m.getString("target"))));
        }
        return out;
    }

    /**
     * The stored hot value, plus 2 per like, 2 per favorite and 1 per comment. hot 3 with 2 likes,
     * 1 favorite and 4 comments gives 3+4+2+4 = 13.
     */
    private int hot(JSONObject p) {
        return p.getIntValue("hot") + 2 * p.getJSONArray("likes").size() + 2 * p.getJSONArray("favorites").size()
                + comments(p.getString("pId")).size();
    }

    private JSONObject postJ(JSONObject p, String viewer) {
        JSONArray tags = new JSONArray();
        for (Object id : p.getJSONArray("tagIds")) {
            // Tag ids that no longer exist are skipped. Tags are built without a user, so each
            // isSelect is "0".
            JSONObject t = find("tags", "tagId", (String) id);
            if (t != null) {
                tags.add(tagJ(t, null));
            }
        }
        String activityId = p.getString("activityId");
        // Counts are sent as strings, activityId as "" when there is none, and rawUrl is built
        // with this request's base.
        return obj("pId", p.getString("pId"), "activityId", activityId == null ? "" : activityId,
                "user", userJ(user(p.getString("userId"))), "title", p.getString("title"), "content", p.getString("content"),
                "listType", p.getString("listType"), "media", mediaJ(p.getJSONArray("media")), "tags", tags,
                "createdAt", p.getString("createdAt"), "hot", "" + hot(p), "like", "" + p.getJSONArray("likes").size(),
                "comment", "" + comments(p.getString("pId")).size(),
                "isLike", flag(viewer != null && p.getJSONArray("likes").contains(viewer)),
                "isFavorite", flag(viewer != null && p.getJSONArray("favorites").contains(viewer)),
                "rawUrl", base + "/v1/post/" + p.getString("pId"));
    }

    private JSONArray postsJ(List<JSONObject> l, String viewer) {
        JSONArray out = new JSONArray();
        for (JSONObject p : l) {
            out.add(postJ(p, viewer));
        }
        return out;
    }

    private JSONObject commentJ(JSONObject c) {
        String to = c.getString("toUserId");
        // toUser is null for a comment that replies to nobody.
        return obj("cId", c.getString("cId"), "user", userJ(user(c.getString("userId"))),
                "toUser", to == null ? null : userJ(user(to)), "content", c.getString("content"), "createdAt", c.getString("createdAt"));
    }

    private JSONArray commentsJ(List<JSONObject> l) {
        JSONArray out = new JSONArray();
        for (JSONObject c : l) {
            out.add(commentJ(c));
        }
        return out;
    }

    private JSONObject activityJ(JSONObject a) {
        // joins counts the entries in joined, checked in or not, and is sent as a string.
        return obj("id", a.getString("id"), "type", a.getString("type"), "title", a.getString("title"),
                "user", userJ(user(a.getString("userId"))), "joins", "" + a.getJSONObject("joined").size(),
                "address", a.getString("address"), "beginAt", a.getString("beginAt"), "endAt", a.getString("endAt"),
                "media", mediaJ(a.getJSONArray("media")), "isHot", a.getString("isHot"));
    }

    private JSONArray activitiesJ(List<JSONObject> l) {
        JSONArray out = new JSONArray();
        for (JSONObject a : l) {
            out.add(activityJ(a));
        }
        return out;
    }

    /** The detail with one page of its posts (sort parameter) and of the users not checked in. */
    private JSONObject activityDetailJ(Req r, JSONObject a, String viewer, int page) {
        JSONObject joined = a.getJSONObject("joined");
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject p : list("posts")) {
            if (a.getString("id").equals(p.getString("activityId"))) {
                posts.add(p);
            }
        }
        sortPosts(posts, r.get("sort"));
        List<JSONObject> unchecked = new ArrayList<JSONObject>();
        for (String id : joined.keySet()) {
            if (!joined.getJSONObject(id).getBooleanValue("checkIn")) {
                unchecked.add(user(id));
            }
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : sub(unchecked, page)) {
            users.add(userJ(u));
        }
        String path = "/v1/activity/" + a.getString("id");
        JSONObject d = activityJ(a);
        d.put("content", a.getString("content"));
        d.put("unCheckIns", "" + unchecked.size());
        d.put("isJoinIn", flag(viewer != null && joined.containsKey(viewer)));
        d.put("isCheckIn", flag(viewer != null && joined.containsKey(viewer) && joined.getJSONObject(viewer).getBooleanValue("checkIn")));
        d.put("coinGroups", a.getJSONArray("coinGroups"));
        d.put("posts", postsJ(sub(posts, page), viewer));
        // Both next links carry page+1 on the activity path, so a single page parameter moves both
        // lists forward together.
        d.put("postNextUrl", posts.size() > page * PAGE ? url(r, path, "page", page + 1) : null);
        d.put("unCheckInUsers", users);
        d.put("unCheckInUsersNextUrl", unchecked.size() > page * PAGE ? url(r, path, "page", page + 1) : null);
        return d;
    }

    /**
     * Picks the not-yet-ended activity of this forum with the latest beginAt; for equal beginAt
     * the first one stored wins.
     */
    private JSONObject forumJ(JSONObject f) {
        JSONObject latest = null;
        for (JSONObject a : list("activities")) {
            if (f.getString("id").equals(a.getString("forumId")) && now().compareTo(a.getString("endAt")) < 0
                    && (latest == null || a.getString("beginAt").compareTo(latest.getString("beginAt")) > 0)) {
                latest = a;
            }
        }
        return obj("id", f.getString("id"), "name", f.getString("name"), "icon", abs(f.getString("icon")),
                "permission", f.getIntValue("permission"), "activity", latest == null ? null : activityJ(latest));
    }

    private JSONObject questionJ(JSONObject x, boolean full) {
        JSONArray users = new JSONArray();
        // Lists users in the order they answered, and every one must still exist.
        for (String id : x.getJSONObject("answered").keySet()) {
            users.add(userJ(user(id)));
        }
        JSONObject o = obj("id", x.getString("id"), "title", x.getString("title"), "description", x.getString("description"),
                "coins", "" + x.getIntValue("coins"), "joins", "" + users.size(), "beginAt", x.getString("beginAt"),
                "endAt", x.getString("endAt"), "users", users);
        if (full) {
            o.put("issues", x.getJSONArray("issues"));
        }
        return o;
    }

    /**
     * The link depends on the type. A comment message links to the post's comments, under the
     * activity path when the post belongs to one, and to nothing when the post is gone. An addMail
     * message links to the conversation with the sender. Unknown types get a null url.
     */
    private JSONObject messageJ(JSONObject m) {
        String type = m.getString("type");
        String url = null;
        if ("comment".equals(type)) {
            JSONObject p = find("posts", "pId", m.getString("postId"));
            if (p != null) {
                String aId = p.getString("activityId");
                url = base + (empty(aId) ? "/v1/post/" : "/v1/activity/" + aId + "/post/") + p.getString("pId") + "/comments";
            }
        } else if ("notice".equals(type)) {
            url = base + "/v1/messages/" + m.getString("id");
        } else if ("onlineActivity".equals(type) || "offlineActivity".equals(type)) {
            url = base + "/v1/activity/" + m.getString("activityId");
        } else if ("post".equals(type)) {
            url = base + "/v1/post/" + m.getString("postId");
        } else if ("addMail".equals(type)) {
            url = base + "/v1/mails?friendId=" + m.getString("fromUserId");
        }
        return obj("id", m.getString("id"), "type", type, "url", url, "user", userJ(user(m.getString("fromUserId"))),
                "mess", m.getString("mess"), "createdAt", m.getString("createdAt"), "isRead", flag(m.getBooleanValue("read")));
    }

    // ---------------------------------------------------------------- helpers

    /** This server's address for a path of data.json ("/img/..."); other values unchanged. */
    private String abs(String path) {
        // Only values starting with "/" are prefixed with base, so absolute URLs and null pass
        // through unchanged.
        return path != null && path.startsWith("/") ? base + path : path;
    }

    /** Full next-page URL: this request's query (without userId and sess) with key=value. */
    private String url(Req r, String path, String key, int value) {
        // Starts from base and the override path or the raw request path. It then copies the query
        // without userId, sess, page and the key itself, encodes each value again, and appends
        // key=value last. /v1/posts?type=live&page=2&sess=ab gives base +
        // /v1/posts?type=live&page=3.
        StringBuilder sb = new StringBuilder(base).append(path != null ? path : r.path).append('?');
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().equals("userId") && !e.getKey().equals("sess") && !e.getKey().equals(key)
                    && !e.getKey().equals("page") && e.getValue() != null) {
                sb.append(enc(e.getKey())).append('=').append(enc(e.getValue())).append('&');
            }
        }
        return sb.append(key).append('=').append(value).toString();
    }

    private String next(Req r, String path, int total, int page) {
        // null when nothing follows: with a total of 20 and page 2, 20 > 20 is false.
        return total > page * PAGE ? url(r, path, "page", page + 1) : null;
    }

    private static <T> List<T> sub(List<T> l, int page) {
        // A page past the end gives an empty list: size 25 and page 3 give indexes 20 to 24, and
        // page 4 gives none. subList is a view of l.
        int from = Math.min(l.size(), (page - 1) * PAGE);
        return l.subList(from, Math.min(l.size(), from + PAGE));
    }

    /**
     * A live view of the stored array, so adding or removing items changes db itself.
     */
    private List<JSONObject> list(String key) {
        return objs(db.getJSONArray(key));
    }

    /** The stored array as a list of its objects (changes to the list change the array). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<JSONObject> objs(JSONArray a) {
        // The cast works because JSONArray is a List. Every element must be a JSONObject, or
        // iterating it as one throws ClassCastException.
        return (List) a;
    }

    /**
     * Returns the first object whose field, read as a string, equals value. A null value never
     * matches.
     */
    private JSONObject find(String key, String field, String value) {
        for (JSONObject o : list(key)) {
            if (value != null && value.equals(o.getString(field))) {
                return o;
            }
        }
        return null;
    }

    private String id() {
        return "" + (++seq);
    }

    /**
     * Keys and values alternate, and key order is kept; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Null, blank or non-numeric text gives dflt, because any exception, NullPointerException
     * included, is caught.
     */
    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    /**
     * Splits a comma list, trims each item and drops blanks and duplicates, keeping first-seen
     * order: " 2, ,3,2" gives [2, 3].
     */
    static Set<String> split(String s) {
        Set<String> out = new LinkedHashSet<String>();
        for (String x : (s == null ? "" : s).split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    static List<String> strs(JSONArray a) {
        // String.valueOf makes numeric ids in data.json compare equal to ids sent as strings.
        return a == null ? new ArrayList<String>() : a.stream().map(String::valueOf).collect(Collectors.toList());
    }

    static String enc(String s) {
        try {
            // Form encoding: a space becomes "+", which Req.dec turns back into a space.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String hash(Object o) {
        // The hex of the JSON text's hashCode. It changes whenever the content or the key order
        // changes.
        return Integer.toHexString(JSON.toJSONString(o).hashCode());
    }

    static String now() {
        // Local time of the server to the second, in the stored format, so it compares directly
        // with stored timestamps.
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** "yyyy-MM-dd HH:mm[:ss]" with anything after it (the app adds a time zone) to the stored form. */
    static String time(String s, String missing) {
        if (s.isEmpty()) {
            throw new Fail(missing);
        }
        // Text of 19 characters or more is cut to 19, dropping a zone suffix. Exactly 16 to 18
        // characters keep the first 16 and add ":00". Shorter text is parsed as given and normally
        // fails.
        String t = s.length() >= 19 ? s.substring(0, 19) : s.length() >= 16 ? s.substring(0, 16) + ":00" : s;
        try {
            SimpleDateFormat f = new SimpleDateFormat(TIME);
            // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25 instead
            // of rolling them over.
            f.setLenient(false);
            return f.format(f.parse(t));
        } catch (ParseException e) {
            throw new Fail("时间格式不正确");
        }
    }

    /** Turns numbers under createdAt/beginAt/endAt (hours from now) into date strings. */
    static void times(Object o, long now) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (TIME_KEYS.contains(e.getKey()) && e.getValue() instanceof Number) {
                    // Hours may be fractional and negative: -1.5 gives 90 minutes before the reset
                    // time, and 24 gives one day after.
                    long at = now + (long) (((Number) e.getValue()).doubleValue() * 3600000L);
                    e.setValue(new SimpleDateFormat(TIME).format(new Date(at)));
                } else {
                    // Recurses into every other value, so time keys nested anywhere in the tree
                    // are converted.
                    times(e.getValue(), now);
                }
            }
        } else if (o instanceof JSONArray) {
            for (Object x : (JSONArray) o) {
                times(x, now);
            }
        }
    }
}
