// Stand-in for every web site the app reads (none is reachable here): one HTTP server on
// 127.0.0.1 that the app reaches as its HTTP proxy, answering by the request's host and path.
// It renders each site's pages from a folder of GIF files and serves those files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SiteServer {
    private final HttpServer server;
    private final File folder;

    private SiteServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * Serves the GIF files of the folder and the pages made from them, until stop.
     */
    public static SiteServer start(File folder) throws IOException {
        return new SiteServer(folder);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points the app's HTTP clients (OkHttp, Jsoup and Glide through HttpURLConnection) at this
     * server with the standard proxy properties.
     */
    public SiteServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * The folder's GIF files, by name.
     */
    public List<File> gifs() {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".gif"));
        List<File> gifs = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        gifs.sort((a, b) -> a.getName().compareTo(b.getName()));
        return gifs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        // any path ending in a folder file's name is that file; a ".th.gif" name is its thumbnail
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".th.gif", ".gif");
        File gif = new File(folder, name);
        if (name.endsWith(".gif") && gif.isFile()) {
            send(exchange, 200, "image/gif", Files.readAllBytes(gif.toPath()));
            return;
        }
        send(exchange, 404, "text/plain", ("no page " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
