// Stand-in for the widget data server: serves the JSON file named on the command line, read anew
// on each request, at the app's widget_data_url. Run: java stubs/server/WidgetDataServer.java FILE
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WidgetDataServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/widget.json", exchange -> {
            byte[] body = Files.readAllBytes(Path.of(args[0]));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
