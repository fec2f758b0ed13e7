package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Local stand-in for the data-room web service that the app reaches at WebService.WS_URL (and for
 * the crash-report recorder of fenbetia.CustomFenbeTiaHandler and the help page behind the
 * setting faq_help_url), which cannot be had here. Written from the app's own calls and parsers:
 * it serves only what WebService calls, under "/mobile" and under "/". State is kept in memory
 * (loaded from seed.json at start) and file bytes in a data folder; crash reports are written to
 * dataDir/crash-reports.
 * Start: Server.start(port, dataDir) in tests, or main(port [dataDir]) from the command line.
 */
public class Server {

    static class U {
        int usernr, account_type, last_customer, lnr, created_by;
        String username, password, firstname = "", surname = "", title = "", salutation = "", global_rights = "",
                expiration_date = "1900-01-01", phonenr, company;
        boolean locked_by_admin, locked_for_mobile, mobile_lost;
    }

    static class Room {
        int group_pk, customer_nr, parent, encrypted;
        Integer cryptoType;
        String name, master;
    }

    static class Assign {
        int assignment_pk, usernr, group_pk;
        String rights;
    }

    static class Customer {
        int customer_nr;
        String name, type;
        long total_space;
    }

    static class Seed {
        boolean crypto_enabled;
        JsonArray languages, settings, infoliste;
        List<Customer> customers;
        List<U> users;
        List<Room> rooms;
        List<Assign> assignments;
        List<Map<String, String>> folders;
        Map<String, String> help;
        LinkedHashMap<String, List<String>> texte;
    }

    static class Folder {
        String name;
        Folder parent;
        int groupPk;
        final List<Folder> dirs = new ArrayList<>();
        final List<Rec> files = new ArrayList<>();

        Folder(String name, Folder parent) {
            this.name = name;
            this.parent = parent;
        }

        int group() {
            Folder f = this;
            while (f.parent != null) f = f.parent;
            return f.groupPk;
        }

        boolean isEmpty() {
            return dirs.isEmpty() && files.isEmpty();
        }
    }

    static class Rec {
        int id, classification = 1;
        long size;
        String name, comment = "", expiration = "1900-01-01", logMe = "", logDe = "";
        Folder dir;
    }

    private static final String BAD_CHARS = "/\\:*?\"<>|";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer http;
    private static ExecutorService workers;
    private static File dataDir;
    private static Seed seed;
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<Integer, Folder> roots = new HashMap<>();
    private static final Map<Integer, Rec> files = new HashMap<>();
    private static final Map<String, String> certs = new HashMap<>(), pvtKeys = new HashMap<>(),
            fileKeys = new HashMap<>();
    private static int nextFileId, nextUserNr, nextAssignment, reportNr;
    private static KeyPair caKey;

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "target/stubserver-data"));
        System.out.println("stubserver listening on http://127.0.0.1:" + port + "/mobile");
    }

    /** Loads the seed (system property stubserver.seed, default stubs/server/seed.json) and listens on
     * 127.0.0.1; port 0 picks a free one. Returns the port. */
    public static synchronized int start(int port, File dir) throws IOException {
        stop();
        try (Reader r = new InputStreamReader(Files.newInputStream(
                new File(System.getProperty("stubserver.seed", "stubs/server/seed.json")).toPath()), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        dataDir = dir;
        new File(dir, "files").mkdirs();
        tokens.clear();
        roots.clear();
        files.clear();
        certs.clear();
        pvtKeys.clear();
        fileKeys.clear();
        nextFileId = 1;
        nextUserNr = 1;
        nextAssignment = 1;
        for (U u : seed.users) nextUserNr = Math.max(nextUserNr, u.usernr + 1);
        for (Assign a : seed.assignments) nextAssignment = Math.max(nextAssignment, a.assignment_pk + 1);
        for (Room g : seed.rooms) {
            Folder root = new Folder(g.name, null);
            root.groupPk = g.group_pk;
            roots.put(g.group_pk, root);
        }
        for (Map<String, String> f : seed.folders) {
            Folder at = roots.get(Integer.parseInt(f.get("group_pk")));
            for (String s : segs(f.get("path"))) {
                Folder d = dir(at, s);
                if (d == null) {
                    d = new Folder(s, at);
                    at.dirs.add(d);
                }
                at = d;
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", Server::handle);
        workers = Executors.newCachedThreadPool();
        http.setExecutor(workers);
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            workers.shutdownNow();
            http = null;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.equals("/mobile") || path.startsWith("/mobile/")) path = path.substring(7);
            if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
            String[] p = path.split("/");
            if (path.isEmpty() || path.equals("/")) {
                send(ex, 200, "text/plain; charset=utf-8", "stubserver".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/users/testpost")) {
                send(ex, 200, "text/plain", "/users it's ok".getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/help/")) {
                String lang = path.replaceAll("\\D", "");
                String page = seed.help.get(lang);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "no help page" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/LogRecorder/submiterror.php")) {
                crashReport(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.US_ASCII));
            } else if (path.equals("/files/upload")) {
                JsonObject res;
                synchronized (Server.class) {
                    res = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                json(ex, 200, res);
            } else if (path.equals("/files/download")) {
                synchronized (Server.class) {
                    download(ex, parse(body));
                }
            } else if (ex.getRequestMethod().equals("GET") && p.length >= 4
                    && (p[1].equals("users") || p[1].equals("crypto") || p[1].equals("settings"))) {
                JsonObject res;
                synchronized (Server.class) {
                    res = get(p[1] + "/" + p[2], p[3], p.length > 4 ? p[4] : null);
                }
                json(ex, res == null ? 404 : 200, res == null ? err(31) : res);
            } else if (path.equals("/settings/testget")) {
                json(ex, 200, err(0));
            } else {
                JsonObject res;
                synchronized (Server.class) {
                    res = post(path.substring(1), parse(body), base);
                }
                json(ex, res == null ? 404 : 200, res == null ? err(31) : res);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 200, err(66));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject err(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject ok(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static JsonObject body(Object... keyValues) {
        JsonObject o = new JsonObject();
        o.add("body", ok(keyValues));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s;
    }

    private static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- lookups and rights

    private static U user(String token) {
        Integer nr = token == null ? null : tokens.get(token);
        return nr == null ? null : userByNr(nr);
    }

    private static U userByNr(int nr) {
        for (U u : seed.users) if (u.usernr == nr) return u;
        return null;
    }

    private static U userByName(String name) {
        for (U u : seed.users) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    private static Room room(int pk) {
        for (Room g : seed.rooms) if (g.group_pk == pk) return g;
        return null;
    }

    private static Assign assign(U u, int pk) {
        for (Assign a : seed.assignments) if (a.usernr == u.usernr && a.group_pk == pk) return a;
        return null;
    }

    /** a = all; e (rename) and c also come with u, as in the app's User.hasRightFor. */
    private static boolean may(U u, int pk, char right) {
        Assign a = assign(u, pk);
        if (a == null || a.rights == null) return false;
        return a.rights.indexOf('a') >= 0 || a.rights.indexOf(right) >= 0
                || ((right == 'e' || right == 'c') && a.rights.indexOf('u') >= 0);
    }

    private static List<String> segs(String path) {
        List<String> r = new ArrayList<>();
        if (path != null) for (String s : path.split("/")) if (!s.isEmpty()) r.add(s);
        return r;
    }

    private static Folder dir(Folder f, String name) {
        for (Folder d : f.dirs) if (d.name.equalsIgnoreCase(name)) return d;
        return null;
    }

    private static Rec file(Folder f, String name) {
        for (Rec r : f.files) if (r.name.equalsIgnoreCase(name)) return r;
        return null;
    }

    private static boolean taken(Folder f, String name, Object self) {
        Object d = dir(f, name), r = file(f, name);
        return (d != null && d != self) || (r != null && r != self);
    }

    private static Folder find(int pk, List<String> path) {
        Folder f = roots.get(pk);
        for (int i = 0; f != null && i < path.size(); i++) f = dir(f, path.get(i));
        return f;
    }

    private static boolean badName(String name) {
        if (name == null || name.trim().isEmpty()) return true;
        for (char c : name.toCharArray()) if (BAD_CHARS.indexOf(c) >= 0) return true;
        return false;
    }

    private static File blob(int id) {
        return new File(new File(dataDir, "files"), String.valueOf(id));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---------------------------------------------------------------- GET endpoints

    private static JsonObject get(String what, String token, String arg) {
        U u = user(token);
        switch (what) {
            case "crypto/enable":
                return u == null ? err(7) : ok("error", 0, "enable", seed.crypto_enabled);
            case "crypto/isRoomEncrypted": {
                if (u == null) return err(7);
                Room g = arg == null || !arg.matches("\\d+") ? null : room(Integer.parseInt(arg));
                return g == null ? err(27) : ok("error", 0, "isRoomEncrypted", seed.crypto_enabled ? g.encrypted : 0);
            }
            case "users/allForGroupWithKeys": {
                if (u == null) return err(7);
                JsonArray users = new JsonArray();
                int pk = arg == null || !arg.matches("\\d+") ? 0 : Integer.parseInt(arg);
                for (U m : seed.users)
                    if (assign(m, pk) != null && (m == u || certs.containsKey(m.username))) users.add(userJson(m, null));
                return body("users", users);
            }
            case "users/masterkeyHolders": {
                if (u == null) return err(7);
                Room g = arg == null || !arg.matches("\\d+") ? null : room(Integer.parseInt(arg));
                if (g == null) return err(27);
                JsonArray users = new JsonArray();
                U m = g.master == null ? null : userByName(g.master);
                if (m != null) users.add(userJson(m, null));
                return ok("error", 0, "users", users);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- POST endpoints

    private static JsonObject post(String what, JsonObject q, String base) throws Exception {
        switch (what) {
            case "users/auth":
                return auth(q);
            case "users/signup":
                return signup(q);
        }
        U u = user(str(q, "token"));
        if (u == null) {
            return what.matches("users/.*|settings/.*|texte/.*|files/.*|crypto/.*") ? err(7) : null;
        }
        switch (what) {
            case "users/user":
                return ok("body", userJson(u, u.last_customer));
            case "settings/user":
                return settings(u, base);
            case "files/all":
                return tree(u, num(q, "customer_nr", u.last_customer));
            case "settings/infoliste":
                return body("infolistes", seed.infoliste);
            case "texte/all":
                return texte();
            case "users/all":
                return usersAll(u);
            case "users/insert":
                return insertUser(u, q);
            case "settings/updatecustomer":
                return updateCustomer(u, num(q, "customer_nr", 0));
            case "files/createfolder":
                return createFolder(u, num(q, "group_pk", 0), str(q, "path"));
            case "files/renamefolder":
                return renameFolder(u, num(q, "group_pk", 0), str(q, "old_path"), str(q, "new_path"));
            case "files/rename":
                return renameFile(u, num(q, "fileID", 0), str(q, "name"));
            case "files/movefolder":
                return err(moveFolder(u, find(num(q, "group_pk", 0), segs(str(q, "old_path"))),
                        num(q, "destGroupPk", 0), str(q, "new_path")));
            case "files/move":
                return err(moveFile(u, num(q, "fileID", 0), num(q, "destGroupPk", 0), str(q, "path")));
            case "files/copy":
                return err(copyFile(u, num(q, "fileID", 0), num(q, "group_pk", 0), str(q, "path")));
            case "files/moveAll":
            case "files/copyAllFiles":
                return moveOrCopyAll(u, q, what.equals("files/moveAll"));
            case "files/delete":
                return err(deleteFile(u, num(q, "fileID", 0)));
            case "files/deletefolder":
                return err(deleteFolder(u, num(q, "group_pk", 0), str(q, "path"), num(q, "content", 0) == 1));
            case "files/deleteAll":
                return deleteAll(u, q);
            case "files/update":
                return update(u, q);
            case "files/createlink":
                return createLink(u, q, base);
            default:
                if (what.startsWith("crypto/")) return crypto(u, what.substring(7), q);
                return null;
        }
    }

    private static JsonObject auth(JsonObject q) {
        U u = userByName(String.valueOf(str(q, "username")));
        if (u == null || !u.password.equals(str(q, "password"))) return err(2);
        if (u.mobile_lost) return err(4);
        if (u.locked_for_mobile) return err(5);
        if (u.locked_by_admin) return err(6);
        if (!u.expiration_date.isEmpty() && !u.expiration_date.startsWith("1900")
                && u.expiration_date.compareTo(today().substring(0, 10)) < 0) return err(3);
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, u.usernr);
        return body("token", token);
    }

    /** The user keys of /users/user; groups (with rights and encrypted) of one customer, or all. */
    private static JsonObject userJson(U u, Integer customerNr) {
        JsonArray groups = new JsonArray();
        for (Assign a : seed.assignments) {
            Room g = room(a.group_pk);
            if (a.usernr != u.usernr || g == null || (customerNr != null && g.customer_nr != customerNr)) continue;
            groups.add(ok("assignment_pk", a.assignment_pk, "name", g.name, "rights", a.rights,
                    "customer_nr", g.customer_nr, "group_pk", g.group_pk, "encrypted", g.encrypted));
        }
        return ok("usernr", u.usernr, "username", u.username, "firstname", u.firstname, "surname", u.surname,
                "title", u.title, "salutation", u.salutation, "account_type", u.account_type,
                "global_rights", u.global_rights, "last_customer", u.last_customer,
                "expiration_date", u.expiration_date, "mobile_lost", u.mobile_lost,
                "locked_for_mobile", u.locked_for_mobile, "locked_by_admin", u.locked_by_admin, "groups", groups);
    }

    private static JsonObject settings(U u, String base) {
        JsonArray settings = new JsonArray();
        for (JsonElement e : seed.settings) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("default_value", str(s, "default_value").replace("{base}", base));
            settings.add(s);
        }
        JsonArray customers = new JsonArray();
        for (Customer c : seed.customers) {
            boolean member = c.customer_nr == u.last_customer;
            for (Assign a : seed.assignments)
                if (a.usernr == u.usernr && room(a.group_pk) != null && room(a.group_pk).customer_nr == c.customer_nr) member = true;
            if (member) customers.add(ok("customer_nr", c.customer_nr, "name", c.name, "type", c.type));
        }
        return body("languages", seed.languages, "settings", settings, "customers", customers);
    }

    private static JsonObject texte() {
        JsonArray rows = new JsonArray();
        int tnr = 1;
        for (Map.Entry<String, List<String>> t : seed.texte.entrySet()) {
            for (int lnr = 1; lnr <= t.getValue().size(); lnr++)
                rows.add(ok("bez", t.getKey(), "text", t.getValue().get(lnr - 1), "tnr", tnr, "lnr", lnr));
            tnr++;
        }
        return body("texte", rows);
    }

    private static Customer customer(int nr) {
        for (Customer c : seed.customers) if (c.customer_nr == nr) return c;
        return null;
    }

    private static long used(int customerNr) {
        long used = 0;
        for (Rec r : files.values()) if (room(r.dir.group()).customer_nr == customerNr) used += r.size;
        return used;
    }

    private static JsonObject tree(U u, int customerNr) {
        Customer c = customer(customerNr);
        if (c == null) return err(9);
        JsonArray groups = new JsonArray(), nodes = new JsonArray();
        for (Room g : seed.rooms) {
            Assign a = assign(u, g.group_pk);
            if (a == null || g.customer_nr != customerNr) continue;
            JsonObject group = ok("group_pk", g.group_pk, "assignment_pk", a.assignment_pk, "customer_nr",
                    g.customer_nr, "name", g.name, "rights", a.rights, "encrypted", g.encrypted);
            if (g.cryptoType != null) group.addProperty("cryptoType", g.cryptoType);
            groups.add(group);
            Room parent = room(g.parent);
            if (parent == null || assign(u, parent.group_pk) == null) nodes.add(roomNode(u, g));
        }
        return body("total_space", c.total_space, "used_space", used(customerNr), "groups", groups, "nodes", nodes);
    }

    /** A room: its folders and files, then its visible subrooms, placed directly in its nodes. */
    private static JsonObject roomNode(U u, Room g) {
        JsonObject n = folderNode(roots.get(g.group_pk), g);
        n.addProperty("is_group", 1);
        n.addProperty("is_assigned", 1);
        n.addProperty("parent", g.parent);
        for (Room sub : seed.rooms)
            if (sub.parent == g.group_pk && assign(u, sub.group_pk) != null)
                n.getAsJsonArray("nodes").add(roomNode(u, sub));
        return n;
    }

    private static JsonObject folderNode(Folder f, Room g) {
        JsonArray nodes = new JsonArray();
        for (Folder d : f.dirs) nodes.add(folderNode(d, g));
        for (Rec r : f.files)
            nodes.add(ok("type", "0", "name", r.name, "group_pk", g.group_pk, "parent", 0, "encrypted", g.encrypted,
                    "fileID", r.id, "file_size", r.size, "expiration_date", r.expiration,
                    "classification", r.classification, "comment", r.comment, "log_me", r.logMe, "log_de", r.logDe));
        return ok("type", "1", "name", f.parent == null ? g.name : f.name, "group_pk", g.group_pk, "parent", 0,
                "encrypted", g.encrypted, "nodes", nodes);
    }

    // ---------------------------------------------------------------- users

    private static JsonObject usersAll(U u) {
        JsonArray users = new JsonArray();
        for (U m : seed.users) {
            JsonObject j = userJson(m, u.last_customer);
            if (j.getAsJsonArray("groups").size() > 0 || m.created_by == u.usernr) users.add(j);
        }
        return body("users", users);
    }

    private static JsonObject insertUser(U u, JsonObject q) {
        if (u.account_type != 2 && !u.global_rights.contains("z")) return err(26);
        JsonObject b = q.getAsJsonObject("body");
        if (b == null || text(b, "username").isEmpty()) return err(36);
        if (userByName(str(b, "username")) != null) return err(8);
        JsonArray gs = b.getAsJsonArray("groups");
        Room g = gs == null || gs.size() == 0 ? null : room(num(gs.get(0).getAsJsonObject(), "group_pk", 0));
        if (g == null || assign(u, g.group_pk) == null) return err(27);
        U n = newUser(str(b, "username"), b);
        n.account_type = num(b, "account_type", 0);
        n.global_rights = text(b, "global_rights");
        String exp = str(b, "expiration_date");
        n.expiration_date = exp == null || exp.isEmpty() ? "1900-01-01" : exp;
        n.last_customer = g.customer_nr;
        n.lnr = num(q, "lnr", 1);
        n.created_by = u.usernr;
        n.password = newPassword(n);
        seed.users.add(n);
        Assign a = new Assign();
        a.assignment_pk = nextAssignment++;
        a.usernr = n.usernr;
        a.group_pk = g.group_pk;
        a.rights = text(b, "rights");
        seed.assignments.add(a);
        return err(0);
    }

    /** A new user with the next number, the name and the names and titles given in fields. */
    private static U newUser(String name, JsonObject fields) {
        U n = new U();
        n.usernr = nextUserNr++;
        n.username = name;
        n.firstname = text(fields, "firstname");
        n.surname = text(fields, "surname");
        n.title = text(fields, "title");
        n.salutation = text(fields, "salutation");
        return n;
    }

    private static JsonObject signup(JsonObject q) {
        String name = text(q, "username");
        if (name.isEmpty()) return err(36);
        if (userByName(name) != null) return err(8);
        U n = newUser(name, q);
        n.phonenr = str(q, "phonenr");
        n.company = str(q, "company");
        n.lnr = num(q, "lnr", 1);
        n.last_customer = seed.customers.get(0).customer_nr;
        n.password = newPassword(n);
        seed.users.add(n);
        return body("status", 200);
    }

    /** No password comes with a new account: make one and "mail" it to the server's log. */
    private static String newPassword(U n) {
        byte[] b = new byte[9];
        RANDOM.nextBytes(b);
        String pw = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        System.out.println("stubserver: account " + n.username + " (usernr " + n.usernr + ") password " + pw);
        return pw;
    }

    private static JsonObject updateCustomer(U u, int nr) {
        boolean member = false;
        for (Assign a : seed.assignments)
            if (a.usernr == u.usernr && room(a.group_pk) != null && room(a.group_pk).customer_nr == nr) member = true;
        if (customer(nr) == null || !member) return err(9);
        u.last_customer = nr;
        return body("status", 200);
    }

    // ---------------------------------------------------------------- files

    private static JsonObject createFolder(U u, int pk, String path) {
        if (roots.get(pk) == null) return err(27);
        if (!may(u, pk, 'u')) return err(33);
        List<String> s = segs(path);
        if (s.isEmpty()) return err(32);
        String name = s.remove(s.size() - 1);
        Folder parent = find(pk, s);
        if (parent == null) return err(10);
        if (badName(name)) return err(32);
        if (taken(parent, name, null)) return err(13);
        parent.dirs.add(new Folder(name, parent));
        return err(0);
    }

    private static JsonObject renameFolder(U u, int pk, String oldPath, String newPath) {
        List<String> from = segs(oldPath), to = segs(newPath);
        Folder f = from.isEmpty() ? null : find(pk, from);
        if (f == null || to.isEmpty()) return err(12);
        if (!may(u, pk, 'e')) return err(33);
        String name = to.remove(to.size() - 1);
        if (find(pk, to) != f.parent) return err(10);
        if (badName(name)) return err(32);
        if (taken(f.parent, name, f)) return err(13);
        f.name = name;
        return err(0);
    }

    private static JsonObject renameFile(U u, int id, String name) {
        Rec r = files.get(id);
        if (r == null) return err(12);
        if (!may(u, r.dir.group(), 'e')) return err(33);
        if (badName(name)) return err(32);
        if (taken(r.dir, name, r)) return err(13);
        r.name = name;
        return err(0);
    }

    private static int moveFolder(U u, Folder f, int destPk, String destPath) {
        Folder dest = find(destPk, segs(destPath));
        if (f == null || f.parent == null || dest == null || dest == f.parent) return 12;
        for (Folder d = dest; d != null; d = d.parent) if (d == f) return 12;
        if (!may(u, f.group(), 'u') || !may(u, destPk, 'u')) return 33;
        if (taken(dest, f.name, null)) return 13;
        f.parent.dirs.remove(f);
        f.parent = dest;
        dest.dirs.add(f);
        return 0;
    }

    private static int moveFile(U u, int id, int destPk, String destPath) {
        Rec r = files.get(id);
        Folder dest = find(destPk, segs(destPath));
        if (r == null || dest == null || dest == r.dir) return 12;
        if (!may(u, r.dir.group(), 'u') || !may(u, destPk, 'u')) return 33;
        if (taken(dest, r.name, null)) return 13;
        r.dir.files.remove(r);
        r.dir = dest;
        dest.files.add(r);
        return 0;
    }

    /** The copy gets a new id and the same bytes; the file keys of the original are copied too. */
    private static int copyFile(U u, int id, int destPk, String destPath) throws IOException {
        Rec r = files.get(id);
        Folder dest = find(destPk, segs(destPath));
        if (r == null || dest == null) return 12;
        if (assign(u, r.dir.group()) == null || !may(u, destPk, 'u')) return 33;
        if (taken(dest, r.name, null)) return 13;
        Rec c = new Rec();
        c.id = nextFileId++;
        c.name = r.name;
        c.size = r.size;
        c.comment = r.comment;
        c.expiration = r.expiration;
        c.classification = r.classification;
        c.logMe = u.username;
        c.logDe = today();
        c.dir = dest;
        Files.copy(blob(r.id).toPath(), blob(c.id).toPath());
        for (Map.Entry<String, String> k : new ArrayList<>(fileKeys.entrySet()))
            if (k.getKey().startsWith(r.id + "\n")) fileKeys.put(c.id + k.getKey().substring(k.getKey().indexOf('\n')), k.getValue());
        files.put(c.id, c);
        dest.files.add(c);
        return 0;
    }

    /** Partial failures (19 move, 20 copy) list exactly the ids and names that were sent. */
    private static JsonObject moveOrCopyAll(U u, JsonObject q, boolean move) throws IOException {
        int toPk = num(q, "toGroupPk", 0), fromPk = num(q, "fromGroupPk", 0);
        String toPath = str(q, "toPath"), fromPath = str(q, "fromPath");
        JsonArray badFiles = new JsonArray(), badFolders = new JsonArray();
        JsonArray ids = q.has("files") ? q.getAsJsonArray("files") : new JsonArray();
        for (JsonElement e : ids) {
            int code = move ? moveFile(u, e.getAsInt(), toPk, toPath) : copyFile(u, e.getAsInt(), toPk, toPath);
            if (code != 0) badFiles.add(ok("id", e.getAsInt(), "error", code));
        }
        if (move && q.has("folders")) {
            for (JsonElement e : q.getAsJsonArray("folders")) {
                List<String> path = segs(fromPath);
                path.add(e.getAsString());
                int code = moveFolder(u, find(fromPk, path), toPk, toPath);
                if (code != 0) badFolders.add(ok("name", e.getAsString(), "error", code));
            }
        }
        if (badFiles.size() == 0 && badFolders.size() == 0) return err(0);
        JsonObject res = body("files", badFiles, "folders", badFolders);
        res.addProperty("error", move ? 19 : 20);
        return res;
    }

    private static void drop(Rec r) {
        r.dir.files.remove(r);
        files.remove(r.id);
        blob(r.id).delete();
        fileKeys.keySet().removeIf(k -> k.startsWith(r.id + "\n"));
    }

    private static void dropAll(Folder f) {
        for (Rec r : new ArrayList<>(f.files)) drop(r);
        for (Folder d : new ArrayList<>(f.dirs)) dropAll(d);
        if (f.parent != null) f.parent.dirs.remove(f);
    }

    private static int deleteFile(U u, int id) {
        Rec r = files.get(id);
        if (r == null) return 12;
        if (!may(u, r.dir.group(), 'd')) return 33;
        drop(r);
        return 0;
    }

    private static int deleteFolder(U u, int pk, String path, boolean content) {
        List<String> s = segs(path);
        Folder f = s.isEmpty() ? null : find(pk, s);
        if (f == null) return 12;
        if (!may(u, pk, 'd')) return 33;
        if (!content && !f.isEmpty()) return 14;
        dropAll(f);
        return 0;
    }

    /** content 0: nothing is deleted while a listed folder is non-empty (14 names them as sent). */
    private static JsonObject deleteAll(U u, JsonObject q) {
        int pk = num(q, "group_pk", 0), content = num(q, "content", 0);
        List<String> parent = segs(str(q, "parent_path"));
        String folderText = str(q, "folders");
        JsonArray folders = folderText == null ? new JsonArray() : JsonParser.parseString(folderText).getAsJsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement e : folders)
            names.add(e.isJsonObject() ? str(e.getAsJsonObject(), "name") : e.getAsString());
        if (content == 0) {
            JsonArray nonEmpty = new JsonArray();
            for (String n : names) {
                List<String> path = new ArrayList<>(parent);
                path.add(n);
                Folder f = find(pk, path);
                if (f != null && !f.isEmpty()) nonEmpty.add(n);
            }
            if (nonEmpty.size() > 0) {
                JsonObject res = body("non_empty", nonEmpty);
                res.addProperty("error", 14);
                return res;
            }
        }
        JsonArray badFiles = new JsonArray(), badFolders = new JsonArray();
        JsonArray ids = q.has("files") ? q.getAsJsonArray("files") : new JsonArray();
        for (JsonElement e : ids) {
            int code = deleteFile(u, e.getAsInt());
            if (code != 0) badFiles.add(ok("id", e.getAsInt(), "error", code));
        }
        for (String n : names) {
            int code = deleteFolder(u, pk, String.join("/", parent) + "/" + n, true);
            if (code != 0) badFolders.add(ok("name", n, "error", code));
        }
        if (badFiles.size() == 0 && badFolders.size() == 0) return err(0);
        JsonObject res = body("files", badFiles, "folders", badFolders);
        res.addProperty("error", 18);
        return res;
    }

    /** Only the keys that are sent change: a new comment needs u, a new expiry d. */
    private static JsonObject update(U u, JsonObject q) {
        Rec r = files.get(num(q, "fileID", 0));
        if (r == null) return err(12);
        String comment = str(q, "comment"), exp = str(q, "expiration_date");
        if (exp != null && exp.isEmpty()) exp = "1900-01-01";
        int pk = r.dir.group();
        if (comment != null && !comment.equals(r.comment) && !may(u, pk, 'u')) return err(33);
        if (exp != null && !exp.equals(r.expiration) && !may(u, pk, 'd')) return err(33);
        if (comment != null) r.comment = comment;
        if (exp != null) r.expiration = exp;
        return err(0);
    }

    private static JsonObject createLink(U u, JsonObject q, String base) {
        Rec r = files.get(num(q, "fileID", 0));
        if (r == null) return err(12);
        if (assign(u, r.dir.group()) == null || !u.global_rights.contains("s")) return err(33);
        byte[] b = new byte[9];
        RANDOM.nextBytes(b);
        JsonObject res = body("link", base + "/mobile/share/",
                "link_code", Base64.getUrlEncoder().withoutPadding().encodeToString(b));
        res.addProperty("error", 0);
        return res;
    }

    private static JsonObject upload(String contentType, byte[] data) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] content = null;
        String fileName = null;
        String boundary = contentType == null ? "" : contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split("\r\n--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head), value = part.substring(head + 4);
            String name = headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = new String(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        U u = user(fields.get("token"));
        if (u == null) return err(7);
        int pk = fields.containsKey("group_pk") && fields.get("group_pk").matches("\\d+") ? Integer.parseInt(fields.get("group_pk")) : 0;
        Room g = room(pk);
        if (g == null || assign(u, pk) == null) return err(27);
        if (!may(u, pk, 'u')) return err(33);
        Folder dest = find(pk, segs(fields.get("parent_path")));
        if (dest == null) return err(10);
        if (content == null || badName(fileName)) return err(32);
        Rec old = file(dest, fileName);
        if (dir(dest, fileName) != null || (old != null && !"1".equals(fields.get("overwrite")))) return err(13);
        if (used(g.customer_nr) - (old == null ? 0 : old.size) + content.length > customer(g.customer_nr).total_space) return err(17);
        String classification = fields.getOrDefault("classification", "1");
        if (old != null) drop(old);
        Rec r = new Rec();
        r.classification = classification.matches("\\d+") ? Integer.parseInt(classification) : 1;
        r.id = nextFileId++;
        r.name = fileName;
        r.size = content.length;
        r.comment = fields.getOrDefault("comment", "");
        String exp = fields.get("expiration_date");
        r.expiration = exp == null || exp.isEmpty() ? "1900-01-01" : exp;
        r.logMe = u.username;
        r.logDe = today();
        r.dir = dest;
        Files.write(blob(r.id).toPath(), content);
        files.put(r.id, r);
        dest.files.add(r);
        return body("fileID", r.id);
    }

    /** Success is the raw bytes; an error is a short JSON object (never 55 or 200). */
    private static void download(HttpExchange ex, JsonObject q) throws IOException {
        U u = user(str(q, "token"));
        Rec r = u == null ? null : files.get(num(q, "fileID", 0));
        if (u == null || r == null || assign(u, r.dir.group()) == null) {
            json(ex, 200, err(u == null ? 7 : r == null ? 12 : 33));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(blob(r.id).toPath()));
    }

    // ---------------------------------------------------------------- crypto

    private static JsonObject crypto(U u, String what, JsonObject q) throws Exception {
        switch (what) {
            case "getpubkey": {
                String name = str(q, "username");
                U owner = name == null ? null : userByName(name);
                if (owner == null) return err(25);
                String cert = certs.get(owner.username);
                return cert == null ? err(29) : ok("error", 0, "key", cert);
            }
            case "setpubkey":
                return store(certs, u.username, str(q, "pubkey"));
            case "signcert":
                return signCert(str(q, "cert_body"));
            case "setpvtkey":
                return store(pvtKeys, u.username, str(q, "pvtkey"));
            case "getpvtkey": {
                String owner = u.username;
                if (q.has("roomId") && !q.get("roomId").isJsonNull()) {
                    Room g = room(num(q, "roomId", 0));
                    if (g == null) return err(27);
                    owner = g.master;
                }
                String key = owner == null ? null : pvtKeys.get(owner);
                return key == null ? err(29) : ok("error", 0, "key", key);
            }
            case "setfilekey": {
                Rec r = files.get(num(q, "fileID", 0));
                String login = str(q, "user_login");
                if (r == null) return err(65);
                if (login == null || userByName(login) == null) return err(25);
                return store(fileKeys, r.id + "\n" + userByName(login).username, str(q, "filekey"));
            }
            case "getfilekey": {
                Rec r = files.get(num(q, "fileID", 0));
                if (r == null) return err(12);
                String owner = u.username;
                if (q.has("roomId") && !q.get("roomId").isJsonNull()) {
                    Room g = room(num(q, "roomId", 0));
                    if (g == null) return err(27);
                    owner = g.master;
                }
                String key = owner == null ? null : fileKeys.get(r.id + "\n" + owner);
                return key == null ? err(29) : ok("error", 0, "key", key);
            }
            default:
                return null;
        }
    }

    private static JsonObject store(Map<String, String> map, String key, String value) {
        if (value == null || value.isEmpty()) return err(36);
        map.put(key, value);
        return err(0);
    }

    /** Issues an X.509 v3 certificate for the request's public key and subject, signed by the
     * server's own CA key (made on first use). */
    private static JsonObject signCert(String csrPem) throws Exception {
        if (csrPem == null || !csrPem.contains("-----BEGIN")) return err(36);
        byte[] der = Base64.getMimeDecoder().decode(csrPem.replaceAll("-----[A-Z ]+-----", "").trim());
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(der);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                csr.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded()));
        if (caKey == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            caKey = kpg.generateKeyPair();
        }
        long now = System.currentTimeMillis();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(new BigInteger(64, RANDOM).add(BigInteger.ONE));
        gen.setIssuerDN(new X509Name("CN=stubserver CA"));
        gen.setSubjectDN(csr.getCertificationRequestInfo().getSubject());
        gen.setNotBefore(new Date(now - 86400000L));
        gen.setNotAfter(new Date(now + 10L * 365 * 86400000L));
        gen.setPublicKey(key);
        gen.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate cert = gen.generate(caKey.getPrivate());
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        return ok("error", 0, "key", pem);
    }

    // ---------------------------------------------------------------- crash reports

    /** Form fields error, appid, appver as CustomFenbeTiaHandler posts them: one file per report. */
    private static synchronized void crashReport(String form) throws IOException {
        StringBuilder text = new StringBuilder();
        String error = "";
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String k = URLDecoder.decode(pair.substring(0, eq), "UTF-8"), v = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (k.equals("error")) error = v;
            else text.append(k).append(": ").append(v).append('\n');
        }
        File dir = new File(dataDir, "crash-reports");
        dir.mkdirs();
        Files.write(new File(dir, "report-" + (++reportNr) + "-" + System.currentTimeMillis() + ".txt").toPath(),
                (text + "\n" + error).getBytes(StandardCharsets.UTF_8));
    }
}
