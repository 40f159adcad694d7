// Stand-in for the app's config server and the stream site it links to, neither reachable here. On loopback only:
// an HTTP server gives the config, the channel key pages, a plain stream page and, as the proxy that http.proxyHost
// names, the site's player pages; an HTTPS server (keystore beside this file) gives the load balancer's answer.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class StandInServer {
    private static final String KEYSTORE = "stubs/standin/standin.p12";
    private static final char[] PASSWORD = "standin".toCharArray();
    // The stream host that the load balancer names, and the base that channel links fall back to.
    public static final String STREAM_HOST = "localhost", STREAM_BASE = "http://127.0.0.1";

    public final String base, freshData, audienceNetworkKey = "stand-in-placement";
    private final HttpServer http;
    private final HttpsServer https;

    // Starts both servers with the run's liveMatch and three app ids, and points this JVM's config URL,
    // http proxy and trust store at them.
    public static StandInServer start(String liveMatch, String... appIds) throws Exception {
        StandInServer server = new StandInServer(liveMatch, appIds);
        System.setProperty("ptvsports.configUrl", server.base + "/FreshPTVSports.json");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        return server;
    }

    private StandInServer(String liveMatch, String[] appIds) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        base = "http://127.0.0.1:" + http.getAddress().getPort();
        final String loadBalancer = "https://localhost:" + https.getAddress().getPort() + "/loadbalancer";
        freshData = base + "/key/sports1," + STREAM_BASE + "___" + base + "/key/sports2," + STREAM_BASE
                + "___" + base + "/stream.html";
        final String config = new JSONObject().put("liveMatch", liveMatch).put("admobKey", "stand-in-unit")
                .put("audienceNetworkKey", audienceNetworkKey).put("freshData", freshData)
                .put("appsData", String.join(",", appIds)).toString();

        http.createContext("/FreshPTVSports.json", exchange -> send(exchange, 200, "application/json", config));
        // A channel key page: its body is the key, here the page's last path segment.
        http.createContext("/key/", exchange -> send(exchange, 200, "text/plain",
                exchange.getRequestURI().getPath().substring("/key/".length())));
        // The player page /membedplayer/<key>/1/600/420, shown to the site's own referrer only.
        http.createContext("/membedplayer/", exchange -> {
            String key = exchange.getRequestURI().getPath().split("/")[2];
            if (!"http://p3g.tv/".equals(exchange.getRequestHeaders().getFirst("Referer"))) {
                send(exchange, 403, "text/plain", "Forbidden");
                return;
            }
            send(exchange, 200, "text/html", "<html><head>"
                    + "<script>function setupVideo(host) { player.load(host + \":443/hls/" + key + ".m3u8\"); }</script>"
                    + "<script>var loadbalancer = \"" + loadBalancer + "\";</script></head><body></body></html>");
        });
        http.createContext("/stream.html", exchange -> send(exchange, 200, "text/html", "<video src=/hls/live.m3u8>"));
        https.createContext("/loadbalancer", exchange -> send(exchange, 200, "text/plain", "server=" + STREAM_HOST));
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
