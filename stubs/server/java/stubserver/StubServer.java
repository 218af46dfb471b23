// Stands in for the app's REST server (the URL_REST_SERVER host: /mobile/api, /api, /dashboard, /dashboard/api,
// and the ApiClient.postAppRequest host under /app). In-memory state loaded from /stubserver/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start()} (port from the system property stub.port, default 8089) and end with {@link #stop()}.
 * Each area is a class with a static register(StubServer) that adds its routes with {@link #on}; add a new area's
 * register call to the constructor. Handlers read the request through {@link Req} and the state through db and the
 * helpers below; r.user() gives the logged-in user (or answers 401, or the envelope -24 on /app).
 */
public class StubServer {

    public static final int PAGE_SIZE = 10;

    /** A test on a stored item. */
    public interface Filter { boolean test(JSONObject o) throws Exception; }

    /** A sort key of a stored item. */
    public interface Key { Comparable key(JSONObject o) throws Exception; }

    /** One endpoint's work: returns a JSONObject/JSONArray/String (200), a byte[] (PDF), a Reply, or null (204, empty body). */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A reply with a status other than 200. */
    public static final class Reply {
        final int status; final Object body;
        public Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    /** Thrown by handlers to answer with an error status and body. */
    public static final class HttpError extends RuntimeException {
        final int status; final Object body;
        public HttpError(int status, Object body) { super(String.valueOf(body)); this.status = status; this.body = body; }
    }

    private static final class Route {
        final String method; final Pattern pattern; final Handler handler;
        Route(String method, Pattern pattern, Handler handler) { this.method = method; this.pattern = pattern; this.handler = handler; }
    }

    /** A parsed request. */
    public final class Req {
        public final String method, path;
        public final Map<String, String> query = new HashMap<>();
        public JSONObject body = new JSONObject();
        public final Map<String, byte[]> files = new HashMap<>();
        final List<String> params = new ArrayList<>();
        final String authHeader;
        /** The Host header, for absolute links back to this server. */
        public String host;

        Req(String method, String path, String rawQuery, String authHeader) {
            this.method = method; this.path = path; this.authHeader = authHeader;
            if (rawQuery != null) for (String kv : rawQuery.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                query.put(decQuery(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decQuery(kv.substring(i + 1)));
            }
        }

        /** Path parameter i (0-based, in pattern order). */
        public String p(int i) { return params.get(i); }
        public String q(String k, String def) { String v = query.get(k); return v == null || v.isEmpty() ? def : v; }
        public int page() { try { return Math.max(1, Integer.parseInt(q("page", "1"))); } catch (NumberFormatException e) { return 1; } }
        public boolean isApp() { return path.startsWith("/app/"); }

        /** The logged-in user: by "Authorization: Token t", or by the body's tokenApp on /app requests (-24 if unknown, -27 if userId is another user). */
        public JSONObject user() throws Exception {
            String t = null;
            if (authHeader != null && authHeader.startsWith("Token ")) t = authHeader.substring(6).trim();
            if ((t == null || t.isEmpty()) && isApp()) t = body.optString("tokenApp", null);
            String uuid = t == null ? null : tokens.get(t);
            JSONObject u = uuid == null ? null : find("users", "uuid", uuid);
            if (u == null) {
                if (isApp()) throw new HttpError(200, envelope(-24, null));
                throw new HttpError(401, new JSONObject().put("detail", "Invalid token."));
            }
            String id = body.optString("userId", "");
            if (isApp() && !id.isEmpty() && !id.equals("0") && !id.equals(u.getString("uuid"))) throw new HttpError(200, envelope(-27, null));
            return u;
        }
    }

    // ---- state ----
    public final JSONObject db;
    public final Map<String, String> tokens = new HashMap<>();
    /** Uploaded images by path. */
    public final Map<String, byte[]> images = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("seed /stubserver/seed.json not on the class path");
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            resolveDates(db);
        } catch (Exception e) { throw new IllegalStateException("cannot load seed: " + e, e); }
        AuthHandlers.register(this);
        UserHandlers.register(this);
        CompanyHandlers.register(this);
        ActivityHandlers.register(this);
        ChallengeHandlers.register(this);
        RewardHandlers.register(this);
        BadgeHandlers.register(this);
        GroupHandlers.register(this);
        PlannerHandlers.register(this);
        SupportHandlers.register(this);
        BookingHandlers.register(this);
        CarpoolingHandlers.register(this);
        ChatHandlers.register(this);
    }

    /** Replaces "@today[+-N][ HH:MM]" strings of the seed with dates (yyyy-MM-dd) or timestamps relative to today, "@millis+-N" with epoch millis. */
    private static Object resolveDates(Object o) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (String k : j.keySet()) j.put(k, resolveDates(j.get(k)));
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) a.put(i, resolveDates(a.get(i)));
        } else if (o instanceof String && ((String) o).startsWith("@millis")) {
            int days = Integer.parseInt(((String) o).substring(7).replace("+", ""));
            return LocalDate.now().plusDays(days).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        } else if (o instanceof String && ((String) o).startsWith("@today")) {
            Matcher m = Pattern.compile("@today([+-]\\d+)?(?: (\\d\\d:\\d\\d))?").matcher((String) o);
            if (!m.matches()) return o;
            LocalDate d = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
            return m.group(2) == null ? d.toString() : d + "T" + m.group(2) + ":00.000Z";
        }
        return o;
    }

    public static StubServer start() { return start(Integer.getInteger("stub.port", 8089)); }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) { throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e); }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public void stop() { if (http != null) http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    public static void main(String[] args) {
        StubServer s = start();
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port());
    }

    // ---- routing ----

    /** Adds a route; in the pattern {x} matches one path segment, the rest is a regex; a trailing slash is optional. */
    public void on(String method, String pattern, Handler h) {
        String rx = pattern.replaceAll("\\{[^}]*\\}", "([^/]+)");
        if (rx.endsWith("/")) rx = rx.substring(0, rx.length() - 1);
        routes.add(new Route(method, Pattern.compile(rx + "/?"), h));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status; Object out;
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = new Req(ex.getRequestMethod(), dec(path), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Authorization"));
            r.host = ex.getRequestHeaders().getFirst("Host");
            readBody(r, ex);
            Route route = null; Matcher m = null;
            for (Route rt : routes) {
                Matcher mm = rt.pattern.matcher(r.path);
                if (mm.matches() && rt.method.equals(r.method)) { route = rt; m = mm; break; }
            }
            if (route == null) throw new HttpError(404, new JSONObject().put("detail", "Not found."));
            for (int i = 1; i <= m.groupCount(); i++) r.params.add(m.group(i));
            Object res;
            synchronized (this) { res = route.handler.handle(r); }
            if (res instanceof Reply) { status = ((Reply) res).status; out = ((Reply) res).body; }
            else { status = res == null ? 204 : 200; out = res; }
        } catch (HttpError e) { status = e.status; out = e.body; }
        catch (Exception e) {
            status = 500; out = "{\"detail\": " + JSONObject.quote(String.valueOf(e)) + "}";
            e.printStackTrace();
        }
        byte[] bytes = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/pdf" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private void readBody(Req r, HttpExchange ex) throws Exception {
        byte[] data = ex.getRequestBody().readAllBytes();
        if (data.length == 0) return;
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(data, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep), val = part.substring(sep + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (head.contains("filename=")) r.files.put(n.group(1), val.getBytes(StandardCharsets.ISO_8859_1));
                else r.body.put(n.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            String s = new String(data, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) r.body = new JSONObject(s);
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    /** A query component as a server reads it: '+' is a space, as in a form-encoded value. */
    private static String decQuery(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    // ---- state helpers for the handlers ----

    public JSONArray coll(String name) throws Exception {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    public List<JSONObject> all(String coll, Filter keep) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = coll(coll);
        for (int i = 0; i < a.length(); i++) if (keep == null || keep.test(a.getJSONObject(i))) out.add(a.getJSONObject(i));
        return out;
    }

    public JSONObject find(String coll, String key, Object value) throws Exception {
        for (JSONObject o : all(coll, null)) if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) return o;
        return null;
    }

    /** The item whose key equals value, or a 404. */
    public JSONObject get(String coll, String key, Object value) throws Exception {
        JSONObject o = find(coll, key, value);
        if (o == null) throw new HttpError(404, new JSONObject().put("detail", "Not found."));
        return o;
    }

    public JSONObject add(String coll, JSONObject o) throws Exception { coll(coll).put(o); return o; }

    public boolean remove(String coll, JSONObject o) throws Exception {
        JSONArray a = coll(coll);
        for (int i = 0; i < a.length(); i++) if (a.get(i) == o) { a.remove(i); return true; }
        return false;
    }

    public static String newUuid() { return UUID.randomUUID().toString(); }

    /** Next integer id of a collection (max + 1). */
    public int nextId(String coll, String key) throws Exception {
        int max = 0;
        for (JSONObject o : all(coll, null)) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    /** Issues a new token for the user. */
    public String issueToken(JSONObject user) throws Exception {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, user.getString("uuid"));
        return t;
    }

    /** A DRF-style page of the items (page size PAGE_SIZE); a page past the end has empty results. */
    public static JSONObject page(Req r, List<?> items) throws Exception {
        // A page past the end gives empty results here, and a page that is zero or not a number is
        // read as page 1. Django REST framework's page-number pagination answers 404 "Invalid
        // page." in all these cases. next and previous are bare paths here, where that pagination
        // gives absolute URLs.
        int p = r.page(), from = Math.min(items.size(), (p - 1) * PAGE_SIZE), to = Math.min(items.size(), from + PAGE_SIZE);
        JSONObject o = new JSONObject().put("count", items.size());
        o.put("next", to < items.size() ? r.path + "?page=" + (p + 1) : JSONObject.NULL);
        o.put("previous", p > 1 ? r.path + "?page=" + (p - 1) : JSONObject.NULL);
        return o.put("results", new JSONArray(items.subList(from, to)));
    }

    /** The /app host's envelope. */
    public static JSONObject envelope(int error, Object object) throws Exception {
        return new JSONObject().put("error", error == 0 ? (Object) "0" : error).put("object", object == null ? JSONObject.NULL : object);
    }

    public static JSONObject ok(Object object) throws Exception { return envelope(0, object); }

    /** Picks the given keys (those present) out of o. */
    public static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) if (o.has(k)) out.put(k, o.get(k));
        return out;
    }

    /** Sorts by the key, highest first when desc. */
    @SuppressWarnings("unchecked")
    public static void sort(List<JSONObject> l, Key k, boolean desc) throws Exception {
        Map<JSONObject, Comparable> keys = new java.util.IdentityHashMap<>();
        for (JSONObject o : l) keys.put(o, k.key(o));
        l.sort((a, b) -> desc ? keys.get(b).compareTo(keys.get(a)) : keys.get(a).compareTo(keys.get(b)));
    }

    public static boolean contains(JSONArray a, Object v) throws Exception {
        if (a != null) for (int i = 0; i < a.length(); i++) if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) return true;
        return false;
    }

    public static HttpError bad(String key, String msg) throws Exception {
        return new HttpError(400, new JSONObject().put(key, new JSONArray().put(msg)));
    }
}
