/*
 * Serves test requests on a free local port over plain HTTP or HTTPS and counts hits per path.
 * Handlers run on the server's threads, while await drives the Robolectric main looper from the
 * test thread until a condition holds. gate lets a test hold /slow requests open and release them
 * when it chooses. Call stop at the end to free held requests and close the port.
 */
package com.teltetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A server on 127.0.0.1: /echo answers "METHOD X-Token body", /img/WxH.png a PNG, others 404.
 * Under /slow a path first waits for {@link #gate}; /slow alone answers "late".
 */
public final class TestServer {
    /**
     * Counted per path as soon as a request arrives, including /slow waits and 404 answers.
     */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Starts with no permits, so each /slow request blocks until the test releases one or 10 s
     * pass.
     */
    public final Semaphore gate = new Semaphore(0);
    /**
     * Null for plain HTTP; url uses it to choose the scheme, and an HTTPS client can trust the
     * server through it.
     */
    public SSLContext ssl;
    private final HttpServer server;

    private TestServer(HttpServer server) {
        this.server = server;
        // One root context sends every path to handle.
        server.createContext("/", this::handle);
        server.start();
    }

    public static TestServer http() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        return new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** HTTPS with a self-signed certificate for 127.0.0.1 that {@link #ssl} trusts. */
    public static TestServer https() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "ks.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A nonzero exit means the key store was not written.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same key store, so a client built from ssl trusts this server's
        // certificate.
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // null lets the platform choose the source of randomness.
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        TestServer result = new TestServer(server);
        result.ssl = context;
        return result;
    }

    public String url(String path) {
        return (ssl == null ? "http" : "https") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        // 100 permits free every held /slow handler before the server closes.
        gate.release(100);
        // Delay 0 closes at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        byte[] body;
        try {
            if (path.startsWith("/slow")) {
                // After 10 s without a permit the request goes on and is answered normally.
                gate.tryAcquire(10, TimeUnit.SECONDS);
            }
            // Example: /slow/echo is handled as /echo, and /slow alone leaves an empty rest, which
            // is answered with late.
            String rest = path.startsWith("/slow") ? path.substring(5) : path;
            if (rest.isEmpty()) {
                body = "late".getBytes("UTF-8");
            } else if (rest.equals("/echo")) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                copy(exchange.getRequestBody(), request);
                body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                        + request.toString("UTF-8")).getBytes("UTF-8");
            } else if (rest.startsWith("/img/")) {
                // ImageBrowseManageUtil names a download after the current millisecond.
                Thread.sleep(2);
                // Example: /img/40x30.png drops /img/ and .png, leaving 40x30, so a 40 by 30 PNG
                // is sent.
                String[] size = rest.substring(5, rest.length() - 4).split("x");
                body = png(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            } else {
                // Length -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (InterruptedException e) {
            // The gate wait or the sleep was interrupted; it is rethrown as IOException, which the
            // handler signature allows.
            throw new IOException(e);
        }
        // The exact length lets clients read the body without chunking.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
        // Reads to the end of the stream and leaves both streams open for the exchange to close.
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Encodes a new RGB image of the given size as PNG bytes for the /img answers.
     */
    public static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper, 50 ms a step, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs the main-looper tasks due within the next 50 ms of looper time, tests the
        // condition, and then sleeps 10 ms of real time so server and worker threads can progress.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        // Fails the test once 10 s of real time pass without the condition holding.
        fail("condition not met in time");
    }
}
