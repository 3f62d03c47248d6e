// Stand-in for the app's PHP backend, its media folders, ip-api.com, the FCM legacy send API and the store's app page (none reachable): one local HTTP server.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves, on 127.0.0.1 and port {@code stubs.port} (default 80):
 * POST /whatsad/&lt;endpoint&gt;.php (answers from {@link Store}, data encrypted as api.md §2),
 * GET/POST /whatsad/userImageUpload.php and adImageUpload.php, GET /whatsad/images/..., /whatsad/videos/..., /whatsad/storage/...
 * (media/ and the upload folder; PUT or POST on /whatsad/storage/&lt;path&gt; stores a file),
 * /json for Host ip-api.com, and POST /fcm/send; POST /fcm/send also over HTTPS on port {@code stubs.fcmport}
 * (default 443), the way the app calls https://fcm.googleapis.com/fcm/send (see {@link #fcmServer}), and there
 * GET /store/apps/details?id=&lt;package&gt; for https://play.google.com (see {@link #storePage}).
 * Uploaded files go to a temporary folder ({@link #uploadDir()}), looked up before media/.
 */
public class Backend {

    // URL prefix under /whatsad/ → subfolder of media/ (and of the upload folder).
    private static final Map<String, String> MEDIA = new LinkedHashMap<>();

    static {
        MEDIA.put("images/categories/", "categories");
        MEDIA.put("images/subcategories/", "subcategories");
        MEDIA.put("images/childcategories/", "childcategories");
        MEDIA.put("images/ads/", "ads");
        MEDIA.put("images/users/", "users");
        MEDIA.put("videos/", "videos");
        MEDIA.put("storage/", "storage");
    }

    private static Backend instance;
    private static Store store;
    private static Path uploads;
    private static volatile BiConsumer<String, Map<String, String>> fcmListener;

    private final HttpServer server;
    private final HttpsServer fcmServer;
    private final ExecutorService executor;
    private final char[] password;
    private final Path media;

    public static void main(String[] args) throws InterruptedException {
        Backend backend = start();
        System.out.println("backend listening on " + backend.server.getAddress());
        Thread.currentThread().join();
    }

    /** Starts the server once; later calls return the running instance. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.fcmServer.stop(0);
            instance.executor.shutdown();
            instance = null;
        }
    }

    /** The in-memory data; loaded from data.json (system property stubs.data) on first use. */
    public static synchronized Store store() {
        if (store == null) {
            store = new Store(Paths.get(System.getProperty("stubs.data", "stubs/backend/data.json")));
        }
        return store;
    }

    /** Temporary folder holding uploaded files, in subfolders users/, ads/ and storage/. */
    public static synchronized Path uploadDir() {
        if (uploads == null) {
            try {
                uploads = Files.createTempDirectory("backend-uploads");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return uploads;
    }

    /** Receives (to-token, data map) of every FCM send request. */
    public static void setFcmListener(BiConsumer<String, Map<String, String>> listener) {
        fcmListener = listener;
    }

    private Backend() throws IOException {
        password = readPassword(Paths.get(System.getProperty("stubs.database", "stubs/database.json")));
        media = Paths.get(System.getProperty("stubs.media", "stubs/backend/media")).toAbsolutePath().normalize();
        store();
        uploadDir();
        int port = Integer.parseInt(System.getProperty("stubs.port", "80"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/whatsad/", handler(this::whatsad));
        server.createContext("/json", handler(this::ipApi));
        server.createContext("/fcm/send", handler(this::fcm));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        try {
            fcmServer = fcmServer();
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    // A self-signed certificate for fcm.googleapis.com and play.google.com made with the JDK's keytool, served on
    // stubs.fcmport; this JVM's trust store (javax.net.ssl.trustStore) becomes a file holding only
    // that certificate, so the app's own HTTPS clients accept the server.
    private HttpsServer fcmServer() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("backend-tls");
        Path keys = dir.resolve("fcm.p12");
        Path trusted = dir.resolve("trust.p12");
        char[] secret = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "fcm", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=fcm.googleapis.com", "-ext", "SAN=dns:fcm.googleapis.com,dns:play.google.com",
                "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "changeit")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, secret);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("fcm", keyStore.getCertificate("fcm"));
        try (OutputStream out = Files.newOutputStream(trusted)) {
            trustStore.store(out, secret);
        }
        System.setProperty("javax.net.ssl.trustStore", trusted.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection (Jsoup's client) takes the host's default context, not those properties.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        // The real hosts present certificates from public authorities. Here both the default trust
        // store and this default socket factory accept only the keytool certificate, so HTTPS to
        // any other host fails verification in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, secret);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getProperty("stubs.fcmport", "443"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/fcm/send", handler(this::fcm));
        https.createContext("/store/apps/details", handler(this::storePage));
        https.setExecutor(executor);
        https.start();
        return https;
    }

    // DecryptionKey_V1/key, cut as Splash does: substring(5) then substring(0,16).
    private static char[] readPassword(Path database) throws IOException {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(database), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String key = root.getAsJsonObject("DecryptionKey_V1").get("key").getAsString();
        return key.substring(5).substring(0, 16).toCharArray();
    }

    private void whatsad(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/whatsad/".length());
        String method = ex.getRequestMethod();
        if (path.equals("userImageUpload.php")) {
            userImageUpload(ex);
        } else if (path.equals("adImageUpload.php")) {
            adImageUpload(ex);
        } else if (path.endsWith(".php")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Store.Reply reply = store().call(path.substring(0, path.length() - 4), form(body));
            if (reply == null) {
                send(ex, 404, "text/plain", "no such endpoint");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", reply.status);
            answer.addProperty("data", encrypt(reply.data.toString()));
            send(ex, 200, "application/json; charset=UTF-8", answer.toString());
        } else if (path.startsWith("storage/") && (method.equals("PUT") || method.equals("POST"))) {
            Path file = inside(uploadDir().resolve("storage"), path.substring("storage/".length()));
            if (file == null) {
                send(ex, 400, "text/plain", "bad path");
                return;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, ex.getRequestBody().readAllBytes());
            send(ex, 200, "text/plain", "success");
        } else {
            serveFile(ex, path);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        for (Map.Entry<String, String> entry : MEDIA.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                String name = path.substring(entry.getKey().length());
                Path file = inside(uploadDir().resolve(entry.getValue()), name);
                if (file == null || !Files.isRegularFile(file)) {
                    file = inside(media.resolve(entry.getValue()), name);
                }
                if (file != null && Files.isRegularFile(file)) {
                    String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                    send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "not found");
    }

    // GET answers 200 (no csrftoken cookie) and null; POST gives the parts of MultipartLargeUtility's body (api.md §6).
    private static Map<String, List<Part>> uploadParts(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 200, "text/plain", "ok");
            return null;
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            send(ex, 400, "text/plain", "not multipart");
            return null;
        }
        return multipart(ex.getRequestBody().readAllBytes(), boundary.group(1));
    }

    // Writes an uploaded file under the upload folder's subfolder as stem plus the file's extension; gives its name.
    private static String saveUpload(Part file, String folder, String stem) throws IOException {
        String original = file.filename == null ? "" : file.filename;
        String extension = original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".jpg";
        String name = stem + extension;
        Path target = uploadDir().resolve(folder).resolve(name);
        Files.createDirectories(target.getParent());
        Files.write(target, file.content);
        return name;
    }

    private void userImageUpload(HttpExchange ex) throws IOException {
        Map<String, List<Part>> parts = uploadParts(ex);
        if (parts == null) {
            return;
        }
        if (!parts.containsKey("user_id") || !parts.containsKey("uploaded_file[]")) {
            send(ex, 400, "text/plain", "missing user_id or uploaded_file[]");
            return;
        }
        String id = parts.get("user_id").get(0).text();
        if (store().user(id) == null) {
            send(ex, 400, "text/plain", "unknown user");
            return;
        }
        String name = saveUpload(parts.get("uploaded_file[]").get(0), "users",
                "user" + id + "_" + System.currentTimeMillis());
        store().setUserImage(id, name);
        send(ex, 200, "text/plain", "success");
    }

    // Every uploaded_file[] part goes where images/ads/ is served from; their names are appended to the ad's images.
    private void adImageUpload(HttpExchange ex) throws IOException {
        Map<String, List<Part>> parts = uploadParts(ex);
        if (parts == null) {
            return;
        }
        if (!parts.containsKey("ad_id") || !parts.containsKey("uploaded_file[]")) {
            send(ex, 400, "text/plain", "missing ad_id or uploaded_file[]");
            return;
        }
        String id = parts.get("ad_id").get(0).text();
        if (store().ad(id) == null) {
            send(ex, 400, "text/plain", "unknown ad");
            return;
        }
        List<String> names = new ArrayList<>();
        for (Part file : parts.get("uploaded_file[]")) {
            names.add(saveUpload(file, "ads", "ad" + id + "_" + System.currentTimeMillis() + "_" + names.size()));
        }
        store().addAdImages(id, names);
        send(ex, 200, "text/plain", "success");
    }

    private void ipApi(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.toLowerCase().startsWith("ip-api.com")) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        ex.getRequestBody().readAllBytes();
        // ip-api.com answers for the caller's public address, or for the address named after
        // /json/. Here any text after /json in the path is ignored, and the Store answers for the
        // connecting address, a loopback one since the server binds 127.0.0.1.
        JsonObject answer = store().geo(ex.getRemoteAddress().getAddress());
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    // Legacy FCM send: {"to":token, "data"|"notification":{...}}.
    private void fcm(HttpExchange ex) throws IOException {
        // Google's legacy endpoint rejects a request without a valid server key in the
        // Authorization header and delivers messages to devices. This handler reads no header and
        // delivers nothing; it only stores the message and passes it to the listener.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject message = new JsonParser().parse(body).getAsJsonObject();
        JsonObject payload = message.has("data") ? message.getAsJsonObject("data")
                : message.has("notification") ? message.getAsJsonObject("notification") : new JsonObject();
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
            JsonElement value = entry.getValue();
            data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        store().addFcmMessage(message);
        BiConsumer<String, Map<String, String>> listener = fcmListener;
        if (listener != null) {
            listener.accept(Store.s(message, "to"), data);
        }
        // The real endpoint answers with multicast_id, success, failure, canonical_ids and
        // results, and counts a bad token as a failure; here every request gets success 1.
        send(ex, 200, "application/json; charset=UTF-8", "{\"success\":1}");
    }

    // The store's app page, holding only the app of the manifest (stubs.manifest): its version is
    // stubs.storeversion, by default the manifest's versionName, where Splash's selector looks for it.
    private void storePage(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String manifest = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.manifest",
                "src/main/AndroidManifest.xml"))), StandardCharsets.UTF_8);
        Matcher app = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        Matcher versionName = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
        if (!app.find() || !versionName.find() || !app.group(1).equals(form(query == null ? "" : query).get("id"))) {
            send(ex, 404, "text/html", "<html><body>We're sorry, the requested URL was not found.</body></html>");
            return;
        }
        StringBuilder page = new StringBuilder("<html><body><div>");
        for (String label : new String[] {"Updated", "Size", "Installs"}) {
            page.append("<div class=\"hAyfc\"><div>").append(label).append("</div><span></span></div>");
        }
        page.append("<div class=\"hAyfc\"><div>Current Version</div><span><div><span>")
                .append(System.getProperty("stubs.storeversion", versionName.group(1)))
                .append("</span></div></span></div></div></body></html>");
        send(ex, 200, "text/html; charset=utf-8", page.toString());
    }

    private String encrypt(String plaintext) {
        try {
            byte[] data = new AES256JNCryptor().encryptData(plaintext.getBytes(StandardCharsets.UTF_8), password);
            return Base64.getEncoder().encodeToString(data);
        } catch (CryptorException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static class Part {
        final String filename;
        final byte[] content;

        Part(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }

        String text() {
            return new String(content, StandardCharsets.UTF_8).trim();
        }
    }

    // Splits a multipart/form-data body at "--boundary" lines; part content ends before the CRLF of the next one.
    private static Map<String, List<Part>> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, List<Part>> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new Part(
                        filename.find() ? filename.group(1) : null, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // Resolves name below folder; null for a name that climbs out of it.
    private static Path inside(Path folder, String name) {
        Path file = folder.resolve(name).normalize();
        return file.startsWith(folder.normalize()) ? file : null;
    }

    private static HttpHandler handler(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", e.toString());
            } finally {
                ex.close();
            }
        };
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
