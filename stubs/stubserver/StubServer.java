/*
 * Stand-in for the ad/config/analytics server. Runs on the plain JVM (JDK + Gson only) and inside
 * Robolectric tests; listens on 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GET /v3/config (plain) and /cr/config (AES encrypted with the pub key) answer with the ad config
 * file, or the guide / guide video config file for func=import_ad / func=import_video, or
 * {"code":102} when the request's file_ver equals the file's version. POST /nw/... decrypts the
 * analytics upload, prints it and answers {"code":0} encrypted with the response key.
 *
 * Settings (given Properties, else System properties, else the default):
 * stub.port (0 = any free port), stub.adConfig, stub.guideConfig, stub.guideVideoConfig (paths),
 * stub.pubKey, stub.pubIv, stub.requestKey, stub.responseKey, stub.deviceIdHeader (the header named by
 * com.a.task.RequestParams.PARAM_DEVICE_ID).
 */
public class StubServer {

    /** One request the server got; body is the decrypted upload for /nw/..., else null. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body == null ? "" : " " + body);
        }
    }

    private static final byte[] ZERO_IV = new byte[16];

    public final String adConfigPath;
    public final String guideConfigPath;
    public final String guideVideoConfigPath;
    public final String pubKey;
    public final String pubIv;
    public final String requestKey;
    public final String responseKey;
    public final String deviceIdHeader;
    private final int requestedPort;
    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;

    public StubServer() {
        this(new Properties());
    }

    public StubServer(Properties settings) {
        requestedPort = Integer.parseInt(setting(settings, "stub.port", "0"));
        adConfigPath = setting(settings, "stub.adConfig", "stubs/samples/ad_config.json");
        guideConfigPath = setting(settings, "stub.guideConfig", "stubs/samples/guide_config.json");
        guideVideoConfigPath = setting(settings, "stub.guideVideoConfig", "stubs/samples/guide_video_config.json");
        pubKey = setting(settings, "stub.pubKey", "stand-in-pub-key");
        pubIv = setting(settings, "stub.pubIv", "stand-in-pub-iv");
        requestKey = setting(settings, "stub.requestKey", "stand-in-request-key");
        responseKey = setting(settings, "stub.responseKey", "stand-in-response-key");
        deviceIdHeader = setting(settings, "stub.deviceIdHeader", "device_id");
    }

    private static String setting(Properties settings, String name, String fallback) {
        return settings.getProperty(name, System.getProperty(name, fallback));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** A copy of the requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] in = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] out;
        String body = null;
        try {
            if ("GET".equals(method) && ("/v3/config".equals(path) || "/cr/config".equals(path))) {
                out = config(query).getBytes(StandardCharsets.UTF_8);
                if ("/cr/config".equals(path)) {
                    out = aes(Cipher.ENCRYPT_MODE, out, md5(pubKey), pubIv.isEmpty() ? ZERO_IV : md5(pubIv));
                }
            } else if ("POST".equals(method) && path.startsWith("/nw/")) {
                // As BaseTask: Base64 (NO_WRAP) of AES with key MD5(deviceId + requestKey), zero IV.
                String deviceId = exchange.getRequestHeaders().getFirst(deviceIdHeader);
                byte[] key = md5((deviceId == null ? "" : deviceId) + requestKey);
                byte[] plain = aes(Cipher.DECRYPT_MODE,
                        Base64.getDecoder().decode(new String(in, StandardCharsets.UTF_8).trim()), key, ZERO_IV);
                body = new String(plain, StandardCharsets.UTF_8);
                System.out.println("StubServer " + path + " " + body);
                out = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE,
                        "{\"code\":0}".getBytes(StandardCharsets.UTF_8), md5(responseKey), ZERO_IV));
            } else {
                status = 404;
                out = new byte[0];
            }
        } catch (Exception e) {
            System.out.println("StubServer " + method + " " + path + " failed: " + e);
            status = 500;
            out = new byte[0];
        }
        synchronized (requests) {
            requests.add(new Request(method, path, query, body));
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The config file chosen by func, or {"code":102} when file_ver equals its version. */
    private String config(String query) throws IOException {
        String func = param(query, "func");
        String file;
        String versionField;
        if ("import_ad".equals(func)) {
            file = guideConfigPath;
            versionField = "file_ver";
        } else if ("import_video".equals(func)) {
            file = guideVideoConfigPath;
            versionField = "file_ver";
        } else {
            // AdConfigBean reads its version from "version".
            file = adConfigPath;
            versionField = "version";
        }
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JsonElement version = JsonParser.parseString(json).getAsJsonObject().get(versionField);
        String fileVer = param(query, "file_ver");
        if (version != null && !version.isJsonNull() && fileVer != null && fileVer.equals(version.getAsString())) {
            JsonObject unchanged = new JsonObject();
            unchanged.addProperty("code", 102);
            return unchanged.toString();
        }
        return json;
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // Same algorithm as com.velmetro.AesCipher / Md5Utils: AES/CBC/PKCS5Padding, MD5 of UTF-8.
    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start();
        System.out.println("StubServer listening on " + server.url());
    }
}
