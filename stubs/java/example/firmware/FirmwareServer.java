package example.firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's firmware server, which can't be had. It answers VersionInfoActivity's
 * upgrade check (GET /mini/LPcam/upgradeLP?deviceUID=...&model=...) with the XML the screen
 * parses: the latest firmware version it is given (dotted YYYY.MM.DD.HH, the form of the camera's
 * release date), the model as product name, and the download address of that model's image on
 * this server. It listens on the loopback at the port it is given (0: any free port); the app's
 * "FirmwareServer" setting ("http://127.0.0.1:" + getPort()) points the check at it.
 * Run alone: java -cp target/classes example.firmware.FirmwareServer PORT VERSION
 */
public class FirmwareServer {
    private final HttpServer server;
    private volatile String version;

    public FirmwareServer(int port, String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mini/LPcam/upgradeLP", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The version the next checks report as the latest. */
    public void setVersion(String version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String model = query.get("model");
        int status = model == null || model.isEmpty() || query.get("deviceUID") == null ? 400 : 200;
        String body = status != 200 ? "" : "<upgrade><upgradeRet>0</upgradeRet><FirmwareVer>" + version
                + "</FirmwareVer><ProductName>" + model + "</ProductName><Address>http://127.0.0.1:" + getPort()
                + "/firmware/" + model + "/" + version + ".bin</Address></upgrade>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FirmwareServer s = new FirmwareServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("firmware server on 127.0.0.1:" + s.getPort() + ", latest " + args[1]);
    }
}
