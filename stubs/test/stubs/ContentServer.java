package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's content server: HTTPS on 127.0.0.1:8443 (the address that the string
 * resource abc names), serving the files under stubs/data by their path, a folder by its index
 * file, and 404 for anything else. A variant chosen at start serves "name.variant" in place of a
 * file that has one: the config documents of the splash gates stand in the data folder that way.
 * Its key pair is made at build time (prepare.sh).
 */
public class ContentServer {
    private static final Path DATA = Paths.get("stubs/data").toAbsolutePath();
    private static HttpsServer server;
    private static volatile String variant = "";

    /**
     * Starts the server once per JVM; a later call only changes the variant.
     */
    public static synchronized void start(String variant) throws Exception {
        ContentServer.variant = variant;
        if (server != null)
            return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // The default provider's context: in a Robolectric JVM that is Conscrypt's.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", ContentServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (Files.isDirectory(file))
            file = file.resolve("index");
        Path variantFile = Paths.get(file + "." + variant);
        if (!variant.isEmpty() && Files.isRegularFile(variantFile))
            file = variantFile;
        if (!file.startsWith(DATA) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
