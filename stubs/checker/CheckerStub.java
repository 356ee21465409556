package checker;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the checker server (http://link-check.example/seterr.php), which can't be had here. It serves,
 * to any request, a page whose text is the answer given at its start: "0" for the built-in screens, or a link.
 * The app keeps its URL; the JVM's http.proxyHost/http.proxyPort, which start() sets, send its request here.
 * Alone: java stubs/checker/CheckerStub.java ANSWER [PORT]
 */
public class CheckerStub {
    public static HttpServer start(String answer, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] page = ("<html><body>" + answer + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Checker stand-in on 127.0.0.1:" + server.getAddress().getPort() + " answers " + args[0]);
    }
}
