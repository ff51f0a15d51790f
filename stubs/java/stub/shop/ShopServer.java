// Stand-in for the tea shop's API server (not the shop's code): a loopback HTTP server on the JDK's
// HttpServer and Gson. It serves the app's Retrofit endpoints in HttpResult's envelope from a JSON
// catalogue (stubs/shop-data.json or a run's own file) and keeps tokens, users, carts, addresses,
// orders, coupons, collections and uploads in memory. SMS codes go to the log (the gateway's stand-in).
package stub.shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

public class ShopServer {
    static final Gson GSON = new Gson();
    static final String JSON = "application/json; charset=utf-8";
    static final String[] STATES = {"", "待付款", "待发货", "待收货", "待评价"};
    final JsonObject d;
    final Shop shop = new Shop(this);
    private final HttpServer http;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> sms = new HashMap<>(), smsLog = new HashMap<>(), wxTokens = new HashMap<>();
    final Set<String> wxCodes = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    final Random rnd = new Random();
    final long startSec = System.currentTimeMillis() / 1000;
    private int seq = 100;
    String msg;

    static class Err extends RuntimeException {
        final int code;
        Err(int code, String m) { super(m); this.code = code; }
    }

    static class Acct {
        String name, nick = "", avatar = "", birthday = "";
        int sex;
        final List<Map<String, Object>> cart = new ArrayList<>(), addr = new ArrayList<>(), orders = new ArrayList<>(),
                coll = new ArrayList<>(), bonus = new ArrayList<>();
        final Set<String> claimed = new HashSet<>();
    }

    static class Session {
        final String token;
        final Acct guest = new Acct();
        Acct user;
        Session(String token) { this.token = token; }
        Acct acct() { return user != null ? user : guest; }
    }

    private ShopServer(int port, JsonObject data) throws IOException {
        d = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static ShopServer start(int port, File dataFileOrNull) {
        File f = dataFileOrNull != null ? dataFileOrNull : dataFile();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new ShopServer(port, GSON.fromJson(r, JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static File dataFile() {
        String p = System.getProperty("shop.data");
        if (p != null) return new File(p);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/shop-data.json");
            if (f.isFile()) return f;
        }
        return new File("stubs/shop-data.json");
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized String lastSmsCode(String phone) { return smsLog.get(phone); }

    /** The shop's back office ships a paid or cash-on-delivery order (待发货 -> 待收货). */
    public synchronized void ship(String orderSn) { shop.ship(orderSn); }

    /** The payment gateway's notice that an order was paid (待付款 -> 待发货). */
    public synchronized void markPaid(String orderSn) { shop.markPaid(orderSn); }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, null).baseUrl());
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        msg = "成功";
        try {
            URI u = ex.getRequestURI();
            String path = u.getPath().replaceAll("^/+|[/ ]+$", "");
            String[] p = path.split("/");
            Map<String, String> q = form(u.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            if (p[0].equals("img") || p[0].equals("upload")) {
                byte[] b = p.length < 2 ? null : p[0].equals("img") ? png(p[1]) : uploads.get(p[1]);
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, p[0].equals("img") ? "image/png" : "image/jpeg", b);
                return;
            }
            if (path.equals("sns/oauth2/access_token")) {
                send(ex, 200, JSON, GSON.toJson(shop.wxAccessToken(q)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (p[0].equals("news") && p.length > 2 && p[1].equals("page")) {
                String html = shop.articlePage(p[2], q.get("t"), p.length > 3 && p[3].equals("collect"));
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object data;
            if (path.equals("token/obtain")) {
                String token = "t" + hex(31);
                sessions.put(token, new Session(token));
                data = map("token", token);
            } else {
                Session s = sessions.get(agentToken(ex.getRequestHeaders().getFirst("App-Agent")));
                if (s == null) {
                    send(ex, 403, JSON, env(1002, "令牌无效，请重新获取", null));
                    return;
                }
                data = shop.route(s, ex.getRequestMethod(), p, q, body, ct);
            }
            send(ex, 200, JSON, env(200, msg, data));
        } catch (Err e) {
            send(ex, 200, JSON, env(e.code, e.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, env(500, "服务器错误: " + e, null));
        }
    }

    static String agentToken(String agent) {
        try {
            return GSON.fromJson(agent, JsonObject.class).get("token").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static byte[] env(int code, String message, Object data) {
        return GSON.toJson(map("code", code, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        try {
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (!kv.isEmpty()) m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"),
                        e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    /** The single file part of a multipart/form-data body. */
    static byte[] filePart(byte[] body, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw new Err(400, "请上传文件");
        String s = new String(body, StandardCharsets.ISO_8859_1), bd = "--" + ct.substring(bi + 9).replace("\"", "");
        int h = s.indexOf("\r\n\r\n", s.indexOf(bd)) + 4, e = s.indexOf("\r\n" + bd, h);
        if (h < 4 || e < h) throw new Err(400, "请上传文件");
        return Arrays.copyOfRange(body, h, e);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    String next() { return String.valueOf(++seq); }

    String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(Integer.toHexString(rnd.nextInt(16)));
        return b.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Catalogue image paths ("/img/x.png") become URLs on this server; full URLs stay. */
    String img(String v) { return v.startsWith("http") ? v : baseUrl() + v.replaceFirst("^/+", ""); }

    private static final int[] PALETTE = {0x7CB342, 0x8D6E63, 0xC0CA33, 0x26A69A, 0xE57373, 0x5C6BC0, 0xFFB74D, 0x4DB6AC};

    /** A 48x48 PNG of one colour chosen by name. */
    byte[] png(String name) {
        if (!pngs.containsKey(name)) {
            int w = 48, rgb = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length], row = 1 + 3 * w;
            byte[] raw = new byte[w * row];
            for (int y = 0; y < w; y++)
                for (int x = 0; x < w; x++) {
                    int o = y * row + 1 + 3 * x;
                    raw[o] = (byte) (rgb >> 16);
                    raw[o + 1] = (byte) (rgb >> 8);
                    raw[o + 2] = (byte) rgb;
                }
            try {
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                try (java.util.zip.DeflaterOutputStream dz = new java.util.zip.DeflaterOutputStream(z)) {
                    dz.write(raw);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(out);
                o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
                chunk(o, "IDAT", z.toByteArray());
                chunk(o, "IEND", new byte[0]);
                pngs.put(name, out.toByteArray());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return pngs.get(name);
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }
}
