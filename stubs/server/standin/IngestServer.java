package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the stream ingest, on a free loopback port. It takes what the native core stand-in
 * (stubs/native) sends: a line "PUBLISH <stream key> <width> <height> <fps> <bitrate>", then frames,
 * each a 4-byte big-endian length and its bytes. It counts frames, bytes and open connections per
 * stream key.
 */
public class IngestServer implements AutoCloseable {
    private final ServerSocket server;
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();

    private static class Stream {
        final AtomicLong frames = new AtomicLong();
        final AtomicLong bytes = new AtomicLong();
        final AtomicInteger open = new AtomicInteger();
    }

    private IngestServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "ingest-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static IngestServer start() throws IOException {
        return new IngestServer();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The publish URL template, with "{stream_key}", as an ingest list gives it. */
    public String urlTemplate() {
        return "rtmp://localhost:" + port() + "/app/{stream_key}";
    }

    public long frames(String key) {
        Stream s = streams.get(key);
        return s == null ? 0 : s.frames.get();
    }

    public long bytes(String key) {
        Stream s = streams.get(key);
        return s == null ? 0 : s.bytes.get();
    }

    /** Connections of the stream key that are open now. */
    public int openConnections(String key) {
        Stream s = streams.get(key);
        return s == null ? 0 : s.open.get();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> read(socket), "ingest-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket socket) {
        Stream stream = null;
        try (Socket s = socket; DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            // An RTMP ingest begins with a binary handshake and AMF commands; this stub expects a
            // text PUBLISH line first, so an ordinary RTMP publisher cannot stream to it.
            String[] header = readLine(in).split(" ");
            if (header.length < 2 || !header[0].equals("PUBLISH")) {
                return;
            }
            stream = streams.computeIfAbsent(header[1], k -> new Stream());
            stream.open.incrementAndGet();
            byte[] frame = new byte[0];
            while (true) {
                int length = in.readInt();
                if (length > frame.length) {
                    frame = new byte[length];
                }
                in.readFully(frame, 0, length);
                stream.frames.incrementAndGet();
                stream.bytes.addAndGet(length);
            }
        } catch (EOFException e) {
            // the publisher closed the stream
        } catch (IOException e) {
            // the connection broke
        } finally {
            if (stream != null) {
                stream.open.decrementAndGet();
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new EOFException();
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }
}
