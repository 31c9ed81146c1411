// StubServer.java - a stand-in for the music web services the app calls, for tests and the start example.
// Answers are computed from the request and the made-up data in music.txt. Run from the repo root:
// java stubs/StubServer.java [data folder | --wait] -> HTTP :80, HTTPS :443 and :5496. Clients resolve the real
// host names through stubs/hosts (-Djdk.net.hosts.file) and trust stubs/stub.p12 (password changeit).
// Keystore made with: keytool -genkeypair -alias stub -keyalg RSA -validity 36500 -startdate 2000/01/01 -dname CN=comment.kuwo.cn -ext SAN=dns:comment.kuwo.cn,dns:mobilist.kuwo.cn,dns:media.example -keystore stub.p12 -storepass changeit
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.*;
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
        if (args.length > 0 && args[0].equals("--wait")) { waitForPorts(); return; }
        System.setProperty("java.awt.headless", "true");
        Path dir = findDir(args);
        load(dir.resolve("music.txt"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("stub.p12"))) { ks.load(in, "changeit".toCharArray()); }
        var kmf = KeyManagerFactory.getInstance("PKIX");
        kmf.init(ks, "changeit".toCharArray());
        var ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Requests are read by hand: com.sun.net.httpserver answers 400 to the app's unencoded search keys (raw UTF-8).
        List<ServerSocket> ports = new ArrayList<>();
        for (int port : new int[] {80, 443, 5496}) {
            try {
                ports.add(port == 80 ? new ServerSocket(port, 50) : ssl.getServerSocketFactory().createServerSocket(port, 50));
            } catch (BindException e) {
                System.err.println("StubServer: port " + port + " is taken (" + e.getMessage() + "); is one running already?");
                System.exit(1);
            }
        }
        System.out.println("StubServer: http :80, https :443 :5496, data " + dir);
        for (ServerSocket ss : ports)
            new Thread(() -> {
                while (true) try {
                    Socket c = ss.accept();
                    POOL.execute(() -> serve(c));
                } catch (IOException e) { System.exit(2); }
            }).start();
    }

    // "--wait": exit 0 once port 5496 (bound last) takes connections, exit 1 after 30 s.
    static void waitForPorts() throws InterruptedException {
        for (int i = 0; i < 150; i++, Thread.sleep(200))
            try (var s = new Socket("127.0.0.1", 5496)) { return; }
            catch (IOException notYet) { }
        System.err.println("StubServer: no stand-in is listening");
        System.exit(1);
    }

    // One request per connection: read the head, answer, close.
    static void serve(Socket c) {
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
            out.write(r.body());
        } catch (IOException ignored) { }
    }

    // One line of the request head; bytes become Latin-1 chars (decode() makes UTF-8 of them).
    static String head(InputStream in) throws IOException {
        var b = new StringBuilder();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0 || b.length() > 9999) throw new EOFException();
            if (ch != '\r') b.append((char) ch);
        }
        return b.toString();
    }

    // The data folder: the argument, this source file's folder, ./stubs or the working directory.
    static Path findDir(String[] args) {
        List<Path> c = new ArrayList<>(List.of(Path.of(args.length > 0 ? args[0] : "stubs"), Path.of(".")));
        try { c.add(1, Path.of(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent()); }
        catch (Exception ignored) { }
        return c.stream().filter(p -> Files.isRegularFile(p.resolve("music.txt"))).findFirst()
                .orElseThrow(() -> new IllegalStateException("StubServer: music.txt not found in " + c));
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
            if (path.equals("/list.s") && pl != null) return ok(JSON, "{\"data\":{\"musiclist\":[" + join(pl.ids().stream()
                    .map(songs::get).map(t -> obj("name", t.name(), "img", t.pic(), "artist", t.artist(), "rid", t.id()))) + "]}}");
            if (path.equals("/com.s") && s != null) return ok(JSON, "{\"rows\":[" + join(comments.getOrDefault(s.id(), List.of()).stream()
                    .map(c -> obj("msg", c[5], "u_name", c[2], "time", c[3], "u_pic", PIC + c[4] + ".png"))) + "]}");
            if (path.equals("/pic.web") && s != null) return ok(TEXT, s.pic());
            if (path.equals("/anti.s") && s != null) return ok(TEXT, WAV + s.id() + ".wav");
            if (path.equals("/newh5/singles/songinfoandlrc") && s != null) return ok(JSON, s.lrc().isEmpty() ? "{\"data\":{}}"
                    : "{\"data\":{\"lrclist\":[" + join(s.lrc().stream().map(l -> obj("lineLyric", l[1], "time", l[0]))) + "]}}");
            if (path.equals("/api/pc/classify/playlist/getRcmPlayList")) {
                int rn = Math.max(1, num(q.get("rn"), 30)), pn = Math.max(1, num(q.get("pn"), 1));
                return ok(JSON, "{\"data\":{\"data\":[" + join(lists.values().stream().skip((pn - 1L) * rn).limit(rn)
                        .map(p -> obj("id", p.id(), "name", p.name(), "img", p.img(), "listencnt", p.cnt()))) + "]}}");
            }
            // Cover and banner requests get no stored picture: each answer is one flat colour
            // drawn on request, from the number in the path alone, so lb7.jpg is filled with 7 *
            // 0x3F51B5 + 0x203040, cut to its low 24 bits by image().
            if ((m = match(path, "/api/getFile/CoolMusic/lb(\\d{1,6})\\.jpg")) != null)
                return ok("image/jpeg", image(320, 160, Integer.parseInt(m) * 0x3F51B5 + 0x203040, "jpg"));
            if ((m = match(path, "/pic/(\\d{1,9})\\.png")) != null)
                return ok("image/png", image(160, 160, Integer.parseInt(m) * 0x9E3779, "png"));
            // Audio is a generated 2 s sine tone, not a recording, and only ids loaded from
            // music.txt get one; its pitch is 220 Hz plus 20 Hz per step of the id modulo 24, so
            // id 1001 (1001 % 24 = 17) plays at 560 Hz.
            if ((m = match(path, "/mp3/(\\d{1,9})\\.wav")) != null && songs.containsKey(m))
                return ok("audio/wav", wav(220 + Integer.parseInt(m) % 24 * 20));
            return new Answer(404, TEXT, ("not found: " + path).getBytes(UTF_8));
        } catch (Exception e) {
            return new Answer(500, TEXT, ("stand-in error: " + e).getBytes(UTF_8));
        }
    }

    // Songs whose name or artist holds the key (case-insensitive), page pn (from 0) of rn.
    static String search(Map<String, String> q) {
        String key = q.getOrDefault("all", "").trim().toLowerCase(Locale.ROOT);
        List<Song> hits = songs.values().stream().filter(s -> (s.name() + "\n" + s.artist()).toLowerCase(Locale.ROOT).contains(key)).toList();
        int rn = Math.max(1, num(q.get("rn"), 20)), from = Math.min(hits.size(), Math.max(0, num(q.get("pn"), 0)) * rn);
        return "{\"TOTAL\":\"" + hits.size() + "\",\"abslist\":[" + join(hits.subList(from, Math.min(hits.size(), from + rn)).stream()
                .map(s -> obj("SONGNAME", s.name(), "ARTIST", s.artist(), "MUSICRID", "MUSIC_" + s.id(), "DURATION", s.secs()))) + "]}";
    }

    static String join(java.util.stream.Stream<String> items) { return items.collect(java.util.stream.Collectors.joining(",")); }

    static String bare(String id) { return id == null ? null : id.startsWith("MUSIC_") ? id.substring(6) : id; }

    static int num(String v, int dflt) {
        try { return Integer.parseInt(v.trim()); }
        catch (Exception e) { return dflt; }
    }

    static String match(String path, String regex) {
        var mm = java.util.regex.Pattern.compile(regex).matcher(path);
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
        var b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int h = c == '%' && i + 2 < s.length() ? hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)) : -1;
            if (h >= 0) { b.write(h); i += 2; }
            else if (c == '+') b.write(' ');
            else if (c < 256) b.write(c);
            else { int cp = s.codePointAt(i); b.writeBytes(Character.toString(cp).getBytes(UTF_8)); i += Character.charCount(cp) - 1; }
        }
        return b.toString(UTF_8);
    }

    static int hex(char c) { int d = Character.digit(c, 16); return d < 0 ? -999 : d; }

    // {"k1":"v1","k2":"v2",...} with JSON string escaping
    static String obj(String... kv) {
        var j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) j.add(str(kv[i]) + ":" + str(kv[i + 1]));
        return j.toString();
    }

    static String str(String v) {
        var b = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else b.append(c < 0x20 ? ' ' : c);
        }
        return b.append('"').toString();
    }

    static byte[] image(int w, int h, int rgb, String format) throws IOException {
        var img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        var g = img.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.dispose();
        var out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // A 2 s, 8 kHz, 16-bit mono WAV of a sine tone.
    static byte[] wav(int hz) {
        int rate = 8000, n = rate * 2;
        var b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    static Answer ok(String type, Object body) {
        return new Answer(200, type, body instanceof byte[] bb ? bb : body.toString().getBytes(UTF_8));
    }
}
