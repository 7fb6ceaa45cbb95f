// Backend stand-in (Java 8 syntax, the test sources' level): the HTTP server (127.0.0.1 only), its route table, envelope and bearer-token check.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BackendServer {
    /** A route's work: returns the envelope's data (any Gson-serializable value, null allowed). */
    public interface Handler { Object handle(Req q) throws Exception; }

    /** An answer {"success":false,...}; thrown by handlers. */
    public static final class Fail extends RuntimeException {
        final String code;
        public Fail(String code, String description) { super(description); this.code = code; }
    }

    /** A raw answer (status, JSON body) that bypasses the envelope, e.g. the OAuth token endpoint. */
    public static final class Raw {
        final int status; final JsonElement body;
        public Raw(int status, JsonElement body) { this.status = status; this.body = body; }
    }

    /** A plain HTML page (the 包月规则 page, an issued invoice's file) that bypasses the envelope. */
    public static final class Page {
        final String html;
        public Page(String title, String body) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
        }
    }

    private static final class Route {
        final boolean auth; final Handler handler;
        Route(boolean auth, Handler handler) { this.auth = auth; this.handler = handler; }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    final Data data;

    private BackendServer(int port, Path seed) throws IOException {
        data = new Data(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountApis.register(this);
        ParkApis.register(this);
        PayApis.register(this);
    }

    /** Starts on the port (0 = a free one) with the seed file stubs/backend/seed.json. */
    public static BackendServer start(int port) throws IOException { return start(port, defaultSeed()); }

    public static BackendServer start(int port, Path seed) throws IOException {
        BackendServer s = new BackendServer(port, seed);
        s.http.start();
        return s;
    }

    static Path defaultSeed() {
        Path p = Paths.get("stubs/backend/seed.json");
        return p.toFile().exists() ? p : Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json");
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last code "sent by SMS" to the phone (the stand-in sends none), or null. */
    public String lastCode(String phone) { return data.codes.get(phone); }

    /** Number of routes (method + path). */
    public int routeCount() { return routes.size(); }

    /** Registers a route that needs a valid bearer token. */
    void auth(String method, String path, Handler h) { routes.put(method + " " + path, new Route(true, h)); }

    /** Registers a route open without a token (a token, if sent and valid, still names the user). */
    void open(String method, String path, Handler h) { routes.put(method + " " + path, new Route(false, h)); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
            if (path.startsWith("files/") && data.files.containsKey(path.substring(6))) {
                sendBytes(ex, 200, "image/png", data.files.get(path.substring(6)));
                return;
            }
            Route r = routes.get(ex.getRequestMethod() + " " + path);
            if (r == null) {
                send(ex, 404, envelope(false, null, "NOT_FOUND", "no such endpoint: " + path));
                return;
            }
            Req q = new Req(ex, this);
            if (r.auth && q.phone == null) {
                send(ex, 401, envelope(false, null, "UNAUTHORIZED", "未登录或登录已失效"));
                return;
            }
            Object out;
            synchronized (data) { out = r.handler.handle(q); }
            if (out instanceof Raw) send(ex, ((Raw) out).status, ((Raw) out).body);
            else if (out instanceof Page) sendBytes(ex, 200, "text/html;charset=UTF-8", ((Page) out).html.getBytes(StandardCharsets.UTF_8));
            else if (out instanceof byte[]) sendBytes(ex, 200, "image/png", (byte[]) out);
            else send(ex, 200, envelope(true, out, null, null));
        } catch (Fail f) {
            send(ex, 200, envelope(false, null, f.code, f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, envelope(false, null, "SERVER_ERROR", String.valueOf(e)));
        }
    }

    static JsonObject envelope(boolean ok, Object data, String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        if (ok) o.add("data", GSON.toJsonTree(data));
        else { o.addProperty("errorCode", code); o.addProperty("errorDescription", desc); }
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        sendBytes(ex, status, "application/json;charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** One request: query and form parameters, JSON body, the caller's phone (from the token). */
    public static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final String path;
        final byte[] raw;
        final String contentType;
        JsonObject body;
        /** The caller's user key (its phone; "wx:" + open id before one is bound), null without a valid token. */
        final String phone;
        final String base;

        Req(HttpExchange ex, BackendServer s) throws IOException {
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1:" + s.port() : host) + "/";
            parse(ex.getRequestURI().getRawQuery());
            raw = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (contentType.contains("x-www-form-urlencoded")) parse(text);
            else if (text.startsWith("{")) body = new JsonParser().parse(text).getAsJsonObject();
            String token = null, auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) token = auth.substring(7).trim();
            if (token == null) token = params.get("access_token");
            phone = token == null ? null : s.data.tokens.get(token);
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String s(String k) { return params.get(k); }
        String need(String k) {
            String v = params.get(k);
            if (v == null || v.isEmpty()) throw new Fail("PARAM_MISSING", "缺少参数 " + k);
            return v;
        }
        Long l(String k) { String v = s(k); return v == null || v.isEmpty() ? null : Long.valueOf(v); }
        Integer i(String k) { String v = s(k); return v == null || v.isEmpty() ? null : Integer.valueOf(v); }
        Double d(String k) { String v = s(k); return v == null || v.isEmpty() ? null : Double.valueOf(v); }
        BigDecimal bd(String k) { String v = s(k); return v == null || v.isEmpty() ? null : new BigDecimal(v); }
        boolean b(String k) { return Boolean.parseBoolean(s(k)); }
        JsonObject body() { return body == null ? new JsonObject() : body; }
    }
}
