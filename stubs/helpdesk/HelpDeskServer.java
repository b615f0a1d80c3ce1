/*
 * HelpDeskServer: a stand-in replacement of the help-desk HTTP API, written for this project's runs
 * and tests of the help-centre SDK (com.melvinia.beacon). It is not the real service. It serves the
 * beacons, articles and seeded customers of a JSON data file, and keeps whatever customers send
 * (conversations, replies, uploads, push tokens) in memory only, until the process ends.
 *
 * Run with the JDK 17 single-file source launcher, no libraries needed:
 *
 *     java stubs/helpdesk/HelpDeskServer.java <port> <data-file>      (port 0 = any free port)
 *
 * It binds to 127.0.0.1 only, prints "HelpDeskServer listening on http://127.0.0.1:<port>/v1/" and
 * serves until killed. All paths are below /v1/ and start with a beacon id from the data file.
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HelpDeskServer {

    // ==== State: beacons from the data file, plus what customers have sent since the start. ====

    /** A file a customer uploaded; it can then be attached to their conversations. */
    static class Upload {
        long id;
        String filename, mimeType, createdAt;
        byte[] bytes;
    }

    /** One thread (message) of a conversation; agent is null when the customer wrote it. */
    static class Message {
        long id;
        String createdAt, body, authorName, authorInitials;
        Map<String, Object> agent;
        List<Upload> attachments = new ArrayList<>();
        boolean viewed; // has the customer seen it (always true for the customer's own threads)
    }

    static class Conversation {
        long id;
        String subject, createdAt;
        Object customFields, timeline; // kept as sent
        List<Message> threads = new ArrayList<>(); // oldest first
        Set<String> subscribers = new LinkedHashSet<>(); // device ids
    }

    /** A customer of one beacon; known to the help desk once they have a conversation. */
    static class Customer {
        String name;
        Map<String, Object> attributes = new LinkedHashMap<>();
        List<Conversation> conversations = new ArrayList<>();
        Map<Long, Upload> uploads = new HashMap<>();
    }

    static class Beacon {
        Map<String, Object> config, pageSizes;
        String secret;
        List<Object> agents, customFields, popularArticles, links;
        Map<String, Map<String, Object>> articles = new LinkedHashMap<>(); // by id, data-file order
        Map<String, Customer> customers = new HashMap<>(); // by customer key, see auth()
        Map<String, String> pushTokens = new HashMap<>(); // "appId/deviceId" -> token

        int pageSize(String list) {
            return ((Number) pageSizes.get(list)).intValue();
        }

        boolean secure() {
            return "secure".equals(map(config.get("messaging")).get("authType"));
        }
    }

    final Map<String, Beacon> beacons = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    long nextId = 1000; // the one counter for every numeric id

    HelpDeskServer(Map<String, Object> data) {
        for (Object o : list(data.get("beacons"))) {
            Map<String, Object> m = map(o);
            Beacon b = new Beacon();
            b.config = map(m.get("config"));
            b.secret = str(m.get("secret"));
            b.pageSizes = map(m.get("pageSizes"));
            b.agents = list(m.get("agents"));
            b.customFields = list(m.get("customFields"));
            b.popularArticles = list(m.get("popularArticles"));
            b.links = list(m.get("links"));
            for (Object a : list(m.get("articles"))) b.articles.put(str(map(a).get("id")), map(a));
            for (Object c : list(m.get("customers"))) seedCustomer(b, map(c));
            beacons.put(str(b.config.get("id")), b);
        }
    }

    /** Adds a customer of the data file with their conversations; agents are named by "agent". */
    void seedCustomer(Beacon b, Map<String, Object> m) {
        Customer c = new Customer();
        String email = str(m.get("email"));
        c.name = str(m.get("name"));
        if (m.get("attributes") != null) c.attributes = map(m.get("attributes"));
        for (Object o : list(m.get("conversations"))) {
            Map<String, Object> cm = map(o);
            Conversation conv = new Conversation();
            conv.id = nextId++;
            conv.subject = str(cm.get("subject"));
            conv.customFields = list(cm.get("customFields"));
            conv.timeline = list(cm.get("timeline"));
            for (Object t : list(cm.get("threads"))) {
                Map<String, Object> tm = map(t);
                Message msg = new Message();
                msg.id = nextId++;
                msg.createdAt = str(tm.get("createdAt"));
                msg.body = str(tm.get("body"));
                if (tm.get("agent") != null) {
                    msg.agent = agentNamed(b, str(tm.get("agent")));
                    msg.viewed = Boolean.TRUE.equals(tm.get("viewed"));
                } else {
                    msg.authorName = c.name;
                    msg.authorInitials = initials(c.name, email);
                    msg.viewed = true;
                }
                conv.threads.add(msg);
            }
            conv.createdAt = conv.threads.get(0).createdAt;
            c.conversations.add(conv);
        }
        b.customers.put("email:" + email.toLowerCase(Locale.ROOT), c);
    }

    static Map<String, Object> agentNamed(Beacon b, String name) {
        for (Object a : b.agents) if (name.equals(map(a).get("name"))) return map(a);
        throw new IllegalArgumentException("No agent named " + name + " in the data file");
    }

    // ==== HTTP plumbing ====

    /** A failed request: the status to answer with and a short reason. */
    static class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String reason) { super(reason); this.status = status; }
    }

    /** The answer to a request; body null means an empty body. */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Reply json(int status, Object value) {
            byte[] bytes = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return new Reply(status, "application/json; charset=utf-8", bytes, new LinkedHashMap<>());
        }

        static Reply json(Object value) { return json(200, value); }

        static Reply empty(int status) { return new Reply(status, null, null, new LinkedHashMap<>()); }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The parts of a request the routes need. */
    static class Request {
        final HttpExchange ex;
        final String method;
        final String[] path; // segments after /v1/
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        /** True when the path after the beacon id has this shape; "*" stands for any one segment. */
        boolean at(String shape) {
            String[] want = shape.isEmpty() ? new String[0] : shape.split("/");
            if (want.length != path.length - 1) return false;
            for (int k = 0; k < want.length; k++) {
                if (!want[k].equals("*") && !want[k].equals(path[k + 1])) return false;
            }
            return true;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Throws 405 unless the method is one of these. */
        void allow(String... methods) {
            if (!Arrays.asList(methods).contains(method)) throw new HttpError(405, "Method not allowed");
        }

        /** The body as a JSON object; 400 when it is not one. */
        Map<String, Object> jsonObject() {
            Object value;
            try {
                value = Json.parse(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new HttpError(400, "Body is not valid JSON: " + e.getMessage());
            }
            if (!(value instanceof Map)) throw new HttpError(400, "Body must be a JSON object");
            return map(value);
        }

        /** The 1-based "page" query parameter; 1 when missing. */
        int page() {
            String p = query.getOrDefault("page", "");
            if (p.isEmpty()) return 1;
            if (!p.matches("0*[1-9]\\d{0,8}")) throw new HttpError(400, "Bad page: " + p);
            return Integer.parseInt(p);
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request request = new Request(ex);
            synchronized (this) {
                reply = route(request);
            }
        } catch (HttpError e) {
            reply = Reply.json(e.status, obj("error", e.getMessage()));
        } catch (Exception e) {
            reply = Reply.json(500, obj("error", e.toString()));
        }
        if (reply.contentType() != null) ex.getResponseHeaders().set("Content-Type", reply.contentType());
        reply.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        byte[] body = reply.body() == null ? new byte[0] : reply.body();
        ex.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static HttpError notFound(String what) {
        return new HttpError(404, what + " not found");
    }

    // ==== Routes ====

    /** Picks the handler by the path after the beacon id: a known path asked with another method is 405. */
    Reply route(Request r) {
        Beacon b = beacons.get(r.path[0]);
        if (b == null) throw notFound("Beacon");
        String[] s = r.path;
        if (r.at("")) { r.allow("GET"); return Reply.json(b.config); }
        if (r.at("agents")) { r.allow("GET"); return Reply.json(obj("items", b.agents)); }
        if (r.at("fields/contact-form")) { r.allow("GET"); return Reply.json(obj("items", b.customFields)); }
        if (r.at("docs/suggestions")) { r.allow("GET"); return suggestions(b); }
        if (r.at("docs/search")) { r.allow("GET"); return search(b, r); }
        if (r.at("docs/articles/*")) { r.allow("GET"); return article(b, r, s[3]); }
        if (r.at("customers")) { r.allow("PUT"); return identifyCustomer(b, r); }
        if (r.at("attachments")) { r.allow("POST"); return upload(b, r); }
        if (r.at("mobile-apps/*/push-tokens/*")) { r.allow("PUT"); return pushToken(b, r, s[2], s[4]); }
        if (r.at("conversations")) {
            r.allow("GET", "POST");
            return r.method.equals("GET") ? listConversations(b, r) : createConversation(b, r);
        }
        if (r.at("conversations/count")) { r.allow("GET"); return unreadCount(b, r); }
        if (r.at("conversations/*")) {
            r.allow("GET");
            Conversation conv = conversation(b, r, s[2]);
            return Reply.json(obj("id", conv.id, "subject", conv.subject, "participants", participants(conv),
                "threads", threadsPage(conv, 1, b.pageSize("threads"))));
        }
        if (r.at("conversations/*/threads")) {
            r.allow("GET");
            return Reply.json(threadsPage(conversation(b, r, s[2]), r.page(), b.pageSize("threads")));
        }
        if (r.at("conversations/*/reply")) { r.allow("POST"); return reply(b, r, conversation(b, r, s[2])); }
        if (r.at("conversations/*/mobile-subscriber")) {
            r.allow("PUT");
            conversation(b, r, s[2]).subscribers.add(requiredString(r.jsonObject(), "deviceId"));
            return Reply.empty(200);
        }
        if (r.at("conversations/*/attachments/*")) { r.allow("GET"); return download(conversation(b, r, s[2]), s[4]); }
        throw notFound("Path");
    }

    // ---- Docs ----

    Reply suggestions(Beacon b) {
        List<Object> items = new ArrayList<>();
        for (Object id : b.popularArticles) {
            Map<String, Object> a = b.articles.get(str(id));
            if (a != null) items.add(obj("type", "article", "suggestion", articleRef(a)));
        }
        for (Object link : b.links) {
            items.add(obj("type", "link", "suggestion", obj("url", map(link).get("url"), "text", map(link).get("text"))));
        }
        return Reply.json(obj("items", items));
    }

    Reply search(Beacon b, Request r) {
        String query = r.query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<String> words = query.isEmpty() ? List.of() : Arrays.asList(query.split("\\s+"));
        List<Object> hits = new ArrayList<>();
        for (Map<String, Object> a : b.articles.values()) {
            String text = plainText(str(a.get("text")));
            String haystack = (str(a.get("name")) + " " + text).toLowerCase(Locale.ROOT);
            if (words.stream().allMatch(haystack::contains)) {
                Map<String, Object> hit = articleRef(a);
                hit.put("preview", preview(text));
                hits.add(hit);
            }
        }
        int page = r.page(), size = b.pageSize("docs");
        return withVisitor(r, Reply.json(obj("items", slice(hits, page, size), "paging", paging(page, size, hits.size()))));
    }

    Reply article(Beacon b, Request r, String id) {
        Map<String, Object> a = b.articles.get(id);
        if (a == null) throw notFound("Article");
        List<Object> related = new ArrayList<>();
        for (Object rid : list(a.get("related"))) {
            Map<String, Object> other = b.articles.get(str(rid));
            if (other != null) related.add(articleRef(other));
        }
        Map<String, Object> body = obj("id", a.get("id"), "name", a.get("name"), "text", a.get("text"),
            "url", a.get("url"), "related", related);
        return withVisitor(r, Reply.json(body));
    }

    static Map<String, Object> articleRef(Map<String, Object> a) {
        return obj("id", a.get("id"), "name", a.get("name"), "url", a.get("url"));
    }

    /** Gives a docs visitor without a docs_visitor cookie a new one. */
    Reply withVisitor(Request r, Reply reply) {
        String cookies = r.header("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                if (c.trim().matches("docs_visitor=.+")) return reply;
            }
        }
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        reply.header("Set-Cookie", "docs_visitor=" + hex(bytes) + "; Path=/");
        return reply;
    }

    // ---- Customers ----

    /** Who is calling: a customer key ("email:…" or "device:…") and the e-mail as sent. */
    record Caller(String key, String email) {}

    static final Pattern AUTH = Pattern.compile("Beacon Email=(.*),(DeviceId|Signature)=(.*)");

    /** Reads the Authorization header; 401 when it is missing, malformed or wrongly signed. */
    Caller auth(Beacon b, Request r) {
        String header = r.header("Authorization");
        Matcher m = header == null ? null : AUTH.matcher(header.trim());
        if (m == null || !m.matches()) throw new HttpError(401, "Missing or malformed Authorization header");
        String email = m.group(1).trim(), value = m.group(3).trim();
        // Secure beacons take only signed e-mails; basic beacons take only device ids.
        if (m.group(2).equals("Signature") != b.secure()) {
            throw new HttpError(401, b.secure() ? "This beacon needs a signature" : "This beacon does not take signatures");
        }
        if (b.secure()) {
            byte[] expected = hmacHex(b.secret, email).getBytes(StandardCharsets.UTF_8);
            if (email.isEmpty() || !MessageDigest.isEqual(expected, value.getBytes(StandardCharsets.UTF_8))) {
                throw new HttpError(401, "Bad signature");
            }
        }
        if (!email.isEmpty()) return new Caller("email:" + email.toLowerCase(Locale.ROOT), email);
        if (value.isEmpty()) throw new HttpError(401, "No e-mail and no device id");
        return new Caller("device:" + value, email);
    }

    /** The caller's customer record, made when missing. */
    Customer customerOf(Beacon b, Caller who) {
        return b.customers.computeIfAbsent(who.key(), k -> new Customer());
    }

    /** True when the help desk knows this customer, that is, they have a conversation. */
    static boolean known(Customer c) {
        return c != null && !c.conversations.isEmpty();
    }

    Reply identifyCustomer(Beacon b, Request r) {
        Caller who = auth(b, r);
        Map<String, Object> body = r.jsonObject();
        String name = str(body.get("name"));
        Map<String, Object> attributes = body.get("attributes") == null ? new LinkedHashMap<>() : map(body.get("attributes"));
        Customer c = b.customers.get(who.key());
        if (!known(c)) return Reply.json(obj("status", "NOT_CREATED"));
        if (Objects.equals(name, c.name) && attributes.equals(c.attributes)) return Reply.json(obj("status", "CREATED"));
        c.name = name;
        c.attributes = attributes;
        return Reply.json(obj("status", "UPDATED"));
    }

    Reply upload(Beacon b, Request r) {
        Caller who = auth(b, r);
        Upload u = filePart(r.header("Content-Type"), r.body);
        if (u == null) throw new HttpError(400, "No multipart part named \"file\"");
        u.id = nextId++;
        u.createdAt = now();
        customerOf(b, who).uploads.put(u.id, u);
        return Reply.empty(201).header("Resource-ID", String.valueOf(u.id));
    }

    Reply pushToken(Beacon b, Request r, String appId, String deviceId) {
        auth(b, r);
        b.pushTokens.put(appId + "/" + deviceId, requiredString(r.jsonObject(), "token"));
        return Reply.empty(200);
    }

    // ---- Conversations ----

    Reply createConversation(Beacon b, Request r) {
        Caller who = auth(b, r);
        Map<String, Object> body = r.jsonObject();
        Customer c = b.customers.get(who.key());
        String message = str(body.get("message"));
        List<Upload> files = uploadsNamed(c, body.get("attachments"));
        if ((message == null || message.isBlank()) && files.isEmpty()) throw new HttpError(400, "Empty message");
        Map<Long, String> values = new HashMap<>();
        for (Object v : list(body.get("customFields"))) {
            Object id = map(v).get("id");
            Object value = map(v).get("value");
            if (id instanceof Number && value != null) values.put(((Number) id).longValue(), String.valueOf(value));
        }
        for (Object f : b.customFields) {
            Map<String, Object> field = map(f);
            String value = values.get(((Number) field.get("id")).longValue());
            if (Boolean.TRUE.equals(field.get("required")) && (value == null || value.isBlank())) {
                throw new HttpError(400, "Required field missing: " + field.get("name"));
            }
        }

        c = customerOf(b, who);
        String name = str(body.get("name"));
        if (c.conversations.isEmpty() && name != null && !name.isBlank()) c.name = name;
        Conversation conv = new Conversation();
        conv.id = nextId++;
        conv.subject = str(body.get("subject"));
        conv.customFields = body.get("customFields");
        conv.timeline = body.get("timeline");
        conv.threads.add(customerMessage(c, who, name, message, files));
        conv.createdAt = conv.threads.get(0).createdAt;
        c.conversations.add(conv);
        return Reply.empty(201).header("Resource-ID", String.valueOf(conv.id));
    }

    Reply reply(Beacon b, Request r, Conversation conv) {
        Caller who = auth(b, r);
        Map<String, Object> body = r.jsonObject();
        Customer c = b.customers.get(who.key());
        String message = str(body.get("message"));
        List<Upload> files = uploadsNamed(c, body.get("tags"));
        if ((message == null || message.isBlank()) && files.isEmpty()) throw new HttpError(400, "Empty message");
        conv.threads.add(customerMessage(c, who, null, message, files));
        return Reply.empty(201);
    }

    /** A new thread by the customer; written under the given name, else the one held. */
    Message customerMessage(Customer c, Caller who, String name, String text, List<Upload> files) {
        Message m = new Message();
        m.id = nextId++;
        m.createdAt = now();
        m.body = text == null ? "" : text;
        m.authorName = name != null && !name.isBlank() ? name : c.name;
        m.authorInitials = initials(m.authorName, who.email());
        m.attachments.addAll(files);
        m.viewed = true;
        return m;
    }

    /** The uploads of this customer with the given ids; 400 for an id that is not theirs. */
    static List<Upload> uploadsNamed(Customer c, Object ids) {
        List<Upload> files = new ArrayList<>();
        for (Object id : list(ids)) {
            String text = String.valueOf(id);
            Upload u = c == null || !text.matches("\\d{1,18}") ? null : c.uploads.get(Long.parseLong(text));
            if (u == null) throw new HttpError(400, "Unknown attachment: " + id);
            files.add(u);
        }
        return files;
    }

    /** The caller's conversation with this id; 404 when there is none. */
    Conversation conversation(Beacon b, Request r, String id) {
        Customer c = b.customers.get(auth(b, r).key());
        if (c != null) {
            for (Conversation conv : c.conversations) if (String.valueOf(conv.id).equals(id)) return conv;
        }
        throw notFound("Conversation");
    }

    Reply listConversations(Beacon b, Request r) {
        Customer c = b.customers.get(auth(b, r).key());
        int page = r.page(), size = b.pageSize("conversations");
        List<Conversation> all = c == null ? new ArrayList<>() : new ArrayList<>(c.conversations);
        all.sort(Comparator.comparing((Conversation conv) -> conv.createdAt)
            .thenComparingLong(conv -> conv.id).reversed());
        List<Object> items = new ArrayList<>();
        for (Conversation conv : slice(all, page, size)) {
            items.add(obj("id", conv.id, "threadCount", conv.threads.size(), "subject", conv.subject,
                "firstThread", threadPreview(conv.threads.get(0)),
                "lastThread", threadPreview(conv.threads.get(conv.threads.size() - 1)),
                "participants", participants(conv)));
        }
        return Reply.json(obj("items", items, "paging", paging(page, size, all.size())));
    }

    Reply unreadCount(Beacon b, Request r) {
        Customer c = b.customers.get(auth(b, r).key());
        if (!known(c)) throw notFound("Customer");
        int count = 0;
        for (Conversation conv : c.conversations) {
            if (conv.threads.stream().anyMatch(m -> m.agent != null && !m.viewed)) count++;
        }
        return Reply.json(obj("count", count));
    }

    Reply download(Conversation conv, String attachmentId) {
        for (Message m : conv.threads) {
            for (Upload u : m.attachments) {
                if (String.valueOf(u.id).equals(attachmentId)) {
                    return new Reply(200, u.mimeType, u.bytes, new LinkedHashMap<>())
                        .header("Content-Disposition", "attachment; filename=\"" + u.filename.replace("\"", "'") + "\"");
                }
            }
        }
        throw notFound("Attachment");
    }

    /** One page of threads, newest first; the agent threads on it become viewed. */
    Map<String, Object> threadsPage(Conversation conv, int page, int size) {
        List<Message> newestFirst = new ArrayList<>(conv.threads);
        Collections.reverse(newestFirst);
        List<Object> items = new ArrayList<>();
        for (Message m : slice(newestFirst, page, size)) {
            List<Object> files = new ArrayList<>();
            for (Upload u : m.attachments) {
                files.add(obj("id", u.id, "filename", u.filename, "mimeType", u.mimeType, "createdAt", u.createdAt));
            }
            // customerViewed tells whether the customer had seen it before this read
            items.add(obj("id", m.id, "createdAt", m.createdAt, "body", m.body, "type", "message",
                "customerViewed", m.viewed, "preview", preview(m.body), "createdBy", createdBy(m, "self"),
                "attachments", files));
            m.viewed = true;
        }
        return obj("items", items, "paging", paging(page, size, newestFirst.size()));
    }

    static Map<String, Object> threadPreview(Message m) {
        return obj("preview", preview(m.body), "createdAt", m.createdAt, "createdBy", createdBy(m, "customer"));
    }

    /** The author of a thread: "user" for agents, selfType for the customer. */
    static Map<String, Object> createdBy(Message m, String selfType) {
        if (m.agent != null) {
            return obj("type", "user", "name", m.agent.get("name"), "initials", m.agent.get("initials"), "image", m.agent.get("image"));
        }
        return obj("type", selfType, "name", m.authorName, "initials", m.authorInitials, "image", null);
    }

    /** The agents who wrote in a conversation, in order of their first thread. */
    static List<Object> participants(Conversation conv) {
        Map<Object, Object> byName = new LinkedHashMap<>();
        for (Message m : conv.threads) {
            if (m.agent != null) {
                byName.putIfAbsent(m.agent.get("name"),
                    obj("name", m.agent.get("name"), "initials", m.agent.get("initials"), "image", m.agent.get("image")));
            }
        }
        return new ArrayList<>(byName.values());
    }

    // ==== Helpers ====

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static Map<String, Object> paging(int page, int size, int count) {
        return obj("page", page, "pages", (count + size - 1) / size, "pageSize", size, "count", count);
    }

    /** A LinkedHashMap of alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        if (!(o instanceof Map)) throw new HttpError(400, "Expected a JSON object");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        if (o == null) return new ArrayList<>();
        if (!(o instanceof List)) throw new HttpError(400, "Expected a JSON array");
        return (List<Object>) o;
    }

    static String str(Object o) {
        if (o != null && !(o instanceof String)) throw new HttpError(400, "Expected a string, got " + Json.write(o));
        return (String) o;
    }

    static String requiredString(Map<String, Object> body, String key) {
        String value = str(body.get(key));
        if (value == null || value.isBlank()) throw new HttpError(400, "Missing " + key);
        return value;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Up to two capital letters from the name's first and last words, else the e-mail's first. */
    static String initials(String name, String email) {
        if (name != null && !name.isBlank()) {
            String[] words = name.trim().split("\\s+");
            String first = words[0].substring(0, 1);
            String last = words.length > 1 ? words[words.length - 1].substring(0, 1) : "";
            return (first + last).toUpperCase(Locale.ROOT);
        }
        return email == null || email.isEmpty() ? "" : email.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /** HTML to plain text: tags dropped, common entities decoded, spaces collapsed. */
    static String plainText(String html) {
        String text = html == null ? "" : html.replaceAll("(?i)</?(p|br|li|ul|ol|div|h\\d)\\b[^>]*>", " ").replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return text.replaceAll("\\s+", " ").trim();
    }

    /** The plain text cut to about 120 characters, at a word break. */
    static String preview(String html) {
        String text = plainText(html);
        if (text.length() <= 120) return text;
        int cut = text.lastIndexOf(' ', 120);
        return text.substring(0, cut > 80 ? cut : 120) + "...";
    }

    static String hmacHex(String secret, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    /** The part named "file" of a multipart/form-data body, as an Upload without id; null if none. */
    static Upload filePart(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (bm == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) return null;
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // Parts start after a delimiter line; the first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) return null;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?;\\s*name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("file")) {
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                Upload u = new Upload();
                u.filename = file.find() ? file.group(1) : "file";
                u.mimeType = type.find() ? type.group(1) : "application/octet-stream";
                u.bytes = Arrays.copyOfRange(body, headersEnd + 4, next);
                return u;
            }
            pos = next + 2;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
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
            System.err.println("usage: java HelpDeskServer.java <port> <data-file>");
            System.exit(2);
        }
        HelpDeskServer app = new HelpDeskServer(map(Json.parse(Files.readString(Path.of(args[1])))));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
        server.createContext("/v1/", app::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("HelpDeskServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/v1/");
        System.out.flush();
    }
}
