/*
 * Stand-in for the servers the app talks to and that cannot be had here: the company server
 * (apps.company.example), the auth service (auth.example), Amazon Cognito's identity service (a
 * plain stand-in: sign-in is not rebuilt, any pool gets an identity and fresh keys) and Amazon S3
 * (uploads decoded, checked against Content-MD5 and stored as files; signatures are not checked).
 * One HTTPS listener on 127.0.0.1:443 routes by Host; the app's JVM reaches it through the settings
 * -Djdk.net.hosts.file=stubs/hosts and the trust store stubs/stub.p12 (password changeit).
 * Users come from stubs/users.tsv. OTPs are printed here, standing in for SMS and mail.
 * Run from the project's root, as root for port 443: java stubs/StandInServer.java [s3 folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final SecureRandom RANDOM = new SecureRandom();
    /** Cookie "name=id" -> {uid, token}. */
    static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    /** Mobile number or email -> the OTP last sent to it. */
    public static final Map<String, String> otps = new ConcurrentHashMap<>();
    /** uid -> push id. */
    public static final Map<String, String> pushIds = new ConcurrentHashMap<>();
    static final Map<String, String> firebaseTokens = new ConcurrentHashMap<>();
    /** The rows the app pushed: "endpoint uid body". */
    public static final List<String> uploads = new CopyOnWriteArrayList<>();
    public static Path s3Folder;
    static List<String[]> users = new ArrayList<>();
    static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "target/stand-in-s3"));
        System.out.println("Stand-in listening on 127.0.0.1:443");
    }

    public static synchronized void start(Path folder) throws Exception {
        if (server != null) {
            return;
        }
        s3Folder = folder;
        for (String line : Files.readAllLines(Path.of("stubs/users.tsv"))) {
            if (!line.startsWith("#")) {
                users.add(line.split("\t"));
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // Under Robolectric, Conscrypt stands first among the providers and the JDK's own TLS
        // cannot start, so Conscrypt's serves there.
        SSLContext ssl = Security.getProvider("Conscrypt") == null ? SSLContext.getInstance("TLS")
                : SSLContext.getInstance("TLS", "Conscrypt");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Stops listening, as a server that went away; start() brings it back. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
        users.clear();
    }

    static void handle(HttpExchange ex) throws Exception {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        if (host.equals("auth.example")) {
            // The password arrives as the hex MD5 of the real one, reversed.
            String[] user = user(0, field(body, "username"));
            boolean ok = user != null && new StringBuilder(md5Hex(user[3].getBytes(StandardCharsets.UTF_8)))
                    .reverse().toString().equals(field(body, "password"));
            json(ex, 200, "{\"status\":\"" + (ok ? "1" : "0") + "\",\"message\":\"" + (ok ? "Valid user." : "Invalid email or password.") + "\"}");
        } else if (host.startsWith("cognito-identity.")) {
            cognito(ex, body);
        } else if (host.endsWith(".amazonaws.com") && ex.getRequestMethod().equals("PUT")) {
            // Only PUT is served for S3 hosts, and the bucket is read from a bucket.s3.… host
            // name. A GET gets 404 here, and a path-style request, which S3 accepts, fails with
            // 500.
            s3Put(ex, host.substring(0, host.indexOf(".s3.")), raw);
        } else if (host.equals("apps.company.example")) {
            company(ex, path, body);
        } else {
            send(ex, 404, "text/plain", "Unknown host " + host);
        }
    }

    static void company(HttpExchange ex, String path, String body) throws IOException {
        String[] session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (session != null && !session[1].equals(ex.getRequestHeaders().getFirst("X-CSRF-Token"))) {
            session = null;
        }
        switch (path) {
            case "/infocapture/user/login": {
                String[] user = user(0, field(body, "username"));
                if (user != null && user[3].equals(field(body, "password"))) {
                    json(ex, 200, login(user));
                } else {
                    json(ex, 401, "[\"Wrong username or password.\"]");
                }
                break;
            }
            case "/infocapture/user/login_by_username": {
                String[] user = user(0, field(body, "username"));
                json(ex, user == null ? 401 : 200, user == null ? "[\"Unknown user.\"]" : login(user));
                break;
            }
            case "/infocapture/user/request_new_password": {
                String email = field(body, "name");
                json(ex, user(0, email) == null ? 406 : 200, "{\"message\":" + quote(user(0, email) == null
                        ? "Sorry, " + email + " is not recognized as a user name or an e-mail address."
                        : "Further instructions have been sent to " + email + ".") + "}");
                break;
            }
            case "/api_endpoint/info_get_otp/upload": {
                String email = field(body, "email_id"), mobile = field(body, "mobile_no");
                String key = email.isEmpty() ? mobile : email;
                String[] user = user(email.isEmpty() ? 2 : 0, key);
                if (user == null || email.isEmpty() && !user[1].equals(field(body, "country_code"))) {
                    json(ex, 200, "{\"Status\":\"500\",\"Message\":" + quote(email.isEmpty()
                            ? "This mobile number is not registered." : "This email address is not registered.") + "}");
                } else {
                    String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
                    otps.put(key, otp);
                    System.out.println("OTP for " + key + ": " + otp);
                    json(ex, 200, "{\"Status\":\"200\",\"Message\":\"OTP sent.\"}");
                }
                break;
            }
            case "/api_endpoint/info_otp_login/upload": {
                String email = field(body, "email_id");
                String key = email.isEmpty() ? field(body, "mobile_no") : email;
                String otp = otps.get(key);
                if (otp != null && otp.equals(field(body, "otp"))) {
                    otps.remove(key);
                    json(ex, 200, login(user(email.isEmpty() ? 2 : 0, key)));
                } else {
                    json(ex, 401, "{\"message\":\"Invalid OTP.\"}");
                }
                break;
            }
            case "/infocapture/push_notifications":
            case "/infocapture/get_firebase_token/":
            case "/api_endpoint/info_quiz_result/upload":
            case "/api_endpoint/info_document_metrics/upload":
                if (session == null) {
                    json(ex, 403, "[\"Access denied for user anonymous\"]");
                } else if (path.startsWith("/api_endpoint/")) {
                    uploads.add(path + " " + session[0] + " " + body);
                    json(ex, 200, "{\"Status\":\"200\",\"Message\":\"Saved.\"}");
                } else if (path.contains("firebase")) {
                    String token = firebaseTokens.computeIfAbsent(field(body, "uid"), uid -> randomHex(20));
                    json(ex, 200, "[\"" + token + "\"]");
                } else {
                    pushIds.put(session[0], field(body, "token"));
                    json(ex, 200, "[true]");
                }
                break;
            default:
                send(ex, 404, "text/plain", "Not found: " + path);
        }
    }

    /** A new session for the user, as the login calls answer it. */
    static String login(String[] user) {
        String name = "SESS" + randomHex(8), id = randomHex(16), token = randomHex(16);
        sessions.put(name + "=" + id, new String[]{user[4], token});
        StringBuilder roles = new StringBuilder();
        String[] roleNames = user[6].split(",");
        for (int i = 0; i < roleNames.length; i++) {
            roles.append(i == 0 ? "" : ",").append("\"").append(i + 2).append("\":").append(quote(roleNames[i]));
        }
        return "{\"sessid\":\"" + id + "\",\"session_name\":\"" + name + "\",\"token\":\"" + token + "\",\"user\":{\"uid\":\""
                + user[4] + "\",\"mail\":" + quote(user[0]) + ",\"picture\":" + (user[5].equals("null") ? "null" : quote(user[5]))
                + ",\"roles\":{" + roles + "}}}";
    }

    /** The user whose column (0: email, any case; 2: mobile number) holds value, or null. */
    static String[] user(int column, String value) {
        for (String[] user : users) {
            if (user[column].equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    static void cognito(HttpExchange ex, String body) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        if (target.endsWith(".GetId")) {
            // The region prefix is always ap-southeast-1 and the body is ignored, unlike Cognito,
            // whose identity IDs carry the region of the given pool.
            send(ex, 200, null, "{\"IdentityId\":\"ap-southeast-1:" + UUID.randomUUID() + "\"}");
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            // Any IdentityId is echoed back with fresh random keys, including an unknown one,
            // which Cognito rejects; an absent one comes back as an empty string.
            send(ex, 200, null, "{\"IdentityId\":" + quote(field(body, "IdentityId")) + ",\"Credentials\":{\"AccessKeyId\":\"ASIA"
                    + randomHex(8).toUpperCase() + "\",\"SecretKey\":\"" + randomHex(20) + "\",\"SessionToken\":\"" + randomHex(32)
                    + "\",\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}");
        } else {
            send(ex, 400, null, "{\"__type\":\"UnknownOperationException\"}");
        }
    }

    /** Stores a PUT object under s3Folder/bucket/key; an aws-chunked body is decoded first. */
    static void s3Put(HttpExchange ex, String bucket, byte[] raw) throws Exception {
        byte[] data = raw;
        if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int pos = 0;
            while (true) {
                int lineEnd = indexOf(raw, pos);
                String header = new String(raw, pos, lineEnd - pos, StandardCharsets.US_ASCII);
                int size = Integer.parseInt(header.split(";")[0], 16);
                pos = lineEnd + 2;
                out.write(raw, pos, size);
                pos += size + 2;
                if (size == 0) {
                    break;
                }
            }
            data = out.toByteArray();
            String decodedLength = ex.getRequestHeaders().getFirst("x-amz-decoded-content-length");
            if (decodedLength != null && Long.parseLong(decodedLength) != data.length) {
                // S3's error XML also carries a Message and a RequestId; this stub sends only the
                // Code, here and for BadDigest below.
                send(ex, 400, "application/xml", "<Error><Code>IncompleteBody</Code></Error>");
                return;
            }
        }
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)))) {
            send(ex, 400, "application/xml", "<Error><Code>BadDigest</Code></Error>");
            return;
        }
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
        Path file = s3Folder.resolve(bucket).resolve(key).normalize();
        Files.createDirectories(file.getParent());
        Files.write(file, data);
        System.out.println("S3 stored " + file + " (" + data.length + " bytes)");
        ex.getResponseHeaders().set("ETag", "\"" + md5Hex(data) + "\"");
        send(ex, 200, null, "");
    }

    static int indexOf(byte[] raw, int from) {
        for (int i = from; i < raw.length - 1; i++) {
            if (raw[i] == '\r' && raw[i + 1] == '\n') {
                return i;
            }
        }
        throw new IllegalArgumentException("Bad chunk");
    }

    /** A string field of a JSON body, wherever it stands; "" when absent. */
    static String field(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5Hex(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json", body);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }
}
