package example.vendor.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app update server (update.vendor.example), which can't be had: a small HTTP
 * server on the loopback that answers the About screen's upgradeAmeba.php query with the version
 * it is given to publish. AboutActivity reaches it when the "UpdateHost" setting names
 * "127.0.0.1:" + getPort().
 */
public class UpdateServer extends Thread {
    private final ServerSocket socket;
    private volatile String publishedVersion;

    public UpdateServer(String publishedVersion) throws IOException {
        this.publishedVersion = publishedVersion;
        socket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void setPublishedVersion(String version) {
        publishedVersion = version;
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // headers are not needed
                }
                String status = "200 OK";
                String body;
                if (requestLine != null && requestLine.startsWith("GET /mini/LPcam/upgradeAmeba.php?")) {
                    body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upgrade><upgradeRet>0</upgradeRet>"
                            + "<FirmwareVer>" + publishedVersion + "</FirmwareVer>"
                            + "<Address>http://" + client.getLocalAddress().getHostAddress() + ":" + getPort()
                            + "/mini/LPcam/app-" + publishedVersion + ".apk</Address></upgrade>\n";
                } else {
                    status = "404 Not Found";
                    body = "";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }
}
