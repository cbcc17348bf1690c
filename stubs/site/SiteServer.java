// Stand-in for the app's web backend, which cannot be had here. Serves the files under the folder
// it is given (api/app/config holds the config JSON; an APK placed there downloads), answers
// POST .../api/app/register-device with 200 and prints its form fields, and logs each request.
// Run: java stubs/site/SiteServer.java 8080 stubs/site/www
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SiteServer {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            byte[] body = "ok".getBytes();
            int code = 200;
            if (ex.getRequestMethod().equals("POST") && path.endsWith("/api/app/register-device")) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : form.split("&")) System.out.println("  " + URLDecoder.decode(field, StandardCharsets.UTF_8));
            } else {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
                else { code = 404; body = "not found".getBytes(); }
            }
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.out.println("Serving " + root + " at http://127.0.0.1:" + args[0]);
    }
}
