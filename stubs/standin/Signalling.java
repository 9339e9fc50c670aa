// Stand-in for the call platform that com.priralio.wcp signs in to: its login API and its XMPP/Jingle-like TLS WebSocket
// on 127.0.0.1:8443, where it plays the TV's and the mixer's part of a call toward a signed-in phone.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONValue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Signalling {
    /** A phone's account (its XMPP user id is the user id it logs in with), socket and call. */
    static class Line {
        String user, password, tv, room, state;
        WebSocket socket;
        boolean online;
        final List<String> received = new ArrayList<>();
    }

    static final String DOMAIN = "standin.wcp";
    static WebSocketServer server;
    static Map<String, Line> lines = new HashMap<>();
    /** Stream id (the login API's token) to user id, used once. */
    static Map<String, String> tokens = new HashMap<>();
    static Map<String, String> busyTvs = new HashMap<>();
    static List<String> kidsCallAnswers = new ArrayList<>();
    static int calls;
    static Map<String, List<String>> rooms = new HashMap<>();

    static CountDownLatch bound;
    static Exception failure;

    static {
        BackEnd.MSG.put("30000014", "상대방이 생방송 중입니다.");
        BackEnd.MSG.put("30000015", "상대방이 통화 중입니다.");
    }

    /** Starts empty, serving TLS with the key pair in the run's trust store (javax.net.ssl.trustStore). */
    public static synchronized void start() throws Exception {
        lines = new HashMap<>();
        tokens = new HashMap<>();
        busyTvs = new HashMap<>();
        kidsCallAnswers = new ArrayList<>();
        rooms = new HashMap<>();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        bound = new CountDownLatch(1);
        failure = null;
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8443)) {
            @Override
            public void onStart() {
                bound.countDown();
            }

            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket socket, String m) {
                frame(socket, m);
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                closed(socket);
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
                if (socket != null) e.printStackTrace();
                else failure = e;
                bound.countDown();
            }
        };
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        server.start();
        bound.await();
        if (failure != null) throw failure;
    }

    public static synchronized void stop() throws InterruptedException {
        server.stop(1000);
    }

    // Acting as TV.

    /** The TV calls the phone (push 26000); the invite follows as soon as the phone is signed in. */
    public static void tvCalls(String phoneCtn, String tvVn) {
        push(phoneCtn, "26000", tvVn);
        call(phoneCtn, tvVn);
    }

    /** A kids call from the TV (push 20000) whose enabler, the media sink, is 127.0.0.1 at the given port. */
    public static void tvStartsKidsCall(String phoneCtn, String tvVn, int enablerPort) {
        push(phoneCtn, "20000", tvVn, "enablerip", "127.0.0.1", "enablerport", String.valueOf(enablerPort));
        call(phoneCtn, tvVn);
    }

    /** The TV rejects the phone's kids call: 21000 with flag 3. */
    public static void tvRejectsKidsCall(String phoneCtn, String tvVn) {
        push(phoneCtn, "21000", tvVn, "flag", "3");
    }

    /** The TV leaves the room, and the room closes for the phone. */
    public static synchronized void tvHangsUp(String phoneCtn) {
        Line l = lines.get(phoneCtn);
        send(l, "<presence type='unavailable' from='" + l.room + "@conf." + DOMAIN + "/" + l.tv + "$1' to='" + l.user + "$1@" + DOMAIN + "/xxxx'/>");
        send(l, "<presence type='unavailable' from='" + l.room + "@conf." + DOMAIN + "/" + l.user + "$1' to='" + l.user + "$1@" + DOMAIN + "/xxxx'/>");
        l.state = "ended";
    }

    /** The TV reports itself busy in the room (the phone reads error 902). */
    public static synchronized void tvIsBusy(String phoneCtn) {
        Line l = lines.get(phoneCtn);
        send(l, "<presence from='" + l.room + "@conf." + DOMAIN + "/" + l.tv + "$1' to='" + jid(l) + "'><x xmlns='http://jabber.org/protocol/muc#user'><item jid='"
                + l.tv + "$1@" + DOMAIN + "' affiliation='members' role='participant'/></x><show>dnd</show><status>busy</status></presence>");
    }

    /** The server refuses the call with an XMPP error, e.g. 404 and "subscriber_state_error". */
    public static synchronized void callFails(String phoneCtn, int code, String condition) {
        Line l = lines.get(phoneCtn);
        send(l, "<iq type=\"error\" id='error-" + l.room + "' from='" + DOMAIN + "' to='" + jid(l) + "'><error code='" + code + "' type='cancel'><"
                + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
    }

    /** The next /tv-phone/call to this TV answers the code: 30000015 in a call, 30000014 in a live broadcast. */
    public static synchronized void setTvBusy(String tvVn, String code) {
        busyTvs.put(tvVn, code);
    }

    // What it received.

    /** The frames the phone sent, in order. */
    public static synchronized List<String> received(String phoneCtn) {
        return new ArrayList<>(lines.get(phoneCtn).received);
    }

    /** calling (waiting for the phone), invited, ringing, accepted, answered (its SDP came), rejected or ended. */
    public static synchronized String callState(String phoneCtn) {
        return lines.get(phoneCtn).state;
    }

    /** Signed in on an open socket. */
    public static synchronized boolean online(String phoneCtn) {
        return lines.containsKey(phoneCtn) && lines.get(phoneCtn).online;
    }

    /** The phone's answers to kids calls: flag 1 video, 2 voice, 3 reject; "stop" when it hung up. */
    public static synchronized List<String> kidsCallAnswers() {
        return new ArrayList<>(kidsCallAnswers);
    }

    // The application server's call operations (BackEnd.OPS).

    /** The user calls a buddy TV: the TV calls back over the socket, as the phone never offers. */
    static String tvPhoneCall(BackEnd.Request r, BackEnd.User u) {
        String tv = (String) r.json().get("buddy_key");
        if (BackEnd.buddy(u, tv) == null) return BackEnd.reply("22000016", null);
        String busy;
        synchronized (Signalling.class) {
            busy = busyTvs.remove(tv);
        }
        if (busy != null) return BackEnd.reply(busy, null);
        call(BackEnd.users.entrySet().stream().filter(e -> e.getValue() == u).findFirst().get().getKey(), tv);
        return BackEnd.reply("22000000", null);
    }

    /** The user's kids call to buddy TVs: their enabler, the sink, is 127.0.0.1:BackEnd.SINK_PORT. */
    static String kidsCall(BackEnd.Request r, BackEnd.User u) {
        for (Object o : (List<?>) r.json().get("vnlist")) {
            if (BackEnd.buddy(u, ((Map<?, ?>) o).get("vn")) == null) return BackEnd.reply("22000016", null);
        }
        return BackEnd.reply("22000000", BackEnd.map("ip", "127.0.0.1", "port", String.valueOf(BackEnd.SINK_PORT)));
    }

    static String kidsCallAnswer(BackEnd.Request r, BackEnd.User u) {
        synchronized (Signalling.class) {
            kidsCallAnswers.add(r.method.equals("DELETE") ? "stop" : (String) r.json().get("flag"));
        }
        return BackEnd.reply("22000000", null);
    }

    /**
     * The login API: a user id's first login signs it up with its password. The TURN password goes as turnver 2:
     * AES-256-CBC under a key made from the client's turndata (K1) and a new server key (K2, data1), IV K1[8..24).
     */
    static String login(BackEnd.Request r) {
        Map<String, String> form = BackEnd.pairs(r.body, new HashMap<>());
        String user = form.get("userid"), password = form.get("password"), token = UUID.randomUUID().toString();
        if (user.isEmpty() || password.isEmpty()) return null;
        synchronized (Signalling.class) {
            Line l = lines.computeIfAbsent(user, k -> new Line());
            if (l.password == null) l.password = password;
            if (!l.password.equals(password)) return null;
            l.user = user;
            tokens.put(token, user);
        }
        byte[] k1 = HexFormat.of().parseHex(form.get("turndata")), k2 = new byte[32], key = new byte[32];
        new SecureRandom().nextBytes(k2);
        for (int t = 0; t < 32; t++) key[t] = (byte) (t < 16 ? k2[16 + t] ^ k2[t] : k1[t] ^ k1[t - 16]);
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(k1, 8, 16));
            return JSONValue.toJSONString(BackEnd.map("wcpdc", BackEnd.map("code", "0000", "message", "success",
                    "token", base64(token), "username", (System.currentTimeMillis() / 1000 + 86400) + ":" + user,
                    "uris", List.of(base64("turn:127.0.0.1:3478?transport=udp")), "stun", base64("127.0.0.1:3478"),
                    "xmpp", base64("127.0.0.1:8443"), "domain", DOMAIN, "ver", "2", "data1", HexFormat.of().formatHex(k2),
                    "data2", HexFormat.of().formatHex(aes.doFinal(UUID.randomUUID().toString().getBytes(UTF_8))))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // The socket.

    static void frame(WebSocket socket, String m) {
        synchronized (Signalling.class) {
            if (m.startsWith("<stream:stream")) {
                Matcher id = Pattern.compile(" id='([^']*)'").matcher(m);
                String token = id.find() ? id.group(1) : null;
                Line l = lines.get(tokens.remove(token));
                if (l == null) {
                    socket.close();
                    return;
                }
                l.socket = socket;
                l.received.add(m);
                send(l, "<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\" xmlns=\"jabber:client\" from=\"" + DOMAIN
                        + "\" id=\"" + token + "\" version=\"1.0\">");
                return;
            }
            Line l = lines.values().stream().filter(x -> x.socket == socket).findFirst().get();
            l.received.add(m);
            String from = l.room + "@conf." + DOMAIN + "/" + l.tv + "$1", mixer = "mixer@" + DOMAIN;
            if (m.contains("action=\"session-login\"")) {
                l.online = true;
                if ("calling".equals(l.state)) invite(l);
            } else if (m.contains("</stream:stream>")) {
                socket.close();
            } else if (m.contains("id='session-info-call-ringing'")) {
                l.state = "ringing";
                send(l, "<iq type='result' id='session-info-call-ringing' from='" + from + "' to='" + jid(l) + "'/>");
            } else if (m.contains("action='session-accept'")) {
                l.state = "accepted";
                String sdp = "v=0\r\no=- " + l.room.hashCode() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                        + "m=audio 40000 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
                        + "m=video 40000 UDP/TLS/RTP/SAVPF 100\r\nc=IN IP4 127.0.0.1\r\na=mid:video\r\na=sendrecv\r\na=rtpmap:100 H264/90000\r\n";
                String head = "<iq type='set' from='" + mixer + "/" + l.room + "' to='" + jid(l) + "' id='";
                String jingle = "'><jingle xmlns='urn:xmpp:jingle:1' action='session-";
                String rest = "' initiator='" + mixer + "' sid='" + l.room + "'><content creator='initiator' name='video'><x>";
                send(l, head + "sdp-" + l.room + jingle + "sdp" + rest + "<sdp>" + sdp.replace("\r", "&#13;") + "</sdp></x></content></jingle></iq>");
                send(l, head + "candidate-" + l.room + jingle + "candidate" + rest
                        + "<candidate sdpMLineIndex='0' sdpMid='audio'>candidate:1 1 udp 2122260223 127.0.0.1 40000 typ host generation 0</candidate></x></content></jingle></iq>");
            } else if (m.contains("on_local_description_sdp_complete")) {
                l.state = "answered";
            } else if (m.contains("action=\"session-reject\"")) {
                l.state = "rejected";
            } else if (m.contains("action=\"session-terminate\"")) {
                l.state = "ended";
            } else if (m.contains("id=\"android_device_presence_unavailable\"")) {
                // The room answers a leaving phone with its own unavailable presence.
                send(l, "<presence type='unavailable' from='" + l.room + "@conf." + DOMAIN + "/" + l.user + "$1' to='" + l.user + "$1@" + DOMAIN + "/xxxx'/>");
                l.state = "left";
            }
        }
    }

    static void closed(WebSocket socket) {
        synchronized (Signalling.class) {
            for (Line l : lines.values()) {
                if (l.socket == socket) {
                    l.socket = null;
                    l.online = false;
                }
            }
        }
    }

    /** A new room with the TV for the phone; the invite goes at once if the phone is signed in. */
    static synchronized void call(String phoneCtn, String tvVn) {
        Line l = lines.computeIfAbsent(phoneCtn, k -> new Line());
        l.user = phoneCtn;
        l.tv = tvVn;
        l.room = "room" + ++calls;
        l.state = "calling";
        if (l.online) invite(l);
    }

    /** The room entering, then the TV's invite; the phone answers with an ACK and its ringing. */
    static void invite(Line l) {
        send(l, "<iq type='set' from='" + l.room + "@conf." + DOMAIN + "' id='occupants-" + l.room + "' to='" + jid(l)
                + "'><x xmlns='session-occupants' to-occupants='" + l.room + "@conf." + DOMAIN + "/" + l.user + "$1' occupants='in'/></iq>");
        send(l, "<iq type='set' from='" + l.room + "@conf." + DOMAIN + "/" + l.tv + "$1' id='initiate-" + l.room + "' to='" + jid(l)
                + "'><jingle xmlns='urn:xmpp:jingle:1' action=\"session-initiate\" initiator='" + l.tv + "@" + DOMAIN + "' sid='"
                + l.room + "' busy='false' busy-users=''/></iq>");
        l.state = "invited";
    }

    static void push(String phoneCtn, String msgcode, String tvVn, Object... extras) {
        synchronized (BackEnd.class) {
            BackEnd.User u = BackEnd.users.get(phoneCtn);
            Map<String, Object> buddy = u == null ? null : BackEnd.buddy(u, tvVn);
            List<Object> kv = new ArrayList<>(List.of("vn", tvVn, "nickname", buddy == null ? tvVn : buddy.get("nickname")));
            kv.addAll(List.of(extras));
            BackEnd.push(phoneCtn, msgcode, kv.toArray());
        }
    }

    static void send(Line l, String stanza) {
        if (l.socket != null) l.socket.send(stanza);
    }

    static String jid(Line l) {
        return l.user + "@" + DOMAIN + "/xxxx";
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(URLEncoder.encode(text, UTF_8).getBytes(UTF_8));
    }

    /** The call API: the owner opens a room for its callees; the room id is the one the phone chose. */
    static String roomCalling(BackEnd.Request r) {
        Map<String, String> form = BackEnd.pairs(r.body, new HashMap<>());
        synchronized (Signalling.class) {
            rooms.put(form.get("roomid"), List.of(form.get("callees").split(",")));
        }
        return JSONValue.toJSONString(BackEnd.map("wcpdc", BackEnd.map("code", "0000", "message", "success", "roomId", form.get("roomid"))));
    }

    /** The callees of a room opened through the call API. */
    public static synchronized List<String> callees(String roomId) {
        return rooms.get(roomId);
    }
}
