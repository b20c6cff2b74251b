// Stand-ins for the servers the app calls, on this machine: the content server (ContentServer) and its word audio, the
// key server and web_login.php (sign-in), the date server (HTTP, 127.0.0.1:80) and the app store's version service (HTTPS, 127.0.0.1:443).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServers {

    private static final String HOST = "127.0.0.1";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();
    /** Parameters of every request, by script (last path segment), in order. */
    private static final Map<String, List<Map<String, String>>> RECEIVED = new HashMap<>();
    private static final Set<String> ISSUED_KEYS = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> STORE_VERSIONS = new ConcurrentHashMap<>();
    private static ContentServer content;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers: http://" + HOST + ":80 and https://" + HOST + ":443");
        Thread.currentThread().join();
    }

    /** Starts the servers in this process, on daemon threads, unless they are listening already. */
    public static synchronized void ensureStarted() {
        if (listening()) {
            return;
        }
        Exception[] failure = new Exception[1];
        // The servers' threads take the daemon flag of the thread that starts them.
        Thread starter = new Thread(() -> {
            try {
                start();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in servers did not start", failure[0]);
        }
    }

    /** The parameters (GET query and POST form) of the requests made to that script so far, in order. */
    public static List<Map<String, String>> received(String script) {
        List<Map<String, String>> requests = new ArrayList<>();
        for (String line : control("received?script=" + URLEncoder.encode(script, UTF_8)).split("\n")) {
            if (line.startsWith("?")) {
                requests.add(form(line.substring(1)));
            }
        }
        return requests;
    }

    /** Sets the version the app store reports for an app code (the app asks for "cedavoca"). */
    public static void setStoreVersion(String code, String version) {
        control("store?code=" + URLEncoder.encode(code, UTF_8) + "&version=" + URLEncoder.encode(version, UTF_8));
    }

    private static void start() throws Exception {
        content = new ContentServer(Path.of("stubs/data/content.txt"));
        for (String[] store : content.rows("store")) {
            STORE_VERSIONS.put(store[1], store[2]);
        }
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServers::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, 80), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String control(String action) {
        ensureStarted();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + "/stubs/" + action).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        Path keystore = Path.of("target/stubs/server.p12");
        if (!Files.exists(keystore)) {
            new ProcessBuilder("bash", "stubs/make-cert.sh").inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        if (path.startsWith("/stubs/")) {
            answerControl(exchange, script, params);
            return;
        }
        synchronized (RECEIVED) {
            RECEIVED.computeIfAbsent(script, name -> new ArrayList<>()).add(params);
        }
        switch (script) {
            case "appkey2.php":
                issueKey(exchange, params.get("token"));
                break;
            case "web_login.php":
                signIn(exchange);
                break;
            case "getserverdate.php":
                send(exchange, 200, TEXT, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                break;
            case "getmobileversion.php":
                String version = STORE_VERSIONS.get(String.valueOf(params.get("code")));
                send(exchange, version == null ? 404 : 200, TEXT, version == null ? "" : version);
                break;
            default:
                if (script.endsWith(".zip")) {
                    sendAudio(exchange, path);
                } else {
                    String reply = content.answer(path, script, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
                    send(exchange, reply == null ? 404 : 200,
                            reply != null && reply.startsWith("<?xml") ? "text/xml; charset=utf-8" : TEXT, reply == null ? "" : reply);
                }
        }
    }

    private static void answerControl(HttpExchange exchange, String action, Map<String, String> params) throws IOException {
        StringBuilder reply = new StringBuilder();
        if (action.equals("received")) {
            synchronized (RECEIVED) {
                for (Map<String, String> request : RECEIVED.getOrDefault(params.get("script"), List.of())) {
                    reply.append('?').append(encode(request)).append('\n');
                }
            }
        } else if (action.equals("store")) {
            STORE_VERSIONS.put(params.get("code"), params.get("version"));
        }
        send(exchange, 200, TEXT, reply.toString());
    }

    /** Key server: the key is MD5(app + password + token), app and password from the Basic Authorization. */
    private static void issueKey(HttpExchange exchange, String token) throws IOException {
        String[] user = basicAuthorization(exchange);
        if (user == null || token == null) {
            send(exchange, 401, TEXT, "");
            return;
        }
        String key = md5(user[0] + user[1] + token);
        ISSUED_KEYS.add(key);
        send(exchange, 200, TEXT, key);
    }

    /**
     * web_login.php: 1 (and a session cookie) when Auth is an issued key and the Basic Authorization's password is
     * MD5(key + app + Referer + Salt), as the app builds its request info; 0 otherwise.
     */
    private static void signIn(HttpExchange exchange) throws IOException {
        String[] user = basicAuthorization(exchange);
        String key = exchange.getRequestHeaders().getFirst("Auth");
        boolean valid = user != null && key != null && ISSUED_KEYS.contains(key) && user[1].equals(md5(key + user[0]
                + exchange.getRequestHeaders().getFirst("Referer") + exchange.getRequestHeaders().getFirst("Salt")));
        if (valid) {
            exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; path=/");
        }
        send(exchange, 200, TEXT, valid ? "1" : "0");
    }

    /** .../<letter>/<word>.zip from stubs/audio/<letter>/<word>.zip. */
    private static void sendAudio(HttpExchange exchange, String path) throws IOException {
        String[] segments = path.split("/");
        Path file = Path.of("stubs/audio", segments[segments.length - 2], segments[segments.length - 1]);
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "application/zip", Files.readAllBytes(file));
        } else {
            send(exchange, 404, TEXT, "");
        }
    }

    private static String[] basicAuthorization(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), UTF_8),
                            URLDecoder.decode(equals < 0 ? "" : pair.substring(equals + 1), UTF_8));
                }
            }
        }
        return params;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder encoded = new StringBuilder();
        params.forEach((name, value) -> encoded.append(encoded.length() == 0 ? "" : "&")
                .append(URLEncoder.encode(name, UTF_8)).append('=').append(URLEncoder.encode(value, UTF_8)));
        return encoded.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
