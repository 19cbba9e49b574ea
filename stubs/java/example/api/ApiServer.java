/*
 * Serves JSON over HTTP on a loopback port that the system picks when the constructor runs, so
 * callers learn it from getPort and stop it with close. Each request under /api/ goes through
 * handle. A login draws a fresh random 32-byte token, written as 64 hex digits, and no later
 * request is checked against it. Push bindings edit a per-device set under the server's lock, and
 * getRegistrations returns a copy of that set. Other paths answer 404, and a body that fails to
 * parse or lacks a field answers 400.
 */
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device API server (api-server.example), which can't be had: a small HTTP server
 * on the loopback for app.data.DeviceApi. POST /api/users/login checks realm, email and password
 * against the accounts it is given and answers an access token {id, ttl, userId} (401 otherwise);
 * POST /api/Devices/{id}/bind-push-device/ adds registration_id to the device's push registrations,
 * .../unbind-push-device/ removes the ids of "data"; both answer the device's registrations.
 * DeviceApi reaches it when the "ApiHost" setting names "127.0.0.1:" + getPort().
 */
public class ApiServer {
    private final HttpServer server;
    private final String realm;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<String> emails = new ArrayList<>();
    private final Map<String, Set<String>> registrations = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** accounts: "email:password", user ids 1, 2, ... in this order. */
    public ApiServer(String realm, String... accounts) throws IOException {
        this.realm = realm;
        for (String account : accounts) {
            int colon = account.indexOf(':');
            emails.add(account.substring(0, colon));
            passwords.put(account.substring(0, colon), account.substring(colon + 1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized Set<String> getRegistrations(String device) {
        Set<String> ids = registrations.get(device);
        return ids == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(ids);
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String answer = "{\"error\":{\"statusCode\":404,\"message\":\"not found\"}}";
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            JSONObject body = "POST".equals(exchange.getRequestMethod()) ? new JSONObject(read(exchange.getRequestBody())) : null;
            if (body != null && path.equals("/api/users/login")) {
                String email = body.optString("email");
                if (realm.equals(body.optString("realm")) && passwords.containsKey(email)
                        && passwords.get(email).equals(body.optString("password"))) {
                    byte[] token = new byte[32];
                    random.nextBytes(token);
                    StringBuilder id = new StringBuilder();
                    for (byte b : token) {
                        id.append(String.format("%02x", b));
                    }
                    status = 200;
                    answer = new JSONObject().put("id", id.toString()).put("ttl", 1209600)
                            .put("userId", emails.indexOf(email) + 1).toString();
                } else {
                    status = 401;
                    answer = "{\"error\":{\"statusCode\":401,\"code\":\"LOGIN_FAILED\",\"message\":\"login failed\"}}";
                }
            } else if (body != null && parts.length == 5 && parts[2].equals("Devices")
                    && (parts[4].equals("bind-push-device") || parts[4].equals("unbind-push-device"))) {
                synchronized (this) {
                    Set<String> ids = registrations.get(parts[3]);
                    if (ids == null) {
                        ids = new LinkedHashSet<>();
                        registrations.put(parts[3], ids);
                    }
                    if (parts[4].equals("bind-push-device")) {
                        ids.add(body.getString("registration_id"));
                    } else {
                        JSONArray data = body.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ids.remove(data.getString(i));
                        }
                    }
                    status = 200;
                    answer = new JSONObject().put("registrations", new JSONArray(ids)).toString();
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":{\"statusCode\":400,\"message\":\"bad request\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
