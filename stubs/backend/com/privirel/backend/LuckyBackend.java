package com.privirel.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the app's backend (the real service can't be had): a small HTTP server on a
 * loopback port with in-memory state seeded from backend-seed.json; the icons it hands out are
 * icon.png. It does the work of each endpoint the app calls, per user, the user being the one whose session cookie the request
 * carries (set by user/login). Answers are the {code,msg,data} envelope the app parses.
 */
public class LuckyBackend {

    /** One user's state. */
    public static class User {
        public int uid;
        public String mobile;
        public String password;
        public String inviteCode;
        public int gold;
        public Integer invitedBy;
        public final Map<Integer, Integer> taskStatus = new HashMap<>();
        public final Map<Integer, List<String>> signDays = new HashMap<>();
        public final List<Integer> ignored = new ArrayList<>();
        public final List<String[]> invitees = new ArrayList<>();
        public final List<Integer> shares = new ArrayList<>();
        public final Map<String, Integer> channelGold = new HashMap<>();
        public String sharedDay;
    }

    /** A stored upload: the path it was posted to, its form fields and the file's bytes. */
    public static class Upload {
        public int uid;
        public String path;
        public Map<String, String> fields = new HashMap<>();
        public byte[] bytes;
    }

    private final HttpServer server;
    private JSONObject seed;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    public final List<Map<String, String>> loginLogs = new ArrayList<>();
    /** Every path requested, in order. */
    public final List<String> requests = new ArrayList<>();
    private int nextShareId = 1;
    /** The day the server takes as today, yyyy-MM-dd. */
    public String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** port 0 takes any free port. */
    public LuckyBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app uses as its domain, ending with "/". */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Drops all state and loads the seed again. */
    public synchronized void reset() throws IOException {
        try (InputStream in = LuckyBackend.class.getResourceAsStream("/backend-seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        users.clear();
        sessions.clear();
        creditedOrders.clear();
        uploads.clear();
        loginLogs.clear();
        requests.clear();
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.uid = j.getIntValue("uid");
            u.mobile = j.getString("mobile");
            u.password = j.getString("password");
            u.inviteCode = j.getString("invite_code");
            u.gold = j.getIntValue("gold");
            users.put(u.uid, u);
        }
    }

    public User user(int uid) {
        return users.get(uid);
    }

    /** Logs a user in as the login page does, and returns the session cookie value. */
    public synchronized String login(String mobile, String password) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, u.uid);
                return token;
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The token the app builds for a request: md5(md5(uid + appId + value)). */
    public static String token(int uid, int appId, String value) {
        return md5(md5(uid + "" + appId + value));
    }

    /** The bytes of a task's APK. */
    public byte[] apk(int appId) {
        JSONObject task = task(appId);
        byte[] bytes = new byte[task.getIntValue("size")];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + appId);
        }
        return bytes;
    }

    private JSONObject task(int appId) {
        for (Object o : seed.getJSONArray("tasks")) {
            if (((JSONObject) o).getIntValue("app_id") == appId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static class Call {
        HttpExchange ex;
        String path;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        byte[] body;
        User user;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.ex = ex;
            c.path = ex.getRequestURI().getPath().substring(1);
            parseQuery(ex.getRequestURI().getRawQuery(), c.query);
            c.body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(c.body, StandardCharsets.UTF_8), c.form);
            }
            synchronized (this) {
                requests.add(c.path);
                c.user = sessionUser(ex.getRequestHeaders().getFirst("Cookie"));
                route(c);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private User sessionUser(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                return users.get(sessions.get(kv[1]));
            }
        }
        return null;
    }

    private static void parseQuery(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private void route(Call c) throws IOException {
        switch (c.path) {
            case "back/index": ok(c, seed.getJSONArray("back_rules")); return;
            case "back/url": send(c.ex, 200, "application/json", bytes(new JSONObject().fluentPut("data", seed.getJSONArray("title_sites")))); return;
            case "task/index": taskIndex(c); return;
            case "task/unfinished": taskUnfinished(c); return;
            case "task/view": taskView(c); return;
            case "task/pass": taskPass(c); return;
            case "task/sign_log": signLog(c); return;
            case "task/feedback": feedback(c); return;
            case "task/get_packet": getPacket(c); return;
            case "task/set_packet": setPacket(c); return;
            case "integral-wall/channel": channels(c); return;
            case "integral-wall/message": channelMessage(c); return;
            case "integral-wall/all": channelCredit(c); return;
            case "invite/info": inviteInfo(c); return;
            case "invite/list": inviteList(c); return;
            case "invite/log": inviteLog(c); return;
            case "user/login": userLogin(c); return;
            case "user/logout": userLogout(c); return;
            case "user/avator": case "share/photo": upload(c); return;
            case "user/login_log": loginLog(c); return;
            default:
        }
        if (c.path.startsWith("download/")) {
            download(c);
        } else if (c.path.startsWith("icon/")) {
            // the icons it hands out (task icon_path, channel img): one plain image
            try (InputStream in = LuckyBackend.class.getResourceAsStream("/icon.png")) {
                send(c.ex, 200, "image/png", in.readAllBytes());
            }
        } else {
            page(c, 200, c.path);
        }
    }

    private static byte[] bytes(Object json) {
        return JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void answer(Call c, int code, String msg, Object data) throws IOException {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("msg", msg);
        env.put("data", data);
        send(c.ex, 200, "application/json", bytes(env));
    }

    private void ok(Call c, Object data) throws IOException {
        answer(c, 0, "ok", data);
    }

    private boolean needLogin(Call c) throws IOException {
        if (c.user == null) {
            answer(c, 2, "请先登录", null);
            return true;
        }
        return false;
    }

    private void page(Call c, int status, String title) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        send(c.ex, status, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- tasks

    private int status(User u, int appId) {
        return u == null ? 0 : u.taskStatus.getOrDefault(appId, 0);
    }

    private boolean signedToday(User u, int appId) {
        return u != null && u.signDays.getOrDefault(appId, new ArrayList<>()).contains(today);
    }

    private JSONObject appJson(Call c, JSONObject task) {
        int appId = task.getIntValue("app_id");
        JSONObject j = new JSONObject(true);
        j.put("app_id", appId);
        j.put("gold", task.getIntValue("gold"));
        j.put("icon_path", domain() + "icon/" + appId + ".png");
        j.put("name", task.getString("name"));
        j.put("size", task.getIntValue("size"));
        j.put("package_name", task.getString("package_name"));
        j.put("desc", task.getString("desc"));
        int status = status(c.user, appId);
        if (task.getIntValue("type") == 2 && status == 3) {
            status = signedToday(c.user, appId) ? 11 : 10;
        }
        j.put("status", status);
        j.put("download_url", domain() + "download/" + appId + ".apk");
        return j;
    }

    private List<JSONObject> tasks(Call c, int type) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : seed.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("type") == type && (c.user == null || !c.user.ignored.contains(t.getIntValue("app_id")))) {
                list.add(appJson(c, t));
            }
        }
        return list;
    }

    private void taskIndex(Call c) throws IOException {
        User u = c.user;
        JSONObject d = new JSONObject(true);
        d.put("status", u == null ? 2 : 1);
        d.put("gold", u == null ? 0 : u.gold);
        d.put("list", tasks(c, 1));
        d.put("uid", u == null ? -1 : u.uid);
        d.put("date", today);
        d.put("share", u != null && today.equals(u.sharedDay));
        d.put("invited", u != null && u.invitedBy != null);
        d.put("invite_gold", seed.getJSONObject("invite").getIntValue("invite_gold"));
        int unfinished = 0;
        for (JSONObject t : tasks(c, 2)) {
            if (t.getIntValue("status") != 11) {
                unfinished++;
            }
        }
        d.put("unfinished_num", unfinished);
        ok(c, d);
    }

    private void taskUnfinished(Call c) throws IOException {
        ok(c, new JSONObject().fluentPut("list", tasks(c, 2)));
    }

    private void taskView(Call c) throws IOException {
        int appId = Integer.parseInt(c.form.getOrDefault("app_id", "0"));
        JSONObject task = task(appId);
        if (task == null) {
            answer(c, 1, "任务不存在", null);
            return;
        }
        boolean sign = task.getIntValue("type") == 2;
        JSONObject d = new JSONObject(true);
        d.put("app_info", appJson(c, task));
        d.put("type", task.getIntValue("type"));
        d.put("today", sign ? 0 : 1);
        d.put("need_time", task.getIntValue("need_time") * 1000);
        d.put("uid", c.user == null ? -1 : c.user.uid);
        JSONArray steps = new JSONArray();
        if (sign) {
            int signed = c.user == null ? 0 : c.user.signDays.getOrDefault(appId, new ArrayList<>()).size();
            boolean todayDone = signedToday(c.user, appId);
            for (int i = 0; i < task.getIntValue("sign_days"); i++) {
                int st = i < signed ? 1 : (i == signed && !todayDone ? 2 : 0);
                steps.add(new JSONObject(true).fluentPut("msg", "第" + (i + 1) + "天打开<font color=\"#ff6600\">"
                        + task.getString("name") + "</font>得" + task.getIntValue("gold") + "金币").fluentPut("status", st));
            }
        }
        d.put("list", steps);
        ok(c, d);
    }

    /** task/pass: status 4 started, 1 downloaded, 2 installed, 3 today's task done (coins). */
    private void taskPass(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        int appId = Integer.parseInt(c.form.getOrDefault("app_id", "0"));
        String status = c.form.getOrDefault("status", "");
        JSONObject task = task(appId);
        if (task == null) {
            answer(c, 4, "任务不存在", null);
            return;
        }
        if (!token(c.user.uid, appId, status).equals(c.query.get("token"))) {
            answer(c, 2, "参数错误", null);
            return;
        }
        int current = status(c.user, appId);
        if (current == 3) {
            answer(c, 3, "任务已完成", null);
            return;
        }
        int next = Integer.parseInt(status);
        c.user.taskStatus.put(appId, next);
        if (next == 3) {
            int gold = task.getIntValue("gold");
            c.user.gold += gold;
            if (task.getIntValue("type") == 2) {
                c.user.signDays.computeIfAbsent(appId, k -> new ArrayList<>()).add(today);
            }
            ok(c, new JSONObject(true).fluentPut("gold", gold).fluentPut("times", 1));
        } else {
            ok(c, null);
        }
    }

    /** task/sign_log: a sign-in day of a sign-in task (coins once a day). */
    private void signLog(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        int appId = Integer.parseInt(c.form.getOrDefault("app_id", "0"));
        String day = c.form.getOrDefault("today", "");
        JSONObject task = task(appId);
        if (task == null || !token(c.user.uid, appId, day).equals(c.query.get("token"))) {
            answer(c, 2, "参数错误", null);
            return;
        }
        List<String> days = c.user.signDays.computeIfAbsent(appId, k -> new ArrayList<>());
        if (days.contains(today)) {
            answer(c, 4, "今日已签到", null);
            return;
        }
        days.add(today);
        c.user.taskStatus.put(appId, 3);
        int gold = task.getIntValue("gold");
        c.user.gold += gold;
        ok(c, new JSONObject(true).fluentPut("gold", gold).fluentPut("times", days.size()));
    }

    private void feedback(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        int appId = Integer.parseInt(c.form.getOrDefault("app_id", "0"));
        if (task(appId) == null) {
            answer(c, 1, "任务不存在", null);
            return;
        }
        c.user.ignored.add(appId);
        ok(c, null);
    }

    private void download(Call c) throws IOException {
        int appId = Integer.parseInt(c.path.replaceAll("[^0-9]", ""));
        if (task(appId) == null) {
            send(c.ex, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] apk = apk(appId);
        String range = c.ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= apk.length) {
            send(c.ex, 416, "text/plain", new byte[0]);
            return;
        }
        c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
        byte[] part = new byte[apk.length - from];
        System.arraycopy(apk, from, part, 0, part.length);
        send(c.ex, 206, "application/vnd.android.package-archive", part);
    }

    // ---------------------------------------------------------------- channels

    private void channels(Call c) throws IOException {
        JSONArray info = new JSONArray();
        for (Object o : seed.getJSONArray("channels")) {
            JSONObject ch = (JSONObject) ((JSONObject) o).clone();
            ch.put("img", domain() + "icon/" + ch.getString("type") + ".png");
            info.add(ch);
        }
        ok(c, new JSONObject(true).fluentPut("show", 1).fluentPut("info", info));
    }

    private void channelMessage(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        String type = c.query.getOrDefault("type", "");
        int gold = c.user.channelGold.getOrDefault(type, 0);
        ok(c, new JSONArray().fluentAdd(new JSONObject().fluentPut("gold", "您在该渠道已获得" + gold + "金币")));
    }

    /** integral-wall/all: an offer wall's points for a user (0 credited, 3 order already credited). */
    private final List<String> creditedOrders = new ArrayList<>();

    private void channelCredit(Call c) throws IOException {
        User u = users.get(Integer.parseInt(c.form.getOrDefault("uid", "-1")));
        if (u == null) {
            answer(c, 1, "参数错误", null);
            return;
        }
        if (creditedOrders.contains(c.form.get("order"))) {
            answer(c, 3, "已到账", null);
            return;
        }
        creditedOrders.add(c.form.get("order"));
        int gold = (int) Float.parseFloat(c.form.getOrDefault("gold", "0"));
        u.channelGold.merge(c.form.getOrDefault("channel", ""), gold, Integer::sum);
        u.gold += gold;
        ok(c, null);
    }

    // ---------------------------------------------------------------- invite and share

    private void inviteInfo(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        JSONObject inv = seed.getJSONObject("invite");
        int each = inv.getIntValue("invite_gold");
        JSONObject d = new JSONObject(true);
        d.put("num", c.user.invitees.size());
        d.put("gold", c.user.invitees.size() * each);
        d.put("invite_code", c.user.inviteCode);
        d.put("invited", c.user.invitedBy != null);
        d.put("invite_gold", each);
        d.put("title", inv.getString("title"));
        d.put("desc", inv.getString("desc"));
        d.put("url", domain() + "user/reg?code=" + c.user.inviteCode);
        ok(c, d);
    }

    private void inviteList(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        int size = seed.getJSONObject("invite").getIntValue("page_size");
        int page = Integer.parseInt(c.form.getOrDefault("page", "1"));
        List<String[]> all = c.user.invitees;
        int from = (page - 1) * size;
        if (from >= all.size()) {
            ok(c, "");
            return;
        }
        JSONArray rows = new JSONArray();
        for (String[] row : all.subList(from, Math.min(from + size, all.size()))) {
            rows.add(new JSONObject(true).fluentPut("mobile", row[0])
                    .fluentPut("created_at", row[1]));
        }
        ok(c, rows);
    }

    /** invite/log: 0 ok (the inviter is credited), 2 unknown code, 3 already invited, 5 own code. */
    private void inviteLog(Call c) throws IOException {
        if (c.user == null) {
            answer(c, 1, "请先登录", null);
            return;
        }
        String code = c.form.getOrDefault("invite_code", "");
        User inviter = null;
        for (User u : users.values()) {
            if (u.inviteCode.equals(code)) {
                inviter = u;
            }
        }
        if (inviter == null) {
            answer(c, 2, "邀请码不存在", null);
        } else if (inviter == c.user) {
            answer(c, 5, "不能填写自己的邀请码", null);
        } else if (c.user.invitedBy != null) {
            answer(c, 3, "已经填写过邀请码", null);
        } else {
            c.user.invitedBy = inviter.uid;
            inviter.invitees.add(new String[]{c.user.mobile, today + " 12:00:00"});
            inviter.gold += seed.getJSONObject("invite").getIntValue("invite_gold");
            ok(c, null);
        }
    }

    private void getPacket(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        if (today.equals(c.user.sharedDay)) {
            answer(c, 3, "今日已分享", null);
            return;
        }
        JSONObject p = seed.getJSONObject("packet");
        int id = nextShareId++;
        ok(c, new JSONObject(true).fluentPut("id", id).fluentPut("url", domain() + "share/packet?id=" + id)
                .fluentPut("title", p.getString("title")).fluentPut("desc", p.getString("desc")));
    }

    private void setPacket(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        c.user.shares.add(Integer.parseInt(c.form.getOrDefault("id", "-1")));
        c.user.sharedDay = today;
        ok(c, null);
    }

    // ---------------------------------------------------------------- user

    private void userLogin(Call c) throws IOException {
        if (!"POST".equals(c.ex.getRequestMethod())) {
            page(c, 200, "user/login");
            return;
        }
        String token = login(c.form.getOrDefault("mobile", ""), c.form.getOrDefault("password", ""));
        if (token == null) {
            answer(c, 1, "手机号或密码错误", null);
            return;
        }
        c.ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        ok(c, new JSONObject().fluentPut("uid", sessions.get(token)));
    }

    private void userLogout(Call c) throws IOException {
        sessions.values().removeIf(uid -> c.user != null && uid == c.user.uid);
        page(c, 200, "user/logout");
    }

    private void loginLog(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        Map<String, String> log = new HashMap<>(c.form);
        log.put("uid", String.valueOf(c.user.uid));
        loginLogs.add(log);
        ok(c, null);
    }

    /** Multipart upload: the file part's bytes and the text fields are stored for the user. */
    private void upload(Call c) throws IOException {
        if (needLogin(c)) {
            return;
        }
        String type = c.ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Upload up = new Upload();
        up.uid = c.user.uid;
        up.path = c.path;
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                up.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                up.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        uploads.add(up);
        ok(c, new JSONObject().fluentPut("url", domain() + "uploads/" + uploads.size() + ".png"));
    }
}
