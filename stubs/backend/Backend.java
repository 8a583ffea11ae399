/*
 * Stand-in for the app's own backend server, which can't be had. It is written from the app's
 * calls (presenters, screens, entity classes), not from any real server. It runs inside the JVM
 * (the Robolectric tests) on loopback ports of its own: the JVM's proxy settings point the app's
 * unchanged URLs at it, http directly and https through a CONNECT front to a local HttpsServer
 * whose key keytool makes at start. It routes by path only, keeps its state in memory for one run,
 * seeded from stubs/backend/seed.json, and answers in the envelope that the entity classes parse:
 * code "0" success, "888" the user must log in, anything else a failure with msg; then data.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** The data file, relative to the working directory (the project root under Maven). */
    static final String SEED = "stubs/backend/seed.json";
    /** Every https host that the app's code names: the key's SAN lists them all. */
    static final String HTTPS_HOSTS = "api.example,api.community.example,community.example,image.baidu.com,api.server.example,"
            + "apis.map.qq.com,app-server.example,app.example,backend.example,community-api.example,consult-api.example,"
            + "images.example,img2.woyaogexing.com,media.example,portal.example,puti.zjteam.com,server.example,"
            + "service.example,shop.example,travel-api.example,uploads.example";

    /** Each table and the id key that the entity classes read for its rows. */
    static final String KEYS = "user user_id, banner b_id, article a_id, goods sg_id, shop s_id, course c_id,"
            + " course_cat cc_id, course_item ci_id, collect cl_id, course_buy cb_id, tour t_id, tour_time tt_id,"
            + " tour_article ta_id, conf c_id, message um_id, health_msg mh_id, health_reply mhr_id,"
            + " address ua_id, health uh_id, report ur_id, user_reg ur_id, hospital h_id, office ho_id,"
            + " doctor hod_id, account_log al_id, draw d_id, pay_log pl_id, feedback f_id, click ck_id,"
            + " friend uf_id, meet user_id, tour_order ot_id, shop_order os_id, ride_order or_id, nurse_order on_id, order oid,"
            + " role_reg rr_id, nurse_comment nc_id";

    /**
     * path, operation, table, then flags: "mine" (needs a user; rows are the user's), "user" (needs a
     * user), "k=v" (put into the request: a value to set or to filter by; detail sets it on the row
     * that it reads; "k=@" puts the user's id), "field<table" (detail: that table's rows with the same id, as a list),
     * "+table" (add: copies the row that the request names by that table's id key into the new row).
     */
    static final String[] ROUTES = {
        "/login login", "/login/code codelogin", "/register register", "/forget forget",
        "/mess/code sms", "/pwd/edit pwd", "/user/info me", "/account me",
        "/user/info/edit meedit", "/user/intro/edit meedit", "/rong/register rong",
        "/bind/registration bind", "/upload upload", "/conf conf", "/conf/list conflist",
        "/apk fixed", "/register/url fixed", "/click add click", "/feedback add feedback mine",
        "/banner list banner", "/article list article", "/article/detail detail article",
        "/shop list shop", "/shop/goods/index list goods", "/shop/goods/mine list goods mine",
        "/shop/goods/status edit goods mine",
        "/course/list list course", "/course/cat list course_cat", "/course/detail coursedetail course",
        "/course/item list course_item", "/course/collect add collect mine +course",
        "/course/collect/mine list collect mine", "/course/collect/cancel del collect mine",
        "/course/mine list course_buy mine", "/order/course/create coursebuy course_buy mine",
        "/tour list tour", "/tour/info detail tour", "/tour/time list tour_time",
        "/tour/articleLi list tour_article", "/tour/articleInfo articleInfo tour_article",
        "/tour/article/add add tour_article mine", "/tour/article/mine list tour_article mine",
        "/tour/article/del del tour_article mine",
        "/user/message list message mine", "/user/message/read edit message mine is_read=1",
        "/user/message/read/all editall message mine is_read=1", "/user/message/count count",
        "/message/health/list list health_msg mine", "/message/health/add add health_msg mine",
        "/message/health/detail detail health_msg mine reply<health_reply is_read=1",
        "/message/health/question add health_reply mine type=2",
        "/address list address mine", "/address/add add address mine", "/address/del del address mine",
        "/address/detail detail address mine", "/address/to/default edit address mine is_default=1",
        "/health/list list health mine", "/health/add add health mine", "/health/del del health mine",
        "/user/report list report mine",
        "/user/reg/list list user_reg mine", "/user/reg/add add user_reg mine",
        "/user/reg/del del user_reg mine", "/user/reg/detail detail user_reg mine",
        "/user/reg/last last user_reg mine",
        "/hospital/list list hospital", "/hospital/office/list list office",
        "/hospital/office/doctor/list list doctor",
        "/account/log list account_log mine", "/draw/list list draw mine", "/draw/apply draw draw mine",
        "/pay/logs list pay_log mine", "/friend/mine friends friend mine status=1", "/friend/add friendadd friend mine",
        "/friend/block block friend mine", "/meet/info meetinfo meet user",
        "/meet/index list meet user", "/meet/infoAdd add meet mine",
        "/order/tour/list list tour_order mine", "/order/tour/detail orderdetail tour_order mine",
        "/order/tour/create tourorder tour_order mine", "/order/tour/cancel cancel tour_order mine status=4", "/order/shop/mine list shop_order user seller_id=@",
        "/order/shop/detail detail shop_order user", "/order/ride/list list ride_order user carry_id=@",
        "/order/ride/detail detail ride_order user", "/order/nurse/mine list nurse_order user nurse_id=@",
        "/order/nurse/detail detail nurse_order user",
        "/order/ride/task list ride_order user status=2", "/order/nurse/task list nurse_order user status=2",
        "/order/ride/take take ride_order user status=3 carry_id=@", "/order/nurse/take take nurse_order user status=3 nurse_id=@",
        "/order/ride/pick pick ride_order user", "/order/ride/finish finish ride_order user",
        "/order/nurse/evaluate/detail last nurse_comment user",
        "/register/ride add role_reg mine role=ride", "/register/ride/status last role_reg mine role=ride",
        "/register/doctor add role_reg mine role=doctor", "/register/doctor/status last role_reg mine role=doctor",
        "/register/nurse add role_reg mine role=nurse", "/register/nurse/status last role_reg mine role=nurse",
        "/register/shop add role_reg mine role=shop", "/register/shop/status last role_reg mine role=shop",
        "/pay/token paytoken order user", "/pay/order pay order user",
    };

    /** Text keys that a list matches by substring (the search boxes); the others match exactly. */
    static final List<String> TEXT_KEYS = Arrays.asList("title", "goods_name");
    /** The user's own fields that user/info/edit and user/intro/edit may change. */
    static final List<String> EDITABLE = Arrays.asList("nickname", "name", "avatar", "sex", "birthday", "address", "intro");

    static final Object LOCK = new Object();
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, String> KEY = new HashMap<>();
    static final Map<String, String[]> ROUTE = new HashMap<>();

    static {
        for (String pair : KEYS.split(",")) {
            String[] kv = pair.trim().split(" ");
            KEY.put(kv[0], kv[1]);
        }
        for (String line : ROUTES) {
            String[] words = line.split(" ");
            ROUTE.put(words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    static boolean started;
    static JsonObject seed;
    static Map<String, List<JsonObject>> tables;
    static final Map<String, String> tokens = new HashMap<>();   // auth-token -> user_id
    static final Map<String, String> sms = new HashMap<>();      // phone -> last code sent
    static final Map<String, String> rong = new HashMap<>();     // chat token -> user_id
    static final Map<String, byte[]> uploads = new HashMap<>();  // save_name -> bytes

    private Backend() {
    }

    // ---------------------------------------------------------------- public API

    /** Starts the servers once and points the JVM's proxy settings and trust store at them. */
    public static synchronized void start() {
        if (started) return;
        reset();
        final Exception[] failure = new Exception[1];
        // Threads inherit daemon status: the servers' own dispatcher threads are made from this one.
        Thread starter = new Thread(() -> {
            try {
                open();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) throw new IllegalStateException("backend stand-in did not start", failure[0]);
        started = true;
    }

    /** Puts the state back to the seed: tables, tokens, SMS codes, chat tokens and uploads. */
    public static synchronized void reset() {
        synchronized (LOCK) {
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SEED + " from " + Paths.get("").toAbsolutePath(), e);
            }
            tables = new HashMap<>();
            for (String table : KEY.keySet()) {
                List<JsonObject> rows = new ArrayList<>();
                JsonArray given = seed.getAsJsonObject("tables").getAsJsonArray(table);
                if (given != null) for (JsonElement row : given) rows.add(row.getAsJsonObject().deepCopy());
                tables.put(table, rows);
            }
            tokens.clear();
            sms.clear();
            rong.clear();
            uploads.clear();
        }
    }

    /** The last SMS code sent to that phone, or null: a test reads it as a person reads the SMS. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            return sms.get(phone);
        }
    }

    /** A test's own call that credits a user's balance (in cents); nothing else ever seeds money. */
    public static void credit(String phone, long cents) {
        synchronized (LOCK) {
            JsonObject user = find("user", "phone", phone);
            if (user == null) throw new IllegalArgumentException("no user with phone " + phone);
            user.addProperty("balance", String.valueOf(Long.parseLong(str(user, "balance", "0")) + cents));
            record(user, "2", "充值", cents, "1"); // the balance record of the personal account (type 2)
        }
    }

    /** A test's own call that sets a server switch (conf), as the site's admin would, e.g. is_hide. */
    public static void conf(String key, String val) {
        synchronized (LOCK) {
            find("conf", "key", key).addProperty("val", val);
        }
    }

    /** The user id for a chat token that rong/register issued, or null. */
    public static String rongUser(String rongToken) {
        synchronized (LOCK) {
            return rong.get(rongToken);
        }
    }

    // ---------------------------------------------------------------- servers

    static void open() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", Backend::handle);
        http.setExecutor(pool);
        http.start();

        Path dir = Files.createTempDirectory("backend");
        File store = dir.resolve("backend.p12").toFile();
        store.deleteOnExit();
        dir.toFile().deleteOnExit();
        String password = UUID.randomUUID().toString();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : HTTPS_HOSTS.split(",")) san.append(",dns:").append(host);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                "-dname", "CN=api.example", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store.toPath())) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Backend::handle);
        https.setExecutor(pool);
        https.start();

        ServerSocket front = new ServerSocket(0, 50, loopback);
        int tlsPort = https.getAddress().getPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> tunnel(client, loopback, tlsPort));
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-connect");
        accept.setDaemon(true);
        accept.start();

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1");
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
    }

    /** The CONNECT front: reads the request head, answers 200, then pipes both ways to the HttpsServer. */
    static void tunnel(Socket client, InetAddress loopback, int tlsPort) {
        try {
            InputStream in = client.getInputStream();
            int state = 0;
            while (state < 4) {
                int b = in.read();
                if (b < 0) throw new IOException("closed");
                state = (b == (state % 2 == 0 ? '\r' : '\n')) ? state + 1 : (b == '\r' ? 1 : 0);
            }
            Socket server = new Socket(loopback, tlsPort);
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            client.getOutputStream().flush();
            Thread back = new Thread(() -> pipe(server, client), "backend-tunnel");
            back.setDaemon(true);
            back.start();
            pipe(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side went away
        } finally {
            close(from);
            close(to);
        }
    }

    static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/uploads/")) {
                byte[] file;
                synchronized (LOCK) {
                    file = uploads.get(path.substring("/uploads/".length()));
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                    exchange.sendResponseHeaders(200, file.length);
                    exchange.getResponseBody().write(file);
                }
                return;
            }
            JsonObject reply;
            try {
                synchronized (LOCK) {
                    reply = answer(path, exchange.getRequestHeaders().getFirst("Content-Type"), body,
                            exchange.getRequestHeaders().getFirst("auth-token"));
                }
            } catch (RuntimeException e) {
                reply = fail("服务器错误：" + e);
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    static JsonObject answer(String path, String contentType, byte[] body, String token) {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String[] route = ROUTE.get(path);
        if (route == null) return reply("404", "接口不存在：" + path, null);
        String op = route[0];
        String table = route.length > 1 ? route[1] : null;
        boolean mine = Arrays.asList(route).contains("mine");
        boolean needsUser = mine || Arrays.asList(route).contains("user")
                || Arrays.asList("pwd", "me", "meedit", "rong", "bind", "upload", "count").contains(op);
        JsonObject user = token == null ? null : find("user", "user_id", tokens.get(token));
        if (needsUser && user == null) return reply("888", "请先登录", null);

        if (op.equals("upload")) return upload(contentType, body);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject req = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        List<String> joins = new ArrayList<>();
        String[] children = null;
        JsonObject sets = new JsonObject();
        for (int i = 2; i < route.length; i++) {
            String flag = route[i];
            if (flag.endsWith("=@")) sets.addProperty(flag.substring(0, flag.indexOf('=')), str(user, "user_id", "")); // the user's id
            else if (flag.contains("=")) sets.addProperty(flag.substring(0, flag.indexOf('=')), flag.substring(flag.indexOf('=') + 1));
            else if (flag.startsWith("+")) joins.add(flag.substring(1));
            else if (flag.contains("<")) children = flag.split("<");
        }
        for (Map.Entry<String, JsonElement> e : sets.entrySet()) req.add(e.getKey(), e.getValue());
        String phone = str(req, "phone", "");
        String key = table == null ? null : KEY.get(table);
        JsonObject owner = mine ? user : null;

        switch (op) {
            case "login": {
                JsonObject found = find("user", "phone", phone);
                if (found == null || !str(found, "pwd", "").equals(str(req, "pwd", ""))) return fail("手机号或密码错误");
                return login(found);
            }
            case "codelogin": {
                if (!codeMatches(phone, req)) return fail("验证码错误");
                JsonObject found = find("user", "phone", phone);
                return found == null ? fail("该手机号未注册") : login(found);
            }
            case "register": {
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                if (!codeMatches(phone, req)) return fail("验证码错误");
                if (find("user", "phone", phone) != null) return fail("该手机号已注册");
                if (str(req, "pwd", "").isEmpty()) return fail("请输入密码");
                JsonObject added = insert("user", new JsonObject(), null);
                added.addProperty("phone", phone);
                added.addProperty("pwd", str(req, "pwd", ""));
                added.addProperty("promote_code", str(req, "promote_code", ""));
                added.addProperty("nickname", "用户" + phone.substring(7));
                added.addProperty("register_at", added.get("create_at").getAsString());
                return login(added);
            }
            case "forget": {
                JsonObject found = find("user", "phone", phone);
                if (found == null) return fail("该手机号未注册");
                if (!codeMatches(phone, req)) return fail("验证码错误");
                if (str(req, "pwd", "").isEmpty()) return fail("请输入新密码");
                found.addProperty("pwd", str(req, "pwd", ""));
                return login(found);
            }
            case "pwd": {
                if (!codeMatches(str(user, "phone", ""), req)) return fail("验证码错误");
                if (str(req, "pwd", "").isEmpty()) return fail("请输入新密码");
                user.addProperty("pwd", str(req, "pwd", ""));
                return ok(null);
            }
            case "sms": {
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                sms.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                return ok(null); // no data: CodeResult reads a list here, CurrencyResult an object
            }
            case "me":
                return ok(view(user));
            case "meedit":
                for (String field : EDITABLE) if (req.has(field)) user.addProperty(field, str(req, field, ""));
                return ok(view(user));
            case "rong": {
                String chat = str(user, "rong_token", "");
                if (chat.isEmpty()) {
                    chat = "rong-" + UUID.randomUUID();
                    user.addProperty("rong_token", chat);
                }
                rong.put(chat, str(user, "user_id", ""));
                return reply("0", "操作成功", GSON.toJsonTree(chat));
            }
            case "bind":
                user.addProperty("registration_id", str(req, "registration_id", ""));
                return ok(null);
            case "fixed":
                return ok(seed.getAsJsonObject("values").get(path).deepCopy());
            case "conf": {
                JsonObject conf = find("conf", "key", str(req, "key", ""));
                if (conf == null) return fail("配置不存在");
                JsonObject data = new JsonObject();
                data.addProperty("val", str(conf, "val", ""));
                return ok(data);
            }
            case "conflist": {
                JsonArray list = new JsonArray();
                for (JsonObject conf : tables.get("conf")) {
                    if (str(conf, "key", "").startsWith(str(req, "key", ""))) list.add(view(conf));
                }
                return ok(list);
            }
            case "count": {
                JsonObject data = new JsonObject();
                data.addProperty("mess_count", String.valueOf(unread("message", user)));
                data.addProperty("health_count", String.valueOf(unread("health_msg", user)));
                return ok(data);
            }
            case "list":
                return ok(list(table, req, owner));
            case "detail": {
                JsonObject row = owned(table, key, str(req, key, ""), owner);
                if (row == null) return fail("记录不存在");
                JsonObject data = view(edit(row, sets, key)); // e.g. reading marks it read
                if (children != null) {
                    JsonArray list = new JsonArray();
                    for (JsonObject child : tables.get(children[1])) {
                        if (str(child, key, "").equals(str(row, key, ""))) list.add(view(child));
                    }
                    data.add(children[0], list);
                }
                return ok(data);
            }
            case "last":
                for (JsonObject row : tables.get(table)) if (ownedBy(row, owner) && matches(row, req)) return ok(view(row));
                return ok(new JsonObject());
            case "add": {
                // an id in the request edits that row; a table keyed by user_id holds one row a user
                boolean perUser = key.equals("user_id");
                String id = perUser ? str(user, key, "") : str(req, key, "");
                JsonObject row = id.isEmpty() || id.equals("0") ? null : owned(table, key, id, owner);
                if (row != null) return ok(view(saved(table, edit(row, req, key))));
                if (!perUser && !id.isEmpty() && !id.equals("0")) return fail("记录不存在");
                for (String join : joins) {
                    JsonObject joined = find(join, KEY.get(join), str(req, KEY.get(join), ""));
                    if (joined != null) for (Map.Entry<String, JsonElement> e : joined.entrySet()) {
                        if (!req.has(e.getKey())) req.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                JsonObject added = insert(table, req, user);
                if (table.equals("user_reg")) added.addProperty("order_no", "R" + str(added, "create_at", "") + str(added, key, "")); // as a tour order's
                return ok(view(saved(table, added)));
            }
            case "edit": {
                JsonObject row = owned(table, key, str(req, key, ""), owner);
                if (row == null) return fail("记录不存在");
                return ok(view(saved(table, edit(row, req, key))));
            }
            case "editall":
                for (JsonObject row : tables.get(table)) if (ownedBy(row, owner)) edit(row, req, key);
                return ok(null);
            case "del": {
                JsonObject filter = req.deepCopy();
                filter.remove("page");
                filter.remove("limit");
                if (filter.size() == 0) return fail("缺少参数");
                int before = tables.get(table).size();
                tables.get(table).removeIf(row -> ownedBy(row, owner) && matches(row, filter));
                return before == tables.get(table).size() ? fail("记录不存在") : ok(null);
            }
            case "tourorder": {
                // an unpaid order for the chosen departure; each item of "items" is a traveller
                JsonObject tour = find("tour", "t_id", str(req, "t_id", ""));
                JsonObject time = find("tour_time", "tt_id", str(req, "tt_id", ""));
                if (tour == null || time == null || !str(time, "t_id", "").equals(str(tour, "t_id", ""))) return fail("请选择出行时间");
                JsonArray items = req.has("items") && req.get("items").isJsonArray() ? req.getAsJsonArray("items") : new JsonArray();
                if (items.size() == 0) return fail("请填写出行人");
                JsonObject order = new JsonObject();
                for (String field : new String[]{"t_id", "title", "pic"}) order.addProperty(field, str(tour, field, ""));
                for (String field : new String[]{"tt_id", "start_at", "end_at", "price"}) order.addProperty(field, str(time, field, ""));
                order.addProperty("num", String.valueOf(items.size()));
                order.addProperty("total_price", String.valueOf(Long.parseLong(str(time, "price", "0")) * items.size()));
                order.addProperty("status", "1");
                JsonObject row = insert(table, order, user);
                String id = str(row, key, "");
                row.addProperty("order_no", "T" + str(row, "create_at", "") + id);
                JsonArray member = new JsonArray();
                for (int i = 0; i < items.size(); i++) {
                    JsonObject traveller = items.get(i).getAsJsonObject().deepCopy();
                    traveller.addProperty("otu_id", id + "-" + (i + 1));
                    traveller.addProperty(key, id);
                    member.add(traveller);
                }
                row.add("member", member);
                JsonObject data = new JsonObject();
                data.addProperty("orderid", id);
                data.addProperty("time", str(row, "create_at", ""));
                return ok(data);
            }
            case "orderdetail": {
                // the order and, beside it, the travellers that it holds
                JsonObject row = owned(table, key, str(req, key, ""), owner);
                if (row == null) return fail("记录不存在");
                JsonObject order = view(row);
                JsonObject data = new JsonObject();
                data.add("member", order.has("member") ? order.remove("member") : new JsonArray());
                data.add("order", order);
                return ok(data);
            }
            case "cancel": {
                // only an unpaid order (status 1) may be cancelled
                JsonObject row = owned(table, key, str(req, key, ""), owner);
                if (row == null) return fail("记录不存在");
                if (!str(row, "status", "").equals("1")) return fail("该订单不能取消");
                return ok(view(edit(row, req, key)));
            }
            case "meetinfo": { // uid "" is the user's own profile; friend_status: "1" friends, "2" blocked, "0" neither
                String me = str(user, "user_id", ""), uid = str(req, "uid", "");
                JsonObject row = find(table, key, uid.isEmpty() ? me : uid);
                if (row == null) return ok(null);
                JsonObject data = view(row), link = link(me, uid, false);
                data.addProperty("friend_status", link == null ? "0" : str(link, "status", "0"));
                return ok(data);
            }
            case "friendadd": // makes the friendship at once, both ways, unless the other side has blocked the user
            case "block": {
                String me = str(user, "user_id", ""), to = str(req, "to_id", "");
                if (to.equals(me) || find("user", "user_id", to) == null) return fail("用户不存在");
                link(me, to, true).addProperty("status", op.equals("block") ? "2" : "1");
                JsonObject back = op.equals("block") ? null : link(to, me, true);
                if (back != null && !str(back, "status", "").equals("2")) back.addProperty("status", "1");
                return ok(null);
            }
            case "friends": { // the user's rows, each shown as the friend: their user_id, nickname and avatar
                JsonArray list = list(table, req, user);
                for (JsonElement e : list) {
                    JsonObject row = e.getAsJsonObject(), friend = find("user", "user_id", str(row, "to_id", ""));
                    for (String field : new String[]{"user_id", "nickname", "avatar"}) row.addProperty(field, str(friend, field, ""));
                }
                return ok(list);
            }
            case "coursedetail": { // the course with has_buy and has_collect for the asking user ("0" for nobody)
                JsonObject row = find(table, key, str(req, key, ""));
                if (row == null) return fail("记录不存在");
                JsonObject data = view(row);
                data.addProperty("has_buy", user != null && list("course_buy", req, user).size() > 0 ? "1" : "0");
                data.addProperty("has_collect", user != null && list("collect", req, user).size() > 0 ? "1" : "0");
                return ok(data);
            }
            case "coursebuy": { // pay_method "5" pays from the balance at once, when it covers the price; others get an unpaid order to sign
                JsonObject course = find("course", "c_id", str(req, "c_id", ""));
                if (course == null) return fail("课程不存在");
                if (!str(req, "pay_method", "").equals("5")) {
                    JsonObject order = new JsonObject();
                    order.addProperty("pay_no", "C" + Instant.now().toEpochMilli());
                    order.addProperty("sign", "out_trade_no=" + str(order, "pay_no", ""));
                    return ok(order);
                }
                long price = Long.parseLong(str(course, "price", "0")), balance = Long.parseLong(str(user, "balance", "0"));
                if (balance < price) return fail("余额不足");
                spend(user, price);
                insert(table, view(course), user);
                return ok(null); // no data: LunboResult reads a list here
            }
            case "paytoken": // pay_type "9" is a tour order, any other an order of the web pages (table order, with that type)
            case "pay": { // pay_method "5" pays from the balance when it covers the price; "2" gets an unpaid order to sign
                boolean tour = str(req, "pay_type", "").equals("9");
                String orders = tour ? "tour_order" : table;
                JsonObject order = owned(orders, KEY.get(orders), str(req, "orderid", ""), user);
                if (order == null || !tour && !str(order, "type", "").equals(str(req, "pay_type", ""))) return fail("订单不存在");
                if (!str(order, "status", "").equals("1")) return fail("该订单不是待付款订单");
                JsonObject data = new JsonObject();
                if (op.equals("paytoken")) {
                    order.addProperty("pay_token", UUID.randomUUID().toString());
                    data.addProperty("token", str(order, "pay_token", ""));
                    return ok(data);
                }
                if (!str(req, "token", "").equals(str(order, "pay_token", ""))) return fail("支付token无效");
                long price = Long.parseLong(str(order, tour ? "total_price" : "price", "0")), balance = Long.parseLong(str(user, "balance", "0"));
                if (str(req, "pay_method", "").equals("2")) {
                    data.addProperty("sign", "out_trade_no=" + str(req, "pay_type", "") + "_" + str(req, "orderid", "") + "&total_amount=" + price / 100.0);
                    return ok(data);
                }
                if (!str(req, "pay_method", "").equals("5")) return fail("不支持的支付方式");
                if (balance < price) return fail("余额不足");
                spend(user, price);
                order.addProperty("status", "2");
                data.addProperty("type", str(req, "pay_type", ""));
                data.addProperty("desc", "订单支付");
                data.addProperty("pay_money", String.valueOf(price));
                insert("pay_log", data, user);
                return ok(null); // no data: LunboResult reads a list here
            }
            case "take": {
                // an open task (status 2) becomes the taker's (the flags); its customer gets by SMS the code that finishes it
                JsonObject row = find(table, key, str(req, key, ""));
                if (row == null) return fail("任务不存在");
                if (!str(row, "status", "").equals("2")) return fail("该任务已被接");
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                row.addProperty("finish_code", code);
                sms.put(str(find("user", "user_id", str(row, "user_id", "")), "phone", ""), code);
                edit(row, sets, key);
                return ok(null);
            }
            case "pick":
            case "finish": {
                // only the rider who took the order moves it on: pick sets the pick-up time, finish then needs the customer's code
                JsonObject row = find(table, key, str(req, key, ""));
                if (row == null || !str(row, "carry_id", "").equals(str(user, "user_id", ""))) return fail("订单不存在");
                if (!str(row, "status", "").equals("3")) return fail("订单不在配送中");
                String now = String.valueOf(Instant.now().getEpochSecond());
                if (op.equals("pick")) {
                    row.addProperty("take_at", now);
                    return ok(null);
                }
                if (str(row, "take_at", "0").equals("0")) return fail("请先确认取件");
                if (!str(req, "code", "").equals(str(row, "finish_code", ""))) return fail("确认码错误");
                row.addProperty("status", "4");
                row.addProperty("finish_at", now);
                return ok(null);
            }
            case "draw": {
                // a withdrawal from the account that account_type names (2 own, 3 rider, 4 nurse, 5 shop), refused over its balance
                String field = Map.of("2", "balance", "3", "ride_balance", "4", "nurse_balance", "5", "shop_balance")
                        .get(str(req, "account_type", ""));
                int money = number(str(req, "money", ""), 0);
                if (field == null || money <= 0) return fail("提现金额有误");
                long balance = Long.parseLong(str(user, field, "0"));
                if (money > balance) return fail("余额不足");
                user.addProperty(field, String.valueOf(balance - money));
                record(user, str(req, "account_type", ""), "提现", money, "0");
                return ok(view(insert(table, req, user)));
            }
            case "articleInfo": {
                JsonObject article = find(table, key, str(req, key, ""));
                if (article == null) return fail("文章不存在");
                JsonObject tour = find("tour", "t_id", str(article, "t_id", ""));
                JsonObject data = new JsonObject();
                data.add("article", view(article));
                data.add("tour", tour == null ? new JsonObject() : view(tour));
                return ok(data);
            }
            default:
                throw new IllegalStateException("unknown operation " + op);
        }
    }

    /** Upload: the multipart field "file" is kept under the save_name it returns. */
    static JsonObject upload(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) return fail("缺少文件");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte: indexes stay byte offsets
        int part = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary.group(1), start);
        if (part < 0 || start < 4 || end < 0) return fail("缺少文件");
        Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(part, start));
        String name = filename.find() ? new String(filename.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "";
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String saveName = "up" + (uploads.size() + 1) + "_" + Instant.now().toEpochMilli() + ext;
        uploads.put(saveName, Arrays.copyOfRange(body, start, end));
        JsonObject data = new JsonObject();
        data.addProperty("save_name", saveName);
        data.addProperty("name", name);
        data.addProperty("size", String.valueOf(end - start));
        return ok(data);
    }

    // ---------------------------------------------------------------- records

    static JsonArray list(String table, JsonObject req, JsonObject owner) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : tables.get(table)) if (ownedBy(row, owner) && matches(row, req)) rows.add(row);
        int page = Math.max(1, number(str(req, "page", ""), 1));
        int limit = number(str(req, "limit", ""), req.has("page") ? 10 : Integer.MAX_VALUE);
        JsonArray list = new JsonArray();
        for (int i = (int) Math.min((long) (page - 1) * limit, rows.size()); i < rows.size() && list.size() < limit; i++) {
            list.add(view(rows.get(i)));
        }
        return list;
    }

    /** Whether a row fits the request: each key that the row has and the request gives (not "" or "0"). */
    static boolean matches(JsonObject row, JsonObject req) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey();
            if (k.equals("page") || k.equals("limit") || !e.getValue().isJsonPrimitive()) continue;
            String want = e.getValue().getAsString();
            if (want.isEmpty() || want.equals("0")) continue;
            if (row.has(k)) {
                String have = str(row, k, "");
                if (TEXT_KEYS.contains(k) ? !have.contains(want) : !have.equals(want)) return false;
            } else if (k.endsWith("s") && row.has(k.substring(0, k.length() - 1))) {
                // a comma list of ids, e.g. c_ids
                if (!Arrays.asList(want.split(",")).contains(str(row, k.substring(0, k.length() - 1), ""))) return false;
            }
        }
        return true;
    }

    static boolean ownedBy(JsonObject row, JsonObject owner) {
        return owner == null || str(row, "user_id", "").equals(str(owner, "user_id", ""));
    }

    static JsonObject owned(String table, String key, String id, JsonObject owner) {
        JsonObject row = find(table, key, id);
        return row != null && ownedBy(row, owner) ? row : null;
    }

    static JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonObject row : tables.get(table)) if (str(row, field, "\u0000").equals(value)) return row;
        return null;
    }

    /** A new row, newest first: the table's defaults from the seed, the request, a new id, the user, the time. */
    static JsonObject insert(String table, JsonObject req, JsonObject user) {
        String key = KEY.get(table);
        JsonObject defaults = seed.getAsJsonObject("defaults").getAsJsonObject(table);
        JsonObject row = defaults == null ? new JsonObject() : defaults.deepCopy();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals("page") && !e.getKey().equals("limit")) row.add(e.getKey(), e.getValue().deepCopy());
        }
        long next = 1;
        for (JsonObject other : tables.get(table)) next = Math.max(next, number(str(other, key, ""), 0) + 1L);
        row.addProperty(key, String.valueOf(next));
        if (user != null) row.addProperty("user_id", str(user, "user_id", ""));
        row.addProperty("create_at", String.valueOf(Instant.now().getEpochSecond()));
        tables.get(table).add(0, row);
        return row;
    }

    static JsonObject edit(JsonObject row, JsonObject req, String key) {
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey();
            if (!k.equals(key) && !k.equals("user_id") && !k.equals("page") && !k.equals("limit")) row.add(k, e.getValue().deepCopy());
        }
        return row;
    }

    /** A row just saved: an address saved as the default takes that mark from the user's other addresses. */
    static JsonObject saved(String table, JsonObject row) {
        if (table.equals("address") && str(row, "is_default", "").equals("1")) {
            for (JsonObject other : tables.get(table)) if (other != row && ownedBy(other, row)) other.addProperty("is_default", "0");
        }
        return row;
    }

    /** A payment from the balance, written in the personal account's balance record (type 2) as credit's 充值 is. */
    static void spend(JsonObject user, long price) {
        user.addProperty("balance", String.valueOf(Long.parseLong(str(user, "balance", "0")) - price));
        record(user, "2", "订单支付", price, "0");
    }

    /** A row of an account's balance record (account_log): inc "1" money in, "0" money out. */
    static void record(JsonObject user, String type, String desc, long num, String inc) {
        JsonObject log = new JsonObject();
        log.addProperty("type", type);
        log.addProperty("desc", desc);
        log.addProperty("num", String.valueOf(num));
        log.addProperty("inc", inc);
        insert("account_log", log, user);
    }

    /** A row as replies give it: a copy, no password, and the owner's name and avatar where it has none. */
    static JsonObject view(JsonObject row) {
        JsonObject out = row.deepCopy();
        out.remove("pwd");
        out.remove("finish_code");
        JsonObject owner = find("user", "user_id", str(row, "user_id", ""));
        if (owner != null && owner != row) {
            if (!out.has("nickname")) out.addProperty("nickname", str(owner, "nickname", ""));
            if (!out.has("avatar")) out.addProperty("avatar", str(owner, "avatar", ""));
        }
        return out;
    }

    /** The friend row from one user to another; make adds one (with no status yet) where there is none. */
    static JsonObject link(String from, String to, boolean make) {
        for (JsonObject row : tables.get("friend")) {
            if (str(row, "user_id", "").equals(from) && str(row, "to_id", "").equals(to)) return row;
        }
        if (!make) return null;
        JsonObject req = new JsonObject();
        req.addProperty("to_id", to);
        return insert("friend", req, find("user", "user_id", from));
    }

    static int unread(String table, JsonObject user) {
        int count = 0;
        for (JsonObject row : tables.get(table)) if (ownedBy(row, user) && str(row, "is_read", "1").equals("0")) count++;
        return count;
    }

    // ---------------------------------------------------------------- helpers

    static boolean codeMatches(String phone, JsonObject req) {
        String code = str(req, "code", "");
        return !code.isEmpty() && code.equals(sms.get(phone));
    }

    static JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "user_id", ""));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return ok(data);
    }

    static String str(JsonObject o, String key, String otherwise) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return otherwise;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonObject ok(JsonElement data) {
        return reply("0", "操作成功", data);
    }

    static JsonObject fail(String msg) {
        return reply("1", msg, null);
    }

    static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) reply.add("data", data);
        return reply;
    }
}
