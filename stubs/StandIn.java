// Stand-in for the outside servers that the price tracker calls, none of which can be reached
// here: the update check and report service (apps.pricewatch.example), Dropbox's v1 API
// (www.dropbox.com, api.dropbox.com, api-content.dropbox.com) and, for every other host, plain
// files such as shop pages and the PlayStation Store's JSON from a document root.
// It listens on 127.0.0.1, ports 80 (http) and 443 (https, key in stubs/tls/standin.p12, read from
// the folder it is started in); the program reaches it through -Djdk.net.hosts.file=stubs/hosts.
//
// Run: java stubs/StandIn.java DOCROOT OUTBOX STORAGE VERSION DISPLAY_NAME
//   DOCROOT      folder whose files are served at their path, query left off, as text/html
//   OUTBOX       folder where each report sent to mail.php is written as a new file
//   STORAGE      folder that holds the Dropbox files; the access tokens issued are kept beside it,
//                in STORAGE.tokens, so that they stay valid when the stand-in starts again
//   VERSION      what updates.php answers
//   DISPLAY_NAME the Dropbox account's display name
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

// HTTP/1.1 is spoken here by hand, one request a connection: the Dropbox SDK reads the
// x-dropbox-metadata header by that exact lower-case name, which com.sun.net.httpserver would
// send capitalised.
public class StandIn {

    static Path docroot, outbox, storage, tokenFile;
    static String version, displayName;
    static final Set<String> codes = ConcurrentHashMap.newKeySet();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final Map<String, String> revs = new ConcurrentHashMap<>();
    static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws Exception {
        docroot = Paths.get(args[0]);
        outbox = Paths.get(args[1]);
        storage = Paths.get(args[2]);
        version = args[3];
        displayName = args[4];
        tokenFile = storage.resolveSibling(storage.getFileName() + ".tokens");
        if (Files.exists(tokenFile)) {
            tokens.addAll(Files.readAllLines(tokenFile));
        }

        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream("stubs/tls/standin.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool();
        for (ServerSocket server : new ServerSocket[] {new ServerSocket(80, 50, local), ssl.getServerSocketFactory().createServerSocket(443, 50, local)}) {
            new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = server.accept();
                        pool.execute(() -> exchange(socket));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        System.out.println("stand-in ready");
    }

    /** One request and its answer. */
    static class Exchange {
        String method, path, query;
        Map<String, String> headers = new HashMap<>();
        byte[] body;
        int status;
        String type, header = "";
        byte[] answer;
    }

    static void exchange(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] start = line(in).split(" ");
            Exchange ex = new Exchange();
            for (String l = line(in); !l.isEmpty(); l = line(in)) {
                int c = l.indexOf(':');
                ex.headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
            ex.body = in.readNBytes(Integer.parseInt(ex.headers.getOrDefault("content-length", "0")));
            URI uri = URI.create(start[1]);
            ex.method = start[0];
            ex.path = uri.getPath();
            ex.query = String.valueOf(uri.getRawQuery());
            handle(ex);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + ex.status + " Stand-in\r\nContent-Type: " + ex.type + "\r\nContent-Length: " + ex.answer.length
                    + "\r\nConnection: close\r\n" + ex.header + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(ex.answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static void handle(Exchange ex) {
        try {
            String host = ex.headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
            String path = ex.path;
            if (host.equals("apps.pricewatch.example")) {
                pricewatch(ex, path);
            } else if (host.equals("www.dropbox.com") && path.equals("/1/oauth2/authorize")) {
                // The code is issued at once, with no sign-in or approval step, unlike Dropbox's
                // authorize page, which asks the user to sign in and allow the app.
                String code = UUID.randomUUID().toString();
                codes.add(code);
                send(ex, 200, "text/html", "<html><body><p>Your authorisation code:</p><code>" + code + "</code></body></html>");
            } else if (host.equals("api.dropbox.com") || host.equals("api-content.dropbox.com")) {
                dropbox(ex, path);
            } else {
                Path f = docroot.resolve(path.substring(1)).normalize();
                if (f.startsWith(docroot) && Files.isRegularFile(f)) {
                    send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(f));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static void pricewatch(Exchange ex, String path) throws IOException {
        if (path.equals("/updates.php")) {
            send(ex, 200, "text/plain", version);
        } else if (path.equals("/mail.php")) {
            // The program posts the form URL-encoded: security=...&oggetto=...&messaggio=..., with
            // the message last.
            String body = new String(ex.body, StandardCharsets.UTF_8);
            int o = body.indexOf("oggetto="), m = body.indexOf("&messaggio=");
            if (o < 0 || m < o) {
                send(ex, 400, "text/plain", "0");
                return;
            }
            String report = "Subject: " + decode(body.substring(o + 8, m)) + "\n\n" + decode(body.substring(m + 11));
            Files.writeString(Files.createDirectories(outbox).resolve("report-" + counter.incrementAndGet() + ".txt"), report);
            send(ex, 200, "text/plain", "1");
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void dropbox(Exchange ex, String path) throws IOException {
        if (path.equals("/1/oauth2/token")) {
            String body = new String(ex.body, StandardCharsets.UTF_8);
            String code = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("code=")) {
                    code = decode(pair.substring(5));
                }
            }
            // Only the code is checked, and it works once. The client id, secret and redirect URI
            // are not checked, whereas Dropbox rejects a token request with wrong app credentials.
            if (code == null || !codes.remove(code)) {
                send(ex, 400, "application/json", "{\"error\": \"invalid_grant\", \"error_description\": \"unknown code\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                Files.writeString(tokenFile, token + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            tokens.add(token);
            send(ex, 200, "application/json", "{\"access_token\": " + q(token) + ", \"token_type\": \"bearer\", \"uid\": \"1001\"}");
            return;
        }
        String auth = ex.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(ex, 401, "application/json", "{\"error\": \"invalid access token\"}");
            return;
        }
        if (path.equals("/1/account/info")) {
            // The uid, country, referral link and quota are fixed values here, and the used amount
            // is only the sum of the files directly in STORAGE, where Dropbox reports the
            // account's real figures.
            send(ex, 200, "application/json", "{\"uid\": 1001, \"display_name\": " + q(displayName)
                    + ", \"country\": \"GB\", \"referral_link\": \"https://www.dropbox.com/referrals/1001\""
                    + ", \"quota_info\": {\"quota\": 2147483648, \"normal\": " + used() + ", \"shared\": 0}}");
        } else if (path.startsWith("/1/metadata/auto/")) {
            String name = path.substring("/1/metadata/auto".length());
            Path f = file(name);
            if (name.equals("/")) {
                StringBuilder list = new StringBuilder();
                try (var files = Files.list(Files.createDirectories(storage))) {
                    for (Path c : (Iterable<Path>) files::iterator) {
                        list.append(list.length() == 0 ? "" : ", ").append(metadata("/" + c.getFileName()));
                    }
                }
                // The folder hash is new on every listing, even when nothing changed, whereas
                // Dropbox keeps the same hash for an unchanged folder.
                send(ex, 200, "application/json", "{\"path\": \"/\", \"is_dir\": true, \"icon\": \"folder\", \"thumb_exists\": false"
                        + ", \"hash\": \"" + counter.incrementAndGet() + "\", \"contents\": [" + list + "]}");
            } else if (Files.isRegularFile(f)) {
                send(ex, 200, "application/json", metadata(name));
            } else {
                send(ex, 404, "application/json", "{\"error\": \"not found\"}");
            }
        } else if (path.startsWith("/1/files_put/auto/") && ex.method.equals("PUT")) {
            String name = path.substring("/1/files_put/auto".length());
            String query = ex.query;
            String parent = null;
            for (String pair : query.split("&")) {
                if (pair.startsWith("parent_rev=")) {
                    parent = decode(pair.substring(11));
                }
            }
            // A write that would replace a file it was not based on keeps both, as "name (1).ext".
            boolean replace = query.contains("overwrite=true") || (parent != null && parent.equals(revs.get(name)));
            if (Files.exists(file(name)) && !replace) {
                int dot = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.lastIndexOf('.') : name.length();
                String other;
                for (int n = 1; Files.exists(file(other = name.substring(0, dot) + " (" + n + ")" + name.substring(dot))); n++) {
                }
                name = other;
            }
            Files.write(file(name), ex.body);
            revs.put(name, Long.toHexString(counter.incrementAndGet()));
            send(ex, 200, "application/json", metadata(name));
        } else if (path.startsWith("/1/files/auto/")) {
            String name = path.substring("/1/files/auto".length());
            if (!Files.isRegularFile(file(name))) {
                send(ex, 404, "application/json", "{\"error\": \"not found\"}");
                return;
            }
            ex.header = "x-dropbox-metadata: " + metadata(name) + "\r\n";
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file(name)));
        } else {
            send(ex, 404, "application/json", "{\"error\": \"unknown call\"}");
        }
    }

    static Path file(String name) throws IOException {
        Path f = Files.createDirectories(storage).resolve(name.substring(1)).normalize();
        if (!f.startsWith(storage)) {
            throw new IllegalArgumentException("outside storage: " + name);
        }
        return f;
    }

    static long used() throws IOException {
        long n = 0;
        try (var files = Files.list(Files.createDirectories(storage))) {
            for (Path c : (Iterable<Path>) files::iterator) {
                n += Files.size(c);
            }
        }
        return n;
    }

    /** The v1 metadata of a stored file, with the fields that the SDK requires. */
    static String metadata(String name) throws IOException {
        Path f = file(name);
        long bytes = Files.size(f);
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss '+0000'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = q(fmt.format(new Date(Files.getLastModifiedTime(f).toMillis())));
        String rev = revs.computeIfAbsent(name, k -> Long.toHexString(counter.incrementAndGet()));
        return "{\"size\": \"" + bytes + " bytes\", \"bytes\": " + bytes + ", \"path\": " + q(name) + ", \"is_dir\": false, \"rev\": " + q(rev)
                + ", \"thumb_exists\": false, \"icon\": \"page_white_text\", \"modified\": " + date + ", \"client_mtime\": " + date + "}";
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(Exchange ex, int status, String type, String body) {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(Exchange ex, int status, String type, byte[] body) {
        ex.status = status;
        ex.type = type;
        ex.answer = body;
    }
}
