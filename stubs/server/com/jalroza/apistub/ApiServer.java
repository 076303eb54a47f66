/*
 * Stand-in for the app's backend API (test side only). The real service is not reachable from
 * tests, so this small JDK HTTP server answers the API modes the app calls from the data file
 * stubs/server/api-data.json (or the file named by the System property "apistub.data").
 * Tests route the app to it as an HTTP proxy (http.proxyHost/http.proxyPort), so requests
 * arrive with absolute URLs; any path ending in "/API-V3APK.php" is answered, others get 404.
 * The licence modes (active, restore) always refuse.
 */
package com.jalroza.apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private final HttpServer server;
    private final JSONObject data;
    private final List<String> requests = new ArrayList<String>();
    private boolean osdPending = true;
    private String lastReply;

    private ApiServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Binds 127.0.0.1 on a free port, reads the data file and starts serving. */
    public static ApiServer start() throws IOException {
        String path = System.getProperty("apistub.data", "stubs/server/api-data.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        JSONObject data;
        try {
            data = new JSONObject(text);
        } catch (Exception e) {
            throw new IOException("Bad data file " + path + ": " + e.getMessage());
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ApiServer api = new ApiServer(httpServer, data);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.handle(exchange);
            }
        });
        httpServer.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request's raw query string, in arrival order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The reply sent with the last OSD read acknowledgement, or null if none. */
    public synchronized String getLastReply() {
        return lastReply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path == null || !path.endsWith("/API-V3APK.php")) {
            send(exchange, 404, "{\"status\":0,\"message\":\"not found\"}");
            return;
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(rawQuery == null ? "" : rawQuery);
        }
        try {
            send(exchange, 200, answer(parseQuery(rawQuery)));
        } catch (Exception e) {
            send(exchange, 500, "{\"status\":0,\"message\":\"stand-in error\"}");
        }
    }

    private String answer(Map<String, String> q) throws Exception {
        String mode = value(q, "mode");
        if ("active".equals(mode)) {
            return refusal("Activation code " + value(q, "code") + " is not valid");
        } else if ("restore".equals(mode)) {
            return refusal("No activation code is registered for device " + value(q, "mac"));
        } else if ("packages".equals(mode)) {
            return data.getJSONArray("packages").toString();
        } else if ("channels".equals(mode)) {
            return data.getJSONArray("channels").toString();
        } else if ("update_ch".equals(mode)) {
            return new JSONObject().put("status", 1).toString();
        } else if ("movies_cat".equals(mode)) {
            return filter(data.getJSONArray("movie_categories"), "parent_id", value(q, "parent"));
        } else if ("movies_list".equals(mode)) {
            return filter(data.getJSONArray("movies"), "category_id", value(q, "catid"));
        } else if ("osd".equals(mode)) {
            synchronized (this) {
                if ("1".equals(value(q, "read"))) {
                    osdPending = false;
                    lastReply = value(q, "reply");
                    return new JSONObject().put("status", 1).toString();
                }
                String message = osdPending ? data.getString("osd_message") : "";
                return new JSONObject().put("message", message).toString();
            }
        }
        return new JSONObject().put("status", 0).put("message", "unknown mode").toString();
    }

    private static String refusal(String message) throws Exception {
        return new JSONObject().put("status", 2).put("message", message)
                .put("username", "").put("password", "").put("expire", "")
                .put("code_id", "").put("user_agent", "").toString();
    }

    /** The objects of items whose integer field equals the wanted value, as JSON text. */
    private static String filter(JSONArray items, String field, String wanted) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (String.valueOf(item.optInt(field)).equals(wanted)) {
                out.put(item);
            }
        }
        return out.toString();
    }

    private static String value(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(name), decode(val));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
