package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.jpush.android.api.JPushInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the app's server: a small HTTP server, state in memory seeded from
 * stubs/server/data, serving the /api/ paths that the app calls and the pictures that its data
 * and replies name. Run alone with
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=server.AppServer}.
 */
public class AppServer {

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by handlers for a request that needs a login and has no known token. */
    public static class NotLoggedIn extends RuntimeException {
    }

    public static State state;
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    private AppServer(int port) throws IOException {
        state = State.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        CityApi.register(this);
        MoneyApi.register(this);
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Makes, prints and keeps a new SMS code for the mobile number. */
    public static String sendSms(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        SMS.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** Pushes a custom message to the user's alias (the user's id), printed as it goes. */
    public static void push(JSONObject user, String message) {
        System.out.println("push to " + user.getString("id") + ": " + message);
        JPushInterface.pushMessage(user.getString("id"), message);
    }

    public static String lastSms(String mobile) {
        return SMS.get(mobile);
    }

    /**
     * Keeps a picture that the app uploaded (Base64) under the path, and returns the URL that
     * serves it, on the picture host of the seed's URLs.
     */
    public static String keepPicture(String path, String base64) {
        JSONObject picture = state.find("pictures", "path", path);
        if (picture == null) {
            picture = state.insert("pictures", new JSONObject(true).fluentPut("path", path));
        }
        picture.put("data", base64);
        return "https://img.app.example" + path;
    }

    /** An uploaded picture, or for any other picture path the seed's one placeholder; else null. */
    private static byte[] picture(String path) throws IOException {
        JSONObject kept;
        synchronized (state) {
            kept = state.find("pictures", "path", path);
        }
        if (kept != null) {
            return Base64.getMimeDecoder().decode(kept.getString("data"));
        }
        return path.matches(".*\\.(png|jpg|jpeg|gif)") ? Files.readAllBytes(new File(State.dataDir(), "picture.png").toPath()) : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(path, readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("token"));
            Handler handler = routes.get(path);
            byte[] picture = handler == null ? picture(path) : null;
            if (picture != null) {
                out = picture;
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture));
            } else if (handler == null) {
                status = 404;
                out = ("no such path " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                synchronized (state) {
                    try {
                        reply = handler.handle(req);
                    } catch (NotLoggedIn e) {
                        reply = Reply.fail("05", "会话失效，请重新登录");
                    }
                }
                if (reply instanceof Reply) {
                    JSONObject envelope = new JSONObject(true);
                    envelope.put("is_encrypt", false);
                    envelope.put("body", JSON.toJSONString(((Reply) reply).body));
                    reply = envelope;
                }
                out = reply instanceof byte[] ? (byte[]) reply : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(Integer.getInteger("coppercity.port", 8800));
        System.out.println("server on http://localhost:" + server.port());
    }
}
