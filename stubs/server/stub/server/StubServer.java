package stub.server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backends (node API, pay API, financing API, file storage), which can't
 * be had here. Listens on 127.0.0.1:443 (TLS, key from build/tls.sh) and 127.0.0.1:80, whatever host
 * was named (stubs/hosts points them all here), and routes by path: a request goes to the route whose
 * key is the longest tail of its path ("/api/user/login" and "/LLWL/users/login" find "user/login" and
 * "users/login"). State lives in memory for the life of the server.
 */
public class StubServer {

    /** One endpoint: answers a request with a body (a String is sent as is, anything else as JSON). */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A parsed request: method, path, query and form (or JSON object) fields in one map, raw body, cookies. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public final byte[] body;
        public final String contentType;
        final Map<String, String> setCookies = new LinkedHashMap<>();
        /** The path tail that named the route, e.g. "payment/3" for route "payment/*". */
        public String tail;

        Request(HttpExchange ex, byte[] body) throws IOException {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            this.body = body;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type;
            parseForm(ex.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("application/json") && body.length > 0) {
                Object json = JSON.parse(new String(body, StandardCharsets.UTF_8));
                if (json instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                        params.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
                    }
                }
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** Sends a cookie with the reply (for the pay session). */
        public void setCookie(String name, String value) {
            setCookies.put(name, value);
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private HttpsServer https;
    private HttpServer http;
    private TcpRelay tcp;

    /** Adds a route; a key ending in "/*" takes any one more path segment (e.g. "payment/*"). */
    public StubServer route(String key, Route route) {
        routes.put(key, route);
        return this;
    }

    Route find(Request request) {
        String[] parts = request.path.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            String tail = String.join("/", java.util.Arrays.copyOfRange(parts, i, parts.length));
            Route route = routes.get(tail);
            if (route == null && i < parts.length - 1) {
                route = routes.get(String.join("/", java.util.Arrays.copyOfRange(parts, i, parts.length - 1)) + "/*");
            }
            if (route != null) {
                request.tail = tail;
                return route;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            Request request = new Request(ex, buf.toByteArray());
            Route route = find(request);
            Object reply = route == null ? null : route.handle(request);
            if (reply == null) {
                send(ex, 404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map.Entry<String, String> c : request.setCookies.entrySet()) {
                ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
            }
            if (reply instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) reply);
            } else {
                String text = reply instanceof String ? (String) reply : JSON.toJSONString(reply);
                send(ex, 200, text.startsWith("<!DOCTYPE html>") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    /** Binds 443 (TLS) and 80 on 127.0.0.1 (and the TCP relay's port) and serves until stop(). */
    public StubServer start() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        tcp = new TcpRelay().start();
        return this;
    }

    /** The TCP relay, e.g. for a test that drops its connections. */
    public TcpRelay tcp() {
        return tcp;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
        }
        if (tcp != null) {
            tcp.stop();
        }
    }

    /** The whole stand-in backend with every part's routes. */
    public static StubServer create() {
        StubServer server = new StubServer();
        NodeApi.register(server);
        ImRelay.register(server);
        PayApi.register(server);
        FinancingApi.register(server);
        FileStore.register(server);
        ShopSite.register(server);
        return server;
    }

    public static void main(String[] args) throws Exception {
        create().start();
        System.out.println("stub server on 127.0.0.1:443 and :80");
    }
}
