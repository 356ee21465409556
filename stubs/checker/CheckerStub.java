package checker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the checker server (https://link-check.example/seterr.php), which can't be had here. It serves,
 * to any request, a page whose text is the answer given at its start: "0" for the built-in screens, or a link.
 * The app keeps its URL; the JVM's https.proxyHost/https.proxyPort, which start() sets, send its request here as a
 * CONNECT. It answers over TLS with a certificate for link-check.example that the JDK's keytool makes once (in the
 * temp folder), and start() has this JVM's HTTPS connections trust that certificate.
 */
public class CheckerStub {
    private static final String PASSWORD = "checker";

    public static ServerSocket start(String answer, int port) throws Exception {
        File keys = new File(System.getProperty("java.io.tmpdir"), "checker-stand-in.p12");
        if (!keys.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "checker", "-dname", "CN=link-check.example", "-ext", "san=dns:link-check.example",
                    "-validity", "3650", "-keystore", keys.getPath(), "-storepass", PASSWORD)
                    .inheritIO().start().waitFor();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    readHead(client.getInputStream());
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), false)) {
                        secure.setUseClientMode(false);
                        readHead(secure.getInputStream());
                        byte[] page = ("<html><body>" + answer + "</body></html>").getBytes(StandardCharsets.UTF_8);
                        OutputStream out = secure.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(page);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the stand-in was stopped, or a client went away: serve the next one
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

    /** Reads a request's line and headers, up to the empty line. */
    private static void readHead(InputStream in) throws IOException {
        BufferedReader head = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) {
        }
    }
}
