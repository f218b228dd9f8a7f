package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in: no server of the app can be had, so this small HTTP server (JDK HttpServer
 * and Gson) answers every endpoint of ApiService, the upload host (/upload), the media files
 * (/media/NAME, and NAME?avinfo with the byte count), with state held in memory and seeded from
 * stubs/server/seed.json (system property "backend.seed" names another file; media/ lies beside
 * it). Every answer is {"code","message","data"} for the account of the X-Auth-Token header; a
 * missing or unknown token answers code 555. "{{base}}" in the data stands for this server.
 */
public class Backend implements HttpHandler {

    private static final String TAG = "Backend";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern SRC = Pattern.compile("src=\"(.*?)\"");
    private static final Pattern TITLE = Pattern.compile("data-(?:audio|video)-title=\"(.*?)\"");

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer mServer;
    private final JsonObject mData;
    private final File mMediaDir;
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Map<String, JsonObject> mUploadTokens = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private int mNextId = 100;

    private Backend(File seed) throws IOException {
        mData = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveDays(mData);
        mMediaDir = new File(seed.getAbsoluteFile().getParentFile(), "media");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** Starts on a free local port, seeded from stubs/server/seed.json under the working folder. */
    public static Backend start() throws IOException {
        return new Backend(new File(System.getProperty("backend.seed", "stubs/server/seed.json")));
    }

    /** http://localhost:PORT/ */
    public String baseUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public String uploadUrl() {
        return baseUrl() + "upload";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Signs in as WeChat would: binds the auth code and returns a new token. */
    public synchronized String login(String authCode) {
        return newToken(bindCode(authCode));
    }

    /** The live state (seed.json after loading); a test may change it, e.g. version.versionCode. */
    public JsonObject data() {
        return mData;
    }

    /** Method and path of every request so far, e.g. "PUT account" (tests check what was sent). */
    public synchronized List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    /** Keys day / xxxDay hold days from today; they become date / xxxDate as yyyy-MM-dd. */
    private static void resolveDays(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                resolveDays(c);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                if (key.equals("day") || key.endsWith("Day")) {
                    String date = LocalDate.now().plusDays(o.remove(key).getAsInt()).format(DAY);
                    o.addProperty(key.substring(0, key.length() - 3) + (key.equals("day") ? "date" : "Date"), date);
                } else {
                    resolveDays(o.get(key));
                }
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            mRequests.add(ex.getRequestMethod() + " " + path.substring(1));
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/upload")) {
                upload(ex);
            } else {
                api(ex, ex.getRequestMethod(), path.substring(1).split("/"));
            }
        } catch (Exception e) {
            System.err.println(TAG + ": " + ex.getRequestURI() + " " + e);
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String[] p) throws IOException {
        String query = ex.getRequestURI().getQuery();
        JsonObject body = method.equals("GET") ? new JsonObject() : readJson(ex);
        if (method.equals("GET") && p[0].equals("version")) {
            reply(ex, 200, "ok", mData.get("version"));
            return;
        }
        if (method.equals("POST") && (p[0].equals("wechat") || p[0].equals("account")) && p.length == 2 && p[1].equals("auth")) {
            // wechat/auth binds the posted code; account/auth (the test login) takes the default account
            String code = p[0].equals("wechat") ? str(body, "code") : "";
            if (p[0].equals("wechat") && code.isEmpty()) {
                reply(ex, 400, "缺少code", null);
                return;
            }
            JsonObject acc = code.isEmpty() ? find(mData.getAsJsonArray("accounts"), "id", str(mData, "defaultAccount")) : bindCode(code);
            ex.getResponseHeaders().add("X-Auth-Token", newToken(acc));
            reply(ex, 200, "登录成功", basic(acc));
            return;
        }
        JsonElement owner = mData.getAsJsonObject("tokens").get(String.valueOf(ex.getRequestHeaders().getFirst("X-Auth-Token")));
        if (owner == null) {
            reply(ex, 555, "请先登录", null);
            return;
        }
        JsonObject acc = find(mData.getAsJsonArray("accounts"), "id", owner.getAsString());
        String key = method + " " + p[0] + (p.length > 1 && !p[0].equals("clazz") ? "/" + p[1] : "");
        switch (key) {
            case "GET account":
                reply(ex, 200, "ok", basic(acc));
                return;
            case "PUT account":
                if (!str(body, "sex").matches("[012]")) {
                    reply(ex, 400, "性别取值错误", null);
                    return;
                }
                acc.addProperty("sex", Integer.parseInt(str(body, "sex")));
                reply(ex, 200, "修改成功", null);
                return;
            case "GET account/privacy":
                reply(ex, 200, "ok", acc.get("privacy"));
                return;
            case "PUT account/privacy":
                for (String k : new String[]{"phoneNumber", "wechat", "alipay"}) {
                    if (body.has(k) && !body.get(k).isJsonNull()) {
                        acc.getAsJsonObject("privacy").add(k, body.get(k));
                    }
                }
                reply(ex, 200, "修改成功", null);
                return;
            case "GET account/coins":
                reply(ex, 200, "ok", coins(acc));
                return;
            case "GET account/coupons":
                JsonArray coupons = new JsonArray();
                for (JsonElement c : acc.getAsJsonArray("coupons")) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.addProperty("money", str(o, "money"));
                    coupons.add(o);
                }
                reply(ex, 200, "ok", coupons);
                return;
            case "GET clazzes":
                reply(ex, 200, "ok", clazzes(acc, String.valueOf(params(query).get("status"))));
                return;
            case "POST qiniu":
                if (str(body, "fileName").isEmpty()) {
                    reply(ex, 400, "缺少文件名", null);
                    return;
                }
                JsonObject grant = new JsonObject();
                grant.addProperty("account", str(acc, "id"));
                grant.addProperty("key", "upload-" + (mNextId++) + "-" + str(body, "fileName"));
                grant.addProperty("fileType", str(body, "fileType"));
                grant.addProperty("fileName", str(body, "fileName"));
                // The upload token here is a random UUID looked up in mUploadTokens. Qiniu's
                // upload tokens are signed strings that carry the upload policy, and this stub
                // neither builds nor verifies such a policy.
                String upToken = UUID.randomUUID().toString();
                mUploadTokens.put(upToken, grant);
                JsonObject result = new JsonObject();
                result.addProperty("key", str(grant, "key"));
                result.addProperty("upToken", upToken);
                reply(ex, 200, "ok", result);
                return;
            default:
                break;
        }
        if (!p[0].equals("clazz") || p.length < 3) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject clazz = find(mData.getAsJsonArray("clazzes"), "id", p[1]);
        if (clazz == null) {
            reply(ex, 404, "班级不存在", null);
            return;
        }
        String join = str(acc.getAsJsonObject("clazzes"), p[1]);
        boolean joined = join.equals("PROCESSING") || join.equals("CLOSE") || join.equals("WAITENTER");
        String sub = method + " " + p[2] + (p.length > 3 && !p[2].equals("checkins") ? "/*" : p.length > 3 ? "/" + p[3] : "");
        if (sub.equals("GET introduction")) {
            reply(ex, 200, "ok", introduction(clazz, join));
        } else if (sub.equals("GET payment")) {
            JsonObject info = new JsonObject();
            info.add("clazz", pick(clazz, "name", "banner"));
            JsonArray plans = new JsonArray();
            for (JsonElement plan : clazz.getAsJsonArray("priceList")) {
                plans.add(plan(acc, plan.getAsJsonObject()));
            }
            info.add("priceList", plans);
            reply(ex, 200, "ok", info);
        } else if (sub.equals("POST payment")) {
            pay(ex, acc, clazz, joined, body);
        } else if (!joined) {
            reply(ex, 403, "尚未报名该班级", null);
        } else if (sub.equals("GET tasks")) {
            JsonObject info = pick(clazz, "name", "banner");
            JsonArray tasks = new JsonArray();
            for (JsonElement t : clazz.getAsJsonArray("tasks")) {
                JsonObject task = pick(t.getAsJsonObject(), "target", "title", "date", "postType");
                JsonArray materials = materials(t.getAsJsonObject());
                task.add("introductionMaterialList", materials);
                Set<String> urls = new LinkedHashSet<>();
                for (JsonElement m : materials) {
                    if (!str(m.getAsJsonObject(), "type").equals("IMAGE")) {
                        urls.add(str(m.getAsJsonObject(), "url"));
                    }
                }
                task.addProperty("attachTotalSize", size(urls));
                tasks.add(task);
            }
            info.add("tasks", tasks);
            reply(ex, 200, "ok", info);
        } else if (sub.equals("GET task/*")) {
            JsonObject task = find(clazz.getAsJsonArray("tasks"), "target", p[3]);
            if (task == null || !str(task, "postType").equals("CLAZZ_TASK")) {
                reply(ex, 404, "任务不存在", null);
                return;
            }
            JsonObject detail = pick(task, "title", "author", "introductions");
            detail.addProperty("id", p[3]);
            detail.add("clazz", pick(clazz, "name"));
            reply(ex, 200, "ok", detail);
        } else if (sub.equals("GET plays")) {
            JsonArray plays = new JsonArray();
            for (JsonElement e : clazz.getAsJsonArray("plays")) {
                JsonObject play = pick(e.getAsJsonObject(), "id", "title", "targetDate", "updatedAt");
                Set<String> urls = new LinkedHashSet<>();
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("sections")) {
                    for (JsonElement d : s.getAsJsonObject().getAsJsonArray("dialogs")) {
                        JsonObject file = d.getAsJsonObject().getAsJsonObject("file");
                        if (file != null && !str(file, "materialType").equals("IMAGE")) {
                            urls.add(str(file, "url"));
                        }
                    }
                }
                play.addProperty("fileSize", String.valueOf(size(urls)));
                plays.add(play);
            }
            reply(ex, 200, "ok", plays);
        } else if (sub.equals("GET play/*")) {
            JsonObject play = find(clazz.getAsJsonArray("plays"), "id", p[3]);
            reply(ex, play == null ? 404 : 200, play == null ? "互动不存在" : "ok", play == null ? null : pick(play, "id", "title", "sections"));
        } else if (sub.equals("GET checkins")) {
            reply(ex, 200, "ok", punchInfo(acc, clazz));
        } else if (sub.equals("GET checkins/trend")) {
            Map<String, String> q = params(query);
            int size = Integer.parseInt(q.containsKey("pageSize") ? q.get("pageSize") : "10");
            int page = Integer.parseInt(q.containsKey("pageNumber") ? q.get("pageNumber") : "1");
            List<JsonObject> all = todayCheckins(clazz);
            JsonArray values = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
                values.add(all.get(i));
            }
            JsonObject info = new JsonObject();
            info.add("values", values);
            reply(ex, 200, "ok", info);
        } else if (sub.equals("GET checkin")) {
            JsonObject info = new JsonObject();
            info.addProperty("canCheckin", canCheckin(acc, clazz));
            info.addProperty("hasCheckin", checkin(acc, p[1], today()) != null);
            JsonArray files = new JsonArray();
            for (JsonElement f : acc.getAsJsonArray("files")) {
                if (str(f.getAsJsonObject(), "date").equals(today())) {
                    JsonObject file = pick(f.getAsJsonObject(), "id", "fileName", "fileType", "upTime");
                    file.addProperty("check", false);
                    files.add(file);
                }
            }
            info.add("userFiles", files);
            reply(ex, 200, "ok", info);
        } else if (sub.equals("POST checkin")) {
            punch(ex, acc, clazz, body);
        } else {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray clazzes(JsonObject acc, String status) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("clazzes")) {
            JsonObject c = e.getAsJsonObject();
            // OPEN: the classes taking enrolments; PROCESSING / CLOSE: the account's own by join status
            boolean in = status.equals("OPEN") ? c.get("enrolling").getAsBoolean()
                    : status.equals(str(acc.getAsJsonObject("clazzes"), str(c, "id")));
            if (in) {
                list.add(pick(c, "id", "name", "banner", "author", "description", "clazzJoinType"));
            }
        }
        return list;
    }

    private JsonObject introduction(JsonObject clazz, String join) {
        JsonObject info = pick(clazz, "id", "name", "banner", "clazzJoinType", "description", "startDate", "endDate",
                "introduction", "priceList");
        info.addProperty("studentCount", members(clazz).size());
        info.addProperty("taskCount", ChronoUnit.DAYS.between(LocalDate.parse(str(clazz, "startDate")), LocalDate.parse(str(clazz, "endDate"))) + 1);
        if (!join.isEmpty()) {
            info.addProperty("joinStatus", join);
        }
        return info;
    }

    /** A plan with the account's best coupon that fits the fee and the coins it may use (yuan). */
    private JsonObject plan(JsonObject acc, JsonObject plan) {
        JsonObject o = plan.deepCopy();
        int fee = plan.get("totalFee").getAsInt() / 100;
        JsonObject best = null;
        for (JsonElement c : acc.getAsJsonArray("coupons")) {
            int money = c.getAsJsonObject().get("money").getAsInt();
            if (money <= fee && (best == null || money > best.get("money").getAsInt())) {
                best = c.getAsJsonObject();
            }
        }
        int coins = coinSum(acc);
        JsonObject coin = new JsonObject();
        coin.addProperty("max", Math.min(coins, fee));
        coin.addProperty("min", Math.min(coins, fee - (best == null ? 0 : best.get("money").getAsInt())));
        o.add("coin", coin);
        if (best != null) {
            o.add("coupon", pick(best, "id", "money"));
        }
        return o;
    }

    private void pay(HttpExchange ex, JsonObject acc, JsonObject clazz, boolean joined, JsonObject order) throws IOException {
        if (joined) {
            reply(ex, 400, "已报名该班级", null);
            return;
        }
        if (!clazz.get("enrolling").getAsBoolean()) {
            reply(ex, 400, "该班级不在报名中", null);
            return;
        }
        JsonObject plan = clazz.getAsJsonArray("priceList").get(0).getAsJsonObject();
        for (JsonElement e : clazz.getAsJsonArray("priceList")) {
            if (order.has("months") && e.getAsJsonObject().get("months").getAsInt() == order.get("months").getAsInt()) {
                plan = e.getAsJsonObject();
            }
        }
        boolean useCoupon = order.has("useCoupon") && order.get("useCoupon").getAsBoolean();
        int coin = order.has("useCoin") && order.get("useCoin").getAsBoolean() ? order.get("coin").getAsInt() : 0;
        JsonObject coupon = useCoupon ? find(acc.getAsJsonArray("coupons"), "id", str(order, "couponId")) : null;
        int couponMoney = coupon == null ? 0 : coupon.get("money").getAsInt();
        if (useCoupon && coupon == null || coin < 0 || coin > Math.min(coinSum(acc), plan.get("totalFee").getAsInt() / 100 - couponMoney)) {
            reply(ex, 400, "优惠券或优币不可用", null);
            return;
        }
        int toPay = plan.get("totalFee").getAsInt() - couponMoney * 100 - coin * 100;
        if (toPay != 0) {
            reply(ex, 400, "请在公众号中完成支付", null);
            return;
        }
        if (coupon != null) {
            acc.getAsJsonArray("coupons").remove(coupon);
        }
        if (coin > 0) {
            JsonObject log = new JsonObject();
            log.addProperty("title", "报名" + str(clazz, "name"));
            log.addProperty("change", -coin);
            log.addProperty("date", today());
            acc.getAsJsonArray("coinLog").add(log);
        }
        acc.getAsJsonObject("clazzes").addProperty(str(clazz, "id"), "PROCESSING");
        JsonObject result = new JsonObject();
        result.addProperty("clazzId", str(clazz, "id"));
        reply(ex, 200, "报名成功", result);
    }

    private JsonObject punchInfo(JsonObject acc, JsonObject clazz) {
        String id = str(clazz, "id");
        JsonObject info = new JsonObject();
        JsonArray mine = checkins(acc, id);
        info.addProperty("checkinCount", String.valueOf(mine.size()));
        LocalDate start = LocalDate.parse(str(clazz, "startDate"));
        LocalDate last = LocalDate.parse(str(clazz, "endDate")).isBefore(LocalDate.now()) ? LocalDate.parse(str(clazz, "endDate")) : LocalDate.now();
        info.addProperty("openDays", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(start, last) + 1)));
        info.addProperty("canCheckin", canCheckin(acc, clazz));
        info.addProperty("hasCheckin", checkin(acc, id, today()) != null);
        JsonObject c = pick(clazz, "name", "startDate", "endDate");
        List<JsonObject> members = members(clazz);
        c.addProperty("accountCount", String.valueOf(members.size()));
        c.addProperty("todayCheckinCount", String.valueOf(todayCheckins(clazz).size()));
        JsonArray heads = new JsonArray();
        for (JsonObject m : members) {
            heads.add(pick(m, "headImgUrl"));
        }
        c.add("accountList", heads);
        info.add("clazz", c);
        JsonArray days = new JsonArray();
        for (JsonElement e : mine) {
            JsonObject day = new JsonObject();
            day.addProperty("checkinTime", str(e.getAsJsonObject(), "date"));
            days.add(day);
        }
        info.add("checkins", days);
        return info;
    }

    private void punch(HttpExchange ex, JsonObject acc, JsonObject clazz, JsonObject body) throws IOException {
        String id = str(clazz, "id");
        if (!canCheckin(acc, clazz)) {
            reply(ex, 400, "今天不能打卡", null);
            return;
        }
        if (checkin(acc, id, today()) != null) {
            reply(ex, 400, "今天已打卡", null);
            return;
        }
        JsonArray ids = body.has("fileIds") ? body.getAsJsonArray("fileIds") : new JsonArray();
        for (JsonElement f : ids) {
            JsonObject file = find(acc.getAsJsonArray("files"), "id", f.getAsString());
            if (file == null || !str(file, "date").equals(today())) {
                ids = new JsonArray();
                break;
            }
        }
        if (ids.size() == 0) {
            reply(ex, 400, "请先选择今天的文件", null);
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("date", today());
        record.addProperty("aheadSeconds", String.valueOf(86400 - LocalTime.now().toSecondOfDay()));
        record.add("fileIds", ids);
        if (!acc.getAsJsonObject("checkins").has(id)) {
            acc.getAsJsonObject("checkins").add(id, new JsonArray());
        }
        acc.getAsJsonObject("checkins").getAsJsonArray(id).add(record);
        reply(ex, 200, "打卡成功", null);
    }

    /** Classmates of the seed, then the accounts who joined. */
    private List<JsonObject> members(JsonObject clazz) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : clazz.getAsJsonArray("classmates")) {
            list.add(e.getAsJsonObject());
        }
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().getAsJsonObject("clazzes").has(str(clazz, "id"))) {
                JsonObject m = pick(e.getAsJsonObject(), "name", "headImgUrl");
                m.addProperty("checkinCount", String.valueOf(checkins(e.getAsJsonObject(), str(clazz, "id")).size()));
                JsonObject today = checkin(e.getAsJsonObject(), str(clazz, "id"), today());
                if (today != null) {
                    m.add("aheadSeconds", today.get("aheadSeconds"));
                }
                list.add(m);
            }
        }
        return list;
    }

    /** Today's check-ins of a class, earliest (most seconds ahead) first. */
    private List<JsonObject> todayCheckins(JsonObject clazz) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : members(clazz)) {
            if (m.has("aheadSeconds")) {
                JsonObject v = new JsonObject();
                v.add("aheadSeconds", m.get("aheadSeconds"));
                v.add("userInfo", pick(m, "name", "headImgUrl", "checkinCount"));
                list.add(v);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.parseInt(str(b, "aheadSeconds")) - Integer.parseInt(str(a, "aheadSeconds"));
            }
        });
        return list;
    }

    private boolean canCheckin(JsonObject acc, JsonObject clazz) {
        String t = today();
        return str(acc.getAsJsonObject("clazzes"), str(clazz, "id")).equals("PROCESSING")
                && str(clazz, "startDate").compareTo(t) <= 0 && str(clazz, "endDate").compareTo(t) >= 0;
    }

    private JsonArray checkins(JsonObject acc, String clazzId) {
        JsonArray a = acc.getAsJsonObject("checkins").getAsJsonArray(clazzId);
        return a == null ? new JsonArray() : a;
    }

    private JsonObject checkin(JsonObject acc, String clazzId, String date) {
        return find(checkins(acc, clazzId), "date", date);
    }

    private JsonObject coins(JsonObject acc) {
        JsonArray values = new JsonArray();
        int sum = 0;
        for (JsonElement e : acc.getAsJsonArray("coinLog")) {
            int change = e.getAsJsonObject().get("change").getAsInt();
            sum += change;
            JsonObject v = new JsonObject();
            v.addProperty("title", str(e.getAsJsonObject(), "title"));
            v.addProperty("sum", String.valueOf(sum));
            v.addProperty("coinChange", (change > 0 ? "+" : "") + change);
            v.addProperty("date", str(e.getAsJsonObject(), "date"));
            values.add(v);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = values.size() - 1; i >= 0; i--) {
            newestFirst.add(values.get(i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("sum", String.valueOf(sum));
        info.add("values", newestFirst);
        return info;
    }

    private int coinSum(JsonObject acc) {
        int sum = 0;
        for (JsonElement e : acc.getAsJsonArray("coinLog")) {
            sum += e.getAsJsonObject().get("change").getAsInt();
        }
        return sum;
    }

    /** Images, audio and video named in a task's content, as the task list shows them. */
    private JsonArray materials(JsonObject task) {
        JsonArray list = new JsonArray();
        if (!task.has("introductions")) {
            return list;
        }
        for (JsonElement intro : task.getAsJsonArray("introductions")) {
            for (JsonElement c : intro.getAsJsonObject().getAsJsonArray("content")) {
                String s = c.getAsString();
                String type = s.contains("<img") ? "IMAGE" : s.contains("<video") ? "VIDEO" : s.contains("<audio") ? "AUDIO" : null;
                Matcher src = SRC.matcher(s);
                if (type != null && src.find()) {
                    Matcher title = TITLE.matcher(s);
                    JsonObject m = new JsonObject();
                    m.addProperty("type", type);
                    m.addProperty("title", title.find() ? title.group(1) : "");
                    m.addProperty("url", src.group(1));
                    list.add(m);
                }
            }
        }
        return list;
    }

    private long size(Set<String> urls) {
        long total = 0;
        for (String url : urls) {
            byte[] b = media(url.substring(url.indexOf("/media/") + 7));
            total += b == null ? 0 : b.length;
        }
        return total;
    }

    private JsonObject bindCode(String code) {
        JsonObject codes = mData.getAsJsonObject("authCodes");
        if (!codes.has(code)) {
            codes.addProperty(code, str(mData, "defaultAccount"));
        }
        return find(mData.getAsJsonArray("accounts"), "id", str(codes, code));
    }

    private String newToken(JsonObject acc) {
        String token = UUID.randomUUID().toString();
        mData.getAsJsonObject("tokens").addProperty(token, str(acc, "id"));
        return token;
    }

    private JsonObject basic(JsonObject acc) {
        return pick(acc, "name", "headImgUrl", "studentNumber", "sex");
    }

    /** The upload host: multipart token, key and file, as issued by POST qiniu. */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        if (type.contains("boundary=")) {
            byte[] all = readAll(ex.getRequestBody());
            byte[] sep = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(all, sep, 0);
            while (at >= 0) {
                int next = indexOf(all, sep, at + sep.length);
                int head = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                if (next < 0 || head < 0 || head > next) {
                    break;
                }
                String headers = new String(all, at, head - at, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"(.*?)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"(.*?)\"").matcher(headers);
                if (name.find()) {
                    byte[] value = new byte[Math.max(0, next - 2 - (head + 4))];
                    System.arraycopy(all, head + 4, value, 0, value.length);
                    parts.put(name.group(1), value);
                    if (file.find()) {
                        names.put(name.group(1), file.group(1));
                    }
                }
                at = next;
            }
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : "";
        JsonObject grant = mUploadTokens.get(token);
        if (grant == null || !str(grant, "key").equals(key) || !parts.containsKey("file")) {
            // Qiniu answers a bad upload token with a JSON body holding an "error" field. This
            // stub sends "code" and "message" fields instead.
            send(ex, 401, "application/json; charset=utf-8", "{\"code\":401,\"message\":\"invalid upload token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        mUploadTokens.remove(token);
        mUploads.put(key, parts.get("file"));
        JsonObject file = new JsonObject();
        file.addProperty("id", "f" + (mNextId++));
        file.addProperty("fileName", str(grant, "fileName").isEmpty() ? String.valueOf(names.get("file")) : str(grant, "fileName"));
        file.addProperty("fileType", str(grant, "fileType"));
        file.addProperty("date", today());
        file.addProperty("upTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        file.addProperty("url", "{{base}}/media/" + key);
        find(mData.getAsJsonArray("accounts"), "id", str(grant, "account")).getAsJsonArray("files").add(file);
        JsonObject result = new JsonObject();
        result.addProperty("key", key);
        // By default, Qiniu's form upload answers with "hash" and "key" at the top level of the
        // JSON. This stub wraps only the key in the backend's code/message/data envelope and gives
        // no hash.
        reply(ex, 200, "上传成功", result);
    }

    /** A media file, a Range of it, or with ?avinfo its size. */
    private void media(HttpExchange ex, String name) throws IOException {
        byte[] b = media(name);
        if (b == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("avinfo".equals(ex.getRequestURI().getQuery())) {
            // Qiniu's avinfo answer also carries a streams list and further format fields such as
            // duration and format name. This stub answers with the byte size alone, so any other
            // field read from it is absent.
            send(ex, 200, "application/json", ("{\"format\":{\"size\":\"" + b.length + "\"}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".wav") ? "audio/wav" : lower.endsWith(".amr") ? "audio/amr"
                : lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && b.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            int from = r[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            int to = r[0].isEmpty() || r[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r[1]));
            if (from < b.length && from <= to) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(b, from, part, 0, part.length);
                send(ex, 206, type, part);
                return;
            }
        }
        send(ex, 200, type, b);
    }

    private byte[] media(String name) {
        if (mUploads.containsKey(name)) {
            return mUploads.get(name);
        }
        File f = new File(mMediaDir, name);
        try {
            return !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void reply(HttpExchange ex, int code, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        String base = baseUrl().substring(0, baseUrl().length() - 1);
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(o).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JsonElement e = s.isEmpty() ? null : new JsonParser().parse(s);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] all, byte[] part, int from) {
        for (int i = Math.max(0, from); i <= all.length - part.length; i++) {
            int j = 0;
            while (j < part.length && all[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        for (String kv : (query == null ? "" : query).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                map.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        return map;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k).deepCopy());
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String today() {
        return LocalDate.now().format(DAY);
    }
}
