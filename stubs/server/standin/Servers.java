/*
 * Serves the app's remote HTTP calls from one server bound to a free loopback port, routing each
 * request in handle by exact path or path prefix and answering from the in-memory maps that
 * addUser and addEmote fill. handle, addUser, addEmote and channel are synchronized on the
 * instance, so the maps are only read and changed under one lock. Paths checked before the user
 * test need no token, and every later path needs a token held in usersByToken or gets a 401. A
 * RuntimeException in a handler becomes a 500 with a JSON error body, and while offline is set
 * each connection is closed with no answer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the remote services the app calls (Twitch REST, the OAuth sign-in page, the emote lists, the game
 * catalogue and the feedback collector, the emote and badge images), on one loopback HTTP server. It answers from the
 * state it keeps: users and their channels by OAuth token, emote lists, the catalogue of
 * stubs/server/games.json, and each feedback upload; each image is a square in a colour of its own. {@link #start()}
 * starts it, the stream ingest and the chat server, and points the app's golive.server setting at them.
 */
public class Servers {
    private static Servers running;

    private final HttpServer http;
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    private final Map<Integer, JsonObject> channels = new HashMap<>();
    private final Map<String, JsonArray> emotes = new HashMap<>();
    /** Each feedback upload: its parts by name ("nyy" and the file's field name), as text. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** The stream ingest that the ingest list points at. */
    public final IngestServer ingest;
    /** The IRC chat server that the chat properties point at. */
    public final ChatServer chat;
    /** "host:port" of the chat server that the chat properties give. */
    public volatile String chatServer;
    /** While set, the network is down: each request's connection is dropped unanswered. */
    public volatile boolean offline;

    private Servers() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            if (offline) {
                exchange.close();
                return;
            }
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(e.toString()));
            }
        });
        http.start();
        ingest = IngestServer.start();
        chat = ChatServer.start();
        chatServer = chat.address();
    }

    /** Starts the servers once per process and sets golive.server to their address. */
    public static synchronized Servers start() throws IOException {
        if (running == null) {
            running = new Servers();
            System.setProperty("golive.server", running.address());
        }
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A Twitch user, signed in with the given token, and the channel of the same id and name. */
    public synchronized void addUser(String token, int id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", id);
        user.addProperty("name", name);
        user.addProperty("display_name", name);
        user.addProperty("type", "user");
        usersByToken.put(token, user);
        JsonObject channel = new JsonObject();
        channel.addProperty("_id", id);
        channel.addProperty("name", name);
        channel.addProperty("status", "");
        channel.addProperty("game", "");
        channel.addProperty("stream_key", "live_" + id + "_" + Integer.toHexString(token.hashCode()));
        channel.addProperty("channel_feed_enabled", true);
        channels.put(id, channel);
    }

    /** Adds an emote to a channel's list, or to the shared list when channelName is null. */
    public synchronized void addEmote(String channelName, String id, String code) {
        JsonObject emote = new JsonObject();
        emote.addProperty("id", id);
        emote.addProperty("code", code);
        emotes.computeIfAbsent(channelName == null ? "" : channelName, k -> new JsonArray()).add(emote);
    }

    public synchronized JsonObject channel(int id) {
        return channels.get(id).deepCopy();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        JsonObject user = userOf(exchange);
        if (path.equals("/1.0/getGoLiveCategory")) {
            send(exchange, 200, new String(Files.readAllBytes(Paths.get("stubs/server/games.json")), StandardCharsets.UTF_8));
        } else if (path.equals("/kraken/oauth2/authorize")) {
            // The sign-in page, plain: the user named by "login" signs in, and the browser is sent back to the
            // app's redirect URI with that user's token (the implicit grant).
            String token = null;
            for (Map.Entry<String, JsonObject> entry : usersByToken.entrySet()) {
                if (entry.getValue().get("name").getAsString().equals(query(exchange, "login"))) {
                    token = entry.getKey();
                }
            }
            if (token == null) {
                send(exchange, 401, error("unknown user"));
                return;
            }
            String scope = URLEncoder.encode(String.valueOf(query(exchange, "scope")), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Location", query(exchange, "redirect_uri") + "#access_token=" + token + "&scope=" + scope);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (path.equals("/userFeedback") && method.equals("POST")) {
            feedback.add(multipart(exchange));
            send(exchange, 200, "{\"result\":0}");
        } else if (path.startsWith("/emoticons/v1/") || path.startsWith("/badges/")) {
            // Every emote or badge image is a 28-by-28 PNG of one solid colour taken from the
            // path's hash code, so the same path always gives the same square, whereas Twitch
            // serves the emote's or badge's own artwork.
            sendImage(exchange, path.hashCode());
        } else if (path.equals("/ingests")) {
            JsonObject ingest = new JsonObject();
            ingest.addProperty("url_template", this.ingest.urlTemplate());
            send(exchange, 200, object("ingests", array(ingest)));
        } else if (path.equals("/2/emotes")) {
            send(exchange, 200, object("emotes", emotes.getOrDefault("", new JsonArray())));
        } else if (path.startsWith("/2/channels/")) {
            send(exchange, 200, object("emotes", emotes.getOrDefault(parts[3], new JsonArray())));
        } else if (path.startsWith("/api/channels/") && path.endsWith("/chat_properties")) {
            JsonArray servers = new JsonArray();
            servers.add(chatServer);
            send(exchange, 200, object("chat_servers", servers));
        } else if (user == null) {
            send(exchange, 401, error("invalid oauth token"));
        } else if (path.equals("/kraken/user")) {
            send(exchange, 200, user.toString());
        } else if (path.equals("/kraken/channel")) {
            send(exchange, 200, channels.get(user.get("_id").getAsInt()).toString());
        } else if (path.startsWith("/kraken/channels/") && method.equals("PUT")) {
            JsonObject channel = channels.get(Integer.parseInt(parts[3]));
            if (channel == null || channel.get("_id").getAsInt() != user.get("_id").getAsInt()) {
                send(exchange, 403, error("not your channel"));
                return;
            }
            JsonObject update = new JsonParser().parse(body(exchange)).getAsJsonObject().getAsJsonObject("channel");
            for (String key : new String[]{"status", "game", "channel_feed_enabled"}) {
                if (update.has(key)) {
                    channel.add(key, update.get(key));
                }
            }
            send(exchange, 200, channel.toString());
        } else if (path.startsWith("/kraken/chat/") && path.endsWith("/badges")) {
            JsonObject badge = new JsonObject();
            badge.addProperty("image", address() + "/badges/" + parts[3] + "/subscriber.png");
            JsonObject badges = new JsonObject();
            badges.add("subscriber", badge);
            send(exchange, 200, badges.toString());
        } else {
            send(exchange, 404, error("no such path " + path));
        }
    }

    /** The user of the token in the oauth_token parameter or the "Authorization: OAuth" header. */
    private JsonObject userOf(HttpExchange exchange) {
        String token = query(exchange, "oauth_token");
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null && header != null && header.startsWith("OAuth ")) {
            token = header.substring("OAuth ".length());
        }
        return token == null ? null : usersByToken.get(token);
    }

    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> parts = new HashMap<>();
        for (String part : body(exchange).split(boundary)) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (end < 0 || nameAt < 0 || nameAt > end) {
                continue;
            }
            parts.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)), part.substring(end + 4, part.length() - 2));
        }
        return parts;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String object(String name, JsonArray value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object.toString();
    }

    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("error", message);
        return object.toString();
    }

    private static void sendImage(HttpExchange exchange, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(28, 28, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[28 * 28];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 28, 28, pixels, 0, 28);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
