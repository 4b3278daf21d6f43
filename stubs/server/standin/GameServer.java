// Stand-in game server (JDK only) on 127.0.0.1: the game client's update manifest and page, and the account panel's accounts, captchas, SSO keys, wallet, products, orders and web pages.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Run on its own with {@code java stubs/server/standin/GameServer.java [port]} (default 8765, the
 * port of the build's origin); settings come from -Dstandin.* system properties. Tests start it
 * with {@link #start(int)} on port 0, change the public settings and {@link #stop()} it. State
 * lives in memory for as long as the server runs. Amounts are in fen (1/100 yuan or coin).
 */
public final class GameServer {
    /** Whether new accounts may register (-Dstandin.registration=false turns it off). */
    public volatile boolean registration = !"false".equals(System.getProperty("standin.registration"));
    /** The invitation code registration asks for. */
    public volatile String invitation = System.getProperty("standin.invitation", "PLAY2026");
    /** Wrong passwords in a row after which the account needs a captcha and is locked. */
    public volatile int captchaAfter = Integer.getInteger("standin.captchaAfter", 3);
    /** How long the account stays locked each time the count reaches a multiple of captchaAfter. */
    public volatile int lockSeconds = Integer.getInteger("standin.lockSeconds", 30);
    /** The platform-coin balance a new account starts with. */
    public volatile long balance = Long.getLong("standin.balance", 10000L);
    /** How long an unpaid order stays valid. */
    public volatile int orderSeconds = Integer.getInteger("standin.orderSeconds", 900);
    /** The path prefix under which web SSO keys are issued (POST {webBase}/sso). */
    public volatile String webBase = System.getProperty("standin.webBase", "/sdk");
    /** How long a login ticket stays valid. */
    public volatile int ticketSeconds = Integer.getInteger("standin.ticketSeconds", 86400);
    /** The newest app build in latest.json; above the installed build (1) the client offers an update. */
    public volatile int appCode = Integer.getInteger("standin.appCode", 1);
    /** How that build is offered: "optional" or "forced". */
    public volatile String appMode = System.getProperty("standin.appMode", "optional");
    /** Where the update dialog's download button leads (an https page). */
    public volatile String downloadUrl = System.getProperty("standin.downloadUrl", "https://localhost/sh.apk");

    static final class Product {
        final int id;
        final String title;
        final long amount;
        final int quantity;
        /** Coins credited on delivery (top-up tiers); 0 for goods. */
        final int coins;
        /** Goods that each account may buy once. */
        final boolean once;

        Product(int id, String title, long amount, int quantity, int coins, boolean once) {
            this.id = id;
            this.title = title;
            this.amount = amount;
            this.quantity = quantity;
            this.coins = coins;
            this.once = once;
        }
    }

    static final class Account {
        String name;
        String password;
        String uid;
        long balance;
        final List<Map<String, Object>> ledger = new ArrayList<>();
        final Set<Integer> bought = new HashSet<>();
    }

    /** Wrong-password count and lock of one account name (known or not). */
    static final class Guard {
        int failures;
        long lockedUntil;
    }

    static final class Order {
        String id;
        Account owner;
        Product product;
        String channel;
        String state = "pending";
        long created = System.currentTimeMillis();
    }

    /** A refusal: its status and JSON answer are sent as they are. */
    static final class Answer extends RuntimeException {
        final int status;
        final Map<String, Object> body;

        Answer(int status, Map<String, Object> body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** The server's payment channels: id and name (no https cashier here, so no cashierPrefix). */
    static final Object[][] CHANNELS = {{1, "模拟网银"}};

    /** The catalogue: goods, and top-up tiers (products that credit coins). */
    static final Product[] CATALOGUE = {
                new Product(1, "新手礼包", 600, 1, 0, true),
                new Product(2, "成长礼包", 3000, 1, 0, false),
                new Product(3, "月卡", 3000, 30, 0, false),
                new Product(4, "至尊礼包", 64800, 1, 0, false),
                new Product(101, "6 平台币", 600, 1, 6, false),
                new Product(102, "30 平台币", 3000, 1, 30, false),
                new Product(103, "98 平台币", 9800, 1, 98, false),
                new Product(104, "198 平台币", 19800, 1, 198, false),
                new Product(105, "328 平台币", 32800, 1, 328, false),
                new Product(106, "648 平台币", 64800, 1, 648, false)};

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Guard> guards = new HashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    /** ticket -> {account, issued at} */
    final Map<String, Object[]> tickets = new HashMap<>();
    /** captcha id -> {account, answer, expiry} */
    final Map<String, String[]> captchas = new LinkedHashMap<>();
    /** SSO key -> {account, expiry}; a key is redeemed once. */
    final Map<String, Object[]> keys = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    int nextUid = 10001;

    final HttpServer http;
    final ExecutorService workers;

    GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        workers = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin-http");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        for (Product product : CATALOGUE) {
            products.put(product.id, product);
        }
    }

    /** Adds a product or changes one (coins > 0 makes it a top-up tier). */
    public synchronized void sell(int id, String title, long amount, int quantity, int coins, boolean once) {
        products.put(id, new Product(id, title, amount, quantity, coins, once));
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free port). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The origin the app uses for this server, e.g. http://127.0.0.1:8765/ */
    public String origin() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The answer to the newest captcha issued for the account (what the player reads off the image). */
    public synchronized String captchaAnswer(String account) {
        String answer = null;
        for (String[] captcha : captchas.values()) {
            answer = captcha[0].equals(account) ? captcha[1] : answer;
        }
        return answer;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        GameServer server = start(port);
        System.out.println("Stand-in game server on " + server.origin() + " (invitation code " + server.invitation + ")");
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                route(exchange, method, path, new String(body, StandardCharsets.UTF_8));
            }
        } catch (Answer answer) {
            send(exchange, answer.status, "application/json; charset=utf-8", json(answer.body));
        } catch (RuntimeException exception) {
            send(exchange, 400, "application/json; charset=utf-8", json(obj("message", "请求无效")));
        } finally {
            exchange.close();
        }
    }

    /** One line a route: method and path decide, the handler computes the answer from the request. */
    void route(HttpExchange exchange, String method, String path, String body) throws IOException {
        boolean post = "POST".equals(method);
        String[] part = path.split("/");
        if (!post && path.equals("/api/registration")) {
            reply(exchange, obj("enabled", registration));
        } else if (post && path.equals("/api/register")) {
            reply(exchange, register(parse(body)));
        } else if (post && path.equals("/api/login")) {
            reply(exchange, login(parse(body)));
        } else if (post && path.equals("/api/captcha")) {
            reply(exchange, captcha(text(parse(body), "account")));
        } else if (post && path.equals(webBase + "/sso")) {
            reply(exchange, issue(signedIn(exchange), parse(body)));
        } else if (!post && path.equals("/api/sso")) {
            reply(exchange, redeem(query(exchange, "key")));
        } else if (!post && path.equals("/api/pay/wallet")) {
            reply(exchange, obj("balance", signedIn(exchange).balance));
        } else if (!post && path.equals("/api/pay/wallet/ledger")) {
            reply(exchange, ledger(signedIn(exchange)));
        } else if (!post && path.equals("/api/pay/coin-tiers")) {
            signedIn(exchange);
            reply(exchange, tiers());
        } else if (!post && part.length == 5 && path.startsWith("/api/pay/products/")) {
            reply(exchange, product(signedIn(exchange), number(part[4])));
        } else if (post && part.length == 7 && path.startsWith("/api/pay/orders/") && "products".equals(part[5])) {
            reply(exchange, order(exchange, signedIn(exchange), part[4], number(part[6]), parse(body)));
        } else if (post && path.equals("/api/pay/pay")) {
            reply(exchange, pay(signedIn(exchange), parse(body)));
        } else if (part.length == 3 && path.startsWith("/pay/")) {
            payPage(exchange, part[2], post);
        } else if (!post && (path.equals("/shop/index.html") || path.equals("/forum/index.html"))) {
            send(exchange, 200, "text/html; charset=utf-8", webPage(path).getBytes(StandardCharsets.UTF_8));
        } else if (!post && path.equals("/latest.json")) {
            reply(exchange, latest());
        } else if (!post && path.equals("/")) {
            send(exchange, 200, "text/html; charset=utf-8", GAME_PAGE.getBytes(StandardCharsets.UTF_8));
        } else {
            throw new Answer(404, obj("message", "not found"));
        }
    }

    // ---- accounts ----

    Map<String, Object> register(Map<String, Object> in) {
        String name = text(in, "account").trim();
        String password = text(in, "password");
        if (!registration) {
            throw refuse(403, "新账号注册已暂停");
        }
        int length = password.codePointCount(0, password.length());
        if (name.isEmpty() || name.length() > 32 || length < 6 || length > 15) {
            throw refuse(400, "账号不能为空，密码须为 6–15 个字符");
        }
        if (!invitation.equalsIgnoreCase(text(in, "invitation").trim())) {
            throw refuse(400, "邀请码无效");
        }
        if (accounts.containsKey(name)) {
            // A taken name under captcha control answers as its login would, so the form moves to
            // the login with the captcha row.
            Guard guard = guards.get(name);
            if (guard != null && guard.failures >= captchaAfter) {
                locked(guard);
                throw captchaNeeded(401, "该账号需要验证，请在登录页填写图像验证码", false, 0);
            }
            throw refuse(409, "账号已被注册");
        }
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.uid = String.valueOf(nextUid++);
        account.balance = balance;
        if (balance > 0) {
            record(account, "新账号赠送", balance);
        }
        accounts.put(name, account);
        return session(account);
    }

    Map<String, Object> login(Map<String, Object> in) {
        String name = text(in, "account").trim();
        Guard guard = guards.computeIfAbsent(name, key -> new Guard());
        locked(guard);
        if (guard.failures >= captchaAfter) {
            String[] captcha = captchas.remove(text(in, "captcha_id"));
            boolean solved = captcha != null && captcha[0].equals(name)
                    && Long.parseLong(captcha[2]) > System.currentTimeMillis()
                    && captcha[1].equals(text(in, "captcha_answer").trim());
            if (!solved) {
                throw captchaNeeded(401, text(in, "captcha_id").isEmpty() ? "请填写图像验证码" : "图像验证码错误", true, 0);
            }
        }
        Account account = accounts.get(name);
        if (account == null || !account.password.equals(text(in, "password"))) {
            guard.failures++;
            if (guard.failures % captchaAfter == 0 && lockSeconds > 0) {
                guard.lockedUntil = System.currentTimeMillis() + lockSeconds * 1000L;
                throw captchaNeeded(401, "密码错误次数过多，请 " + lockSeconds + " 秒后再试", false, lockSeconds);
            }
            if (guard.failures >= captchaAfter) {
                throw captchaNeeded(401, "账号或密码错误", false, 0);
            }
            throw refuse(401, "账号或密码错误");
        }
        guards.remove(name);
        return session(account);
    }

    /** During a lock every attempt is answered 429 with the seconds left. */
    void locked(Guard guard) {
        long left = guard.lockedUntil - System.currentTimeMillis();
        if (left > 0) {
            int seconds = (int) ((left + 999) / 1000);
            throw captchaNeeded(429, "尝试次数过多，请 " + seconds + " 秒后再试", false, seconds);
        }
    }

    Map<String, Object> session(Account account) {
        String ticket = hex(16);
        tickets.put(ticket, new Object[]{account, System.currentTimeMillis()});
        return obj("account", account.name, "uid", account.uid, "ticket", ticket);
    }

    Account signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Object[] ticket = header == null || !header.startsWith("Bearer ") ? null : tickets.get(header.substring(7));
        if (ticket == null || (long) ticket[1] + ticketSeconds * 1000L <= System.currentTimeMillis()) {
            throw refuse(401, "登录已过期，请重新登录");
        }
        return (Account) ticket[0];
    }

    /** A 4-digit captcha drawn into a small PNG; each id answers once and for 5 minutes. */
    Map<String, Object> captcha(String account) throws IOException {
        long now = System.currentTimeMillis();
        captchas.values().removeIf(entry -> Long.parseLong(entry[2]) < now);
        String answer = String.format("%04d", random.nextInt(10000));
        String id = hex(8);
        captchas.put(id, new String[]{account.trim(), answer, String.valueOf(now + 300000)});
        return obj("id", id, "image", Base64.getEncoder().encodeToString(draw(answer)));
    }

    /** Digits in a 3x5 dot font, 4 px a dot, each shifted a little, over scattered noise. */
    byte[] draw(String digits) throws IOException {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
                "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};
        BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 36; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, random.nextInt(9) == 0 ? 0xB8C2D0 : 0xF2F4F8);
            }
        }
        for (int d = 0; d < digits.length(); d++) {
            String glyph = font[digits.charAt(d) - '0'];
            int left = 8 + d * 21 + random.nextInt(3);
            int top = 6 + random.nextInt(6);
            for (int dot = 0; dot < 15; dot++) {
                if (glyph.charAt(dot) == '1') {
                    for (int y = 0; y < 4; y++) {
                        for (int x = 0; x < 4; x++) {
                            image.setRGB(left + dot % 3 * 4 + x, top + dot / 3 * 4 + y, 0x1F3A68);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The ticket's own account and uid only; the key is 64 hex characters, redeemed once within 5 minutes. */
    Map<String, Object> issue(Account account, Map<String, Object> in) {
        if (!account.name.equals(text(in, "account")) || !account.uid.equals(text(in, "uid"))) {
            throw refuse(403, "账号与登录凭据不符");
        }
        String key = hex(32);
        keys.put(key, new Object[]{account, System.currentTimeMillis() + 300000});
        return obj("key", key);
    }

    Map<String, Object> redeem(String key) {
        Object[] entry = keys.remove(key);
        if (entry == null || (long) entry[1] < System.currentTimeMillis()) {
            throw refuse(401, "网页授权无效");
        }
        Account account = (Account) entry[0];
        return obj("account", account.name, "uid", account.uid);
    }

    // ---- wallet and payments ----

    void record(Account account, String title, long amount) {
        Map<String, Object> entry = obj("title", title, "amount", amount,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "at", System.currentTimeMillis());
        account.ledger.add(0, entry);
    }

    /** Newest first, with this month's totals in and out. */
    Map<String, Object> ledger(Account account) {
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        long in = 0;
        long out = 0;
        List<Object> entries = new ArrayList<>();
        for (Map<String, Object> entry : account.ledger) {
            long amount = (long) entry.get("amount");
            if ((long) entry.get("at") >= month.getTimeInMillis()) {
                if (amount > 0) {
                    in += amount;
                } else {
                    out -= amount;
                }
            }
            entries.add(obj("title", entry.get("title"), "time", entry.get("time"), "amount", amount));
        }
        return obj("entries", entries, "month_in", in, "month_out", out);
    }

    Map<String, Object> tiers() {
        List<Object> tiers = new ArrayList<>();
        for (Product product : products.values()) {
            if (product.coins > 0) {
                tiers.add(obj("coins", product.coins, "chargeId", product.id, "amount", product.amount));
            }
        }
        return obj("tiers", tiers);
    }

    Product known(int id) {
        Product product = products.get(id);
        if (product == null) {
            throw refuse(404, "商品不存在");
        }
        return product;
    }

    /** Coins cannot buy coins: top-up tiers are sold through the channels only. */
    Map<String, Object> product(Account account, int id) {
        Product product = known(id);
        List<Object> channels = new ArrayList<>();
        for (Object[] channel : CHANNELS) {
            channels.add(obj("id", channel[0], "name", channel[1], "cashierPrefix", ""));
        }
        return obj("product", obj("id", String.valueOf(product.id), "title", product.title, "amount", product.amount,
                "quantity", product.quantity, "wallet_allowed", product.coins == 0, "purchasable", true),
                "payment_channels", channels, "balance", account.balance);
    }

    /**
     * Creates the order under the client's id, or answers its current state. A paid channel order
     * is answered "paid" once and delivered with that answer, so the next look finds it delivered.
     */
    Map<String, Object> order(HttpExchange exchange, Account account, String id, int productId, Map<String, Object> in) {
        Product product = known(productId);
        String channel = text(in, "payment_channel");
        if (!id.matches("[0-9a-f]{32}")) {
            throw refuse(400, "订单号无效");
        }
        Order order = orders.get(id);
        if (order == null) {
            boolean coins = "platform_coin".equals(channel);
            boolean listed = false;
            for (Object[] known : CHANNELS) {
                listed |= channel.equals("channel:" + known[0]);
            }
            if ((!coins && !listed) || (coins && product.coins > 0)) {
                throw refuse(400, "该商品不支持此支付方式");
            }
            if (in.get("amount") != null && ((Number) in.get("amount")).longValue() != product.amount) {
                throw refuse(412, "商品价格已变化，请重新下单");
            }
            if (product.once && account.bought.contains(product.id)) {
                throw refuse(409, "该商品每个账号限购一次");
            }
            order = new Order();
            order.id = id;
            order.owner = account;
            order.product = product;
            order.channel = channel;
            orders.put(id, order);
        } else if (order.owner != account || order.product.id != product.id || !order.channel.equals(channel)) {
            throw refuse(412, "订单与请求不符，请重新下单");
        }
        expire(order);
        Map<String, Object> answer = orderJson(order);
        if (order.channel.startsWith("channel:")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            answer.put("payUrl", "http://" + host + "/pay/" + order.id);
        }
        Map<String, Object> reply = obj("order", answer, "balance", account.balance);
        if ("paid".equals(order.state)) {
            deliver(order);
        }
        return reply;
    }

    Map<String, Object> orderJson(Order order) {
        return obj("id", order.id, "product", String.valueOf(order.product.id), "title", order.product.title,
                "amount", order.product.amount, "state", order.state,
                "delivery_enabled", true, "delivered", "delivered".equals(order.state));
    }

    /** A pending order past its lifetime is gone: 410. */
    void expire(Order order) {
        if ("pending".equals(order.state) && order.created + orderSeconds * 1000L <= System.currentTimeMillis()) {
            orders.remove(order.id);
            throw refuse(410, "订单已失效，请重新下单");
        }
    }

    /** Platform-coin payment of a pending order: the request must match the order; the balance pays it or 402. */
    Map<String, Object> pay(Account account, Map<String, Object> in) {
        Order order = orders.get(text(in, "id"));
        if (order == null || order.owner != account) {
            throw refuse(410, "订单不存在或已失效，请重新下单");
        }
        expire(order);
        if (!"platform_coin".equals(order.channel) || !"platform_coin".equals(text(in, "payment_channel"))
                || in.get("charge_id") == null || ((Number) in.get("charge_id")).intValue() != order.product.id
                || in.get("amount") == null || ((Number) in.get("amount")).longValue() != order.product.amount) {
            throw refuse(412, "订单与请求不符，请重新下单");
        }
        if ("pending".equals(order.state)) {
            if (order.product.once && account.bought.contains(order.product.id)) {
                throw refuse(409, "该商品每个账号限购一次");
            }
            if (account.balance < order.product.amount) {
                throw refuse(402, "平台币余额不足");
            }
            account.balance -= order.product.amount;
            record(account, order.product.title, -order.product.amount);
            order.state = "paid";
            deliver(order);
        }
        return obj("id", order.id, "state", order.state, "delivered", true, "balance", account.balance);
    }

    /** Delivery: coins go to the wallet, goods are marked bought. */
    void deliver(Order order) {
        order.state = "delivered";
        order.owner.bought.add(order.product.id);
        if (order.product.coins > 0) {
            order.owner.balance += order.product.coins * 100L;
            record(order.owner, "充值 " + order.product.coins + " 平台币", order.product.coins * 100L);
        }
    }

    /** The channel's pay page: GET shows the order, POST pays it (the player's bank stands here). */
    void payPage(HttpExchange exchange, String id, boolean post) throws IOException {
        Order order = orders.get(id);
        if (order == null || !order.channel.startsWith("channel:")) {
            throw new Answer(404, obj("message", "订单不存在"));
        }
        String done;
        if (post) {
            expire(order);
            if ("pending".equals(order.state)) {
                order.state = "paid";
            }
            done = "<p>已付款，请返回游戏。</p>";
        } else {
            done = "pending".equals(order.state)
                    ? "<form method=post><button>确认付款 ¥" + yuan(order.product.amount) + "</button></form>"
                    : "<p>订单已付款。</p>";
        }
        String page = "<!doctype html><meta charset=utf-8><meta name=viewport content='width=device-width'>"
                + "<title>模拟网银</title><h3>" + order.product.title + "</h3><p>订单 " + order.id + "</p>" + done;
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The mall and forum pages: they redeem the #sso key and greet the player. */
    String webPage(String path) {
        StringBuilder goods = new StringBuilder();
        for (Product product : products.values()) {
            goods.append("<li>").append(product.title).append(" ¥").append(yuan(product.amount)).append("</li>");
        }
        return "<!doctype html><meta charset=utf-8><meta name=viewport content='width=device-width'>"
                + "<title>" + (path.startsWith("/shop/") ? "活动商城" : "玩家论坛") + "</title>"
                + "<p id=who>正在登录…</p>" + (path.startsWith("/shop/") ? "<ul>" + goods + "</ul>" : "")
                + "<script>var m=/sso=([0-9a-f]{64})/.exec(location.hash),who=document.getElementById('who');"
                + "if(!m){who.textContent='未登录';}else fetch('/api/sso?key='+m[1]).then(function(r){return r.json();})"
                + ".then(function(j){who.textContent=j.account?'欢迎，'+j.account:j.message;});</script>";
    }

    // ---- the game client ----

    /** The update manifest: the app build from the settings, no resources archive (the page loads from here). */
    Map<String, Object> latest() {
        return obj("schema", 1, "android", obj("code", appCode, "mode", appMode, "downloadUrl", downloadUrl),
                "resources", null);
    }

    /** The game page: ready at once, shows the session handed to it, enters with a role for it, and pays or logs out through the app. */
    static final String GAME_PAGE = "<!doctype html><meta charset=utf-8><meta name=viewport content='width=device-width'>"
            + "<title>游戏</title><p id=who>等待登录…</p>"
            + "<button onclick='PlatformScript.pay(JSON.stringify({productId:2}))'>成长礼包</button>"
            + "<button onclick='PlatformScript.logout()'>退出登录</button>"
            + "<script>window.PlatformJava={isShowForum:function(on){},login:function(s){"
            + "document.getElementById('who').textContent='欢迎，'+s.account;PlatformScript.login();"
            + "PlatformScript.onEnterGame(JSON.stringify({server_id:'1',server_name:'一服',role_id:String(s.uid),"
            + "role_name:s.account,level:'1',createtime:'0',leveltime:'0',gender:'0',vip:'0',balance:'0',"
            + "fightValue:'0',profession:'0',partyname:''}));}};"
            + "if(window.PlatformScript)PlatformScript.jsReady();</script>";

    // ---- HTTP and JSON ----

    static Answer refuse(int status, String message) {
        return new Answer(status, obj("message", message));
    }

    static Answer captchaNeeded(int status, String message, boolean invalid, int retryAfter) {
        return new Answer(status, obj("message", message, "captcha_required", true,
                "invalid_captcha", invalid, "retry_after", retryAfter));
    }

    String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder out = new StringBuilder();
        for (byte b : value) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static int number(String value) {
        return Integer.parseInt(value);
    }

    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String text(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString();
    }

    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json(body));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(comma);
                write(out, entry.getKey());
                out.append(':');
                write(out, entry.getValue());
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                out.append(comma);
                write(out, item);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
    }

    /** Reads a flat JSON object (string, number, true, false, null values), as the panel sends. */
    static Map<String, Object> parse(String text) {
        Map<String, Object> map = new LinkedHashMap<>();
        int[] at = {skip(text, 0)};
        expect(text, at, '{');
        if (text.charAt(skip(text, at[0])) == '}') {
            return map;
        }
        while (true) {
            at[0] = skip(text, at[0]);
            String key = string(text, at);
            expect(text, at, ':');
            at[0] = skip(text, at[0]);
            char c = text.charAt(at[0]);
            Object value;
            if (c == '"') {
                value = string(text, at);
            } else {
                int end = at[0];
                while (end < text.length() && "+-.0123456789eEtruefalsn".indexOf(text.charAt(end)) >= 0) {
                    end++;
                }
                String word = text.substring(at[0], end);
                at[0] = end;
                value = word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE
                        : word.equals("null") ? null : word.matches("-?\\d+") ? (Object) Long.parseLong(word) : Double.parseDouble(word);
            }
            map.put(key, value);
            at[0] = skip(text, at[0]);
            if (text.charAt(at[0]) == '}') {
                return map;
            }
            expect(text, at, ',');
        }
    }

    static int skip(String text, int at) {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
        return at;
    }

    static void expect(String text, int[] at, char c) {
        at[0] = skip(text, at[0]);
        if (text.charAt(at[0]) != c) {
            throw new IllegalArgumentException("expected " + c);
        }
        at[0]++;
    }

    static String string(String text, int[] at) {
        expect(text, at, '"');
        StringBuilder out = new StringBuilder();
        while (true) {
            char c = text.charAt(at[0]++);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\') {
                char e = text.charAt(at[0]++);
                if (e == 'u') {
                    out.append((char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16));
                    at[0] += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                out.append(c);
            }
        }
    }
}
