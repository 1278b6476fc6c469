// Stand-in for the app's outside hosts (podcast episodes, live stream, photo feed and its images): a loopback file server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

/**
 * Serves files from {@code <root>/<host>/<path>} (the query is ignored) to requests sent to it as an HTTP proxy, so
 * the app's URLs stay as shipped: {@link #useAsProxy()} points the JVM's http.proxyHost/http.proxyPort at it.
 * A file with a sibling {@code <name>.icy} (properties: icy-* headers, icy-metaint, StreamTitle) is served as a
 * SHOUTcast stream: its icy-* headers and, when the request asks with {@code Icy-MetaData: 1}, icy-metaint audio bytes
 * followed by one metadata block, then the connection closes. Missing files answer 404.
 */
public final class StubServer {
    private static final Map<String, String> TYPES = Map.of("mp3", "audio/mpeg", "wav", "audio/x-wav",
            "pls", "audio/x-scpls", "m3u", "audio/x-mpegurl", "rss", "application/rss+xml", "xml", "text/xml",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "html", "text/html");

    private final Path root;
    private final HttpServer server;

    private StubServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port serving the folder {@code root} (one sub-folder per host). */
    public static StubServer start(Path root) throws IOException {
        StubServer stub = new StubServer(root);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes the JVM's plain-HTTP connections (HttpURLConnection, so Volley too) through this server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void stop() {
        server.stop(0);
        if (Integer.toString(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            Path file = root.resolve(host).resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                byte[] body = ("Not found: " + uri).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(404, head ? -1 : body.length);
                if (!head) exchange.getResponseBody().write(body);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            Path icy = file.resolveSibling(file.getFileName() + ".icy");
            if (Files.isRegularFile(icy)) {
                serveStream(exchange, data, icy, head);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file, data));
            exchange.sendResponseHeaders(200, head ? -1 : data.length);
            if (!head) exchange.getResponseBody().write(data);
        }
    }

    private static void serveStream(HttpExchange exchange, byte[] audio, Path icyFile, boolean head) throws IOException {
        Properties icy = new Properties();
        try (InputStream in = Files.newInputStream(icyFile)) {
            icy.load(in);
        }
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        // A file shorter than the configured interval advertises its own length as icy-metaint,
        // unlike a SHOUTcast server, which announces its configured interval whatever the audio
        // length. For example, a 5000-byte file with the default 8192 sends icy-metaint 5000.
        int metaint = Math.min(audio.length, Integer.parseInt(icy.getProperty("icy-metaint", "8192")));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        for (String name : icy.stringPropertyNames()) {
            if (name.startsWith("icy-") && !name.equals("icy-metaint")) exchange.getResponseHeaders().set(name, icy.getProperty(name));
        }
        if (metadata) exchange.getResponseHeaders().set("icy-metaint", Integer.toString(metaint));
        exchange.sendResponseHeaders(200, head ? -1 : 0);
        if (head) return;
        OutputStream out = exchange.getResponseBody();
        // Without metadata the file is sent once and the response ends, unlike a live SHOUTcast
        // stream, which keeps sending audio until the client disconnects.
        if (!metadata) {
            out.write(audio);
            return;
        }
        out.write(audio, 0, metaint);
        byte[] text = ("StreamTitle='" + icy.getProperty("StreamTitle", "") + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        out.write(block);
    }

    private static String contentType(Path file, byte[] data) {
        String name = file.getFileName().toString();
        String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        if (type != null) return type;
        String head = new String(data, 0, Math.min(data.length, 512), StandardCharsets.UTF_8);
        return head.startsWith("<?xml") && head.contains("<rss") ? "application/rss+xml" : "application/octet-stream";
    }

    /** Serves stubs/files (or the folder given) until stopped: {@code java stubs.StubServer [folder]}. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(Paths.get(args.length > 0 ? args[0] : "stubs/files").toAbsolutePath().normalize());
        System.out.println("StubServer on 127.0.0.1:" + stub.port());
    }
}
