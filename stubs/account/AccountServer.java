/*
 * AccountServer: a stand-in replacement of the VPN account HTTP API that the app's ApiService.kt
 * calls, written for this project's runs and tests of com.elmedex.elmedex. It is not the real
 * service. It signs in the accounts of a JSON data file, answers their details and the data file's
 * servers, and gives signed-in accounts the data file's OpenVPN templates. Every account is answered
 * as unpaid (no VPN or streaming subscription, on trial); only a test's own setSubscription call on
 * the server object in its JVM changes that, in memory.
 *
 * Run with the JDK 17 single-file source launcher, no libraries needed:
 *
 *     java stubs/account/AccountServer.java <port> <data-file>      (port 0 = any free port)
 *
 * or in a test's JVM (the class is in the default package; stubs/account is its source root):
 * AccountServer.start(port, dataFile), then url(), setSubscription(...) and stop().
 * It binds to 127.0.0.1 only, prints "AccountServer listening on http://127.0.0.1:<port>/api/" and
 * serves until stopped. Paths: POST /api/login (form: username, password) and POST /api/configs
 * (form: token, as login gave it); answers are JSON, refusals carry a "message".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {

    /** What an account has paid for; every account starts as UNPAID. */
    record Subscription(boolean vpn, boolean streaming, boolean trial) {}

    static final Subscription UNPAID = new Subscription(false, false, true);

    final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>(); // by username
    final List<Object> servers;
    final Map<String, Object> templates;
    final Map<String, Subscription> subscriptions = new HashMap<>(); // set by tests only
    final Map<String, String> tokens = new HashMap<>(); // token -> username
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    ExecutorService executor;

    AccountServer(Map<String, Object> data) {
        for (Object o : list(data.get("accounts"))) accounts.put(str(map(o).get("username")), map(o));
        servers = list(data.get("servers"));
        templates = map(data.get("templates"));
    }

    /** Reads the data file and serves it on 127.0.0.1 at this port (0 = any free port). */
    public static AccountServer start(int port, String dataFile) throws IOException {
        AccountServer app = new AccountServer(map(Json.parse(Files.readString(Path.of(dataFile)))));
        app.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        app.http.createContext("/api/", app::handle);
        app.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "AccountServer");
            t.setDaemon(true);
            return t;
        });
        app.http.setExecutor(app.executor);
        app.http.start();
        return app;
    }

    /** The base URL of the API, ending in "/api/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /** For tests: what this account has paid for, until the server stops. */
    public synchronized void setSubscription(String username, boolean vpn, boolean streaming, boolean trial) {
        if (!accounts.containsKey(username)) throw new IllegalArgumentException("No account " + username + " in the data file");
        subscriptions.put(username, new Subscription(vpn, streaming, trial));
    }

    // ==== HTTP ====

    /** A refused request: the status to answer with and the message for the user. */
    static class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (!path.equals("login") && !path.equals("configs")) throw new HttpError(404, "Not found: /api/" + path);
            if (!ex.getRequestMethod().equals("POST")) throw new HttpError(405, "Method not allowed");
            Map<String, String> form = formFields(ex.getRequestHeaders().getFirst("Content-Type"),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = path.equals("login") ? login(form) : configs(form);
            }
        } catch (HttpError e) {
            status = e.status;
            answer = obj("message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = obj("message", e.toString());
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** The fields of a URL-encoded or multipart/form-data body; none for other bodies. */
    static Map<String, String> formFields(String contentType, String body) {
        Map<String, String> fields = new HashMap<>();
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            // Each part: headers, a blank line, the value, then CRLF before the next delimiter.
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0 || !part.endsWith("\r\n")) continue;
                Matcher name = Pattern.compile("(?i)content-disposition:.*?;\\s*name=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
                if (name.find()) fields.put(name.group(1), part.substring(headersEnd + 4, part.length() - 2));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded") && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    // ==== Routes ====

    /**
     * Checks the credentials; 401 when they do not match an account. An unconfirmed e-mail gets only
     * the flags and a message; a confirmed one also gets a new token, its details and the servers.
     */
    Map<String, Object> login(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        Map<String, Object> account = accounts.get(username);
        if (account == null || !account.get("password").equals(form.get("password"))) {
            throw new HttpError(401, "Login failed: invalid username or password");
        }
        Subscription paid = subscriptions.getOrDefault(username, UNPAID);
        boolean confirmed = Boolean.TRUE.equals(account.get("email_confirmed"));
        Map<String, Object> answer = obj("email_confirmed", confirmed, "vpn_subscription", paid.vpn(),
            "streaming_subscription", paid.streaming());
        if (!confirmed) {
            answer.put("message", "Please confirm your e-mail address first: follow the link we sent to " + account.get("email"));
            return answer;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, username);
        answer.put("message", "Signed in as " + username);
        answer.put("token", token);
        answer.put("email", account.get("email"));
        answer.put("plan", account.get("plan"));
        answer.put("trial", paid.trial());
        answer.put("vpn_password", account.get("vpn_password"));
        answer.put("servers", servers);
        return answer;
    }

    /** The Base64 OpenVPN templates for the account signed in with this token; 401 for any other. */
    Map<String, Object> configs(Map<String, String> form) {
        if (!tokens.containsKey(form.getOrDefault("token", ""))) throw new HttpError(401, "Please sign in first");
        Base64.Encoder base64 = Base64.getEncoder();
        return obj("openvpn_tcp", base64.encodeToString(str(templates.get("tcp")).getBytes(StandardCharsets.UTF_8)),
            "openvpn_udp", base64.encodeToString(str(templates.get("udp")).getBytes(StandardCharsets.UTF_8)));
    }

    // ==== JSON values ====

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("Expected a JSON object");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (!(o instanceof List)) throw new IllegalArgumentException("Expected a JSON array");
        return (List<Object>) o;
    }

    static String str(Object o) {
        if (!(o instanceof String)) throw new IllegalArgumentException("Expected a string");
        return (String) o;
    }

    // ==== A small JSON reader and writer ====
    // Objects are LinkedHashMaps, arrays ArrayLists, integers Longs and other numbers Doubles.

    static final class Json {
        private static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.skipSpace();
            if (p.i != p.s.length()) throw p.fail("trailing text");
            return value;
        }

        private Object value() {
            if (peek('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (peek('}')) return m;
                do {
                    if (!peek('"')) throw fail("expected a key");
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (peek(','));
                expect('}');
                return m;
            }
            if (peek('[')) {
                List<Object> list = new ArrayList<>();
                if (peek(']')) return list;
                do list.add(value()); while (peek(','));
                expect(']');
                return list;
            }
            if (peek('"')) return string();
            for (Object word : new Object[] {true, false, null}) {
                if (s.startsWith(String.valueOf(word), i)) {
                    i += String.valueOf(word).length();
                    return word;
                }
            }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw fail("unexpected character");
            i = m.end();
            if (m.group(2) == null && m.group(3) == null && m.group().length() < 19) return Long.parseLong(m.group());
            return Double.parseDouble(m.group());
        }

        /** The rest of a string whose opening quote has been read. */
        private String string() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw fail("control character in string");
                if (c != '\\') {
                    sb.append(c);
                } else if (s.startsWith("u", i)) {
                    if (i + 5 > s.length() || !s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) throw fail("bad \\u escape");
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 5;
                } else {
                    int k = i < s.length() ? "\"\\/bfnrt".indexOf(s.charAt(i++)) : -1;
                    if (k < 0) throw fail("bad escape");
                    sb.append("\"\\/\b\f\n\r\t".charAt(k));
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++;
        }

        /** Skips white space, then consumes c if it comes next. */
        private boolean peek(char c) {
            skipSpace();
            boolean found = i < s.length() && s.charAt(i) == c;
            if (found) i++;
            return found;
        }

        private void expect(char c) {
            if (!peek(c)) throw fail("expected '" + c + "'");
        }

        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException(why + " at offset " + i);
        }

        static String write(Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
            if (v instanceof String str) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                return sb.append('"').toString();
            }
            if (v instanceof Map<?, ?> m) {
                StringJoiner out = new StringJoiner(",", "{", "}");
                m.forEach((key, value) -> out.add(write(String.valueOf(key)) + ":" + write(value)));
                return out.toString();
            }
            if (v instanceof Collection<?> c) {
                StringJoiner out = new StringJoiner(",", "[", "]");
                for (Object item : c) out.add(write(item));
                return out.toString();
            }
            throw new IllegalArgumentException("Cannot write " + v.getClass() + " as JSON");
        }
    }

    // ==== Start ====

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java AccountServer.java <port> <data-file>");
            System.exit(2);
        }
        AccountServer app = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("AccountServer listening on " + app.url());
        System.out.flush();
    }
}
