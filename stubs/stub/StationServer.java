package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers ZinRadio talks to, none of which can be reached here:
 * the station database (raw.githubusercontent.com/example-dev/station-db, served from stubs/data),
 * the stations' streams (WAV audio it writes), the dynamic stations' .php playlist script and the
 * share check (station-share.example). One HTTP server on 127.0.0.1; {@link #route()} is the run's
 * setting that sends the app's hosts to it.
 */
public class StationServer {

    public static final String PORT_PROPERTY = "zinradio.stub.port";
    static final Path DATA = Paths.get(System.getProperty("zinradio.stub.data", "stubs/data"));
    static final String[] STREAMS = {"jazz", "rock", "classic", "news"};
    public static final int TRACK_MILLIS = 2000;
    public static final int TRACK_COUNT = 3;
    static final int RATE = 8000;

    public final List<String> shareChecks = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean refuseList = false;
    HttpServer server;

    /** Starts on the given port (0: a free one) and points the app's hosts at it. */
    public StationServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(port()));
        route();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int count(String pathPart) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) if (r.contains(pathPart)) n++;
        }
        return n;
    }

    void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        requests.add(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.startsWith("/example-dev/station-db/master/Database/")) {
            if (!refuseList) body = Files.readAllBytes(DATA.resolve(name));
        } else if (path.startsWith("/stream/") && name.endsWith(".wav")
                && Arrays.asList(STREAMS).contains(name.substring(0, name.length() - 4))) {
            live(ex);
            return;
        } else if (path.equals("/stream/cut.wav")) {
            // A stream cut short after its format chunk, before its data.
            body = Arrays.copyOf(wav(1000, 440), 36);
        } else if (path.startsWith("/track/")) {
            body = wav(TRACK_MILLIS, 220 * Integer.parseInt(name.substring(0, name.indexOf('.'))));
        } else if (path.endsWith(".php") && path.startsWith("/dynamic/")) {
            body = playlist(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/radio/share/check.php")) {
            shareChecks.add(uri.getQuery().substring("station=".length()));
            body = "OK".getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(refuseList ? 503 : 404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** What a dynamic station's script answers: where in the looping playlist "now" is, then its tracks. */
    public static String playlist(long now) {
        StringBuilder sb = new StringBuilder("SNAP_MILLIS:" + (now % (TRACK_MILLIS * TRACK_COUNT)));
        for (int i = 1; i <= TRACK_COUNT; i++) {
            String track = "URL:http://radio.example/track/" + i + ".wav DUR:" + TRACK_MILLIS;
            sb.append("\r\n").append(Base64.getEncoder().encodeToString(track.getBytes(StandardCharsets.UTF_8)));
        }
        return sb.toString();
    }

    /** A live station: an hour-long WAV, sent a second of sound every quarter second until the listener leaves. */
    static void live(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(200, 44 + 3600 * RATE * 2);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(wav(3600 * 1000L, 0, 440));
            byte[] second = wav(1000, 440);
            while (true) {
                out.write(second, 44, second.length - 44);
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException listenerLeft) {
            ex.close();
        }
    }

    /** A mono 16-bit PCM WAV of a sine tone. */
    static byte[] wav(int millis, int hz) {
        return wav(millis, millis, hz);
    }

    static byte[] wav(long headerMillis, int millis, int hz) {
        int samples = RATE * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        int size = (int) (RATE * headerMillis / 1000 * 2);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        return b.array();
    }

    static boolean routed = false;

    /**
     * The run's setting: http to the app's hosts (*.example) goes through the stub as a proxy, and
     * the https station database url is opened on the stub instead. Both read the port at each call.
     */
    public static synchronized void route() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost() != null && uri.getHost().endsWith(".example"))
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", stubPort())));
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        if (routed) return;
        routed = true;
        try {
            final URL https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"raw.githubusercontent.com".equals(u.getHost()))
                        return new URL(https, u.toExternalForm()).openConnection();
                    return new URL("http", "127.0.0.1", stubPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error | IOException alreadySet) {
            // Set once per JVM: a later class loader's copy finds it in place.
        }
    }

    static int stubPort() {
        return Integer.parseInt(System.getProperty(PORT_PROPERTY));
    }
}
