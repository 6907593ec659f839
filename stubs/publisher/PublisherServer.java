// Stand-in for the publisher's list server. It serves the files of one folder (the system property
// publisher.dir, by default stubs/publisher) on 127.0.0.1 and points the JVM's HTTP proxy at itself,
// so that the app's URLs http://publisher.example/<file> reach it as written.
package publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PublisherServer {

    public static HttpServer start() throws IOException {
        final File dir = new File(System.getProperty("publisher.dir", "stubs/publisher"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }
}
