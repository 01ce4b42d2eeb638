/*
 * The constructor starts a daemon thread whose run method drives everything. That thread first
 * fetches the emote lists and the subscriber badge over HTTP. It then loops over sessions: each
 * opens a socket, sends the sign-in and JOIN lines, and reads lines until the stream ends. handle
 * answers PING itself and turns JOIN, ROOMSTATE and PRIVMSG into callback calls posted to the main
 * looper. roomState, emoteBitmaps and subscriberIcon are touched only on the worker thread, while
 * socket and closed are volatile because close runs on another thread.
 */
package com.duowan.golive.data.chat.twitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.model.BadgeResult;
import com.duowan.golive.data.model.ChatEmote;
import com.duowan.golive.data.model.ChatMessage;
import com.duowan.golive.data.model.Emote;
import com.duowan.golive.data.source.remote.http.HttpUtils;
import com.duowan.golive.data.source.remote.http.RetrofitHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Twitch chat over IRC. It connects on its own thread as soon as it is created, signs in with the stored OAuth
 * token and user name, joins the channel, and reports the connection, each chat line and the room state to its
 * callback on the main thread. When the connection ends or cannot be made it reports the failure and stops; the
 * server's RECONNECT makes it connect again.
 */
public class ChatManager implements Runnable {
    /**
     * Format template for one emote image; %s takes the emote id from the message's emotes tag.
     */
    private static final String EMOTE_URL = "https://static-cdn.jtvnw.net/emoticons/v1/%s/1.0";
    /**
     * Bounds the TCP connect only; no read timeout is set, so a silent server keeps the session
     * waiting.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    // Failure leads the caller to a new ChatManager at once, so a server that is down is tried once a second.
    private static final int FAILURE_DELAY_MS = 1000;

    private final String tag = getClass().getSimpleName();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String channelName;
    private final int channelId;
    private final String host;
    private final int port;
    private final ChatCallback callback;
    /**
     * Read once at construction; a token stored later is only used by a new manager.
     */
    private final String token = CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN");
    /**
     * Lower-cased so the highlight match against the lower-cased text ignores case; the JOIN check
     * compares it with the prefix nick as received.
     */
    private final String userName = CommonPrefs.getInstance().getString("TWITCH_USER_NAME").toLowerCase();
    /**
     * Accumulates ROOMSTATE tags across lines, so an update carrying only some keys keeps the
     * earlier values of the rest.
     */
    private final Map<String, String> roomState = new HashMap<>();
    /**
     * Cache by emote id for the manager's lifetime; a failed download is stored as null and never
     * retried.
     */
    private final Map<String, Bitmap> emoteBitmaps = new HashMap<>();
    /**
     * Set once before the first session; stays null when the badge call fails or the channel has
     * no subscriber badge.
     */
    private Bitmap subscriberIcon;
    /**
     * Holds the current session's socket so close can reach it from another thread.
     */
    private volatile Socket socket;
    /**
     * Once true, run stops looping and does not report a failure.
     */
    private volatile boolean closed;

    /**
     * hostAndPort holds the host at index 0 and the port as text at index 1; a non-numeric port
     * throws here, before any thread starts.
     */
    public ChatManager(Context context, String channelName, int channelId, String[] hostAndPort, ChatCallback callback) {
        this.channelName = channelName.toLowerCase();
        this.channelId = channelId;
        this.host = hostAndPort[0];
        this.port = Integer.parseInt(hostAndPort[1]);
        this.callback = callback;
        // The thread starts inside the constructor, so callback must be ready before construction;
        // as a daemon thread, it does not keep the JVM alive.
        Thread thread = new Thread(this, tag);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        // Posted rather than called, so every callback runs on the main thread in the order
        // posted.
        mainHandler.post(callback::onConnecting);
        // Runs once per manager, before the first connect, and blocks this thread until both HTTP
        // calls finish or fail.
        fetchEmotesAndBadges();
        // session returns true only on RECONNECT, so the loop reconnects then and falls through on
        // end of stream or an error.
        while (!closed && session()) {
            mainHandler.post(callback::onReconnecting);
        }
        try {
            // Runs on every exit path, including after close.
            Thread.sleep(FAILURE_DELAY_MS);
        } catch (InterruptedException ignored) {
        }
        // Checked after the sleep, so a close during the pause also suppresses the report.
        if (!closed) {
            mainHandler.post(callback::onConnectionFailed);
        }
    }

    /**
     * Ends the connection for good: no failure is reported, so nothing connects again.
     */
    public void close() {
        // Set before the socket is closed, so when the blocked read fails, run already sees closed
        // and neither reconnects nor reports failure.
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void fetchEmotesAndBadges() {
        try {
            RetrofitHttpClient emoteServer = HttpUtils.getInstance().getTwitchEmoteServer();
            // blockingFirst waits on this thread and rethrows an error as a RuntimeException,
            // caught below; if either list fails, the callback is skipped.
            List<Emote> channelEmotes = emoteServer.getTwitchChannelEmotions(channelName).blockingFirst().getEmotes();
            List<Emote> sharedEmotes = emoteServer.getTwitchEmotions().blockingFirst().getEmotes();
            mainHandler.post(() -> callback.onBttvEmoteIdFetched(channelEmotes, sharedEmotes));
        } catch (RuntimeException e) {
            LogFacade.info(tag, "emote lists failed " + e);
        }
        try {
            // A separate try, so the badge is still fetched when the emote lists fail.
            BadgeResult.Badge subscriber = HttpUtils.getInstance().getTwitchServer().getTwitchBadges(channelId).blockingFirst().getSubscriber();
            if (subscriber != null) {
                // Downloaded once here; every subscriber message shares this bitmap.
                subscriberIcon = bitmap(subscriber.getImage());
            }
        } catch (RuntimeException e) {
            LogFacade.info(tag, "badges failed " + e);
        }
    }

    /**
     * One connection, from sign-in to its end. Returns true when the server asked to reconnect.
     */
    private boolean session() {
        // Assigns the field and the resource together, so close can close this socket while
        // try-with-resources still closes it on every exit.
        try (Socket socket = this.socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Order matters: PASS before NICK, then the capability request that brings the @tags
            // prefix handle parses, then the JOIN.
            send(out, "PASS oauth:" + token);
            send(out, "NICK " + userName);
            send(out, "CAP REQ :twitch.tv/tags twitch.tv/commands");
            send(out, "JOIN #" + channelName);
            // readLine returns null when the server closes the stream, which ends the session with
            // false.
            for (String line; (line = in.readLine()) != null; ) {
                if (handle(line, out)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Connect failures, read errors, and the exception from a socket closed by close all
            // end here.
            LogFacade.info(tag, "chat connection failed " + e);
        }
        return false;
    }

    private static void send(Writer out, String line) throws IOException {
        // Each line ends in CRLF and is flushed at once rather than waiting for the buffer to
        // fill.
        out.write(line + "\r\n");
        out.flush();
    }

    /**
     * Handles one line, "[@tags] [:prefix] COMMAND params [:trailing]". Returns true on RECONNECT.
     */
    private boolean handle(String line, Writer out) throws IOException {
        Map<String, String> tags = new HashMap<>();
        // Example: "@color=#FF0000;mod=1 :nick!u@h PRIVMSG #chan :hi" gives tags {color=#FF0000,
        // mod=1} and leaves ":nick!u@h PRIVMSG #chan :hi".
        if (line.startsWith("@")) {
            for (String pair : line.substring(1, line.indexOf(' ')).split(";")) {
                String[] keyValue = pair.split("=", 2);
                // A key with no "=" maps to "", and the limit of 2 keeps any later "=" inside the
                // value.
                tags.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            line = line.substring(line.indexOf(' ') + 1);
        }
        String nick = "";
        if (line.startsWith(":")) {
            String prefix = line.substring(1, line.indexOf(' '));
            // The nick is the part of the prefix before "!"; a prefix without "!" is taken whole.
            nick = prefix.split("!")[0];
            line = line.substring(line.indexOf(' ') + 1);
        }
        // The first " :" starts the trailing parameter, which may contain spaces; "PRIVMSG #chan
        // :hi there" gives params {PRIVMSG, #chan} and trailing "hi there".
        int trailingStart = line.indexOf(" :");
        String trailing = trailingStart < 0 ? "" : line.substring(trailingStart + 2);
        String[] params = (trailingStart < 0 ? line : line.substring(0, trailingStart)).split(" ");
        // params[0] is the command once tags and prefix are stripped; commands not listed are
        // ignored.
        switch (params[0]) {
            case "PING":
                // The PING's trailing text is echoed back, as IRC requires to keep the connection.
                send(out, "PONG :" + trailing);
                break;
            case "RECONNECT":
                // Returning true makes session close this socket and run open a new one.
                return true;
            case "JOIN":
                // Only the signed-in user's own JOIN counts as connected; other users joining are
                // ignored.
                if (nick.equals(userName)) {
                    mainHandler.post(callback::onConnected);
                }
                break;
            case "ROOMSTATE":
                roomState.putAll(tags);
                // Any slow value other than "0" means on, and an absent key counts as off;
                // subs-only and r9k are on only when exactly "1".
                boolean slow = !"0".equals(roomState.getOrDefault("slow", "0"));
                boolean subsOnly = "1".equals(roomState.get("subs-only"));
                boolean r9k = "1".equals(roomState.get("r9k"));
                // The flags are copied into locals before posting, so the main thread never reads
                // roomState.
                mainHandler.post(() -> callback.onRoomstateChange(slow, subsOnly, r9k));
                break;
            case "PRIVMSG":
                // Built on this thread, where emote images are downloaded, and only the finished
                // message is posted.
                ChatMessage message = message(tags, nick, trailing);
                mainHandler.post(() -> callback.onMessage(message));
                break;
            default:
                break;
        }
        return false;
    }

    private ChatMessage message(Map<String, String> tags, String nick, String text) {
        // When display-name is absent or empty, the prefix nick is used instead.
        String name = tags.getOrDefault("display-name", "");
        boolean subscriber = "1".equals(tags.get("subscriber"));
        // True when the lower-cased text contains the login anywhere; an empty name would match
        // every line, so it is excluded.
        boolean highlight = !userName.isEmpty() && text.toLowerCase().contains(userName);
        // "emotes" is "id:start-end,start-end/id:start-end", with the end inclusive.
        List<ChatEmote> emotes = new ArrayList<>();
        // Example: "25:0-4,12-16/1902:6-10" gives id 25 with positions {"0-4","12-16"} and id 1902
        // with {"6-10"}.
        for (String emote : tags.getOrDefault("emotes", "").split("/")) {
            // An absent tag splits into one empty string, which is skipped here.
            if (!emote.isEmpty()) {
                String[] idPositions = emote.split(":");
                // A new emote's image is fetched synchronously, so the message waits for that
                // download.
                emotes.add(new ChatEmote(idPositions[1].split(","), emoteBitmap(idPositions[0])));
            }
        }
        return new ChatMessage(name.isEmpty() ? nick : name, text, tags.getOrDefault("color", ""),
                "1".equals(tags.get("mod")), subscriber, "1".equals(tags.get("turbo")), highlight,
                subscriber ? subscriberIcon : null, emotes);
    }

    private Bitmap emoteBitmap(String id) {
        // containsKey rather than a null check from get, so a cached failed download (null) is not
        // fetched again.
        if (!emoteBitmaps.containsKey(id)) {
            emoteBitmaps.put(id, bitmap(HttpUtils.serverUrl(String.format(EMOTE_URL, id))));
        }
        return emoteBitmaps.get(id);
    }

    private Bitmap bitmap(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // The result is null both when decodeStream cannot decode the data and when the catch
            // handles an I/O failure, so callers must accept a null bitmap.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogFacade.info(tag, "image failed " + url + " " + e);
            return null;
        }
    }

    /**
     * Every method is invoked on the main thread through mainHandler.
     */
    public interface ChatCallback {
        void onMessage(ChatMessage chatMessage);

        void onConnecting();

        void onReconnecting();

        void onConnected();

        void onConnectionFailed();

        void onRoomstateChange(boolean slowModeEnabled, boolean subModeEnabled, boolean r9ksModeEnabled);

        void onBttvEmoteIdFetched(List<Emote> bTTVChannelEmotes, List<Emote> bTTVSharedEmotes);
    }
}
