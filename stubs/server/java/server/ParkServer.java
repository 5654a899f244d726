// Stands in for the app's back-end server: the JSON API under /api/, its web pages and pictures; state in memory, seeded from park.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class ParkServer implements HttpHandler {
    /** 3x5 glyphs of the digits 0-9, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final int MINUTES_PER_STOP = 3;
    /** The park's clock: timetables, flights and the restriction weekday follow Beijing time. */
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private final File mDir;
    private final String mBaseUrl;
    private final JsonObject mSeed;
    private final JsonArray mUsers;
    private final JsonArray mWayCollects = new JsonArray();
    private final JsonArray mBusCollects = new JsonArray();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Random mRandom = new Random();
    private String mImageCode = "";
    private int mNextId = 1000;

    public static void main(String[] args) throws IOException {
        ParkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Park server listening on " + server.baseUrl());
    }

    /** Starts a fresh server on 127.0.0.1 (port 0 picks a free one), seeded from stubs/server/park.json under the working dir. */
    public static ParkServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new ParkServer(new File("stubs/server"), port);
    }

    private ParkServer(File dir, int port) throws IOException {
        mDir = dir;
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
        String seed = new String(Files.readAllBytes(new File(dir, "park.json").toPath()), StandardCharsets.UTF_8);
        mSeed = JsonParser.parseString(seed.replace("{server}", mBaseUrl)).getAsJsonObject();
        mUsers = mSeed.getAsJsonArray("users");
        mHttp.createContext("/", this);
        mHttp.start();
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/imageCode/get")) {
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                send(ex, 200, "image/png", imageCode());
            } else if (path.startsWith("/api/")) {
                JsonObject reply = api(path.substring(5), params(ex));
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply == null ? fail(404, "接口不存在") : reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/resource/[A-Za-z]+\\.html") && new File(mDir, "pages" + path.substring(9)).isFile()) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(mDir, "pages" + path.substring(9)).toPath()));
            } else if (path.startsWith("/home/infoManage/detail/") && findBy(mSeed.getAsJsonArray("notices"), "id", path.substring(24)) != null) {
                send(ex, 200, "text/html; charset=utf-8", noticeHtml(findBy(mSeed.getAsJsonArray("notices"), "id", path.substring(24))));
            } else if (path.matches("/images/\\w+\\.png")) {
                send(ex, 200, "image/png", picture(path.substring(8)));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String name, JsonObject p) {
        switch (name) {
            case "appuser/login": return login(p);
            case "appuser/registry": return register(p);
            case "checkcode/get": return smsCode(p);
            case "password/update": return updatePassword(p);
            case "bannerpics/get": return ok("成功", mSeed.get("banners"));
            case "infomanage/page": return noticePage(p);
            case "xianxing/get": return restriction();
            case "busstop/get": return ok("成功", mSeed.get("stops"));
            case "busroute/get": return routesOfStop(p);
            case "busstop/getbyroute": return routeDetail(p);
            case "busstopcollection/add": return addCollect(mBusCollects, p, "routeCode");
            case "busstopcollection/check": return checkCollect(mBusCollects, p, "routeCode");
            case "busstopcollection/get": return getCollects(mBusCollects, p);
            case "waycollection/add": return addCollect(mWayCollects, p, "startName", "endName", "type");
            case "waycollection/check": return checkCollect(mWayCollects, p, "startName", "endName", "type");
            case "waycollection/get": return getCollects(mWayCollects, p);
            case "carpark/get": return ok("成功", mSeed.get("carparks"));
            case "stations/get": return ok("成功", mSeed.get("stations"));
            case "camera/get": return ok("成功", mSeed.get("cameras"));
            case "sharebike/get": return ok("成功", mSeed.get("sharebikes"));
            case "accidentinfo/get": return ok("成功", mSeed.get("accidents"));
            case "hangban/get": return flights(p);
            default: break;
        }
        if (name.startsWith("infomanage/get/")) {
            JsonObject notice = findBy(mSeed.getAsJsonArray("notices"), "id", name.substring(15));
            return notice == null ? fail(404, "公告不存在") : ok("成功", notice);
        }
        if (name.startsWith("busstopcollection/del/")) {
            return deleteCollect(mBusCollects, name.substring(22));
        }
        if (name.startsWith("waycollection/del/")) {
            return deleteCollect(mWayCollects, name.substring(18));
        }
        return null;
    }

    private JsonObject login(JsonObject p) {
        String account = str(p, "account");
        String password = str(p, "password");
        if (account.isEmpty() || password.isEmpty()) {
            return fail(400, "账号和密码不能为空");
        }
        JsonObject user = findBy(mUsers, "account", account);
        if (user == null || !password.equalsIgnoreCase(str(user, "password"))) {
            return fail(401, "账号或密码错误");
        }
        return ok("登录成功", withoutPassword(user));
    }

    private JsonObject register(JsonObject p) {
        String account = str(p, "account");
        String password = str(p, "password");
        if (account.isEmpty() || password.isEmpty() || str(p, "checkCode").isEmpty()) {
            return fail(400, "参数不完整");
        }
        if (findBy(mUsers, "account", account) != null) {
            return fail(400, "该账号已注册");
        }
        if (!str(p, "checkCode").equals(mSmsCodes.get(account))) {
            return fail(400, "验证码错误");
        }
        mSmsCodes.remove(account);
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(++mNextId));
        user.addProperty("account", account);
        user.addProperty("password", password.toLowerCase());
        user.addProperty("isInterUser", 0);
        user.addProperty("isCameraAccess", 0);
        mUsers.add(user);
        return ok("注册成功", withoutPassword(user));
    }

    private JsonObject updatePassword(JsonObject p) {
        String account = str(p, "account");
        String password = str(p, "newPassword");
        if (account.isEmpty() || password.isEmpty() || str(p, "checkCode").isEmpty()) {
            return fail(400, "参数不完整");
        }
        JsonObject user = findBy(mUsers, "account", account);
        if (user == null) {
            return fail(400, "该账号未注册");
        }
        if (!str(p, "checkCode").equals(mSmsCodes.get(account))) {
            return fail(400, "验证码错误");
        }
        mSmsCodes.remove(account);
        user.addProperty("password", password.toLowerCase());
        return ok("修改成功", null);
    }

    /** Checks the latest image code and hands back a fresh SMS code for the phone (there is no SMS gateway). */
    private JsonObject smsCode(JsonObject p) {
        String phone = str(p, "phoneNum");
        if (!phone.matches("1\\d{10}")) {
            return fail(400, "手机号码格式不正确");
        }
        if (mImageCode.isEmpty() || !mImageCode.equals(str(p, "imgCode").trim())) {
            return fail(400, "图形验证码错误");
        }
        if ("true".equals(str(p, "isForget")) && findBy(mUsers, "account", phone) == null) {
            return fail(400, "该账号未注册");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, code);
        return ok("验证码已发送", new JsonPrimitive(code));
    }

    private JsonObject noticePage(JsonObject p) {
        String type = str(p, "infoType");
        int size = Math.max(1, intOf(p, "size", 10));
        int current = Math.max(1, intOf(p, "current", 1));
        List<JsonObject> notices = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray("notices")) {
            if (type.isEmpty() || type.equals(str(e.getAsJsonObject(), "infoType"))) {
                notices.add(e.getAsJsonObject());
            }
        }
        Collections.sort(notices, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "createTime").compareTo(str(a, "createTime"));
            }
        });
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(notices.size(), current * size); i++) {
            records.add(notices.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", notices.size());
        data.addProperty("size", size);
        data.addProperty("current", current);
        data.addProperty("pages", (notices.size() + size - 1) / size);
        return ok("成功", data);
    }

    /** Today's restricted tail numbers, by weekday (Monday first in park.json). */
    private JsonObject restriction() {
        Calendar now = Calendar.getInstance(ZONE);
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        JsonObject result = new JsonObject();
        result.addProperty("date", format("yyyy-MM-dd").format(now.getTime()));
        result.addProperty("week", WEEK[day]);
        result.add("xxweihao", mSeed.getAsJsonArray("xianxing").get(day));
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ok("成功", data);
    }

    /** The lines through a stop in one direction, each with the next bus's arrival there. */
    private JsonObject routesOfStop(JsonObject p) {
        JsonObject stop = findBy(mSeed.getAsJsonArray("stops"), "id", str(p, "stopId"));
        if (stop == null) {
            return fail(404, "站点不存在");
        }
        String upDown = str(p, "upDown").isEmpty() ? str(stop, "upDown") : str(p, "upDown");
        JsonArray buses = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("routes")) {
            JsonObject route = e.getAsJsonObject();
            List<String> names = stopNames(route, upDown);
            int index = names.indexOf(str(stop, "stopName"));
            if (index < 0) {
                continue;
            }
            int wait = minutesToNextBus(route, index);
            JsonObject bus = new JsonObject();
            bus.addProperty("routeCode", str(route, "routeCode"));
            bus.addProperty("upDown", upDown);
            bus.addProperty("stopId", stop.get("id").getAsInt());
            bus.addProperty("stopCode", str(stop, "stopCode"));
            bus.addProperty("stopNameStart", names.get(0));
            bus.addProperty("stopNameEnd", names.get(names.size() - 1));
            bus.addProperty("nextStopName", index + 1 < names.size() ? names.get(index + 1) : "终点站");
            bus.addProperty("firstTime", str(route, "firstTime"));
            bus.addProperty("endTime", str(route, "endTime"));
            bus.addProperty("dstStatTime", wait < 0 ? "已停运" : wait + "分钟");
            bus.addProperty("dstStopNum", wait < 0 ? "" : String.valueOf(Math.min(index, (wait + MINUTES_PER_STOP - 1) / MINUTES_PER_STOP)));
            buses.add(bus);
        }
        return ok("成功", buses);
    }

    private JsonObject routeDetail(JsonObject p) {
        JsonObject route = findBy(mSeed.getAsJsonArray("routes"), "routeCode", str(p, "routeCode"));
        if (route == null) {
            return fail(404, "线路不存在");
        }
        String upDown = str(p, "upDown").isEmpty() ? "1" : str(p, "upDown");
        List<String> names = stopNames(route, upDown);
        JsonArray stops = new JsonArray();
        for (String name : names) {
            JsonObject stop = findBy(mSeed.getAsJsonArray("stops"), "stopName", name);
            JsonObject item = new JsonObject();
            item.addProperty("stopCode", str(stop, "stopCode"));
            item.addProperty("stopName", name);
            item.addProperty("routeCode", str(route, "routeCode"));
            item.addProperty("stopId", str(stop, "id"));
            item.addProperty("upDown", intOf(p, "upDown", 1));
            stops.add(item);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("id", route.get("id").getAsInt());
        for (String key : new String[]{"routeCode", "firstTime", "endTime", "timeInterval", "roadLength", "ticketPrice"}) {
            detail.addProperty(key, str(route, key));
        }
        detail.addProperty("routeStart", names.get(0));
        detail.addProperty("routeEnd", names.get(names.size() - 1));
        detail.add("routeStopDTOList", stops);
        return ok("成功", detail);
    }

    /** A line's stop names in travel order: as listed for direction 1, reversed otherwise. */
    private static List<String> stopNames(JsonObject route, String upDown) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : route.getAsJsonArray("stops")) {
            names.add(e.getAsString());
        }
        if (!"1".equals(upDown)) {
            Collections.reverse(names);
        }
        return names;
    }

    /** Buses leave the first stop every timeInterval minutes from firstTime to endTime; -1 when none is still to come today. */
    private static int minutesToNextBus(JsonObject route, int stopIndex) {
        Calendar c = Calendar.getInstance(ZONE);
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int first = minuteOfDay(str(route, "firstTime"));
        int step = Math.max(1, intOf(route, "timeInterval", 10));
        if (now < first) {
            return -1;
        }
        for (int t = first; t <= minuteOfDay(str(route, "endTime")); t += step) {
            if (t + stopIndex * MINUTES_PER_STOP >= now) {
                return t + stopIndex * MINUTES_PER_STOP - now;
            }
        }
        return -1;
    }

    private static int minuteOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Adds a collection for the user, or hands back the id of the one with the same keys. */
    private JsonObject addCollect(JsonArray list, JsonObject p, String... keys) {
        if (findBy(mUsers, "id", str(p, "appUserId")) == null) {
            return fail(401, "请先登录");
        }
        for (String key : keys) {
            // A route's start or end may carry no place name (我的位置 has none here).
            if (str(p, key).isEmpty() && !key.equals("startName") && !key.equals("endName")) {
                return fail(400, "参数不完整");
            }
        }
        JsonObject old = findCollect(list, p, keys);
        if (old != null) {
            return ok("已收藏", old.get("id"));
        }
        JsonObject collect = new JsonObject();
        collect.addProperty("id", String.valueOf(++mNextId));
        collect.addProperty("appUserId", str(p, "appUserId"));
        if (list == mBusCollects) {
            for (String key : new String[]{"routeCode", "startTime", "endTime", "firstStopName"}) {
                collect.addProperty(key, str(p, key));
            }
        } else {
            for (String key : new String[]{"startLat", "startLng", "endLat", "endLng"}) {
                double value = dbl(p, key);
                if (Double.isNaN(value)) {
                    return fail(400, "坐标不完整");
                }
                collect.addProperty(key, value);
            }
            collect.addProperty("startName", str(p, "startName"));
            collect.addProperty("endName", str(p, "endName"));
            collect.addProperty("type", intOf(p, "type", 0));
        }
        list.add(collect);
        return ok("收藏成功", collect.get("id"));
    }

    private JsonObject checkCollect(JsonArray list, JsonObject p, String... keys) {
        if (findBy(mUsers, "id", str(p, "appUserId")) == null) {
            return fail(401, "请先登录");
        }
        JsonObject collect = findCollect(list, p, keys);
        return ok(collect == null ? "未收藏" : "已收藏", collect == null ? null : collect.get("id"));
    }

    private JsonObject getCollects(JsonArray list, JsonObject p) {
        if (findBy(mUsers, "id", str(p, "appUserId")) == null) {
            return fail(401, "请先登录");
        }
        JsonArray mine = new JsonArray();
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "appUserId").equals(str(p, "appUserId"))) {
                mine.add(e);
            }
        }
        return ok("成功", mine);
    }

    private JsonObject deleteCollect(JsonArray list, String id) {
        JsonObject collect = findBy(list, "id", id);
        if (collect == null) {
            return fail(404, "收藏不存在");
        }
        list.remove(collect);
        return ok("取消收藏成功", null);
    }

    private static JsonObject findCollect(JsonArray list, JsonObject p, String... keys) {
        for (JsonElement e : list) {
            JsonObject collect = e.getAsJsonObject();
            boolean same = str(collect, "appUserId").equals(str(p, "appUserId"));
            for (String key : keys) {
                same = same && str(collect, key).equals(str(p, key));
            }
            if (same) {
                return collect;
            }
        }
        return null;
    }

    /** Today's flights from one airport code to another, optionally by (part of) the flight number; states follow the clock; none found, data has no result. */
    private JsonObject flights(JsonObject p) {
        String org = str(p, "orgCity").trim().toUpperCase();
        String dst = str(p, "dstCity").trim().toUpperCase();
        String flightNo = str(p, "flightNo").trim().toUpperCase();
        if (org.isEmpty() || dst.isEmpty()) {
            return fail(400, "出发地和目的地不能为空");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : mSeed.getAsJsonArray("flights")) {
            String[] f = e.getAsString().split(" ");
            if (f[1].equals(org) && f[3].equals(dst) && f[0].contains(flightNo)) {
                result.add(flight(f));
            }
        }
        JsonObject data = new JsonObject();
        if (result.size() > 0) {
            data.add("result", result);
        }
        return ok("成功", data);
    }

    private JsonObject flight(String[] f) {
        SimpleDateFormat dayTime = format("yyyy-MM-dd HH:mm");
        SimpleDateFormat time = format("HH:mm:ss");
        String today = format("yyyy-MM-dd").format(new Date());
        long dep;
        long arr;
        try {
            dep = dayTime.parse(today + " " + f[5]).getTime();
            arr = dayTime.parse(today + " " + f[6]).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        int days = arr < dep ? 1 : 0;
        arr += days * 86400000L;
        int delay = Integer.parseInt(f[8]);
        long depEstimated = dep + Math.max(0, delay) * 60000L;
        long arrEstimated = arr + Math.max(0, delay) * 60000L;
        long now = System.currentTimeMillis();
        String state;
        if (delay < 0) {
            state = "取消";
        } else if (now < depEstimated) {
            state = delay > 0 ? "延误" : "计划";
        } else {
            state = now < arrEstimated ? "起飞" : "到达";
        }
        JsonObject airports = mSeed.getAsJsonObject("airports");
        JsonObject o = new JsonObject();
        o.addProperty("flightNo", f[0]);
        o.addProperty("depCode", f[1]);
        o.addProperty("depCity", str(airports, f[1]));
        o.addProperty("depTerminal", "-".equals(f[2]) ? "" : f[2]);
        o.addProperty("arrCode", f[3]);
        o.addProperty("arrCity", str(airports, f[3]));
        o.addProperty("arrTerminal", "-".equals(f[4]) ? "" : f[4]);
        o.addProperty("depScheduled", dep);
        o.addProperty("depScheduledTimeStr", time.format(new Date(dep)));
        o.addProperty("depEstimated", depEstimated);
        o.addProperty("depEstimatedTimeStr", delay < 0 ? "" : time.format(new Date(depEstimated)));
        o.addProperty("depActualTimeStr", state.equals("起飞") || state.equals("到达") ? time.format(new Date(depEstimated)) : "");
        o.addProperty("arrScheduled", arr);
        o.addProperty("arrScheduledTimeStr", time.format(new Date(arr)));
        o.addProperty("arrScheduledDays", days);
        o.addProperty("arrEstimated", arrEstimated);
        o.addProperty("arrEstimatedTimeStr", delay < 0 ? "" : time.format(new Date(arrEstimated)));
        o.addProperty("arrActualTimeStr", state.equals("到达") ? time.format(new Date(arrEstimated)) : "");
        o.addProperty("flightState", state);
        o.addProperty("rate", f[7]);
        return o;
    }

    private static byte[] noticeHtml(JsonObject notice) {
        String title = str(notice, "infoTitle").replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head>\n<body><h3>" + title + "</h3>\n<p>" + str(notice, "infoSource") + " "
                + str(notice, "createTime") + "</p>\n" + str(notice, "infoDetail") + "\n</body></html>\n";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** A fresh four-digit code drawn with block digits and noise; it replaces the previous one. */
    private byte[] imageCode() throws IOException {
        mImageCode = String.format("%04d", mRandom.nextInt(10000));
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, 100, 40, 0xF2F2F2);
        for (int i = 0; i < 4; i++) {
            String glyph = DIGITS[mImageCode.charAt(i) - '0'];
            int x = 10 + i * 22;
            int y = 6 + mRandom.nextInt(5);
            int color = mRandom.nextInt(0x60) << 16 | mRandom.nextInt(0x60) << 8 | mRandom.nextInt(0x90);
            for (int k = 0; k < 15; k++) {
                if (glyph.charAt(k) == '1') {
                    fill(image, x + k % 3 * 5, y + k / 3 * 5, 5, 5, color);
                }
            }
        }
        for (int i = 0; i < 80; i++) {
            image.setRGB(mRandom.nextInt(100), mRandom.nextInt(40), mRandom.nextInt(0xFFFFFF));
        }
        return png(image);
    }

    /** A checkered picture whose colour comes from the file name. */
    private static byte[] picture(String name) throws IOException {
        float hue = (name.hashCode() & 0xFF) / 255f;
        int light = java.awt.Color.HSBtoRGB(hue, 0.35f, 0.95f);
        int dark = java.awt.Color.HSBtoRGB(hue, 0.6f, 0.75f);
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x += 40) {
            for (int y = 0; y < 160; y += 40) {
                fill(image, x, y, 40, 40, (x + y) / 40 % 2 == 0 ? light : dark);
            }
        }
        return png(image);
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(ZONE);
        return format;
    }

    private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                image.setRGB(i, j, rgb);
            }
        }
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The JSON body's fields, then form fields from a non-JSON body and the query string. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject p = new JsonObject();
        if (body.startsWith("{")) {
            p = JsonParser.parseString(body).getAsJsonObject();
        } else {
            addForm(p, body);
        }
        addForm(p, ex.getRequestURI().getRawQuery());
        return p;
    }

    private static void addForm(JsonObject p, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            if (!p.has(key)) {
                p.addProperty(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("success", true);
        reply.addProperty("message", message);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = ok(message, null);
        reply.addProperty("code", code);
        reply.addProperty("success", false);
        return reply;
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject findBy(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
