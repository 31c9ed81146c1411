// StubServer.java - a stand-in for the music web services the app calls (search, song lists, comments,
// pictures, streams, lyrics, recommended lists, banner pictures), for tests and the start example.
// Every answer is computed from the request and the made-up data in music.txt (same folder).
// Run from the repo root: java stubs/StubServer.java [data folder]  -> HTTP :80, HTTPS :443 and :5496.
// Clients resolve the real host names through stubs/hosts (-Djdk.net.hosts.file) and trust stubs/stub.p12.
// Keystore made with: keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=comment.kuwo.cn, O=Stand-in for tests" -ext SAN=dns:comment.kuwo.cn,dns:mobilist.kuwo.cn,dns:media.example -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String PIC = "http://artistpicserver.kuwo.cn/pic/", WAV = "http://antiserver.kuwo.cn/mp3/";
    static final String JSON = "application/json;charset=utf-8", TEXT = "text/plain;charset=utf-8";
    record Song(String id, String name, String artist, String secs, String pic, List<String[]> lrc) {}
    record Answer(int code, String type, byte[] body) {}
    record Playlist(String id, String name, String cnt, String img, List<String> ids) {}
    static final Map<String, Song> songs = new LinkedHashMap<>();
    static final Map<String, Playlist> lists = new LinkedHashMap<>();
    static final Map<String, List<String[]>> comments = new HashMap<>();
    static final java.util.concurrent.ExecutorService POOL = Executors.newCachedThreadPool();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dir = findDir(args);
        load(dir.resolve("music.txt"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("stub.p12"))) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 80 reads raw request lines itself: the app sends search keys unencoded (raw UTF-8 bytes,
        // maybe spaces), which com.sun.net.httpserver rejects with 400. HTTPS uses HttpsServer.
        ServerSocket plain = null;
        List<HttpsServer> servers = new ArrayList<>();
        for (int port : new int[] {80, 443, 5496}) {
            try {
                if (port == 80) plain = new ServerSocket(port, 50);
                else servers.add(HttpsServer.create(new InetSocketAddress(port), 50));
            } catch (BindException e) {
                System.err.println("StubServer: cannot listen on port " + port + " (" + e.getMessage()
                        + ") - is another StubServer already running?");
                System.exit(1);
            }
        }
        for (HttpsServer s : servers) {
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", x -> {
                try (x) { reply(x, route(x.getRequestURI().getRawPath(), x.getRequestURI().getRawQuery())); }
            });
            s.setExecutor(POOL);
            s.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> servers.forEach(s -> s.stop(0))));
        System.out.println("StubServer: http :80, https :443 :5496 (" + songs.size() + " songs, " + lists.size()
                + " playlists, data " + dir + ")");
        while (true) {
            Socket c = plain.accept();
            POOL.execute(() -> plain(c));
        }
    }

    // One request per connection on port 80: read the head, answer, close.
    static void plain(Socket c) {
        try (c; OutputStream out = new BufferedOutputStream(c.getOutputStream())) {
            c.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = head(in), h;
            long body = 0;
            while (!(h = head(in)).isEmpty())
                if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) body = num(h.substring(15), 0);
            in.skipNBytes(body);
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            String target = b > a ? line.substring(a + 1, b) : "/";
            int qm = target.indexOf('?');
            Answer r = route(qm < 0 ? target : target.substring(0, qm), qm < 0 ? null : target.substring(qm + 1));
            out.write(("HTTP/1.1 " + r.code() + (r.code() == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            if (!line.startsWith("HEAD ")) out.write(r.body());
        } catch (IOException ignored) { }
    }

    // One line of the request head, bytes kept as Latin-1 chars (decode() turns them back into UTF-8).
    static String head(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0 || b.length() > 65536) throw new EOFException();
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    static void reply(HttpExchange x, Answer r) throws IOException {
        x.getResponseHeaders().set("Content-Type", r.type());
        boolean none = r.body().length == 0 || x.getRequestMethod().equals("HEAD");
        x.sendResponseHeaders(r.code(), none ? -1 : r.body().length);
        if (!none) x.getResponseBody().write(r.body());
    }

    // The data folder: the argument, this source file's folder, ./stubs or the working directory.
    static Path findDir(String[] args) {
        List<Path> c = new ArrayList<>();
        if (args.length > 0) c.add(Path.of(args[0]));
        try { c.add(Path.of(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent()); }
        catch (Exception | Error ignored) { }
        c.add(Path.of("stubs"));
        c.add(Path.of("."));
        for (Path p : c) if (p != null && Files.isRegularFile(p.resolve("music.txt"))) return p;
        throw new IllegalStateException("StubServer: music.txt not found in " + c);
    }

    static void load(Path file) throws IOException {
        List<String[]> lrc = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "S" -> songs.put(f[1], new Song(f[1], f[2], f[3], f[4], f.length > 5 ? f[5] : PIC + f[1] + ".png", new ArrayList<>()));
                case "L" -> lrc.add(f);
                case "P" -> lists.put(f[1], new Playlist(f[1], f[2], f[3], f[4].equals("-") ? PIC + f[1] + ".png" : f[4], ids(f[5])));
                case "C" -> comments.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
                default -> throw new IOException("bad line in " + file + ": " + line);
            }
        }
        for (String[] f : lrc) for (String id : ids(f[1])) songs.get(id).lrc().add(new String[] {f[2], f[3]});
    }

    // "1001,1003-1005" -> [1001, 1003, 1004, 1005]
    static List<String> ids(String spec) {
        List<String> r = new ArrayList<>();
        for (String p : spec.split(",")) {
            String[] ab = p.trim().split("-");
            for (long i = Long.parseLong(ab[0]); i <= Long.parseLong(ab[ab.length - 1]); i++) r.add(Long.toString(i));
        }
        return r;
    }

    static Answer route(String path, String rawQuery) {
        try {
            Map<String, String> q = query(rawQuery);
            Song s = songs.get(bare(q.get(path.equals("/newh5/singles/songinfoandlrc") ? "musicId" : path.equals("/com.s") ? "sid" : "rid")));
            Playlist pl = lists.get(q.get("id"));
            String m;
            if (path.equals("/r.s")) return ok(JSON, search(q));
            else if (path.equals("/list.s") && pl != null) {
                StringJoiner a = new StringJoiner(",");
                for (String id : pl.ids()) {
                    Song t = songs.get(id);
                    a.add(obj("name", t.name(), "img", t.pic(), "artist", t.artist(), "rid", t.id()));
                }
                return ok(JSON, "{\"data\":{\"musiclist\":[" + a + "]}}");
            } else if (path.equals("/com.s") && s != null) {
                StringJoiner a = new StringJoiner(",");
                for (String[] c : comments.getOrDefault(s.id(), List.of()))
                    a.add(obj("msg", c[5], "u_name", c[2], "time", c[3], "u_pic", PIC + c[4] + ".png"));
                return ok(JSON, "{\"rows\":[" + a + "]}");
            } else if (path.equals("/pic.web") && s != null) return ok(TEXT, s.pic());
            else if (path.equals("/anti.s") && s != null) return ok(TEXT, WAV + s.id() + ".wav");
            else if (path.equals("/newh5/singles/songinfoandlrc") && s != null) {
                StringJoiner a = new StringJoiner(",");
                for (String[] l : s.lrc()) a.add(obj("lineLyric", l[1], "time", l[0]));
                return ok(JSON, s.lrc().isEmpty() ? "{\"data\":{}}" : "{\"data\":{\"lrclist\":[" + a + "]}}");
            } else if (path.equals("/api/pc/classify/playlist/getRcmPlayList")) {
                int rn = num(q.get("rn"), 30), from = Math.max(0, num(q.get("pn"), 1) - 1) * rn;
                StringJoiner a = new StringJoiner(",");
                for (Playlist p : new ArrayList<>(lists.values()).subList(Math.min(from, lists.size()), Math.min(from + rn, lists.size())))
                    a.add(obj("id", p.id(), "name", p.name(), "img", p.img(), "listencnt", p.cnt()));
                return ok(JSON, "{\"data\":{\"data\":[" + a + "]}}");
            } else if ((m = match(path, "/api/getFile/CoolMusic/lb(\\d{1,6})\\.jpg")) != null)
                return ok("image/jpeg", image(320, 160, Integer.parseInt(m) * 0x3F51B5 + 0x203040, "jpg"));
            else if ((m = match(path, "/pic/(\\d{1,9})\\.png")) != null)
                return ok("image/png", image(160, 160, Integer.parseInt(m) * 0x9E3779, "png"));
            else if ((m = match(path, "/mp3/(\\d{1,9})\\.wav")) != null && songs.containsKey(m))
                return ok("audio/wav", wav(220 + Integer.parseInt(m) % 24 * 20));
            return new Answer(404, TEXT, ("not found: " + path).getBytes(UTF_8));
        } catch (Exception e) {
            return new Answer(500, TEXT, ("stand-in error: " + e).getBytes(UTF_8));
        }
    }

    // Songs whose name or artist holds the key (case-insensitive), page pn (from 0) of rn.
    static String search(Map<String, String> q) {
        String key = q.getOrDefault("all", "").trim().toLowerCase(Locale.ROOT);
        List<Song> hits = new ArrayList<>();
        for (Song s : songs.values())
            if (s.name().toLowerCase(Locale.ROOT).contains(key) || s.artist().toLowerCase(Locale.ROOT).contains(key)) hits.add(s);
        int rn = Math.max(1, num(q.get("rn"), 20)), from = Math.min(hits.size(), Math.max(0, num(q.get("pn"), 0)) * rn);
        StringJoiner a = new StringJoiner(",");
        for (Song s : hits.subList(from, Math.min(hits.size(), from + rn)))
            a.add(obj("SONGNAME", s.name(), "ARTIST", s.artist(), "MUSICRID", "MUSIC_" + s.id(), "DURATION", s.secs()));
        return "{\"TOTAL\":\"" + hits.size() + "\",\"abslist\":[" + a + "]}";
    }

    static String bare(String id) { return id == null ? null : id.startsWith("MUSIC_") ? id.substring(6) : id; }

    static int num(String v, int dflt) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return dflt; }
    }

    static String match(String path, String regex) {
        java.util.regex.Matcher mm = java.util.regex.Pattern.compile(regex).matcher(path);
        return mm.matches() ? mm.group(1) : null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.putIfAbsent(p.substring(0, i), decode(p.substring(i + 1)));
        }
        return q;
    }

    // Tolerant URL decoding: %XX escapes, '+', raw UTF-8 bytes seen as Latin-1 chars, or plain text.
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int h = c == '%' ? hex(s, i + 1) : -1;
            if (h >= 0) { b.write(h); i += 2; }
            else if (c == '+') b.write(' ');
            else if (c < 256) b.write(c);
            else { int cp = s.codePointAt(i); b.writeBytes(Character.toString(cp).getBytes(UTF_8)); i += Character.charCount(cp) - 1; }
        }
        return b.toString(UTF_8);
    }

    static int hex(String s, int i) {
        if (i + 2 > s.length()) return -1;
        int a = Character.digit(s.charAt(i), 16), b = Character.digit(s.charAt(i + 1), 16);
        return a < 0 || b < 0 ? -1 : a * 16 + b;
    }

    // {"k1":"v1","k2":"v2",...} with JSON string escaping
    static String obj(String... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(str(kv[i]) + ":" + str(kv[i + 1]));
        return j.toString();
    }

    static String str(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static byte[] image(int w, int h, int rgb, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(rgb & 0xFFFFFF).brighter());
        g.fillRect(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // A 2 s, 8 kHz, 16-bit mono WAV of a sine tone.
    static byte[] wav(int hz) {
        int rate = 8000, n = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    static Answer ok(String type, Object body) {
        return new Answer(200, type, body instanceof byte[] bb ? bb : body.toString().getBytes(UTF_8));
    }
}
