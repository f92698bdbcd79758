/*
 * Stand-in for the app's server, which cannot be had. One small HTTP program (JDK HttpServer and
 * Gson) that answers ApiClients' calls, UserInfoActivity's signed uploads, the AMap bus line and
 * station searches, the version check with its APK, a speed-test download, and an SMS gateway
 * standing in for the carrier. Its data (bus lines, operator Wi-Fi, current version) is city.json
 * beside this file; users, tokens, SMS, favourites and uploads live in memory. It listens on the
 * port and path of the system property colourmedia.server (default http://localhost:18080/), the
 * same setting the app reads for its base URL. The setting colourmedia.serverTime ("HH:mm") sets its
 * clock to that time of day in the data's time zone, running on from there.
 */
package com.belmelix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppServer implements HttpHandler {
    /** The number the app texts its install id to (SmsActivity, UserGuideActivity). */
    public static final String SERVICE_NUMBER = "106900000000";

    // The keys the app's code passes to CryptoUtils: RequestInterceptor (NEED_ENCRYPT forms),
    // WifiBroadcastReceiver (Wi-Fi records), BusRouteShowActivity (station lines), UserInfoActivity
    // (signed profile changes: key -> secret).
    private static final String[] FORM_KEY = {"YOUR_AES_KEY_16B", "YOUR_AES_IV_16B_"};
    private static final String[] RECORD_KEY = {"REPLACE_WITH_KEY", "REPLACE_WITH_IV"};
    private static final String[] STATION_KEY = {"ENCRYPTION_KEY16", ""};
    private static final Map<String, String> SIGN_SECRETS = Collections.singletonMap("YOUR_SIGN_KEY", "YOUR_SIGN_SECRET");

    private static final long CODE_MILLIS = 5 * 60 * 1000;
    private static final int SPEEDTEST_BYTES = 16 << 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static AppServer running;

    static final class Data {
        String city;
        String timezone;
        LinkedHashMap<String, double[]> stations;
        List<BusNetwork.Line> lines;
        List<Ap> wifi;
        Version version;
    }

    static final class Ap {
        String bssid;
        String ssid;
        int band;
        boolean safe;
    }

    static final class Version {
        int code;
        int min;
        String name;
        String tips;
        String apk;
    }

    private static final class User {
        String uid;
        String phone;
        String token;
        String nick;
        int sex = 1;
        /** Start of the open portal session (0: none) and the time of the sessions before it. */
        long loginAt;
        long onlineMillis;
        long traffic;
        final Set<String> favourites = new LinkedHashSet<>();
        final Map<String, byte[]> heads = new LinkedHashMap<>();
        String head;
    }

    private final Data data;
    private final File apk;
    private final BusNetwork bus;
    private final String basePath;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, String> uuidPhones = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<Map<String, Object>> sms = new ArrayList<>();
    private final List<Map<String, Object>> wifiRecords = new ArrayList<>();
    private final List<Map<String, Object>> apReports = new ArrayList<>();
    private String clockSetting;
    private long clockShift;
    /** The user a request came from, for its traffic. */
    private User requester;

    private AppServer(File dataFile, String basePath) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
        apk = new File(dataFile.getParentFile(), data.version.apk);
        bus = new BusNetwork(data.city, data.timezone, data.stations, data.lines);
        this.basePath = basePath;
    }

    /**
     * Starts the server once: a second call while it runs does nothing, and so does a call that
     * finds the port already served (by another copy of this class, e.g. in another test sandbox).
     */
    public static synchronized void start() throws IOException {
        if (running != null) return;
        URI base = URI.create(System.getProperty("colourmedia.server", "http://localhost:18080/"));
        String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
        AppServer server = new AppServer(new File(System.getProperty("colourmedia.serverData",
                "stubs/com/belmelix/server/city.json")), path.endsWith("/") ? path : path + "/");
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort() < 0 ? 80 : base.getPort()), 0);
        } catch (BindException e) {
            System.out.println("AppServer: " + base + " is already served");
            return;
        }
        http.createContext(server.basePath, server);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        running = server;
        System.out.println("AppServer: serving " + base);
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static Map<String, Object> fail(String detail) {
        return map("result", "fail", "detail", detail);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestURI().getRawPath().substring(basePath.length());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, route, query);
                return;
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + basePath;
            Map<String, String> form = new HashMap<>();
            List<Object[]> files = new ArrayList<>();
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            }
            byte[] out;
            synchronized (this) {
                requester = null;
                Object reply = post(route, form, files, base);
                out = reply == null ? null : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                if (requester != null && out != null) requester.traffic += body.length + out.length;
            }
            if (out == null) send(ex, 404, GSON.toJson(fail("no route " + route)).getBytes(StandardCharsets.UTF_8), "application/json");
            else send(ex, 200, out, "application/json;charset=UTF-8");
        } catch (RuntimeException e) {
            send(ex, 500, GSON.toJson(fail(e.toString())).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private void get(HttpExchange ex, String route, Map<String, String> q) throws IOException {
        Object reply = null;
        if (route.equals("sms/inbox")) {
            synchronized (this) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> m : sms) if (m.get("to").equals(q.get("to"))) list.add(m);
                reply = list;
            }
        } else if (route.equals("amap/busline")) {
            reply = bus.amapLines(q.get("keyword"), q.get("city"), "id".equals(q.get("type")));
        } else if (route.equals("amap/busstation")) {
            reply = bus.amapStations(q.get("keyword"), q.get("city"));
        } else if (route.equals("speedtest/download")) {
            int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : SPEEDTEST_BYTES;
            speedTest(ex, Math.max(0, Math.min(size, 16 * SPEEDTEST_BYTES)));
            return;
        } else if (route.equals("app/" + data.version.apk)) {
            send(ex, 200, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
            return;
        } else if (route.startsWith("head/")) {
            String[] p = route.split("/");
            byte[] png;
            synchronized (this) {
                User u = p.length == 3 ? usersByUid.get(p[1]) : null;
                png = u == null ? null : u.heads.get(p[2]);
            }
            if (png != null) {
                send(ex, 200, png, "image/png");
                return;
            }
        }
        if (reply == null) send(ex, 404, GSON.toJson(fail("no route " + route)).getBytes(StandardCharsets.UTF_8), "application/json");
        else send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void speedTest(HttpExchange ex, int size) throws IOException {
        byte[] block = new byte[64 * 1024];
        new java.util.Random(size).nextBytes(block);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, size);
        try (OutputStream os = ex.getResponseBody()) {
            for (int left = size; left > 0; left -= block.length) os.write(block, 0, Math.min(left, block.length));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The clock, moved by the setting colourmedia.serverTime when it is set. */
    private long now() {
        long real = System.currentTimeMillis();
        String at = System.getProperty("colourmedia.serverTime");
        if (at == null) return real;
        if (!at.equals(clockSetting)) {
            clockSetting = at;
            clockShift = Instant.ofEpochMilli(real).atZone(ZoneId.of(data.timezone)).with(LocalTime.parse(at))
                    .toInstant().toEpochMilli() - real;
        }
        return real + clockShift;
    }

    private Object post(String route, Map<String, String> f, List<Object[]> files, String base) {
        long now = now();
        switch (route) {
            case "":
                return postToBase(f, files, base, now);
            case "user/mobtoken":
                String phone = uuidPhones.get(f.get("uuid"));
                return phone == null ? fail("no SMS from this install yet") : login(usersByPhone.get(phone));
            case "sms/code":
                return sendCode(f.get("phone"), now);
            case "sms/check":
                return checkCode(f.get("phone"), f.get("code"), now);
            case "sms/gateway":
                return gateway(f.get("from"), f.get("to"), f.get("text"), now);
            case "app/version":
                return version(f.get("version"), base);
            case "bus/locations":
                auth(f);
                return bus.locations(f.get("buslineid"), lat(f), lng(f), now);
            case "bus/stationlines":
                auth(f);
                String plain = decrypt(f.get("d"), STATION_KEY);
                return plain == null ? fail("undecryptable d") : bus.stationLines(parseQuery(plain), now);
            case "wifi/ap":
                return apReport(f, now);
            case "wifi/login":
                return portalLogin(f.get("phone"), f.get("usertoken"), now);
            case "wifi/online":
                return online(f, now);
            default:
                return null;
        }
    }

    /** Posts to the base URL: a bus action, a Wi-Fi record, an encrypted form or a signed upload. */
    private Object postToBase(Map<String, String> f, List<Object[]> files, String base, long now) {
        if (f.containsKey("act")) return busAction(f, now);
        if (f.containsKey("url")) return wifiRecord(f, now);
        String d = f.get("d");
        if (d == null) return fail("no act, url or d");
        // Base64 has no '.', a signature has two: only a signed message may change a profile.
        boolean signed = d.split("\\.").length == 3;
        String msg = signed ? verify(d) : decrypt(d, FORM_KEY);
        if (msg == null) return fail(signed ? "bad signature" : "undecryptable d");
        int q = msg.indexOf('?');
        String route = q < 0 ? msg : msg.substring(0, q);
        Map<String, String> params = parseQuery(q < 0 ? "" : msg.substring(q + 1));
        if (signed) return route.equals("user/modify") ? modify(params, files) : fail("unknown route " + route);
        if (route.equals("wifi/safe")) return wifiSafe(params);
        if (route.equals("user/info")) return userInfo(params, base);
        return fail("unknown route " + route);
    }

    // ---------------------------------------------------------------- users, SMS

    /** The user whose uid and token the form carries (RequestInterceptor adds both), or null. */
    private User auth(Map<String, String> f) {
        User u = usersByUid.get(f.get("uid"));
        requester = u != null && u.token.equals(f.get("token")) ? u : null;
        return requester;
    }

    private User userFor(String phone) {
        User u = usersByPhone.get(phone);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(10001 + usersByUid.size());
            u.phone = phone;
            u.nick = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            usersByPhone.put(phone, u);
            usersByUid.put(u.uid, u);
        }
        return u;
    }

    private void newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        u.token = sb.toString();
    }

    private static Map<String, Object> login(User u) {
        return map("result", "success", "uid", u.uid, "mobile", u.phone, "token", u.token);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private void deliver(String from, String to, String text, long now) {
        sms.add(map("from", from, "to", to, "text", text, "time", now));
    }

    /** The carrier's side: an SMS a phone sent. An install id sent to SERVICE_NUMBER logs that phone in. */
    private Object gateway(String from, String to, String text, long now) {
        if (!isPhone(from) || to == null || text == null) return fail("from, to and text are needed");
        deliver(from, to, text, now);
        if (to.equals(SERVICE_NUMBER) && text.trim().matches("[0-9A-Za-z-]{8,64}")) {
            User u = userFor(from);
            newToken(u);
            uuidPhones.put(text.trim(), from);
        }
        return map("result", "success");
    }

    private Object sendCode(String phone, long now) {
        if (!isPhone(phone)) return fail("not a phone number");
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, new String[]{code, String.valueOf(now + CODE_MILLIS)});
        deliver(SERVICE_NUMBER, phone, "验证码 " + code + "，5分钟内有效", now);
        return map("result", "success", "mobile", phone);
    }

    private Object checkCode(String phone, String code, long now) {
        String[] sent = codes.get(phone);
        if (sent == null || !sent[0].equals(code) || now > Long.parseLong(sent[1])) return fail("wrong code");
        codes.remove(phone);
        User u = userFor(phone);
        newToken(u);
        return login(u);
    }

    private Object userInfo(Map<String, String> params, String base) {
        User u = auth(params);
        if (u == null) return fail("login gone");
        return map("result", "success", "data", map("nick", u.nick, "sex", u.sex,
                "bhead", u.head == null ? null : base + "head/" + u.uid + "/" + u.head));
    }

    /** UserInfoActivity's signed "user/modify?uid=..&token=..[&nick=..|&sex=..]" with head[] PNGs. */
    private Object modify(Map<String, String> params, List<Object[]> files) {
        User u = auth(params);
        if (u == null) return fail("login gone");
        if (params.containsKey("nick")) u.nick = params.get("nick");
        if (params.containsKey("sex")) u.sex = "0".equals(params.get("sex")) ? 0 : 1;
        for (Object[] file : files) {
            if (!"head[]".equals(file[0]) || file[1] == null) continue;
            u.heads.put((String) file[1], (byte[]) file[2]);
            u.head = (String) file[1];
        }
        return map("result", "success", "detail", files.size() + " images");
    }

    private Object version(String installed, String base) {
        Version v = data.version;
        int code = installed != null && installed.matches("\\d+") ? Integer.parseInt(installed) : 0;
        return map("result", "success", "detail", code < v.code ? "new version" : "up to date",
                "newversion", String.valueOf(v.code), "minversion", String.valueOf(v.min), "versionname", v.name,
                "tips", v.tips, "downloadurl", base + "app/" + v.apk);
    }

    // ---------------------------------------------------------------- Wi-Fi

    private Ap ap(String bssid) {
        for (Ap a : data.wifi) if (a.bssid.equalsIgnoreCase(String.valueOf(bssid))) return a;
        return null;
    }

    /** "success" for an operator access point known as safe on the band it claims; else "fail". */
    private Object wifiSafe(Map<String, String> params) {
        auth(params);
        Ap a = ap(params.get("bssid"));
        String band = params.get("band");
        boolean safe = a != null && a.safe && (band == null || band.equals(String.valueOf(a.band)));
        return map("result", "success", "status", safe ? "success" : "fail");
    }

    private Object wifiRecord(Map<String, String> f, long now) {
        if (!"wifi/record".equals(decrypt(f.get("url"), RECORD_KEY))) return fail("bad route");
        String json = decrypt(f.get("d"), RECORD_KEY);
        if (json == null) return fail("undecryptable d");
        User u = auth(f);
        List<Map<String, Object>> list = GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> m : list) {
            m.put("uid", u == null ? "" : u.uid);
            m.put("time", now);
            wifiRecords.add(m);
        }
        return map("result", "success", "detail", list.size() + " networks");
    }

    private Object apReport(Map<String, String> f, long now) {
        User u = usersByPhone.get(f.get("phone"));
        if (u == null || !u.token.equals(f.get("usertoken"))) return fail("login gone");
        requester = u;
        apReports.add(map("phone", u.phone, "device", f.get("device"), "location", f.get("location"), "time", now));
        return map("result", "success");
    }

    /** The operator portal login; a token replaced by a later login is gone. */
    private Object portalLogin(String phone, String token, long now) {
        User u = usersByPhone.get(phone);
        if (u == null || !u.token.equals(token)) return fail("login gone");
        requester = u;
        if (u.loginAt > 0) u.onlineMillis += now - u.loginAt;
        u.loginAt = now;
        return login(u);
    }

    /** Time online through the portal, bytes exchanged with this server, and the best signal recorded. */
    private Object online(Map<String, String> f, long now) {
        User u = usersByPhone.get(f.get("phone"));
        if (u == null || u != auth(f)) return fail("login gone");
        long minutes = (u.onlineMillis + (u.loginAt > 0 ? now - u.loginAt : 0)) / 60000;
        int best = Integer.MIN_VALUE;
        for (Map<String, Object> r : wifiRecords) {
            if (u.uid.equals(r.get("uid")) && ap((String) r.get("BSSID")) != null) {
                best = Math.max(best, (int) Double.parseDouble(String.valueOf(r.get("level"))));
            }
        }
        return map("result", "success", "networkinfo", map(
                "wifitotaltime", minutes < 60 ? String.valueOf(minutes) : String.format(Locale.US, "%.1f", minutes / 60.0),
                "wifitotaltimeunit", minutes < 60 ? "分钟" : "小时",
                "wifitotaltraffic", String.format(Locale.US, "%.1f", u.traffic < (1 << 20) ? u.traffic / 1024.0 : u.traffic / 1048576.0),
                "wifitotaltrafficunit", u.traffic < (1 << 20) ? "KB" : "MB",
                "wifiquality", best == Integer.MIN_VALUE ? "未知" : best >= -60 ? "优" : best >= -75 ? "良" : "差"));
    }

    // ---------------------------------------------------------------- bus

    private static double lat(Map<String, String> f) {
        try {
            double lat = Double.parseDouble(f.get("latitude")), lng = Double.parseDouble(f.get("longitude"));
            return lat == 0 && lng == 0 ? Double.NaN : lat;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double lng(Map<String, String> f) {
        return Double.isNaN(lat(f)) ? Double.NaN : Double.parseDouble(f.get("longitude"));
    }

    private Object busAction(Map<String, String> f, long now) {
        User u = auth(f);
        String act = f.get("act"), id = f.get("buslineid");
        switch (act) {
            case "getBusListByLocation":
                return bus.near(lat(f), lng(f), u == null ? Collections.<String>emptySet() : u.favourites, now);
            case "getOneBusInfoByBuslineid":
                return bus.one(id, f.get("stationname"), lat(f), lng(f), now);
            case "getSuggetBusListbyName":
                return bus.suggest(f.get("name"), f.get("city"));
            case "addFavoriteBusLine":
            case "removeFavoriteBusLine":
                if (u == null) return fail("login gone");
                if (!bus.hasLine(id)) return fail("no line " + id);
                if (act.startsWith("add")) u.favourites.add(id);
                else u.favourites.remove(id);
                return map("result", "success", "detail", u.favourites.size() + " favourites");
            default:
                return fail("unknown act " + act);
        }
    }

    // ---------------------------------------------------------------- wire forms

    /** CryptoUtils.encrypt undone: AES/CBC, the IV cut or padded with zeros to 16 bytes. Null if it fails. */
    static String decrypt(String base64, String[] keyAndIv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv[0].getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(keyAndIv[1].getBytes(StandardCharsets.UTF_8), 16)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** CryptoUtils.sign checked: "key.base64(message).base64(HMAC-SHA256 of key.base64(message))". */
    static String verify(String signed) {
        try {
            String[] p = signed.split("\\.");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_SECRETS.get(p[0]).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = mac.doFinal((p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(expected, Base64.getDecoder().decode(p[2]))) return null;
            return new String(Base64.getDecoder().decode(p[1]), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A url-encoded form or query. */
    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                m.put(pair, "");
            }
        }
        return m;
    }

    /** A query the app built by hand and already decoded (encrypted and signed messages). */
    private static Map<String, String> parseQuery(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return m;
    }

    private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: text fields into form, every part as {name, filename or null, bytes} into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Object[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = all.split("--" + Pattern.quote(boundary.replace("\"", "")));
        for (int i = 1; i < chunks.length; i++) {
            String c = chunks[i];
            int head = c.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = c.substring(0, head);
            byte[] content = c.substring(head + 4, Math.max(head + 4, c.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (!name.find()) continue;
            if (file.find()) files.add(new Object[]{name.group(1), file.group(1), content});
            else form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }
}
