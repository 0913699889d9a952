// A stand-in for the app's REST server, for tests and the start command (not the real server).
// It answers every https://<name>.example/ host the app names, over HTTPS on port 443 of the
// address in System property stub.ip, from its own state: users, OTPs and their SMS outbox,
// tokens, bookmarks, annotations and profile photos, and the made-up judgments of the data file.
// HTTP is read by hand from an SSLServerSocket: the JDK's HttpServer refuses request targets with
// raw '"', which the app sends in its search URLs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * start closes any server socket that another copy of this class left in the System properties. It
 * then loads the judgments and the PKCS12 key store named by System properties, binds a SunJSSE
 * TLS socket, and hands each accepted connection to a daemon worker. serve reads one request,
 * passes it to handle, turns a RuntimeException there into a 400, and closes the connection after
 * replying. handle shares the class lock with start and the static test hooks (reset, outbox,
 * user, expireTrial), so the maps are used by one of them at a time. Sign-in runs sendotp, then
 * signup or login: a matching OTP is used up, and tokensFor issues an access token and a refresh
 * token that name each other. refreshTokens needs both of them and gives a new pair. signedIn
 * checks a bearer token's kind and expiry, and PUT users/<id> lets a user change only their own
 * record, lowering usertype but never raising it.
 */
public final class StubServer {

    /** The sender of every OTP SMS (the app's receiver wants "NEARLW" in it). */
    public static final String SMS_SENDER = "VM-NEARLW";
    /** Life of an access token in seconds, sent as expiryToken; tests may shorten it. */
    public static volatile int tokenSeconds = 3600;

    private static final long REFRESH_MILLIS = TimeUnit.DAYS.toMillis(30);
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final List<String> RANK = List.of("Free", "Trial", "Paid");
    private static final List<String> PROFILE = List.of("username", "contactno", "useridentity", "state",
            "bcienrollmentno", "emailid", "age", "gender", "practicearea", "secondarypracticearea",
            "tertiarypracticearea", "userprofilephotopath", "userprofilephotoname");
    private static final String TERMS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms</title></head><body>"
            + "<h1>Terms and Conditions</h1><p>The judgments in this app are given for information. Check a judgment"
            + " against its certified copy before you rely on it.</p><p>A trial account may be used for the days"
            + " its trial lasts; after that the account is free and some features are limited.</p>"
            + "<h1 id=\"privacy_policy\"><a name=\"privacy_policy\"></a>Privacy Policy</h1><p>We keep your name,"
            + " mobile number, profile, bookmarks and annotations to run your account. We share them with no one.</p>"
            + "</body></html>";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, String> otps = new HashMap<>();
    private static final Map<String, List<String>> outbox = new HashMap<>();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static Judgments judgments;
    private static SSLServerSocket socket;

    private record Token(String userId, long expires, String pair, boolean refresh) {
    }

    private record Reply(int code, String type, byte[] body) {
    }

    private StubServer() {
    }

    /** Starts the server unless this copy of the class already serves. */
    public static synchronized void start() {
        if (socket != null && !socket.isClosed()) return;
        try {
            // Each Robolectric sandbox loads its own copy of this class: the copy that starts last serves.
            Object earlier = System.getProperties().get("stub.server.socket");
            if (earlier instanceof SSLServerSocket) ((SSLServerSocket) earlier).close();
            judgments = new Judgments(Paths.get(System.getProperty("stub.data", "stubs/server/judgments.json")));
            char[] password = System.getProperty("stub.keystore.password", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keys.load(in, password);
            }
            // The JDK's own TLS, also under Robolectric, which puts Conscrypt first
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 50,
                    InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")));
            System.getProperties().put("stub.server.socket", socket);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
        ExecutorService workers = Executors.newCachedThreadPool(StubServer::daemon);
        daemon(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    /** Forgets users, OTPs, SMS, tokens and photos; keeps the judgments. */
    public static synchronized void reset() {
        users.clear();
        otps.clear();
        outbox.clear();
        tokens.clear();
        photos.clear();
    }

    /** The bodies of the SMS sent to that number, oldest first (the phone network's stand-in). */
    public static synchronized List<String> outbox(String contactno) {
        return new ArrayList<>(outbox.getOrDefault(contactno, List.of()));
    }

    /** The stored record of that number's user (live: changes to it change the server's state), or null. */
    public static synchronized JsonObject user(String contactno) {
        return users.values().stream().filter(u -> u.get("contactno").getAsString().equals(contactno))
                .findFirst().orElse(null);
    }

    /** Moves that user's trial expiry date two days into the past. */
    public static synchronized void expireTrial(String contactno) {
        user(contactno).addProperty("trialexpirydate", date(-TimeUnit.DAYS.toMillis(2)));
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    private static String date(long fromNow) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() + fromNow));
    }

    // One request per connection: request line, headers, a body of Content-Length bytes.
    private static void serve(Socket client) {
        try (client) {
            client.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Reply reply;
            try {
                reply = handle(request[0], request[1], headers, body);
            } catch (RuntimeException e) {
                reply = json(400, fail("message", "bad request"));
            }
            String reason = switch (reply.code) {
                case 200 -> "OK";
                case 401 -> "Unauthorized";
                case 404 -> "Not Found";
                default -> "Bad Request";
            };
            out.write(("HTTP/1.1 " + reply.code + " " + reason + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("end of stream");
            if (b != '\r') line.write(b);
        }
        return line.toString(ISO_8859_1);
    }

    private static synchronized Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), UTF_8)
                .replaceFirst("^/+", "");
        Map<String, String> query = form(q < 0 ? "" : target.substring(q + 1));
        String[] p = path.split("/");
        String auth = headers.getOrDefault("Authorization", "");
        String bearer = auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        if (method.equals("GET")) {
            if (path.equals("getTime")) return json(200, obj("time", System.currentTimeMillis() / 1000));
            if (path.equals("nearlaw/androidversion")) return json(200, obj("androidversion", "1.0"));
            if (path.equals("lawyer_terms")) return new Reply(200, "text/html; charset=utf-8", TERMS.getBytes(UTF_8));
            if (path.startsWith("PDF/profilephotos/")) {
                byte[] photo = photos.get(path.substring(18));
                return photo == null ? notFound() : new Reply(200, "image/jpeg", photo);
            }
            if (path.startsWith("PDF/")) {
                JsonObject j = judgments.byFile(path.substring(4));
                return j == null ? notFound() : new Reply(200, "application/pdf", Judgments.pdf(j));
            }
            if (path.equals("homeSearch")) return search(query.get("q"), "0");
            if (p.length == 3 && path.startsWith("nearlaw/search/")) {
                return bearer != null && signedIn(bearer, false) == null ? refused() : search(query.get("q"), p[2]);
            }
            if (p.length == 3 && p[0].equals("nearlaw") && p[1].matches("(latest|important|oftencited|landmark)judgments")) {
                if (signedIn(bearer, false) == null) return refused();
                String flag = p[1].replace("judgments", "").replace("oftencited", "often_cited");
                return list(flag.equals("latest") ? null : flag, p[2]);
            }
            if (p.length == 3 && path.startsWith("users/userbycontactno/")) {
                JsonObject u = user(p[2]);
                return u == null ? json(404, fail("status", "user undefined")) : json(200, u);
            }
        } else if (method.equals("POST")) {
            if (path.equals("users/profilepicupload")) return upload(bearer, headers, body);
            Map<String, String> f = form(new String(body, UTF_8));
            String no = f.getOrDefault("contactno", "").trim();
            switch (path) {
                case "users/sendotp": {
                    String otp = String.format("%04d", RANDOM.nextInt(10000));
                    otps.put(no, otp);
                    outbox.computeIfAbsent(no, k -> new ArrayList<>()).add("Your OTP for login is: " + otp);
                    return json(200, obj("success", true, "status", user(no) != null ? "user exists" : "user undefined"));
                }
                case "users/signup": {
                    if (user(no) != null) return json(200, fail("status", "user exists"));
                    if (!otpMatches(no, f.get("otp"))) return json(200, fail("status", "wrong otp"));
                    JsonObject u = new JsonObject();
                    u.addProperty("_id", token(12));
                    PROFILE.forEach(k -> u.addProperty(k, f.getOrDefault(k, "").trim()));
                    u.addProperty("usertype", "Trial");
                    u.addProperty("trialexpirydate", f.getOrDefault("trialexpirydate", ""));
                    u.addProperty("expirydate", "");
                    u.add("bookmarks", new JsonArray());
                    u.add("annotations", new JsonArray());
                    users.put(u.get("_id").getAsString(), u);
                    return json(200, tokensFor(u));
                }
                case "users/login": {
                    JsonObject u = user(no);
                    if (u == null) return json(200, fail("status", "user undefined"));
                    return otpMatches(no, f.get("otp")) ? json(200, tokensFor(u)) : json(200, fail("status", "wrong otp"));
                }
                case "users/refreshTokens": {
                    JsonObject u = signedIn(bearer, true);
                    if (u == null || !bearer.equals(f.get("refreshToken")) || !tokens.get(bearer).pair.equals(f.get("token"))) {
                        return refused();
                    }
                    return json(200, tokensFor(u));
                }
                default:
            }
        } else if (method.equals("PUT") && p.length == 2 && p[0].equals("users")) {
            JsonObject u = signedIn(bearer, false);
            if (u == null || !u.get("_id").getAsString().equals(p[1])) return refused();
            if (headers.getOrDefault("Content-Type", "").contains("json")) {
                JsonObject sent = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
                for (String k : List.of("bookmarks", "annotations")) {
                    if (sent.has(k)) u.add(k, sent.getAsJsonArray(k).deepCopy());
                }
            } else {
                form(new String(body, UTF_8)).forEach((k, v) -> update(u, k, v.trim()));
            }
            return json(200, obj("msg", "successful", "result", u));
        }
        return notFound();
    }

    // A usertype may only be lowered (Paid > Trial > Free); the photo path "" drops the photo.
    private static void update(JsonObject u, String key, String value) {
        if (key.equals("usertype")) {
            int rank = RANK.indexOf(value);
            if (rank >= 0 && rank < RANK.indexOf(u.get("usertype").getAsString())) u.addProperty(key, value);
        } else if (key.equals("contactno")) {
            if (!value.isEmpty() && user(value) == null) u.addProperty(key, value);
        } else if (PROFILE.contains(key)) {
            if (key.equals("userprofilephotopath") && value.isEmpty()) {
                photos.remove(u.get("userprofilephotoname").getAsString());
                u.addProperty("userprofilephotoname", "");
            }
            u.addProperty(key, value);
        }
    }

    // multipart/form-data: a "user" part (JSON of the record) and a "photo" part (the JPEG)
    private static Reply upload(String bearer, Map<String, String> headers, byte[] body) {
        JsonObject u = signedIn(bearer, false);
        if (u == null) return refused();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(headers.getOrDefault("Content-Type", ""));
        if (!b.find()) return json(400, fail("message", "no multipart boundary"));
        Map<String, String> parts = new HashMap<>();
        String fileName = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?").matcher(part);
            if (start < 0 || !m.find() || m.start() > start) continue;
            parts.put(m.group(1), part.substring(start + 4, part.length() - 2));
            if (m.group(2) != null) fileName = m.group(2);
        }
        if (!parts.containsKey("photo") || fileName == null) return json(400, fail("message", "no photo"));
        JsonObject sent = JsonParser.parseString(new String(parts.getOrDefault("user", "{}").getBytes(ISO_8859_1), UTF_8))
                .getAsJsonObject();
        photos.remove(u.get("userprofilephotoname").getAsString());
        photos.put(fileName, parts.get("photo").getBytes(ISO_8859_1));
        u.addProperty("userprofilephotoname", fileName);
        u.addProperty("userprofilephotopath", sent.has("userprofilephotopath")
                ? sent.get("userprofilephotopath").getAsString() : "https://profiles.example/PDF/profilephotos/" + fileName);
        return json(200, obj("success", true, "status", "successful", "message", "photo uploaded", "result", u));
    }

    private static Reply search(String q, String from) {
        JsonObject reply = from.matches("\\d{1,6}") ? judgments.search(q, Integer.parseInt(from)) : null;
        return json(200, reply != null ? reply : obj("result", "invalid query"));
    }

    private static Reply list(String flag, String from) {
        if (!from.matches("\\d{1,6}")) return json(200, obj("result", "invalid offset"));
        return json(200, judgments.page(j -> flag == null || j.get(flag).getAsBoolean(), Integer.parseInt(from)));
    }

    private static boolean otpMatches(String contactno, String otp) {
        boolean ok = otps.containsKey(contactno) && otps.get(contactno).equals(otp == null ? null : otp.trim());
        if (ok) otps.remove(contactno);
        return ok;
    }

    // A new token pair for the user, in the reply shape of signup, login and refreshTokens.
    private static JsonObject tokensFor(JsonObject u) {
        String id = u.get("_id").getAsString();
        String token = token(20);
        String refresh = token(20);
        long now = System.currentTimeMillis();
        tokens.put(token, new Token(id, now + tokenSeconds * 1000L, refresh, false));
        tokens.put(refresh, new Token(id, now + REFRESH_MILLIS, token, true));
        return obj("success", true, "token", token, "refreshToken", refresh, "expiryToken", tokenSeconds, "user", u);
    }

    /** The user of a known, unexpired token of that kind, or null. */
    private static JsonObject signedIn(String token, boolean refresh) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.refresh != refresh || t.expires < System.currentTimeMillis() ? null : users.get(t.userId);
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static JsonObject fail(String key, String value) {
        return obj("success", false, key, value);
    }

    private static Reply refused() {
        return json(401, fail("message", "invalid or expired token"));
    }

    private static Reply notFound() {
        return json(404, fail("message", "not found"));
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }
}
