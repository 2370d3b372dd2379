/*
 * Facebook stand-in (stubs/facebook): Facebook's servers can't be had here, so this local server
 * plays the login page for the one user in user.properties (it issues that user's token for a valid
 * dialog request) and Graph's /me, /me/music (paged), /me/picture and the SDK's app-settings query,
 * with Graph's error answer for an unknown token. Tests and the start only; the real Facebook SDK
 * talks to it through ShadowServerProtocol.
 */
package facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class FacebookServer implements AutoCloseable {
    /** The app's com.facebook.sdk.ApplicationId (res/values app_id). */
    public static final String APP_ID = "1400000000000001";
    static final int PAGE = 2;
    /** The user this stand-in signs in. */
    public final Properties user = new Properties();
    /** When true the stand-in refuses every token, as Graph does for a revoked one. */
    public volatile boolean refuseTokens;
    /** The placeholder profile picture it serves. */
    public final byte[] picture;

    public final List<String> log = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public FacebookServer() throws IOException {
        user.load(new java.io.InputStreamReader(FacebookServer.class.getResourceAsStream("/facebook/user.properties"), StandardCharsets.UTF_8));
        picture = FacebookServer.class.getResourceAsStream("/facebook/picture.png").readAllBytes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            log.add(ex.getRequestMethod() + " " + raw + (q.isEmpty() ? "" : " " + q.keySet()));
            // "/v2.2//me/" -> "me"; "/v2.2/me/music" -> "me/music"
            String path = raw.replaceFirst("^/+(v\\d+\\.\\d+/+)?", "").replaceAll("/+", "/").replaceAll("/$", "")
                    .replaceFirst("^" + user.getProperty("id") + "(/|$)", "me$1");   // /{id}/music == /me/music

            if (path.equals("dialog/oauth")) {          // the login page, auto-approved
                String redirect = q.get("redirect_uri");
                if (!"fbconnect://success".equals(redirect) || q.get("client_id") == null) {
                    send(ex, 400, "text/plain", "bad oauth request".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // The token and its expires_in are fixed, and granted_scopes echoes whatever scope
                // was asked for, where Facebook reports only what the user granted.
                String location = redirect + "#access_token=" + user.getProperty("token") + "&expires_in=5183999"
                        + (q.containsKey("scope") ? "&granted_scopes=" + enc(q.get("scope")) : "")
                        + (q.containsKey("e2e") ? "&e2e=" + enc(q.get("e2e")) : "");
                ex.getResponseHeaders().set("Location", location);
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            if (path.equals("pic/me.png")) {
                send(ex, 200, "image/png", picture);
                return;
            }
            // Answers with the same fixed flags whatever fields were asked for, unlike Graph,
            // which returns the requested fields.
            if (path.equals(APP_ID) && q.containsKey("fields")) {   // SDK's app-settings query (no token)
                json(ex, "{\"id\":\"" + APP_ID + "\",\"supports_implicit_sdk_logging\":false,\"gdpv4_nux_enabled\":false}");
                return;
            }
            // From here on the fields and limit parameters are ignored: /me always gives the same
            // fields and /me/music gives pages of PAGE items, where Graph honours both.
            String token = q.get("access_token");
            if (token == null) {
                error(ex, "An active access token must be used to query information about the current user.", 2500);
            } else if (refuseTokens || !user.getProperty("token").equals(token)) {
                error(ex, "Invalid OAuth access token.", 190);
            } else if (path.equals("me")) {
                // Graph v2.x gives no username
                json(ex, "{\"id\":" + q("id") + ",\"name\":" + q("name")
                        + ",\"email\":" + q("email") + ",\"birthday\":" + q("birthday") + ",\"gender\":" + q("gender")
                        + ",\"location\":{\"id\":\"1100\",\"name\":" + q("location") + "}}");
            } else if (path.equals("me/music")) {
                String[] music = user.getProperty("music").split("\\|");
                int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
                StringBuilder data = new StringBuilder();
                for (int i = offset; i < Math.min(offset + PAGE, music.length); i++) {
                    data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(200 + i)
                            .append("\",\"name\":\"").append(music[i]).append("\",\"category\":\"Musician/band\"}");
                }
                String paging = offset + PAGE > music.length ? ""   // a short or empty page is the last: no next
                        : ",\"paging\":{\"next\":\"" + base() + "/v2.2/" + user.getProperty("id") + "/music?access_token=" + token
                        + "&limit=" + PAGE + "&offset=" + (offset + PAGE) + "\"}";
                json(ex, "{\"data\":[" + data + "]" + paging + "}");
            } else if (path.equals("me/picture")) {
                // Height and width are echoed as asked, though the same placeholder picture is
                // served at every size; Graph reports the size of the picture it serves.
                json(ex, "{\"data\":{\"url\":\"" + base() + "/pic/me.png\",\"is_silhouette\":false,"
                        + "\"height\":" + q.getOrDefault("height", "50") + ",\"width\":" + q.getOrDefault("width", "50") + "}}");
            } else {
                error(ex, "Unknown path components: /" + path, 2500);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String q(String key) {
        return "\"" + user.getProperty(key) + "\"";
    }

    private static void error(HttpExchange ex, String message, int code) throws IOException {
        byte[] b = ("{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\",\"code\":" + code + "}}")
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 400, "application/json; charset=UTF-8", b);
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        return m;
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
