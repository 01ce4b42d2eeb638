package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Twitch chat over IRC, on a free loopback port. It takes PASS, NICK, CAP, JOIN and PRIVMSG, answers
 * a JOIN with the channel's ROOMSTATE, and sends each PRIVMSG to the other clients in the channel with the tags it
 * keeps for the sender (colour, display name, moderator, subscriber, turbo) and the positions of the emotes it
 * knows in the text.
 */
public class ChatServer {
    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    private final Map<String, String> emotes = new ConcurrentHashMap<>();

    private ChatServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Client client = new Client(server.accept());
                clients.add(client);
                daemon(client::serve);
            }
        });
    }

    public static ChatServer start() throws IOException {
        return new ChatServer();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** The tags kept for a user, to read or change; a user starts with no colour and no badges. */
    public Map<String, String> user(String nick) {
        return users.computeIfAbsent(nick, k -> {
            Map<String, String> tags = new LinkedHashMap<>();
            tags.put("color", "");
            tags.put("display-name", k);
            tags.put("mod", "0");
            tags.put("subscriber", "0");
            tags.put("turbo", "0");
            return tags;
        });
    }

    public void addEmote(String code, String id) {
        emotes.put(code, id);
    }

    /** How many clients are in the channel ("#name"). */
    public int joined(String channel) {
        return (int) clients.stream().filter(c -> c.channels.contains(channel)).count();
    }

    /** Closes every client connection, as a server going down does. */
    public void drop() throws IOException {
        for (Client client : clients) {
            client.socket.close();
        }
    }

    private interface Task {
        void run() throws IOException;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The "emotes" tag: "id:start-end,start-end/id:start-end" over the words of the text. */
    private String emotesTag(String text) {
        Map<String, List<String>> positions = new LinkedHashMap<>();
        int start = 0;
        for (String word : text.split(" ", -1)) {
            String id = emotes.get(word);
            if (id != null) {
                positions.computeIfAbsent(id, k -> new ArrayList<>()).add(start + "-" + (start + word.length() - 1));
            }
            start += word.length() + 1;
        }
        List<String> tag = new ArrayList<>();
        positions.forEach((id, at) -> tag.add(id + ":" + String.join(",", at)));
        return String.join("/", tag);
    }

    private class Client {
        final Socket socket;
        final List<String> channels = new CopyOnWriteArrayList<>();
        Writer out;
        String pass = "";
        String nick;

        Client(Socket socket) {
            this.socket = socket;
        }

        void serve() throws IOException {
            try (Socket s = socket) {
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    handle(line);
                }
            } finally {
                clients.remove(this);
            }
        }

        void handle(String line) throws IOException {
            String[] parts = line.split(" ", 3);
            String from = ":" + nick + "!" + nick + "@" + nick + ".tmi.twitch.tv ";
            switch (parts[0]) {
                case "PASS":
                    pass = parts[1];
                    break;
                case "NICK":
                    nick = parts[1];
                    if (!pass.startsWith("oauth:") || pass.length() == "oauth:".length()) {
                        send(":tmi.twitch.tv NOTICE * :Login authentication failed");
                        socket.close();
                        return;
                    }
                    // Twitch chat follows 001 with the 002 to 004 and 375, 372 and 376 welcome
                    // lines; this stub sends only 001, so a client waiting for 376 would wait
                    // forever.
                    send(":tmi.twitch.tv 001 " + nick + " :Welcome, GLHF!");
                    break;
                case "CAP":
                    send(":tmi.twitch.tv CAP * ACK " + parts[2]);
                    break;
                case "JOIN":
                    channels.add(parts[1]);
                    send(from + "JOIN " + parts[1]);
                    // Twitch sends ROOMSTATE and message tags only to clients that requested
                    // twitch.tv/tags. This stub sends tags here and on every relayed PRIVMSG
                    // whatever CAP asked for.
                    send("@emote-only=0;followers-only=-1;r9k=0;slow=0;subs-only=0 :tmi.twitch.tv ROOMSTATE " + parts[1]);
                    break;
                case "PRIVMSG":
                    String text = parts[2].substring(1);
                    StringBuilder tags = new StringBuilder("@emotes=" + emotesTag(text));
                    user(nick).forEach((key, value) -> tags.append(';').append(key).append('=').append(value));
                    for (Client client : clients) {
                        if (client != this && client.channels.contains(parts[1])) {
                            try {
                                client.send(tags + " " + from + "PRIVMSG " + parts[1] + " :" + text);
                            } catch (IOException closing) {
                                // that client is going away
                            }
                        }
                    }
                    break;
                // PING falls through here unanswered, whereas Twitch answers a client's PING with
                // PONG.
                default:
                    break;
            }
        }

        synchronized void send(String line) throws IOException {
            out.write(line + "\r\n");
            out.flush();
        }
    }
}
