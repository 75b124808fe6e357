// Stand-in for the app's backup server (not the real one): BackupAPI's routes on the JDK's HTTP server, data in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupServer {
    private static final String PREFIX = "/api/v1/";
    private static final Pattern DIARY = Pattern.compile("diaries/(\\d+)(?:/photos/(\\d+))?");

    private static class User {
        String email;
        String password;
        JSONObject purchase;
    }

    private static class Diary {
        int id;
        User owner;
        JSONObject json;
        List<byte[]> photos = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Integer, Diary> diaries = new HashMap<>();

    private BackupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PREFIX, this::handle);
    }

    public static BackupServer start() {
        try {
            BackupServer backupServer = new BackupServer();
            backupServer.server.start();
            return backupServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = text.isEmpty() ? new JSONObject() : new JSONObject(text);

            if (method.equals("POST") && path.equals("signup")) {
                String email = in.optString("email");
                String password = in.optString("password");
                if (email.isEmpty() || password.isEmpty()
                        || !password.equals(in.optString("password_confirmation"))
                        || usersByEmail.containsKey(email)) {
                    sendError(exchange, 422);
                    return;
                }
                User user = new User();
                user.email = email;
                user.password = password;
                usersByEmail.put(email, user);
                send(exchange, 201, tokenFor(user));
                return;
            }
            if (method.equals("POST") && path.equals("login")) {
                User user = usersByEmail.get(in.optString("email"));
                if (user == null || !user.password.equals(in.optString("password"))) {
                    sendError(exchange, 401);
                    return;
                }
                send(exchange, 200, tokenFor(user));
                return;
            }

            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            User user = auth != null && auth.startsWith("Token token=")
                    ? usersByToken.get(auth.substring("Token token=".length())) : null;
            if (user == null) {
                sendError(exchange, 401);
                return;
            }

            if (method.equals("GET") && path.equals("users/me")) {
                send(exchange, 200, new JSONObject().put("email", user.email));
            } else if (method.equals("POST") && path.equals("purchases")) {
                user.purchase = in;
                send(exchange, 201, new JSONObject().put("result", true));
            } else if (method.equals("GET") && path.equals("users/has_subscription")) {
                send(exchange, 200, new JSONObject().put("result", user.purchase != null));
            } else if (method.equals("GET") && path.equals("diaries")) {
                JSONArray ids = new JSONArray();
                for (Diary diary : diaries.values()) {
                    if (diary.owner == user) ids.put(diary.id);
                }
                send(exchange, 200, new JSONObject().put("ids", ids));
            } else if (method.equals("POST") && path.equals("diaries")) {
                Diary diary = new Diary();
                diary.id = diaries.size() + 1;
                diary.owner = user;
                store(diary, in);
                diaries.put(diary.id, diary);
                send(exchange, 201, ids(diary));
            } else {
                Matcher m = DIARY.matcher(path);
                Diary diary = m.matches() ? diaries.get(Integer.valueOf(m.group(1))) : null;
                if (diary == null || diary.owner != user) {
                    sendError(exchange, 404);
                } else if (method.equals("GET") && m.group(2) != null) {
                    int index = Integer.parseInt(m.group(2));
                    if (index >= diary.photos.size()) {
                        sendError(exchange, 404);
                        return;
                    }
                    byte[] png = diary.photos.get(index);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    exchange.sendResponseHeaders(200, png.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(png);
                    }
                } else if (method.equals("GET") && m.group(2) == null) {
                    JSONObject json = new JSONObject()
                            .put("id", diary.id)
                            .put("date", diary.json.getLong("date"))
                            .put("body", diary.json.getString("body"))
                            .put("updated", diary.json.getLong("updated"));
                    JSONArray photos = new JSONArray(); // empty when the diary has none
                    for (int i = 0; i < diary.photos.size(); i++) {
                        photos.put(baseUrl() + "diaries/" + diary.id + "/photos/" + i);
                    }
                    json.put("photos", photos);
                    send(exchange, 200, new JSONObject().put("diary", json));
                } else if (method.equals("PUT") && m.group(2) == null) {
                    store(diary, in);
                    send(exchange, 200, ids(diary));
                } else {
                    sendError(exchange, 405);
                }
            }
        } catch (JSONException | RuntimeException e) {
            sendError(exchange, 400);
        }
    }

    private JSONObject tokenFor(User user) throws JSONException {
        String token = UUID.randomUUID().toString();
        usersByToken.put(token, user);
        return new JSONObject().put("access_token", token);
    }

    private static void store(Diary diary, JSONObject in) throws JSONException {
        // Photos come as base64 PNGs; a body without "photos" leaves the diary with none.
        diary.photos.clear();
        JSONArray photos = in.optJSONArray("photos");
        for (int i = 0; photos != null && i < photos.length(); i++) {
            diary.photos.add(Base64.getDecoder().decode(photos.getString(i)));
        }
        in.remove("photos");
        diary.json = in;
    }

    private static JSONObject ids(Diary diary) throws JSONException {
        return new JSONObject()
                .put("id_in_api", diary.id)
                .put("id_in_device", diary.json.getInt("id_in_device"));
    }

    private static void sendError(HttpExchange exchange, int code) throws IOException {
        send(exchange, code, "{\"status\":" + code + "}");
    }

    private static void send(HttpExchange exchange, int code, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
