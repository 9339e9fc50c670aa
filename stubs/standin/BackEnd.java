// Stand-in for the servers the app talks to: the AS application server, the push gateway, the error-log, traffic-log,
// statistics and update-policy servers. The JVM's HTTP proxy setting names it; it serves each request by method and path.
package standin;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackEnd {
    /** The reply body to one request; null answers 404. */
    interface Op {
        String answer(Request r);
    }

    interface UserOp {
        String answer(Request r, User u);
    }

    static class Request {
        String method, url, path, arg, body;
        byte[] raw;
        int status = 200;
        final Map<String, String> headers = new HashMap<>(), query = new LinkedHashMap<>();

        JSONObject json() {
            return parse(body);
        }
    }

    static class User {
        String nickname, agreeYn, locationYn, sessionKey;
        final List<Map<String, Object>> buddies = new ArrayList<>(), familyApps = new ArrayList<>();
        /** The live broadcasts the user was sent: start, end (once stopped) and the TVs asked. */
        final List<Map<String, Object>> lives = new ArrayList<>();
    }

    static class Device {
        boolean portable, supported;
    }

    static ServerSocket server;
    static Map<String, User> users, sessions;
    static List<Map<String, Object>> notices;
    static List<Map<?, ?>> trafficLogs;
    static List<Map<String, String>> errorLogs, statPings;
    static List<String> requests, pushResults;
    static Map<String, String> pushTokens;
    static Map<String, Device> devices;
    static Map<String, List<Map<String, String>>> outbox;
    static String latestVersion;
    static int buddyLimit;
    static boolean active;

    static final String AS = "/ltelive";
    /** Routes by "METHOD /path"; a last path segment "*" matches any value, handed over in Request.arg. */
    static final Map<String, Op> OPS = new HashMap<>();
    static final Map<String, String> MSG = new HashMap<>();

    static {
        MSG.put("22000000", "성공");
        MSG.put("22000010", "등록할 수 있는 버디 수를 넘었습니다.");
        MSG.put("22000016", "등록되지 않은 버디입니다.");
        MSG.put("22000017", "등록되지 않은 사용자입니다.");
        MSG.put("30000000", "필수 입력값이 없습니다.");
        MSG.put("30000001", "입력값의 범위가 올바르지 않습니다.");
        MSG.put("30000002", "서비스 미지원 단말입니다.");
        MSG.put("30000003", "헤더 정보가 올바르지 않습니다.");
        MSG.put("30000004", "세션키가 유효하지 않습니다.");
        MSG.put("30000005", "유효하지 않은 VN입니다.");
        MSG.put("30000019", "휴대용 단말은 버디로 등록할 수 없습니다.");

        OPS.put("GET " + AS + "/broadcaster/version", r -> reply("22000000",
                map("version", latestVersion.replace(".", ""), "active_flag", active ? "1" : "0")));
        OPS.put("GET " + AS + "/broadcaster/user", BackEnd::login);
        OPS.put("POST " + AS + "/broadcaster/user", BackEnd::register);
        OPS.put("PUT " + AS + "/broadcaster/user", signedIn((r, u) -> {
            String nickname = (String) r.json().get("nickname");
            if (nickname == null) return reply("30000000", null);
            u.nickname = nickname;
            return reply("22000000", null);
        }));
        OPS.put("POST " + AS + "/broadcaster/privacy-agree", signedIn((r, u) -> {
            u.agreeYn = (String) r.json().get("agree_yn");
            u.locationYn = (String) r.json().get("location_yn");
            return reply("22000000", null);
        }));
        OPS.put("GET " + AS + "/broadcaster/buddy/*", signedIn((r, u) -> reply("22000000", map("buddy", u.buddies))));
        OPS.put("GET " + AS + "/broadcaster/family/pairing-info/*",
                signedIn((r, u) -> reply("22000000", map("buddy", u.familyApps))));
        OPS.put("POST " + AS + "/broadcaster/buddy", signedIn(BackEnd::addBuddy));
        OPS.put("PUT " + AS + "/broadcaster/buddy", signedIn((r, u) -> {
            Map<String, Object> b = buddy(u, r.json().get("vn"));
            if (b == null) return reply("22000016", null);
            b.put("nickname", r.json().get("nickname"));
            return reply("22000000", null);
        }));
        OPS.put("DELETE " + AS + "/broadcaster/buddy",
                signedIn((r, u) -> reply(u.buddies.remove(buddy(u, r.json().get("vn"))) ? "22000000" : "22000016", null)));
        // The user answers a TV's request: flag "1" accepts, "2" rejects and drops it.
        OPS.put("PUT " + AS + "/tv-phone/buddy/allowed", signedIn((r, u) -> {
            Map<String, Object> b = buddy(u, r.json().get("buddy_key"));
            Object flag = r.json().get("flag");
            if (b == null) return reply("22000016", null);
            if ("1".equals(flag)) b.put("status", "1");
            else if ("2".equals(flag)) u.buddies.remove(b);
            else return reply("30000001", null);
            return reply("22000000", null);
        }));
        OPS.put("POST " + AS + "/broadcaster/push-result", r -> {
            String id = (String) r.json().get("push_req_id");
            if (id == null) return reply("30000000", null);
            pushResults.add(id);
            return reply("22000000", null);
        });
        OPS.put("POST " + AS + "/tv-phone/call", signedIn(Signalling::tvPhoneCall));
        OPS.put("POST " + AS + "/broadcaster/kids/call", signedIn(Signalling::kidsCall));
        OPS.put("PUT " + AS + "/broadcaster/kids/call/allowed", signedIn(Signalling::kidsCallAnswer));
        OPS.put("DELETE " + AS + "/broadcaster/kids/call", signedIn(Signalling::kidsCallAnswer));
        OPS.put("POST /dc/dc/wcp/user/logining", Signalling::login);
        OPS.put("POST /dc/dc/lcs/room/calling", Signalling::roomCalling);
        OPS.put("POST /push-dev.example/deviceInfo", BackEnd::registerPush);
        OPS.put("POST /pushgw.example/deviceInfo", BackEnd::registerPush);
        OPS.put("POST /monitor/errcode/ErrorCodeReceive.do", r -> {
            errorLogs.add(r.query);
            return "";
        });
        OPS.put("POST /trafficapi/traffic/trafficlog", r -> {
            trafficLogs.add(r.json());
            return "";
        });
        OPS.put("GET /stat.tiff", r -> {
            statPings.add(r.query);
            return "";
        });
        OPS.put("GET /fa_api/service", BackEnd::policy);
    }

    /** Starts empty, holding version 01.00.00 with the service active, on an ephemeral port of 127.0.0.1. */
    public static synchronized void start() throws IOException {
        users = new HashMap<>();
        sessions = new HashMap<>();
        notices = new ArrayList<>();
        trafficLogs = new ArrayList<>();
        errorLogs = new ArrayList<>();
        statPings = new ArrayList<>();
        requests = new ArrayList<>();
        pushResults = new ArrayList<>();
        pushTokens = new HashMap<>();
        devices = new HashMap<>();
        outbox = new HashMap<>();
        latestVersion = "01.00.00";
        buddyLimit = 50;
        active = true;
        ServerSocket ss = server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException closed) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public static int port() {
        return server.getLocalPort();
    }

    /** Points the JVM's plain-HTTP requests at this server. */
    public static void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public static void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    // Acting as TV or operator.

    /**
     * A TV asks the user (by phone number) to become buddies: request_type 1, status 0 (waiting); pushed as 22000,
     * or 27000 for a senior service (service_id "2").
     */
    public static synchronized void tvRequestsBuddy(String userCtn, String tvVn, String tvNickname, String serviceId) {
        User u = users.computeIfAbsent(userCtn, k -> new User());
        u.buddies.removeIf(b -> tvVn.equals(b.get("vn")));
        u.buddies.add(map("vn", tvVn, "nickname", tvNickname, "status", "0", "request_type", "1",
                "service_id", serviceId, "requestTime", String.valueOf(System.currentTimeMillis())));
        push(userCtn, "2".equals(serviceId) ? "27000" : "22000", "nickname", tvNickname, "vn", tvVn, "service_id", serviceId);
    }

    /** The TV answers the user's request: status 1 or 2, pushed as 0000/0001, or 23000/23001 for a kids buddy. */
    public static synchronized void tvAnswersBuddy(String userCtn, String tvVn, boolean accept) {
        Map<String, Object> b = buddy(users.get(userCtn), tvVn);
        b.put("status", accept ? "1" : "2");
        String code = "Y".equals(b.get("call_available")) ? (accept ? "23000" : "23001") : (accept ? "0000" : "0001");
        push(userCtn, code, "nickname", b.get("nickname"), "vn", tvVn);
    }

    /** The TV drops the buddy; a kids buddy (call_available "Y") is told by a 24000 push. */
    public static synchronized void tvDeletesBuddy(String userCtn, String tvVn) {
        User u = users.get(userCtn);
        Map<String, Object> b = buddy(u, tvVn);
        u.buddies.remove(b);
        if ("Y".equals(b.get("call_available"))) push(userCtn, "24000", "nickname", b.get("nickname"), "vn", tvVn);
    }

    /** A TV or family device the server knows; a supported one offers the kids call service. */
    public static synchronized void addDevice(String vn, boolean portable, boolean supported) {
        Device d = new Device();
        d.portable = portable;
        d.supported = supported;
        devices.put(vn, d);
    }

    /** The user's phone paired with a family app on the device; familyAppInfo "0" mobile TV, "1" AR zoo. */
    public static synchronized void pairFamilyApp(String userCtn, String vn, String familyAppInfo, String desc) {
        users.computeIfAbsent(userCtn, k -> new User()).familyApps.add(
                map("vn", vn, "family_app_info", familyAppInfo, "desc", desc));
    }

    /** Buddies a user may hold (50 at start). */
    public static synchronized void setBuddyLimit(int limit) {
        buddyLimit = limit;
    }

    public static synchronized void expireSessions() {
        sessions.clear();
    }

    /** In the form NN.NN.NN. */
    public static synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public static synchronized void setServiceActive(boolean on) {
        active = on;
    }

    public static synchronized void addNotice(String message) {
        notices.add(map("message", message, "regdate", new SimpleDateFormat("yyyyMMdd").format(new Date())));
    }

    /** The operator's notice to a phone: 13000 with the text in msg. */
    public static synchronized void pushNotice(String userCtn, String message) {
        push(userCtn, "13000", "msg", message);
    }

    // What it received.

    /** "METHOD url" of each request, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Push-gateway device token per phone number (service_key). */
    public static synchronized Map<String, String> pushTokens() {
        return new HashMap<>(pushTokens);
    }

    public static synchronized List<String> pushResults() {
        return new ArrayList<>(pushResults);
    }

    /** The FCM data maps pushed to this phone number since the last take. */
    public static synchronized List<Map<String, String>> takePushes(String ctn) {
        List<Map<String, String>> p = outbox.remove(ctn);
        return p == null ? new ArrayList<>() : p;
    }

    public static synchronized List<Map<String, String>> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    public static synchronized List<Map<?, ?>> trafficLogs() {
        return new ArrayList<>(trafficLogs);
    }

    public static synchronized List<Map<String, String>> statPings() {
        return new ArrayList<>(statPings);
    }

    static String login(Request r) {
        String ctn = r.headers.get("sid");
        if (ctn == null || ctn.isEmpty()) return reply("30000003", null);
        User u = users.get(ctn);
        if (u == null || u.nickname == null) return reply("22000017", null);
        return reply("22000000", map("sessionkey", newSession(u), "nickname", u.nickname, "agree_yn", u.agreeYn,
                "location_yn", u.locationYn, "notice", notices));
    }

    static String register(Request r) {
        String ctn = r.headers.get("sid"), nickname = (String) r.json().get("nickname");
        if (ctn == null || ctn.isEmpty()) return reply("30000003", null);
        if (nickname == null) return reply("30000000", null);
        User u = users.computeIfAbsent(ctn, k -> new User());
        u.nickname = nickname;
        u.agreeYn = (String) r.json().get("agree_yn");
        return reply("22000000", map("sessionkey", newSession(u)));
    }

    /** A request from the user, or a new request in place of an old one for the same vn. */
    static String addBuddy(Request r, User u) {
        JSONObject j = r.json();
        Device d = devices.get(j.get("vn"));
        if (d == null) return reply("30000005", null);
        if (d.portable) return reply("30000019", null);
        if ("Y".equals(j.get("call_available")) && !d.supported) return reply("30000002", null);
        Map<String, Object> old = buddy(u, j.get("vn"));
        if (old == null && u.buddies.size() >= buddyLimit) return reply("22000010", null);
        u.buddies.remove(old);
        u.buddies.add(map("vn", j.get("vn"), "nickname", j.get("nickname"), "status", "0", "request_type", "0",
                "requestTime", String.valueOf(System.currentTimeMillis()), "call_available", j.get("call_available"),
                "family_app_info", j.get("family_app_info")));
        return reply("22000000", null);
    }

    static Map<String, Object> buddy(User u, Object vn) {
        return u.buddies.stream().filter(b -> b.get("vn").equals(vn)).findFirst().orElse(null);
    }

    /** Queues an FCM data message for a phone whose device token the push gateway holds; extras go into result. */
    static void push(String ctn, String msgcode, Object... extras) {
        if (!pushTokens.containsKey(ctn)) return;
        outbox.computeIfAbsent(ctn, k -> new ArrayList<>()).add(Map.of("result", JSONValue.toJSONString(map(extras)),
                "appcode", "ltelive", "msgcode", msgcode, "reqid", UUID.randomUUID().toString()));
    }

    static String registerPush(Request r) {
        Map<?, ?> device = (Map<?, ?>) r.json().get("request");
        if (device == null) return null;
        pushTokens.put((String) device.get("service_key"), (String) device.get("device_token"));
        return "";
    }

    /** The update policy AppUpdateChecker reads: OTHER_MSG "onetouch app=version&this app=version". */
    static String policy(Request r) {
        Map<?, ?> set = (Map<?, ?>) parse(r.query.get("request")).get("ParamSet");
        if (set == null || !"Service.OtherPolicy".equals(set.get("SERVICE_ID"))) return null;
        return JSONValue.toJSONString(map("ParamSet", map("SERVICE_ID", set.get("SERVICE_ID"),
                "OTHER_MSG", "com.priralio.onetouchapp=" + latestVersion + "&com.priralio.ltealive=" + latestVersion)));
    }

    static Op signedIn(UserOp op) {
        return r -> {
            User u = sessions.get(r.arg != null ? r.arg : r.json().getOrDefault("sessionkey", r.headers.get("session-key")));
            return u == null ? reply("30000004", null) : op.answer(r, u);
        };
    }

    static String newSession(User u) {
        sessions.remove(u.sessionKey);
        u.sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.sessionKey, u);
        return u.sessionKey;
    }

    static String reply(String code, Map<String, Object> result) {
        return JSONValue.toJSONString(map("code", code, "desc", MSG.get(code), "msg", MSG.get(code), "result", result));
    }

    /** Keys and values in turn; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static JSONObject parse(String json) {
        try {
            return (JSONObject) new JSONParser().parse(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    static String dispatch(Request r) {
        Op op = OPS.get(r.method + " " + r.path);
        if (op == null) {
            int i = r.path.lastIndexOf('/');
            r.arg = r.path.substring(i + 1);
            op = OPS.get(r.method + " " + r.path.substring(0, i) + "/*");
        }
        return op == null ? Cloud.answer(r) : op.answer(r);
    }

    /** Decodes name=value pairs joined by '&' (a query string or a form body) into the map. */
    static Map<String, String> pairs(String text, Map<String, String> into) {
        for (String p : text.split("&")) {
            int e = p.indexOf('=');
            into.put(URLDecoder.decode(p.substring(0, e), UTF_8), URLDecoder.decode(p.substring(e + 1), UTF_8));
        }
        return into;
    }

    /** One HTTP/1.1 exchange; the request line holds the full URL, as sent to a proxy. */
    static void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = line(in);
            Request r = new Request();
            r.method = line.substring(0, line.indexOf(' '));
            r.url = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            String target = r.url.substring(r.url.indexOf('/', r.url.indexOf("//") + 2));
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) pairs(target.substring(q + 1), r.query);
            for (String h; !(h = line(in)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                    body.write(in.readNBytes(n));
                }
                while (!line(in).isEmpty()) ;
            } else if (r.headers.containsKey("content-length")) {
                body.write(in.readNBytes(Integer.parseInt(r.headers.get("content-length"))));
            }
            r.body = body.toString(UTF_8);
            r.raw = body.toByteArray();
            String reply;
            synchronized (BackEnd.class) {
                requests.add(r.method + " " + r.url);
                reply = dispatch(r);
            }
            byte[] b = reply == null ? new byte[0] : reply.getBytes(UTF_8);
            OutputStream out = c.getOutputStream();
            out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error"))
                    + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + b.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            out.write(b);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') b.write(c);
        }
        return b.toString(ISO_8859_1);
    }

    /** A buddy the user holds already: a request of the user's (request_type 0) in the given status. */
    public static synchronized void holdBuddy(String userCtn, String vn, String nickname, String status) {
        users.computeIfAbsent(userCtn, k -> new User()).buddies.add(map("vn", vn, "nickname", nickname, "status", status,
                "request_type", "0", "requestTime", String.valueOf(System.currentTimeMillis())));
    }

    /** The user's buddies as the server holds them. */
    public static synchronized List<Map<String, Object>> buddies(String userCtn) {
        return new ArrayList<>(users.get(userCtn).buddies);
    }

    /** The user's nickname and consents as the server holds them. */
    public static synchronized Map<String, Object> user(String userCtn) {
        User u = users.get(userCtn);
        return map("nickname", u.nickname, "agree_yn", u.agreeYn, "location_yn", u.locationYn);
    }

    // Live broadcasts: per user, the TVs asked ("response" 0 waiting, 1 watching, 2 refused, 3 asleep, 4/5 no answer)
    // and the location the phone reports. The stream's sink is 127.0.0.1:SINK_PORT; nothing listens there.
    public static final int SINK_PORT = 5004;
    static final Map<User, Map<String, Object>> lives = new HashMap<>();

    static {
        OPS.put("POST " + AS + "/broadcaster/live", signedIn((r, u) -> {
            List<Map<String, Object>> tvs = new ArrayList<>();
            for (Object o : (List<?>) r.json().get("vnlist")) {
                Map<String, Object> b = buddy(u, ((Map<?, ?>) o).get("vn"));
                if (b == null) return reply("30000005", null);
                tvs.add(map("vn", b.get("vn"), "nickname", b.get("nickname"), "response", "0"));
            }
            lives.put(u, map("receiver", tvs, "location", r.json().get("location")));
            u.lives.add(map("start", String.valueOf(System.currentTimeMillis()), "receiver", new ArrayList<>(tvs)));
            return reply("22000000", map("ip", "127.0.0.1", "port", String.valueOf(SINK_PORT)));
        }));
        OPS.put("GET " + AS + "/broadcaster/live/*", signedIn((r, u) ->
                reply("22000000", map("receiver", lives.containsKey(u) ? lives.get(u).get("receiver") : List.of()))));
        OPS.put("PUT " + AS + "/broadcaster/live/location", signedIn((r, u) -> {
            if (lives.containsKey(u)) lives.get(u).put("location", r.json().get("location"));
            return reply("22000000", null);
        }));
        OPS.put("DELETE " + AS + "/broadcaster/live", signedIn((r, u) -> {
            endLive(u);
            return reply("22000000", null);
        }));
        // The history of the user's lives: a TV that watched got it (1 delivered), one asked while the live runs has
        // nothing yet, one that refused or never answered did not (1 failed).
        OPS.put("GET " + AS + "/broadcaster/history/*", signedIn((r, u) -> {
            List<Map<String, Object>> history = new ArrayList<>();
            for (Map<String, Object> live : u.lives) {
                List<Map<String, Object>> receivers = new ArrayList<>();
                for (Object o : (List<?>) live.get("receiver")) {
                    Object response = ((Map<?, ?>) o).get("response");
                    receivers.add(map("vn", ((Map<?, ?>) o).get("vn"), "nickname", ((Map<?, ?>) o).get("nickname"),
                            "response", response, "upload_succ_cnt", "1".equals(response) ? "1" : "0",
                            "upload_fail_cnt", "1".equals(response) || "0".equals(response) && live.get("end") == null ? "0" : "1"));
                }
                history.add(map("start", live.get("start"), "end", live.get("end"), "receiver", receivers));
            }
            return reply("22000000", map("history", history));
        }));
    }

    static void endLive(User u) {
        if (lives.remove(u) != null) u.lives.get(u.lives.size() - 1).put("end", String.valueOf(System.currentTimeMillis()));
    }

    /** A TV answers the live request with its response; 1 is pushed as 5000 (with the count watching), 2 as 6000, 3 as 7000. */
    public static synchronized void tvAnswersLive(String userCtn, String vn, String response) {
        tv(userCtn, vn).put("response", response);
        String code = Map.of("1", "5000", "2", "6000", "3", "7000").get(response);
        if (code != null) livePush(userCtn, code, tv(userCtn, vn).get("nickname"));
    }

    /** A watching TV leaves: 1000 with the count still watching. */
    public static synchronized void tvLeavesLive(String userCtn, String vn) {
        ((List<?>) live(userCtn).get("receiver")).remove(tv(userCtn, vn));
        livePush(userCtn, "1000", null);
    }

    /** The operator ends the user's live broadcast: 11000. */
    public static synchronized void stopLive(String userCtn) {
        endLive(users.get(userCtn));
        push(userCtn, "11000");
    }

    /** The user's live broadcast (receiver, location), or null when none runs. */
    public static synchronized Map<String, Object> live(String userCtn) {
        return lives.get(users.get(userCtn));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> tv(String userCtn, String vn) {
        List<Map<String, Object>> tvs = (List<Map<String, Object>>) live(userCtn).get("receiver");
        return tvs.stream().filter(t -> t.get("vn").equals(vn)).findFirst().orElse(null);
    }

    static void livePush(String userCtn, String code, Object nickname) {
        long watching = ((List<?>) live(userCtn).get("receiver")).stream().filter(t -> "1".equals(((Map<?, ?>) t).get("response"))).count();
        push(userCtn, code, "nickname", nickname, "receivercnt", String.valueOf(watching), "SEQ_ID", String.valueOf(System.currentTimeMillis()));
    }
}
