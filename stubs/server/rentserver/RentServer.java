/*
 * Stand-in for the app's own server (every URL in the app points at it, and it can't be had here).
 * Its behaviour is worked out from the app's code: form parameters in, JSON out in the shapes of
 * the classes in bean/, routed by the path after "/v1/" (the hosts differ, the paths are unique).
 * Started on a loopback port by the tests and by the start command; alone: java rentserver.RentServer <port>.
 * State lives in memory, seeded from /rentserver/seed.json.
 */
package rentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class RentServer {

    static final String OK = "0", FAIL = "000001", BAD_SIGN = "000002", BAD_TOKEN = "000014";
    static final String SIGN_KEY = "rentaccount-app";
    static final int PAGE_SIZE = 10;

    static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "visitor/user/get_geetest_config", "visitor/user/send_login_mobile_code", "visitor/user/login",
            "visitor/get_app_version", "visitor/banner/get_first_screen", "visitor/service/service_list",
            "user/send_mobile_code", "user/get_login_user_info", "user/add_devicetoken", "user/logout",
            "member_account/get_member_account_info", "member_account/bind_info", "member_account/withdraw",
            "member_device/get_message_status", "member_device/set_message_status",
            "game_account/get_game_account_list", "game_account/update_pwd", "game_account/update_status",
            "order/order_list", "order/order_info", "account/balance_detail"));

    // fields each answer carries, as in bean/GameAccountResult, OrderListResult, OrderDetailData, BalanceResult
    static final String[] ACCOUNT_FIELDS = {"areaService", "gameAccountId", "gameName", "iconImage", "remindMsg",
            "roleName", "status", "title"};
    static final String[] ORDER_FIELDS = {"areaService", "gameName", "iconImage", "orderNo", "roleName",
            "specification", "status", "statusDes", "title", "totalPrice", "dot"};
    static final String[] ORDER_DETAIL_FIELDS = {"areaService", "beginTime", "createTime", "endTime", "gameName",
            "iconImage", "orderNo", "payTime", "refundPrice", "refundReason", "refundResult", "refundTime",
            "refundType", "roleName", "specification", "status", "statusDes", "title", "totalPrice", "statusSubDes"};
    static final String[] ENTRY_FIELDS = {"balance", "status", "statusDes", "time", "fee", "title", "isTitle"};

    static class User {
        String phone, username, avatarUrl, feeTips;
        BigDecimal availableBalance, freezeIncome, totalIncome, limitCash, feeRate;
        Bind bind;
        List<Account> accounts;
        List<Order> orders;   // newest first; status is the kind: 1 completed, 2 renting, 3 refund
        List<Entry> balance;  // newest first
        Set<String> devices = new HashSet<>();
    }

    static class Bind {
        String account, message, userName;
        int accountType, status;
    }

    static class Account {
        String gameAccountId, gameName, title, roleName, areaService, iconImage, remindMsg, password;
        int status;
    }

    static class Order {
        String orderNo, gameName, title, roleName, areaService, iconImage, specification, totalPrice,
                statusDes, statusSubDes, createTime, payTime, beginTime, endTime,
                refundPrice, refundReason, refundResult, refundTime, refundType;
        int status, dot, daysAgo;
    }

    static class Entry {
        String balance, fee, statusDes, time, title = "";
        int status, daysAgo;
        boolean isTitle;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private final Map<String, User> users = new HashMap<>();          // by phone
    private final Map<String, String> tokens = new HashMap<>();       // token -> phone
    private final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code
    private final Map<String, String> challenges = new HashMap<>();   // issued challenge -> gt
    private final Map<String, Integer> messageSwitch = new HashMap<>(); // deviceName -> isMessage
    private final String gt = md5(UUID.randomUUID().toString());
    private HttpServer http;

    private RentServer() {
        InputStream in = RentServer.class.getResourceAsStream("/rentserver/seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            for (Order o : u.orders) {
                o.createTime = at(o.daysAgo, o.createTime);
                o.payTime = at(o.daysAgo, o.payTime);
                o.beginTime = at(o.daysAgo, o.beginTime);
                o.endTime = at(o.daysAgo, o.endTime);
                o.refundTime = at(o.daysAgo, o.refundTime);
            }
            for (Entry b : u.balance) {
                b.time = at(b.daysAgo, b.time);
            }
            users.put(u.phone, u);
        }
    }

    public static RentServer start(int port) {
        RentServer server = new RentServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.start();
        log("listening on 127.0.0.1:" + server.port());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        start(Integer.parseInt(args[0]));
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String tokenFor(String phone) {
        return login(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int v1 = path.indexOf("/v1/");
        String route = v1 < 0 ? "" : path.substring(v1 + 4);
        Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
        Object answer;
        synchronized (this) {
            answer = ROUTES.contains(route) ? answer(route, params) : null;
        }
        if (answer == null) {
            log(route + " -> 404");
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String json = gson.toJson(answer);
        log(route + " -> " + ((Map<?, ?>) answer).get("code"));
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String route, Map<String, String> p) {
        if (!sign(p).equals(p.get("sign"))) {
            return error(BAD_SIGN, "签名错误");
        }
        switch (route) {
            case "visitor/user/get_geetest_config": {
                String challenge = md5(UUID.randomUUID().toString());
                challenges.put(challenge, gt);
                return ok(map("gt", gt, "challenge", challenge, "success", "1", "new_captcha", "true"));
            }
            case "visitor/user/send_login_mobile_code": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("1\\d{10}")) {
                    return error(FAIL, "手机号格式不正确");
                }
                return sendSms(mobile, p);
            }
            case "visitor/user/login": {
                String mobile = p.getOrDefault("mobile", "");
                String code = smsCodes.get(mobile);
                if (code == null || !code.equals(p.get("code"))) {
                    return error(FAIL, "验证码错误");
                }
                smsCodes.remove(mobile);
                return ok(map("token", login(mobile)));
            }
            case "visitor/get_app_version": {
                JsonObject v = seed.getAsJsonObject("version");
                String appVersion = p.getOrDefault("appVersion", "");
                return ok(map(
                        "isUpdate", compareVersions(appVersion, v.get("latest").getAsString()) < 0 ? 1 : 0,
                        "isForceUpdate", compareVersions(appVersion, v.get("forceBelow").getAsString()) < 0 ? 1 : 0,
                        "updateContent", v.get("updateContent").getAsString(),
                        "appUrl", v.get("appUrl").getAsString()));
            }
            case "visitor/banner/get_first_screen":
                return ok(map("image", seed.get("adImage").getAsString()));
            case "visitor/service/service_list":
                return ok(map("result", seed.get("contacts")));
        }

        String phone = tokens.get(p.getOrDefault("token", ""));
        if (phone == null) {
            return error(BAD_TOKEN, "登录失效");
        }
        User u = users.get(phone);
        switch (route) {
            case "user/send_mobile_code":
                return sendSms(u.phone, p);
            case "user/get_login_user_info":
                return ok(map("username", u.username, "avatarUrl", u.avatarUrl));
            case "user/add_devicetoken": {
                String device = p.getOrDefault("devicetoken", "");
                if (device.isEmpty()) {
                    return error(FAIL, "devicetoken不能为空");
                }
                u.devices.add(device);
                return ok(null);
            }
            case "user/logout":
                tokens.remove(p.get("token"));
                return ok(null);
            case "member_account/get_member_account_info":
                return ok(accountInfo(u));
            case "member_account/bind_info":
                return ok(u.bind);
            case "member_account/withdraw":
                return withdraw(u, p.get("code"));
            case "member_device/get_message_status": {
                String device = p.getOrDefault("deviceName", "");
                if (device.isEmpty()) {
                    return error(FAIL, "deviceName不能为空");
                }
                return ok(map("isMessage", messageSwitch.getOrDefault(device, 1)));
            }
            case "member_device/set_message_status": {
                String device = p.getOrDefault("deviceName", "");
                String isMessage = p.getOrDefault("isMessage", "");
                if (device.isEmpty() || !(isMessage.equals("0") || isMessage.equals("1"))) {
                    return error(FAIL, "参数错误");
                }
                messageSwitch.put(device, Integer.parseInt(isMessage));
                return ok(null);
            }
            case "game_account/get_game_account_list": {
                List<JsonObject> all = new ArrayList<>();
                for (Account a : u.accounts) {
                    all.add(pick(a, ACCOUNT_FIELDS));
                }
                Map<String, Object> data = page(all, p);
                data.put("status", 0);
                return ok(data);
            }
            case "game_account/update_pwd": {
                Account a = findAccount(u, p.get("gameAccountId"));
                String password = p.getOrDefault("password", "");
                if (a == null) {
                    return error(FAIL, "账号不存在");
                }
                if (password.isEmpty()) {
                    return error(FAIL, "密码不能为空");
                }
                a.password = password;
                if (a.status == 4 || a.status == 5) {
                    a.status = 8; // 改密下架
                }
                return accountAnswer(a, "密码修改成功");
            }
            case "game_account/update_status":
                return updateStatus(u, findAccount(u, p.get("gameAccountId")), p.getOrDefault("status", ""));
            case "order/order_list": {
                int type = toInt(p.get("type"), 0);
                List<JsonObject> all = new ArrayList<>();
                for (Order o : u.orders) {
                    if (type == 0 || o.status == type) {
                        all.add(pick(o, ORDER_FIELDS));
                    }
                }
                return ok(page(all, p));
            }
            case "order/order_info":
                for (Order o : u.orders) {
                    if (o.orderNo.equals(p.get("orderNo"))) {
                        return ok(pick(o, ORDER_DETAIL_FIELDS));
                    }
                }
                return error(FAIL, "订单不存在");
            case "account/balance_detail": {
                List<JsonObject> all = new ArrayList<>();
                for (Entry b : u.balance) {
                    all.add(pick(b, ENTRY_FIELDS));
                }
                return ok(page(all, p));
            }
            default:
                return null;
        }
    }

    /** Checks the captcha stand-in's answer to a challenge this server issued (each is good once). */
    private Object sendSms(String phone, Map<String, String> p) {
        String challenge = p.getOrDefault("geetestChallenge", "");
        String issuedGt = challenges.remove(challenge);
        String validate = issuedGt == null ? null : md5(issuedGt + challenge);
        if (validate == null || !validate.equals(p.get("geetestValidate"))
                || !(validate + "|jordan").equals(p.get("geetestSeccode"))) {
            return error(FAIL, "验证失败，请重试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private String login(String phone) {
        if (!users.containsKey(phone)) {
            User u = gson.fromJson(seed.get("newUser"), User.class);
            u.phone = phone;
            u.username = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            users.put(phone, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return token;
    }

    private Map<String, Object> accountInfo(User u) {
        String today = LocalDate.now().toString();
        int todayOrders = 0, usable = 0;
        for (Order o : u.orders) {
            if (o.createTime.startsWith(today)) {
                todayOrders++;
            }
        }
        for (Account a : u.accounts) {
            if (a.status == 4 || a.status == 5) {
                usable++;
            }
        }
        BigDecimal fee = fee(u);
        return map("availableBalance", money(u.availableBalance), "todayOrderCnt", String.valueOf(todayOrders),
                "usableAccountCnt", String.valueOf(usable), "fee", money(fee),
                "freezeIncome", money(u.freezeIncome), "limitCash", money(u.limitCash),
                "totalIncome", money(u.totalIncome), "feeRate", money(u.feeRate), "feeTips", u.feeTips,
                "income", money(u.availableBalance.subtract(fee)));
    }

    private Object withdraw(User u, String code) {
        String sent = smsCodes.get(u.phone);
        if (sent == null || !sent.equals(code)) {
            return error(FAIL, "验证码错误");
        }
        smsCodes.remove(u.phone);
        if (u.bind.status != 1) {
            return error(FAIL, "请先绑定支付宝");
        }
        BigDecimal amount = u.availableBalance;
        if (amount.signum() <= 0 || amount.compareTo(u.limitCash) < 0) {
            return error(FAIL, "可提现金额满" + money(u.limitCash) + "元才能提现");
        }
        Entry e = new Entry();
        e.balance = "-" + money(amount);
        e.fee = money(fee(u));
        e.status = 2;
        e.statusDes = "提现";
        e.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        u.balance.add(0, e);
        u.freezeIncome = u.freezeIncome.add(amount);
        u.availableBalance = BigDecimal.ZERO;
        log("withdrawal of " + money(amount) + " by " + u.phone);
        return reply(OK, "提现申请已提交", null);
    }

    /** The actions AccountAdapter sends, each from the statuses where it offers it. */
    private Object updateStatus(User u, Account a, String action) {
        if (a == null) {
            return error(FAIL, "账号不存在");
        }
        int from = a.status;
        int to;
        String msg;
        if (action.equals("0") && from == 3) {
            to = 1;
            msg = "已提交审核";
        } else if (action.equals("6") && from == 1) {
            to = 3;
            msg = "已取消审核";
        } else if (action.equals("5") && from == 4) {
            to = 11;
            msg = "已下架";
        } else if (action.equals("2") && (from == 9 || from == 10 || from == 11)) {
            to = 4;
            msg = "已上架";
        } else {
            return error(FAIL, "当前状态不能进行此操作");
        }
        a.status = to;
        return accountAnswer(a, msg);
    }

    private Object accountAnswer(Account a, String msg) {
        List<JsonObject> one = new ArrayList<>();
        one.add(pick(a, ACCOUNT_FIELDS));
        return reply(OK, msg, map("isLastPage", true, "page", 1, "pageSize", 1, "status", a.status, "result", one));
    }

    private static Account findAccount(User u, String id) {
        for (Account a : u.accounts) {
            if (a.gameAccountId.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> page(List<JsonObject> all, Map<String, String> p) {
        int page = Math.max(1, toInt(p.get("page"), 1));
        int size = Math.max(1, toInt(p.get("pageSize"), PAGE_SIZE));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        return map("isLastPage", to >= all.size(), "page", page, "pageSize", size,
                "result", new ArrayList<>(all.subList(from, to)));
    }

    /** The named fields of a record, absent strings as "". */
    private JsonObject pick(Object record, String[] fields) {
        JsonObject all = gson.toJsonTree(record).getAsJsonObject();
        JsonObject out = new JsonObject();
        for (String f : fields) {
            out.add(f, all.has(f) ? all.get(f) : new JsonPrimitive(""));
        }
        return out;
    }

    private static BigDecimal fee(User u) {
        return u.availableBalance.multiply(u.feeRate).setScale(2, RoundingMode.HALF_UP);
    }

    /** Same as the app's utils.MD5Utils.sign: key order, no "sign", no empty values, secret key last. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(SIGN_KEY).toString());
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Numeric compare by dot-separated parts; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i], 0) : 0, i < y.length ? toInt(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String at(int daysAgo, String time) {
        return time == null || time.isEmpty() ? time : LocalDate.now().minusDays(daysAgo) + " " + time;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> ok(Object data) {
        return reply(OK, "成功", data);
    }

    private static Map<String, Object> error(String code, String msg) {
        return reply(code, msg, null);
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[RentServer] " + line);
    }
}
