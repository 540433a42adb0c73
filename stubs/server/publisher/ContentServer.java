// Replacement for the publisher's content server and push server, which can't be had: it serves
// the files of a folder over HTTP on localhost, asks for the issue's login with an HTTP Basic
// challenge before it serves anything under /se/, and records the tokens that the app registers
// at /push/register.
//
// Run on its own: java stubs/server/publisher/ContentServer.java <folder> <port> <login> <password> <push-login> <push-password>
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class ContentServer {

    private final Path root;
    private final String issueCredentials;
    private final String pushCredentials;
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public ContentServer(Path root, int port, String login, String password, String pushLogin,
            String pushPassword) throws IOException {
        this.root = root.toAbsolutePath();
        this.issueCredentials = basic(login, password);
        this.pushCredentials = basic(pushLogin, pushPassword);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/push/register", this::register);
        server.createContext("/", this::serveFile);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tokens registered so far, oldest first. */
    public List<String> tokens() {
        return new ArrayList<String>(tokens);
    }

    private static String basic(String login, String password) {
        return "Basic " + Base64.getEncoder()
                .encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/se/") && !issueCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SE\"");
            reply(exchange, 401, "Unauthorized");
            return;
        }
        Path file = root.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            reply(exchange, 404, "Not found");
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".xml") ? "text/xml; charset=UTF-8" : "text/html; charset=UTF-8");
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Takes a form POST with "token", sent with the push server's Basic credentials. */
    private void register(HttpExchange exchange) throws IOException {
        if (!pushCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "Unauthorized");
            return;
        }
        String token = null;
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        tokens.add(token);
        System.out.println("push: registered token " + token);
        reply(exchange, 200, "OK");
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        input.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 6) {
            System.err.println("usage: ContentServer <folder> <port> <login> <password> <push-login> <push-password>");
            System.exit(2);
        }
        new ContentServer(Path.of(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4], args[5]).start();
        System.out.println("serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
