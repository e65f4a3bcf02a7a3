/*
 * Stand-in for the app's image server (the address in R.string.hcamarasPrevino), for this machine
 * only. It lists and serves the files img_N.jpg of the folder it is given:
 *   POST /push/img/             -> {"img":"N1,N2,..."} (the numbers, sorted, comma separated)
 *   GET  /push/img/img_N.jpg    -> that file as image/jpeg
 * Anything else gets 404. Run: java stubs/server/imageserver/ImageServer.java <folder> [port] (default 8765).
 */

package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageServer {

    private static final Pattern IMAGE_NAME = Pattern.compile("img_(\\d+)\\.jpg");
    private static final String BASE_PATH = "/push/img/";

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/imageserver/ImageServer.java <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on localhost only; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        // The client posts form parameters (request, from); they are read and not needed.
        exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        if (method.equals("POST") && path.equals(BASE_PATH)) {
            String body = "{\"img\":\"" + String.join(",", imageNumbers(folder)) + "\"}";
            send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (method.equals("GET") && path.startsWith(BASE_PATH)) {
            String name = path.substring(BASE_PATH.length());
            File file = new File(folder, name);
            if (IMAGE_NAME.matcher(name).matches() && file.isFile()) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // The N of every img_N.jpg in the folder, in numeric order.
    private static List<String> imageNumbers(File folder) {
        List<String> numbers = new ArrayList<>();
        String[] names = folder.list();
        if (names != null) {
            for (String name : names) {
                Matcher m = IMAGE_NAME.matcher(name);
                if (m.matches() && new File(folder, name).isFile()) {
                    numbers.add(m.group(1));
                }
            }
        }
        numbers.sort(Comparator.comparing((String n) -> new BigInteger(n)).thenComparing(Comparator.naturalOrder()));
        return numbers;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
