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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteServer {
    // GIFs on a list page of the sites that do not say how many they want
    private static final int PAGE = 10;
    // gif5 serves its images from another host; this one holds ".th" besides the thumbnail marker
    private static final String GIF5_IMAGES = "http://img.gif5.th/";

    private final HttpServer server;
    private final File folder;
    private volatile long gifDelayMs;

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
        // a slow answer holds up only its own request
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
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

    /** From now on each GIF file's second half follows its first after the given time, as from a slow site. */
    public SiteServer answerGifsAfter(long ms) {
        gifDelayMs = ms;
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
        String page = render(host, path, String.valueOf(uri.getRawQuery()));
        if (page != null) {
            String type = page.startsWith("{") ? "application/json" : "text/html";
            send(exchange, 200, type + "; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 404, "text/plain", ("no page " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The page at host and path, made from the folder's GIFs in the markup or JSON that site
     * sends; null when the site has no such page.
     */
    private String render(String host, String path, String query) {
        String site = "http://" + host + "/";
        int total = gifs().size();
        StringBuilder out = new StringBuilder();
        Matcher m;
        if (host.equals("www.gaoxiaogif.com") && (m = match("/(?:index_(\\d+)\\.html)?", path)) != null) {
            int page = m.group(1) == null ? 1 : Integer.parseInt(m.group(1));
            for (String name : names((page - 1) * PAGE, PAGE)) {
                out.append("<img src='").append(site).append(name).append(".th.gif' gifsrc='")
                        .append(site).append(name).append(".gif' alt='").append(name).append("'>");
            }
        } else if (host.equals("hnbang.com") && (m = match("/page/(\\d+)", path)) != null) {
            int first = (Integer.parseInt(m.group(1)) - 1) * PAGE;
            List<String> names = names(first, PAGE);
            for (int i = 0; i < names.size(); i++) {
                out.append("<article><a href='").append(site).append("archives/").append(first + i)
                        .append(".html' title='动图：").append(names.get(i)).append("_很牛帮'>")
                        .append("<img data-original='").append(site).append(names.get(i)).append(".gif'></a></article>");
            }
        } else if (host.equals("hnbang.com") && (m = match("/archives/(\\d+)\\.html", path)) != null) {
            // article n shows the GIFs from the n-th on, each after its caption
            out.append("<div class='article-content'><p>GIFs</p>");
            for (String name : names(Integer.parseInt(m.group(1)), PAGE)) {
                out.append("<p>").append(name).append("</p><p><img src='").append(site).append(name)
                        .append(".gif'></p>");
            }
            out.append("</div>");
        } else if (host.equals("xx.yzz.cn") && path.equals("/gif/")) {
            for (int k = 0; k * PAGE < total; k++) {
                out.append("<div class='item'><h3><a href='").append(site).append("gif/gif-").append(k)
                        .append(".shtml'>").append(k).append("</a></h3></div>");
            }
        } else if (host.equals("xx.yzz.cn") && (m = match("/gif/gif-(\\d+)_all\\.shtml", path)) != null) {
            for (String name : names(Integer.parseInt(m.group(1)) * PAGE, PAGE)) {
                out.append("<a rel='nofollow' href='").append(site).append(name).append(".gif'>").append(name)
                        .append("</a>");
            }
        } else if (host.equals("tu.duowan.com") && path.equals("/m/bxgif")) {
            int offset = param(query, "offset");
            List<String> names = names(offset, PAGE);
            for (String name : names) {
                String url = site + name + ".gif";
                out.append("<li><a href='").append(url).append("'>").append(name).append("</a><img src='")
                        .append(url).append("'></li>");
            }
            offset += names.size();
            return "{\"html\":\"" + out + "\",\"more\":" + (offset < total) + ",\"offset\":" + offset + "}";
        } else if (host.equals("www.gif5.net") && path.equals("/api/list")) {
            // limit is where the page ends, pageLimit its size
            int size = param(query, "pageLimit");
            for (String name : names(param(query, "limit") - size, size)) {
                out.append(out.length() == 0 ? "{" : ",").append("\"").append(name)
                        .append("\":{\"image_thumb_url\":\"").append(GIF5_IMAGES).append(name)
                        .append(".th.gif\",\"image_name\":\"").append(name).append("\"}");
            }
            return out.length() == 0 ? "{}" : out + "}";
        } else if (host.equals("api.giphy.com") && path.equals("/v1/gifs/trending")) {
            String media = "http://media.giphy.com/";
            for (String name : names(param(query, "offset"), param(query, "limit"))) {
                out.append(out.length() == 0 ? "" : ",").append("{\"images\":{\"preview_gif\":{\"url\":\"")
                        .append(media).append(name).append(".th.gif\"},\"original\":{\"url\":\"")
                        .append(media).append(name).append(".gif\"}}}");
            }
            return "{\"data\":[" + out + "],\"meta\":{\"status\":200}}";
        } else {
            return null;
        }
        return "<html><body>" + out + "</body></html>";
    }

    /**
     * Names, without ".gif", of the folder's GIFs from the first on, at most count of them.
     */
    private List<String> names(int first, int count) {
        List<File> gifs = gifs();
        List<String> names = new ArrayList<>();
        for (int i = Math.max(first, 0); i < gifs.size() && i < first + count; i++) {
            String name = gifs.get(i).getName();
            names.add(name.substring(0, name.length() - 4));
        }
        return names;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int param(String query, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=(\\d+)").matcher(query);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // a slow site sends a GIF's first half at once and the rest after the delay
            int half = type.equals("image/gif") ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            if (half < body.length) {
                Thread.sleep(gifDelayMs);
            }
            out.write(body, half, body.length - half);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
