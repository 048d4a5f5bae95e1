// Stand-in for the estate API server (Common.URL_BASE), used in runs and tests. Not production code.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory estate API server. State is seeded from stubs/seed/*.json and lives only as long as
 * the server.
 */
public class EstateServer {

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Thrown by a handler: answers with this status and {"error": message}. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Request {
        public final EstateServer server;
        public final String token;        // X-Token header, may be null
        public JSONObject user;           // signed-in account (null on guest routes without token)
        public final HttpExchange exchange;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> pathVars = new HashMap<>();

        Request(EstateServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
            this.token = exchange.getRequestHeaders().getFirst("X-Token");
        }

        /** First value of a param (also looks at "name[]"), or null. */
        public String param(String name) {
            List<String> values = params(name);
            return values.isEmpty() ? null : values.get(0);
        }

        /** All values of a param: "name" and, if none, "name[]". */
        public List<String> params(String name) {
            List<String> values = params.get(name);
            if (values == null || values.isEmpty()) {
                values = params.get(name + "[]");
            }
            return values == null ? new ArrayList<>() : values;
        }

        /** Path variable, e.g. path("id") for pattern "/api/estate/cases/:id". */
        public String path(String name) {
            return pathVars.get(name);
        }

        /** Bytes of an uploaded multipart file part, or null. */
        public byte[] file(String name) {
            return files.get(name);
        }

        /** Base url as the client reached us, e.g. http://10.0.2.2:8088 (for urls handed out). */
        public String baseUrl() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return host == null ? server.baseUrl() : "http://" + host;
        }

        /** A required param: missing or empty fails with 400 and the message. */
        public String require(String name, String message) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(400, message);
            }
            return value;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        final boolean guest;

        Route(String method, String pattern, Handler handler, boolean guest) {
            this.method = method.toUpperCase();
            this.parts = split(pattern);
            this.handler = handler;
            this.guest = guest;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith(":")) {
                    vars.put(parts[i].substring(1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public final JSONArray accounts;
    public final JSONArray buildings;
    public final JSONArray cases;
    /** Contents of seed/app_info.json: {"version_code": N, ...}; tests may change it in place. */
    public final JSONObject appInfo;
    /** token -> account (the same JSONObject as in accounts). */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** phone -> last SMS code sent to it. */
    public final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** Every SMS sent, in order: {"phone", "code", "purpose"}. */
    public final List<JSONObject> smsLog = Collections.synchronizedList(new ArrayList<>());
    /** Pending codes: purpose + ":" + phone -> code (purposes used: "sign_in", "reset"). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Push registrations: {"account_id", "phone", "registration_id", "platform"}. */
    public final List<JSONObject> receivers = Collections.synchronizedList(new ArrayList<>());
    /** Static files served on GET: path (e.g. /files/avatars/1.png) -> bytes. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** HTML pages served on GET: path -> html. */
    public final Map<String, String> pages = new ConcurrentHashMap<>();

    private final List<Route> routes = new ArrayList<>();
    private final Path seed;
    private HttpServer http;

    /** Loads the seed and registers all endpoints; start(port) also opens the port. */
    public EstateServer() {
        seed = Paths.get("stubs/seed");
        try {
            accounts = new JSONArray(readSeed("accounts.json", "[]"));
            buildings = new JSONArray(readSeed("buildings.json", "[]"));
            cases = new JSONArray(readSeed("cases.json", "[]"));
            appInfo = new JSONObject(readSeed("app_info.json", "{\"version_code\": 1}"));
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed in " + seed.toAbsolutePath() + ": " + e, e);
        }
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            String avatar = account == null ? "" : account.optString("avatar", "");
            if (avatar.startsWith("/files/")) {
                byte[] png = files.computeIfAbsent(avatar, k -> solidPng(k.hashCode()));
                files.putIfAbsent(avatar + ".mini", png);
            }
        }
        AccountApi.register(this);
        BuildingApi.register(this);
        CaseApi.register(this);
        StepApi.register(this);
    }

    /** Starts a server on port (0 = any free port). */
    public static EstateServer start(int port) {
        EstateServer server = new EstateServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        EstateServer server = start(port);
        System.out.println("Estate stub server on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    // ---- extension API ----

    /** Registers a route that needs a valid X-Token. */
    public void on(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h, false));
    }

    /** Registers a route open to guests (no token needed; r.user is set if a valid one is sent). */
    public void guest(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, h, true));
    }

    /** Serves html at path on GET without a token (a browser's request); calls with X-Token still reach the routes. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    // ---- helpers for handlers ----

    public static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Sends a random 6-digit code to phone for a purpose; prints it and puts it in the outbox. */
    public String sendCode(String purpose, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        outbox.put(phone, code);
        JSONObject sms = new JSONObject();
        try {
            sms.put("phone", phone).put("code", code).put("purpose", purpose);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        smsLog.add(sms);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True (and the code is used up) if code is the pending code for purpose and phone. */
    public boolean takeCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code != null && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    public JSONObject accountByPhone(String phone) {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null && a.optString("phone").equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** The element of array whose "id" equals id (compared as strings), or null. */
    public static JSONObject byId(JSONArray array, Object id) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && String.valueOf(o.opt("id")).equals(String.valueOf(id))) {
                return o;
            }
        }
        return null;
    }

    /** 1 + the largest numeric "id" in array. */
    public static int nextId(JSONArray array) {
        int max = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                max = Math.max(max, o.optInt("id"));
            }
        }
        return max + 1;
    }

    /** A copy of obj (shallow), e.g. to add or remove fields in an answer. */
    public static JSONObject copy(JSONObject obj) {
        try {
            return new JSONObject(obj.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && files.containsKey(path)) {
                send(ex, 200, "image/png", files.get(path));
                return;
            }
            if (method.equals("GET") && pages.containsKey(path) && ex.getRequestHeaders().getFirst("X-Token") == null) {
                send(ex, 200, "text/html; charset=utf-8", pages.get(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result;
            int status = 200;
            synchronized (this) {
                try {
                    result = dispatch(ex, method, path);
                } catch (Fail f) {
                    status = f.status;
                    result = error(f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    result = error("服务器错误: " + e);
                }
            }
            if (result == null) {
                result = new JSONObject();
            }
            send(ex, status, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, String method, String path) throws Exception {
        String[] parts = split(path);
        for (Route route : routes) {
            Map<String, String> vars = route.match(method, parts);
            if (vars == null) {
                continue;
            }
            Request r = new Request(this, ex);
            r.pathVars.putAll(vars);
            if (r.token != null) {
                r.user = tokens.get(r.token);
            }
            if (!route.guest && r.user == null) {
                throw new Fail(401, "请重新登录");
            }
            parseParams(ex, r);
            return route.handler.handle(r);
        }
        throw new Fail(404, "not found");
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private static void parseParams(HttpExchange ex, Request r) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static void parseForm(String query, Map<String, List<String>> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new Fail(400, "multipart boundary missing");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                }
            }
            if (name != null) {
                if (filename != null) {
                    r.files.put(name, content);
                } else {
                    r.params.computeIfAbsent(name, k -> new ArrayList<>())
                            .add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- seed ----

    String readSeed(String name, String fallback) {
        Path file = seed.resolve(name);
        if (!Files.exists(file)) {
            return fallback;
        }
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A small solid-colour PNG, the colour picked by index. */
    public static byte[] solidPng(int index) {
        System.setProperty("java.awt.headless", "true");
        Color[] colors = {new Color(0x3F, 0x8E, 0xD8), new Color(0xE0, 0x6C, 0x3C), new Color(0x4C, 0xAF, 0x50)};
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = colors[Math.floorMod(index, colors.length)].getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
