/*
 * Stand-in for the sound server (files.soundserver.example), which can't be had here: serves the
 * files of a folder under /v2/ over HTTP on 127.0.0.1, for plain paths and for the absolute URIs
 * that a client sends through a proxy (the JVM's http.proxyHost and http.proxyPort point the app
 * at it); 404 for a file it lacks.
 *
 * Run: java stubs/soundserver/SoundServer.java PORT stubs/soundserver/files
 */
package soundserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SoundServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/", exchange -> {
            // getPath() is the path of an absolute URI too, decoded ("%20" is a space)
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/v2/".length()));
            boolean found = file.isFile() && file.getParentFile().equals(folder);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]).getAbsoluteFile());
        System.out.println("Serving " + args[1] + " under /v2/ on 127.0.0.1:" + args[0]);
    }
}
