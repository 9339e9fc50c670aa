/*
 * Runs the signalling side of a WebRTC call client over an XMPP stream carried on a secure
 * WebSocket. login() checks state and network, then starts LoginApiTask in the background; its
 * result comes back through LoginApiToken(), which keeps the XMPP and TURN credentials, builds the
 * STUN/TURN list and opens the socket. onOpen sends the session init, the stream header reply
 * moves the login to LOGON, and then every received text frame is handed to each is...() matcher,
 * which drives PeerConnectionClient and reports to the registered events and listener. A static
 * LoginState walks NONE, OPEN, START, LOGON, END, CLOSE and back to NONE; logout, onClose and
 * onError switch on it while holding logoutLock.
 */
package com.priralio.wcp.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.priralio.wcp.call.CallManager;
import com.priralio.wcp.call.PeerConnectionClient;
import com.priralio.wcp.common.model.CalleeAcceptModel;
import com.priralio.wcp.common.model.CandidateRecvModel;
import com.priralio.wcp.common.model.LoginApiTokenModel;
import com.priralio.wcp.common.model.RoomEnteringRequestModel;
import com.priralio.wcp.common.model.SDPRecvModel;
import com.priralio.wcp.common.model.SessionInitiateModel;
import com.priralio.wcp.common.parser.XMLParser;
import com.priralio.wcp.common.provider.Stanza;
import com.priralio.wcp.common.provider.UrlConstants;
import com.priralio.wcp.common.task.LoginApiTask;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;

import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Login state and the WebSocket client are static fields, so every instance of this class shares
 * them, while credentials, models and callbacks belong to each instance.
 */
public class ConnectionManager {
    private final String LOG_TAG = ConnectionManager.class.getSimpleName();

    /**
     * Receives resultGetToken, resultLogin and resultLogout; resultLogin and resultLogout do
     * nothing when it is null, but LoginApiToken calls resultGetToken on it directly, so it must
     * be registered before a login's token result arrives.
     */
    private ConnectionManagerListener _connectionManagerListener   = null;
    /**
     * Call-layer callbacks; most message handlers and the onClose branches for LOGON, END and
     * CLOSE call it without a null check, so it must be set before logging in.
     */
    private ConnectionManagerEvents   _events                      = null;
    /**
     * Receives remote SDP, ICE candidates and the createOffer/createAnswer/forceVoiceCall calls
     * made by the SDP, candidate and callee-accept handlers.
     */
    private PeerConnectionClient      _peerConnectionClient        = null;

    /* ICE 서버 목록 (STUN/TURN) */
    public List<PeerConnection.IceServer> _iceServers                   = new LinkedList<>();

    /**
     * Sends an XMPP ping every 30 seconds while logged on; startPingTimer replaces it and
     * stopPingTimer clears it.
     */
    private Timer       pingTimer     = null;
    private TimerTask   pingTimerTask = null;

    /* ------------------------------------------------------------------------ */
    /*                              [ WebSocket Server ]                        */
    /* ------------------------------------------------------------------------ */
    public Context _context;
    /**
     * Replaced by each connect or reconnect and set to null by every onClose branch, so code that
     * sends on it after the socket has closed finds null.
     */
    public static WebSocketClient _webSocketClient = null;

    /**
     * Built once per login in LoginApiToken and reused by every reconnect attempt in onClose.
     */
    private URI       mWebSocketServerUrl = null;

    /**
     * Moves NONE to OPEN in login, START in onOpen, LOGON when the stream header arrives, END and
     * then CLOSE in logout, and back to NONE on each failure or close.
     */
    private static   LoginState mLoginState = LoginState.NONE;

    /**
     * Shared by all instances, so logout and the socket's onClose and onError callbacks never run
     * their state switches at the same time.
     */
    private static Object logoutLock = new Object();

    /**
     * API token sent in the XMPP session init stanza by XMPPSessionInit.
     */
    private String mLoginAPIToken   = null;

    /**
     * XMPP user id used in the login-success, logout and ping stanzas.
     */
    private String mXmppUserId      = null;
    /**
     * TURN user name from the login API; createIceServer may overwrite it before it is used.
     */
    private String mTurnUserName    = null;
    /**
     * TURN password; for turn version 2 it is replaced by the decrypted value before the ICE list
     * is built.
     */
    private String mTurnPassword    = null;

    private String mXmppServerIP    = null;
    private String mXmppServerPort  = null;
    private String mXmppDomain      = null;

    /**
     * Counts reconnects after a close before onOpen; it is set to zero only in
     * initConnectionManager.
     */
    private int loginRetries = 0;
    /**
     * Non-zero after an iq error or a busy presence from another user, and blocks the ring report
     * in isCallRingingACK; XMPPSessionInit and a new room-entering request reset it to 0.
     */
    private int errorCode = 0;
    private DeviceType deviceType;

    /**
     * Seed passed to Utils.generateRandomKey in login; the no-argument constructor leaves it null.
     */
    private UUID uuid;

    /**
     * Last parsed session-initiate; sendRinging reads its ringing stanza, so it must be filled by
     * an invite first.
     */
    public SessionInitiateModel  mSessionInitiateModel = null;
    public CandidateRecvModel mCandidateRecvModel      = null;
    public RoomEnteringRequestModel mRoomEnteringRequestModel  = null;
    public SDPRecvModel mSDPRecvModel = null;


    /**
     * With loginRetries starting at 0, closes before onOpen are retried at counts 0, 1 and 2, so a
     * login makes up to four connection attempts before reporting a failure.
     */
    private static final int LOGIN_MAX_RETRIES = 3;

    /* 내부적으로 쓰는 변수 - 프로그램적으로 변동사항이 있는 변수들 */
    public String mUserId               = "";
    /**
     * Kept from the last login call; mUserId is compared with a presence sender so this client
     * ignores its own busy, sleep and video notices.
     */
    public String mPassword             = "";

    /**
     * Target for dispatchHandlerMessage; with no handler those messages are dropped.
     */
    Handler mMainUIHandler = null;

    /**
     * Order of the login life cycle; each value is reached only through setLoginState.
     */
    private enum LoginState {
        NONE,
        OPEN,
        START,
        LOGON,
        END,
        CLOSE
    }

    /**
     * PSTB is reported to UrlConstants as STB, and every type but PHONE logs in with the platform
     * name "stb".
     */
    public enum DeviceType {
        PHONE,
        PAD,
        PC,
        TV,
        STB,
        PSTB
    }

    public ConnectionManager() {
        this(null);
    }

    public ConnectionManager(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Call-layer callbacks; onResultCall is the general channel, where the first argument names
     * the event such as "ring", "joinRoom", "leaveCall", "errorCode" or "callType".
     */
    public interface ConnectionManagerEvents {
        void onCallStateChange(CallManager.CallState state);
        void onHangUp();
        void onSetRoomId(String roomId);
        boolean onCallStateRing();
        void onGetStat();
        CallManager onGetCallManager();
        void onResultCall(String method, String result, String message);
        void onPeerConnectionClientInit();
        void onPeerConnectionClientToNull();
        CallManager.CallType onDetermineCallType(boolean cameraExists, boolean isVoiceCall);
    }

    /**
     * Replaces any earlier listener, so only one listener receives results at a time.
     */
    public void addConnectionManagerListener(ConnectionManagerListener connectionManagerListener) {
        Log.d(LOG_TAG, "XMPP_ConnMng: addConnectionManagerListener()");
        if (_connectionManagerListener != null)
            Log.d(LOG_TAG, "XMPP_ConnMng: Change ConnectionManagerListener");

        _connectionManagerListener = connectionManagerListener;
    }

    /**
     * Replaces any earlier events object; only the last one receives callbacks.
     */
    public void addConnectionManagerEvents(ConnectionManagerEvents events) {
        Log.d(LOG_TAG, "XMPP_ConnMng: addConnectionManagerEvents()");
        if (_events != null)
            Log.d(LOG_TAG, "XMPP_ConnMng: Change ConnectionManagerEvents");
        _events = events;

    }

    /**
     * Must be set before SDP, candidate or callee-accept messages arrive, since those handlers
     * call it without a null check.
     */
    public void setPeerConnectionClient(PeerConnectionClient peerConnectionClient) {
        Log.d(LOG_TAG, "XMPP_ConnMng: setPeerConnectionClient()");
        if (_peerConnectionClient != null)
            Log.d(LOG_TAG, "XMPP_ConnMng: Change PeerConnectionClient");

        _peerConnectionClient = peerConnectionClient;
    }

    /**
     * Must be called before login, because login's network check and LoginApiTask use the context
     * stored here; it also sets the device info that UrlConstants sends and clears the reconnect
     * count.
     */
    public void initConnectionManager(Context context, DeviceType deviceType) {
        Log.d(LOG_TAG, "XMPP_ConnMng: WCPXmppFamilyCall v1.0.6!!!");
        Log.d(LOG_TAG, "XMPP_ConnMng: initConnectionManager() DeviceType=" + deviceType.name());
        this._context   = context;
        this.deviceType = deviceType;
        if (deviceType == DeviceType.PSTB) {
            UrlConstants.setDevInfo(DeviceType.STB.name());
        } else {
            UrlConstants.setDevInfo(deviceType.name());
        }
        loginRetries    = 0;
    }

    /**
     * sdkToken을 설정한 뒤 로그인한다.
     * @param userId String
     * @param password String
     * @param sdkToken String
     */
    public void login(String userId,
                      String password,
                      String sdkToken,
                      String url, String

                              abcd, String wcpAppId, String wcpAppKey, String contPool ,String userName,
                      String mobile, String resultToken, String resultXmppDomain, String resultLogCollectorServerUrl) {

        // The SDK token is stored in UrlConstants before delegating, because createIceServer later
        // compares it to choose the TURN user name.
        UrlConstants.setSdkToken(sdkToken);

        login(userId, password, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Only starts the login: on success the state becomes OPEN and the result arrives later
     * through resultLogin, after LoginApiToken and the socket callbacks have run.
     */
    public void login(String userId,
                      String password,
                      String url, String abcd, String wcpAppId, String wcpAppKey, String contPool ,String userName,
                      String mobile, String resultToken, String resultXmppDomain, String resultLogCollectorServerUrl) {
        Log.d(LOG_TAG, "XMPP_ConnMng: login()");
        // A second login while one is running or logged on is refused with code 2000001 when
        // already in LOGON and 2000002 in any other non-NONE state, without changing the state.
        if (!isThisLoginState(LoginState.NONE)) { // 로그인 전 체크
            Log.w(LOG_TAG, "현재 로그인 중입니다. LoginState=" + mLoginState.name());
            if (isThisLoginState(LoginState.LOGON)) {
                resultLogin(false, "Already Logon State", 2000001);
            } else {
                resultLogin(false, "Login is Now Processing", 2000002);
            }
            return;
        }

        // Fails before any state change, so the state stays NONE and login can be tried again.
        if (!Utils.isNetworkConnected(this._context)) {
            Log.e(LOG_TAG, "네트워크 연결 상태를 확인해주세요~~~");
            resultLogin(false, "Client Network Disconnected", 2000000);
            return;
        }

        // Set before the background task starts, so a second login made while the task runs is
        // refused.
        setLoginState(LoginState.OPEN);

        this.mUserId = userId;
        this.mPassword = password;

        // The same 32-byte key goes into the request parameters and is passed to LoginApiTask,
        // which hands it back to LoginApiToken for decrypting the TURN password.
        byte[] key = Utils.generateRandomKey(uuid, 32);

        String url2 = UrlConstants.Logining.getUrl();
        String parameter = UrlConstants.Logining.getParameter(userId, password, key);

        Log.d(LOG_TAG, "login WCPApi url --: " + url2);

        // LoginApiTask -- 백그라운드 실행(스레드 풀(thread pool) 안에서 실행된다.)
        new LoginApiTask(_context, this, key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url2, parameter);


    }

    /**
     * Success is not reported here: in LOGON the stanzas are sent and the state becomes CLOSE, and
     * the onClose branch for CLOSE stops the pinger, resets the state to NONE and reports success.
     */
    public void logout() {

        Log.d(LOG_TAG, "XMPP_ConnMng: logout()");
        synchronized (logoutLock) {
            switch (mLoginState) {
                case NONE:
                    // Calling logout in NONE, OPEN, START, END or CLOSE only reports a failure
                    // code and leaves the state unchanged.
                    resultLogout(false, "Not Logon State", 2000000);
                    break;
                case OPEN:
                case START:
                    Log.e(LOG_TAG, "XMPP_ConnMng: Call logout() before resultLogin()??");
                    Log.e(LOG_TAG, "XMPP_ConnMng: MUST Call logout() after resultLogin()");
                    resultLogout(false, "Invaild Method Call", 2000001);
                    break;
                case LOGON:
                    // END is set first so that a close happening while the logout stanza is sent
                    // is handled by the END branch of onClose, which also reports success.
                    setLoginState(LoginState.END);
                    stopPingTimer();

                    Log.i(LOG_TAG,">>> SEND stanza : 로그아웃 : 로그아웃시 </stream:stream>보내기전에 서버요청으로 이 전문을 보낸다. : " + Stanza.getLogoutSuccessStanza(mXmppUserId, mXmppDomain));
                    _webSocketClient.send(Stanza.getLogoutSuccessStanza(mXmppUserId, mXmppDomain));
                    if (_events != null) {
                        _events.onCallStateChange(CallManager.CallState.NONE);
                    }else{
                        Log.i(LOG_TAG, ">>> _events is null: onCallStateChange");
                    }

                    Log.i(LOG_TAG,">>> SEND stanza : logout : " + "</stream:stream>");

                    // CLOSE is set before the stream close is sent so that the onClose that
                    // follows finds CLOSE.
                    setLoginState(LoginState.CLOSE);
                    _webSocketClient.send("</stream:stream>");
                    break;
                case END:
                case CLOSE:
                    Log.w(LOG_TAG, "XMPP_ConnMng: Logout is Now Processing");
                    resultLogout(false, "Logout is Now Processing", 2000002);
                    break;
            }
        }
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * True only in LOGON; it looks at the login state, not at the socket.
     */
    public boolean isAuthenticated() {
        Log.d(LOG_TAG, "XMPP_ConnMng: isAuthenticated()=" + isThisLoginState(LoginState.LOGON));
        if (isThisLoginState(LoginState.LOGON)) {
            Log.d(LOG_TAG, "isAuthenticated() : Xmpp서버로 부터 사용자가 정상 인증을 받은 상태입니다.");
            return true;
        }
        return false;
    }

    /**
     * Like isAuthenticated, the result depends only on LOGON; the socket ready state is read only
     * for the log line, and it reads _webSocketClient, which is non-null in LOGON as long as
     * onClose has not run.
     */
    public boolean isConnected() {
        Log.d(LOG_TAG, "XMPP_ConnMng: isConnected()=" + isThisLoginState(LoginState.LOGON));
        if (isThisLoginState(LoginState.LOGON)) {
            Log.d(LOG_TAG, "isConnected() : " + getReadyState(_webSocketClient.getReadyState()));
            return true;
        }
        return false;
    }

    /**
     * Returns 0 in LOGON and 3 in every other state.
     */
    public int getSessionState() {
        Log.d(LOG_TAG, "XMPP_ConnMng: getSessionState()=" + isThisLoginState(LoginState.LOGON));
        if (isThisLoginState(LoginState.LOGON)) {
            Log.d(LOG_TAG, "getSessionState() : 0 : 세션 연결 상태입니다.");
            return 0;
        }

        Log.d(LOG_TAG, "getSessionState() : 3 : 세션 종료 상태입니다.");
        return 3;
    }

    /**
     * Callback from LoginApiTask; on error it reports failure, returns the state to NONE and
     * stops, otherwise it stores the credentials, builds the ICE list and opens the socket, in
     * that order.
     */
    public void LoginApiToken(LoginApiTokenModel response, byte[] key, boolean error) {
        Log.d(LOG_TAG, "XMPP_ConnMng: LoginApiToken() error=" + error);
        // The response is not read on this path, so a null response is only logged here.
        if (error) {
            Log.e(LOG_TAG, "단말의 네트워크가 연결이 안되어 있음 : LoginApiTask response is null.");
            resultLogin(false, "Fail to Get API Token", 2000003);
            setLoginState(LoginState.NONE);
            dispatchHandlerMessage(5, "서버 응답 없음 : LoginApiTask response : " + response);
            return;
        }

        String RESULT_TOKEN             = response.getResultToken();
        String RESULT_USER_ID           = response.getResultUserId();
        String RESULT_USER_NAME         = response.getResultUserName();
        String RESULT_USER_PASSWORD     = response.getResultUserPassword();
        List<String> RESULT_TURN_SERVER_INFO = response.getResultUris();
        String RESULT_STUN_SERVER_IP    = response.getResultStunServerIP();
        String RESULT_STUN_SERVER_PORT  = response.getResultStunServerPort();
        String RESULT_XMPP_SERVER_IP    = response.getResultXmppServerIP();
        String RESULT_XMPP_SERVER_PORT  = response.getResultXmppServerPort();
        String RESULT_XMPP_DOMAIN       = response.getResultXmppDomain();
        String RESULT_CODE              = response.getResultCode();

        Log.d(LOG_TAG, "LoginApiTask Token : ");
        Log.d(LOG_TAG, "LoginApiTask UserID : " + RESULT_USER_ID);
        Log.d(LOG_TAG, "LoginApiTask UserName : " + RESULT_USER_NAME);
        // A null URI list from the response would fail here and again in createIceServer, since
        // both loop over it.
        for(String str : RESULT_TURN_SERVER_INFO) {
            Log.d(LOG_TAG, "LoginApiTask TurnServerInfo : " + str);
        }
        Log.d(LOG_TAG, "LoginApiTask UserPassword : ");
        Log.d(LOG_TAG, "LoginApiTask StunServerIP : " + RESULT_STUN_SERVER_IP);
        Log.d(LOG_TAG, "LoginApiTask StunServerPort : " + RESULT_STUN_SERVER_PORT);
        Log.d(LOG_TAG, "LoginApiTask XmppServerIP : " + RESULT_XMPP_SERVER_IP);
        Log.d(LOG_TAG, "LoginApiTask XmppServerPort : " + RESULT_XMPP_SERVER_PORT);
        Log.d(LOG_TAG, "LoginApiTask XmppDomain : " + RESULT_XMPP_DOMAIN);
        Log.d(LOG_TAG, "LoginApiTask ResultCode : " + RESULT_CODE);

        /* 반드시 connectWebSocket() 호출하기 전에 설정해줘야 한다. */
        mLoginAPIToken  = response.getResultToken();
        // These fields are read later by XMPPSessionInit, the stanza builders and createIceServer,
        // so they must be set before the socket opens.
        mXmppUserId     = response.getResultUserId();
        mTurnUserName   = response.getResultUserName();
        mTurnPassword   = response.getResultUserPassword();
        mXmppServerIP   = response.getResultXmppServerIP();
        mXmppServerPort = response.getResultXmppServerPort();
        mXmppDomain     = response.getResultXmppDomain();

        // turn 버전 2 : 암호화된 turn password를 복호화한다.
        if ("2".equals(response.getResultTurnVersion())) {
            // Data1 must be exactly 64 lowercase hex characters, which convertHexStringToByteArray
            // turns into 32 bytes; uppercase hex or any other length fails the login.
            final String RESULT_TURN_DATA1  = response.getResultTurnData1();
            if (RESULT_TURN_DATA1 == null || !RESULT_TURN_DATA1.matches("^[0-9a-f]{64}$")) {
                // On this path the login fails and the state goes back to NONE, so login can be
                // called again.
                resultLogin(false, "Invalid turn data1", 2000003);
                setLoginState(LoginState.NONE);
                return;
            }
            final String RESULT_TURN_DATA2    = response.getResultTurnData2();
            // Data2 must be lowercase hex in whole 32-character blocks (16 bytes each). For
            // example, a length of 64 passes and a length of 40 fails the login.
            if (RESULT_TURN_DATA2 == null || !RESULT_TURN_DATA2.matches("^[0-9a-f]+$") ||
                    ((RESULT_TURN_DATA2.length() % 32) > 0)) {
                resultLogin(false, "Invalid turn data2", 2000003);
                setLoginState(LoginState.NONE);
                return;
            }
            // Data1 goes in as bytes while data2 goes in as the hex string itself, both with the
            // key made in login.
            final byte[] turnData1 = Utils.convertHexStringToByteArray(RESULT_TURN_DATA1);
            try {
                RESULT_USER_PASSWORD = Utils.decrypt(key, turnData1, RESULT_TURN_DATA2);
                mTurnPassword = RESULT_USER_PASSWORD;
            } catch (Exception e) {
                resultLogin(false, "Fail to decrypt turn password", 2000003);
                setLoginState(LoginState.NONE);
                return;
            }
        }

        // Must follow the decryption above, because createIceServer reads mTurnUserName and
        // mTurnPassword from the fields.
        _iceServers = createIceServer(RESULT_STUN_SERVER_IP, RESULT_STUN_SERVER_PORT, RESULT_TURN_SERVER_INFO);

        // Sent before the socket is opened, so the listener learns the token even if the XMPP
        // login fails later.
        _connectionManagerListener.resultGetToken(true, RESULT_TOKEN, RESULT_USER_ID, RESULT_USER_PASSWORD, RESULT_XMPP_SERVER_IP, RESULT_XMPP_SERVER_PORT, RESULT_XMPP_DOMAIN, 1000000);

        /** WebSocket 관련 */
        String xmppServerAddress = UrlConstants.getXmppServerUrl(RESULT_XMPP_SERVER_IP, "8443");
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        Log.i(LOG_TAG, "XMPP server url : " + xmppServerAddress);
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        // The URL is built from the XMPP IP and "8443", then wrapped as a wss URL with the
        // /ws-bind/server path.
        xmppServerAddress = "wss://" + xmppServerAddress + "/ws-bind/server";
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        Log.i(LOG_TAG, "XMPP server url and path : " + xmppServerAddress);
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        try {
            // A URI syntax error ends the login with code 2000004 and returns the state to NONE
            // before any socket is made.
            mWebSocketServerUrl =  new URI(xmppServerAddress);
        } catch (URISyntaxException e) {
            Log.d("connectWebSocket() : URI Exception Error : ");
            resultLogin(false, "Invalid XMPP Server URL", 2000004);
            setLoginState(LoginState.NONE);
            return;
        }

        // The state stays OPEN until onOpen; a close before that triggers the reconnect logic in
        // onClose.
        connectWebSocket();
    }

    /**
     * Builds the list in a fixed order: the IPv4 STUN server, each TURN URI as given, then the
     * NAT64 STUN server and the NAT64 form of each TURN URI for which an IPv4 address is found.
     */
    private LinkedList<PeerConnection.IceServer> createIceServer(String stunIp, String stunPort, List<String> turnServerInfo) {
        LinkedList<PeerConnection.IceServer> iceServers              = new LinkedList<PeerConnection.IceServer>();
        //stun주소
        iceServers.add(new PeerConnection.IceServer("stun:" + stunIp + ":" + stunPort, "", ""));

        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        Log.i(LOG_TAG, "stun info : " + "stun:" + stunIp + ":" + stunPort);
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        //turn주소
        if((UrlConstants.getSDKToken().equalsIgnoreCase("YOUR_SDK_TOKEN_A")) || (UrlConstants.getSDKToken().equalsIgnoreCase("YOUR_SDK_TOKEN_B"))){
            mTurnUserName = "turn-user";
        }

        for(String str : turnServerInfo) {
            String turnIp = str;
            iceServers.add(
                    new PeerConnection.IceServer(turnIp, mTurnUserName, mTurnPassword));
            Log.i(LOG_TAG, "turn info : " + turnIp + "  -- userName : " + mTurnUserName + "  -- password : ");
        }
        Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");

        // IPv4 주소를 IPv6(NAT64) 주소로 변환하여 추가
        String stunIpV6 = convertIpv4ToIpv6(stunIp);
        // A STUN address with no IPv4 text in it gets no NAT64 entry.
        if (stunIpV6 != null) {
            iceServers.add(new PeerConnection.IceServer("stun:" + stunIpV6 + ":" + stunPort, "", ""));
            Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
            Log.i(LOG_TAG, "stun info : " + "stun:" + stunIpV6 + ":" + stunPort);
            Log.i(LOG_TAG, "-----------------------------------------------------------------------------------------");
        }
        // TURN entries without an IPv4 address are skipped here, so the list can hold fewer NAT64
        // entries than TURN URIs.
        for(int i = 0; i < turnServerInfo.size(); i++) {
            String turnServerIpV6 = convertIpv4ToIpv6(turnServerInfo.get(i));
            if (turnServerIpV6 != null) {
                iceServers.add(new PeerConnection.IceServer(turnServerIpV6, mTurnUserName, mTurnPassword));
                Log.i(LOG_TAG, "turn info : " + turnServerIpV6 + "  -- userName : " + mTurnUserName + "  -- password : ");
            }
        }

        return iceServers;
    }

    /**
     * Convert IPv4 to IPv6
     *    [ EX ]    [64:ff9b::cb00:7105] ----------> 8자리
     */
    private String convertIpv4ToIpv6(String ipV4Address) {
        // The regex uses find, so the address may sit inside a longer string such as a turn URI;
        // only the first match is converted and the text around it is kept.
        final Pattern IPV4_PATTERN = Pattern.compile("(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])");
        Matcher matcher = IPV4_PATTERN.matcher(ipV4Address);
        if (!matcher.find())
            return null;

        // Each octet of the match is at most 255, so %02x always gives two hex digits.
        String next = matcher.group();
        String[] split = next.split("\\.");
        String hex1 = String.format("%02x", Integer.parseInt(split[0]));
        String hex2 = String.format("%02x", Integer.parseInt(split[1]));
        String hex3 = String.format("%02x", Integer.parseInt(split[2]));
        String hex4 = String.format("%02x", Integer.parseInt(split[3]));
        String ipV6Address = matcher.replaceFirst("[64:ff9b::" + hex1 + hex2 + ":" + hex3 + hex4 + "]");

        return ipV6Address;
    }

    /**
     * WebSocket 연결(Start...)
     */
    private void connectWebSocket() {
        Log.d(LOG_TAG, "XMPP_ConnMng: connectWebSocket()");
        // A new client is made for each connect, because a WebSocketClient is connected once here
        // and replaced on every retry.
        _webSocketClient = createWebSocketClient();

        // The URL built in LoginApiToken always starts with "wss", so this branch runs on every
        // login.
        if (mWebSocketServerUrl.toString().startsWith("wss")) {
            trustAllHosts();
        }
        // connect returns at once; the result arrives later in onOpen, onClose or onError on the
        // client's own thread.
        _webSocketClient.connect();
    }

    private WebSocketClient createWebSocketClient() {
        // Each callback below reads the shared login state to decide whether the event is part of
        // logging in, a normal logout or a lost session.
        WebSocketClient wcpWebSocketClient = new WebSocketClient(mWebSocketServerUrl, new Draft_17()) {

            // START marks that the socket is open but the XMPP stream is not yet confirmed; a
            // close in START is reported as an XMPP login failure rather than retried.
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                Log.d(LOG_TAG, "XMPP_ConnMng: WebSocket::onOpen()");
                setLoginState(LoginState.START);
                Log.i(LOG_TAG, "------------------------------------------------------------------------------------------------------------------------");
                final String HttpStatusMsg = handshakedata.getHttpStatusMessage();
                Log.i(LOG_TAG, "<<< RECEIVED : Opened : ServerHandshake.getHttpStatusMessage() : " + HttpStatusMsg);
                final int HttpStatus = handshakedata.getHttpStatus();
                Log.i(LOG_TAG, "<<< RECEIVED : Opened : ServerHandshake.getHttpStatus() : " + HttpStatus);
                final SocketAddress socketAddressRemote = _webSocketClient.getConnection().getRemoteSocketAddress();
                Log.i(LOG_TAG, "<<< RECEIVED : Opened : WebSocket.getRemoteSocketAddress() : " + socketAddressRemote);
                final SocketAddress socketAddressLocal  = _webSocketClient.getConnection().getLocalSocketAddress();
                Log.i(LOG_TAG, "<<< RECEIVED : Opened : WebSocket.getLocalSocketAddress() : " + socketAddressLocal);
                Log.i(LOG_TAG,"<<< RECEIVED : Opened : " + ConnectionManager.this.getReadyState(_webSocketClient.getReadyState()));
                Log.i(LOG_TAG, "------------------------------------------------------------------------------------------------------------------------");
                // The server's reply is matched by isStreamConnected, which completes the login.
                XMPPSessionInit();
            }

            @Override
            public void onMessage(String message) {
                Log.d(LOG_TAG,"<<< RECEIVED : onMessage : " + message);
                // Runs on the WebSocket client's thread, so each handler and the callbacks it
                // calls run there, not on the UI thread.
                onMessageWebSocket(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(LOG_TAG, "XMPP_ConnMng: WebSocket::onClose()\n" +
                        "code=" + code + "\n" +
                        "reason=" + reason);

                synchronized (logoutLock) {
                    // The state at close time decides the outcome: OPEN retries, START fails the
                    // login, LOGON reports a disconnect, END and CLOSE finish a logout; each
                    // branch clears _webSocketClient except while a retry is under way.
                    switch (mLoginState) {
                        case NONE:
                            Log.e(LOG_TAG, "XMPP_ConnMng: Impossible onClose()");
                            // NONE이면 초기화
                            _webSocketClient = null;
                            break;
                        case OPEN:
                            // onOpen() 이전에 닫힌 경우 재연결을 시도한다.
                            if (loginRetries < LOGIN_MAX_RETRIES) {
                                loginRetries++;
                                Log.w(LOG_TAG, "XMPP_ConnMng: onClose() before onOpen()");
                                Log.d(LOG_TAG, "XMPP_ConnMng: Let's Retry Connect retries=" + loginRetries);
                                _webSocketClient = null;
                                // The retry replaces the client and connects again while the state
                                // stays OPEN, so a further close before onOpen comes back to this
                                // branch.
                                _webSocketClient = createWebSocketClient();

                                if (mWebSocketServerUrl.toString().startsWith("wss")) {
                                    trustAllHosts();
                                }
                                _webSocketClient.connect();
                            } else {
                                Log.e(LOG_TAG, "XMPP_ConnMng: Fail to Connect XMPP Server");
                                // After the retries are used up the login fails with code 2000005
                                // and the state returns to NONE, so login can be called again.
                                resultLogin(false, "XMPP Connection Fail", 2000005);
                                setLoginState(LoginState.NONE);
                                _webSocketClient = null;
                            }
                            break;
                        case START:
                            Log.e(LOG_TAG, "XMPP_ConnMng: Fail to Login XMPP Server");
                            resultLogin(false, "XMPP Login Fail", 2000006);
                            setLoginState(LoginState.NONE);
                            _webSocketClient = null;
                            break;
                        // A close while logged on that logout did not start is reported through
                        // onResultCall as "xmppDisconnected", not through resultLogout.
                        case LOGON:
                            stopPingTimer();
                            _events.onPeerConnectionClientToNull();
                            setLoginState(LoginState.NONE);
                            _events.onResultCall("xmppDisconnected", "OK", "XMPP Disconnected");
                            _webSocketClient = null;
                            break;
                        case END:
                            Log.w(LOG_TAG, "XMPP_ConnMng: 비정상이다. resultLogout은 일단 true");
                            stopPingTimer();
                            _events.onPeerConnectionClientToNull();
                            setLoginState(LoginState.NONE);
                            // A close while the logout stanza was being sent is reported as a
                            // successful logout, the same as the CLOSE branch.
                            resultLogout(true, "Success", 1000000);
                            _webSocketClient = null;
                            break;
                        case CLOSE:
                            Log.d(LOG_TAG, "XMPP_ConnMng: 정상 Logout");
                            stopPingTimer();
                            _events.onPeerConnectionClientToNull();
                            setLoginState(LoginState.NONE);
                            resultLogout(true, "Success", 1000000);
                            _webSocketClient = null;

                            break;
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.d(LOG_TAG, "XMPP_ConnMng: WebSocket onError()");
                synchronized (logoutLock) {
                    dispatchHandlerMessage(7, "onError : " + ex.toString());
                    Log.e(LOG_TAG, "XMPP_ConnMng: WebSocket onError Occurred. LoginState=" + mLoginState.name());
                    ex.printStackTrace();
                    // In every state but LOGON the error closes the socket, which then runs
                    // onClose to report and reset state; in LOGON the error is only logged and the
                    // session stays open.
                    switch (mLoginState) {
                        case NONE:
                            Log.e(LOG_TAG, "XMPP_ConnMng: Impossible onError(), Forwarding to onClose()");
                            _webSocketClient.close();
                            break;
                        case OPEN:
                        case START:
                        case END:
                        case CLOSE:
                            Log.e(LOG_TAG, "XMPP_ConnMng: MUST Check Stack Trace!!!, Forwarding to onClose()");
                            _webSocketClient.close();
                            break;
                        case LOGON:
                            Log.e(LOG_TAG, "XMPP_ConnMng: MUST Check Stack Trace!!!");
                            break;
                    }
                }
            }
        };
        return wcpWebSocketClient;
    }

    /*
     *  명령어에 따른 핸들러 : 수신한 전문을 모든 처리기에 넘긴다.
     */
    private void onMessageWebSocket(String message) {
        isStreamConnected(message);
        isRoomEnteringRequest(message);
        isCallInvite(message);
        isCallRingingACK(message);
        isRoomLeaving(message);
        isSDP(message);
        isSDPComplete(message);
        isCandidate(message);
        isOwnerTimeout(message);
        isPresenceUnavailable(message);
        isJoinRoom(message);
        isMixerConnected(message);
        isErrorCall(message);
        // isCallInvite and this handler split session-initiate frames by whether they contain
        // "createOffer", so exactly one of them handles each invite.
        isCallInviteForCreateOffer(message);    /*  for isCreateOffer=true  */
        isCalleeAcceptForCreateOffer(message);  /*  for isCreateOffer=true  */
        // The two callee-accept handlers split by whether the frame contains "callType", so
        // exactly one of them handles each accept.
        isCalleeAcceptForCreateOfferWithCallType(message);
        isCallingChange(message);
        isCalleeBusy(message);
        isSameTimeCall(message);
        isSleepOn(message);
        isAppBackground(message);
        isAppForeground(message);
    }

    /** Use the platform's default TLS socket factory, which validates the server certificate and host name */
    private void trustAllHosts() {
        // Takes the default SSLContext's factory and creates an unconnected socket, turns on HTTPS
        // host name checking for API 24 and above, and gives the socket to the current client; any
        // failure is only printed and the connect goes ahead.
        try {
            SSLContext sc = SSLContext.getDefault();
            SSLSocketFactory sf = sc.getSocketFactory();

            SSLSocket socket = (SSLSocket) sf.createSocket();
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                SSLParameters params = socket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(params);
            }
            _webSocketClient.setSocket(socket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* XMPPSession 초기화작업 */
    private void XMPPSessionInit() {
        // Clearing errorCode here starts each XMPP session with no blocked ring report.
        Log.d(LOG_TAG, "XMPPSessionInit() start");
        errorCode = 0;
        final String message = Stanza.getXMPPSessionInit(mXmppDomain, mLoginAPIToken);
        Log.i(LOG_TAG,">>> SEND stanza : 로그인 (1) : XMPP 세션 초기화");
        // Sent from onOpen while in START; the server's stream header reply is what
        // isStreamConnected waits for.
        _webSocketClient.send(message);

    }

    /* xmpp 로그인 성공 응답 */
    private void isStreamConnected(String message) {
        // Any frame holding this stream header, in any state, moves the state to LOGON and
        // restarts the pinger.
        final int indexOfStreamConnected = message.indexOf("<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\"");
        if (indexOfStreamConnected > -1) {
            Log.i(LOG_TAG, "-------------------------------------------------------------------------------------------------");
            Log.i(LOG_TAG, "--- onMessage : isStreamConnected() : XMPP 연결 성공");
            Log.i(LOG_TAG, "--- onMessage : isStreamConnected() : XMPP Session Stream - Connected");
            Log.i(LOG_TAG, "-------------------------------------------------------------------------------------------------");
            setLoginState(LoginState.LOGON);

            String platform;
            if (deviceType == DeviceType.PHONE) {
                platform =  "android";
            } else{
                platform =  "stb";
            }

            Log.i(LOG_TAG,">>> SEND stanza : 로그인 (2) : 로그인 성공 후 서버요청으로 이 전문을 보낸다. : " + Stanza.getLoginSuccessStanza(mXmppUserId, mXmppDomain, platform));
            // The login-success stanza is sent before success is reported, so it is already on its
            // way when the listener is told.
            _webSocketClient.send(Stanza.getLoginSuccessStanza(mXmppUserId, mXmppDomain, platform));
            // Started only here and stopped on logout and on close, so pings run only for a
            // logged-on session.
            startPingTimer();
            resultLogin(true, "Success", 1000000);
            dispatchHandlerMessage(5, "onMessage : " + message);
        }
    }
    /* ---------------------------------------------------------------------------- */
    /* 							xml 태그 parsing 메소드 								*/
    /* -----------------------------------------------------------------------------*/
    private void isRoomEnteringRequest(String message) {
        if (message == null) {
            return;
        }

        final int indexOfRoomEnteringRequest = message.indexOf("session-occupants");
        if (indexOfRoomEnteringRequest > -1) {
            int indexOfOccupantsEqualsIn1 = message.indexOf("occupants='in'");
            int indexOfOccupantsEqualsIn2 = message.indexOf("occupants=\"in\"");
            if(indexOfOccupantsEqualsIn1 > -1 || indexOfOccupantsEqualsIn2 > -1) {
                Log.d(LOG_TAG, "--- onMessage : isRoomEnteringRequest()");
                // A new call starts clean: an error from an earlier call no longer blocks its ring.
                errorCode = 0;
                Log.i(LOG_TAG,">>> SEND stanza : 방 진입 요청 : XMPP 연결 성공 후 presence를 설정한다.  : " + Stanza.getPresenceSetting());
                // The presence setting is sent before the request is parsed, so it goes out even
                // when parsing gives no model.
                _webSocketClient.send(Stanza.getPresenceSetting());
                mRoomEnteringRequestModel = XMLParser.makeRoomEntering(message);
                if (mRoomEnteringRequestModel != null) {
                    String mRoomId = mRoomEnteringRequestModel.getToOccupants();
                    int roomIdEndIndex = mRoomId.indexOf("@");
                    // The room id is the part of the occupants address before the first '@', for
                    // example "abc@x" gives "abc".
                    mRoomId = mRoomId.substring(0, roomIdEndIndex);
                    Log.i(LOG_TAG, "================================================================");
                    Log.i(LOG_TAG, "isRoomEnteringRequest() : mRoomId : " + mRoomId);
                    Log.i(LOG_TAG, "================================================================");
                    _events.onSetRoomId(mRoomId);
                }
                Log.i(LOG_TAG,">>> SEND stanza : 방 진입 요청 ACK : " + mRoomEnteringRequestModel.getRoomEnteringACK());
                Log.i(LOG_TAG,">>> SEND stanza : 방 진입 요청이 들어와서... : " + mRoomEnteringRequestModel.getRoomEnteringStanza());
                // The ACK is sent before the room-entering stanza.
                _webSocketClient.send(mRoomEnteringRequestModel.getRoomEnteringACK());
                _webSocketClient.send(mRoomEnteringRequestModel.getRoomEnteringStanza());
            }
        }
    }

    // createOffer가 없는 통화 초대
    private void isCallInvite(String message) {
        if (message == null) {
            return;
        } else {
            int indexOfSessionInitiate = message.indexOf("action=\"session-initiate\"");
            if(indexOfSessionInitiate > -1) {
                if (message.indexOf("createOffer") > -1) {
                    return;
                }
                Log.d(LOG_TAG, "--- onMessage  : isCallInvite()");
                // The isCreateOffer flag chosen here is read later by isSDP to decide whether an
                // incoming SDP is an answer or an offer.
                UrlConstants.setIsCreateOffer(false);
                callInviteCommon(message);
            }
        }
    }

    private void isCallInviteForCreateOffer(String message) {
        if (message == null) {
            return;
        } else {
            final int indexOfSessionInitiate = message.indexOf("action=\"session-initiate\"");
            if(indexOfSessionInitiate > -1) {
                int indexOfCreateOffer = message.indexOf("createOffer");
                if (indexOfCreateOffer == -1) {
                    return;
                }

                Log.d(LOG_TAG, "--- onMessage  : isCallInviteForCreateOffer()");
                UrlConstants.setIsCreateOffer(true);
                callInviteCommon(message);
            }
        }
    }

    /**
     * Parses the invite, reports busy users, sends the invite ACK, sets the call state to INVITE,
     * then either rings or reports that the callees are busy; any exception is logged and the
     * frame is still dispatched to the handler.
     */
    private void callInviteCommon(String message) {
        try {
            if (mSessionInitiateModel != null) { mSessionInitiateModel = null; }
            mSessionInitiateModel = XMLParser.sessionInitiate(message);
            // Some busy users are only reported; ringing goes ahead unless the model says the
            // callees are busy.
            if (!mSessionInitiateModel.getBusyUsers().isEmpty()) {
                Log.d(LOG_TAG, "통화상대중에서 busyUsers가 한 사람 이상인 경우 : " + mSessionInitiateModel.getBusyUsers());
                _events.onResultCall("busyUsers", "OK", "통화요청시 통화중인 userId : " + mSessionInitiateModel.getBusyUsers());
            }
            Log.i(LOG_TAG,">>> SEND stanza : 통화 초대 ACK : " + mSessionInitiateModel.getCallInviteACK());
            _webSocketClient.send(mSessionInitiateModel.getCallInviteACK());
            _events.onCallStateChange(CallManager.CallState.INVITE);

            if (!mSessionInitiateModel.isBusy()) {
                Log.d(LOG_TAG, "통화 초대후 링잉 처리 : callees are not busy!!!.");
                sendRinging();
            } else {
                Log.e(LOG_TAG, "통화 초대후 링잉 처리 : callees are all busy!!!.");
                _events.onResultCall("ring", "", "fail : callees are busy!");
                // When every callee is busy the ring is reported as failed and the call layer
                // drops its peer connection client.
                _events.onPeerConnectionClientToNull();
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ">>> SEND stanza : 통화 초대 ACK : Error :" + ex.toString());
        }
        dispatchHandlerMessage(5, "통화 초대 받음 : " + message);
    }

    private void isCallRingingACK(String message) {
        // Error-typed frames are ignored here so that an error ACK for ringing is left to
        // isErrorCall, which runs later for the same frame.
        if (message == null || message.indexOf("type=\"error\"") > -1) {
            return;
        }

        final int indexOfCallRingingACK = message.indexOf("session-info-call-ringing");
        if (indexOfCallRingingACK > -1) {
            Log.d(LOG_TAG, "--- onMessage  : isCallRingingACK()");
            // An error seen earlier in this call, from an iq or a busy presence, blocks the ring
            // report.
            if (errorCode != 0) {
                Log.w(LOG_TAG, "XMPP_ConnMng: Ringing 전에 Error(" + errorCode + ") 발생.");
                return;
            }
            _events.onResultCall("ring", "OK", "success : callees are not busy!");
            dispatchHandlerMessage(5, "통화 링잉 ACK : " + message);

            // A calling-change flag set by isCallingChange is reported once with the next ring ACK
            // and then cleared.
            if (UrlConstants.getIsCallingChange()) {
                _events.onResultCall("callingChangeCallInvite", "OK", "callingChangeCallInvite");
                UrlConstants.setIsCallingChange(false);
            }
        }
    }

    /**
     * Requires a prior invite to have filled mSessionInitiateModel; without one the failure is
     * caught and only logged, and the state does not become RINGING.
     */
    public void sendRinging() {
        try {
            Log.i(LOG_TAG,">>> SEND stanza : 통화 링잉 : " + mSessionInitiateModel.getRingingStanza());
            _webSocketClient.send(mSessionInitiateModel.getRingingStanza());
            _events.onCallStateChange(CallManager.CallState.RINGING);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ">>> SEND stanza : 통화 링잉 : Error :" + ex.toString());
        }
    }

    /**
     * Only clears the calling-change flag; leaving participants are reported by
     * isPresenceUnavailable.
     */
    private void isRoomLeaving(String message) {
        if (message == null) {
            return;
        } else {
            final int indexOfRoomLeaving = message.indexOf("session-occupants");
            if (indexOfRoomLeaving > -1) {
                int indexOfOccupantsEqualsIn1 = message.indexOf("occupants='out'");
                int indexOfOccupantsEqualsIn2 = message.indexOf("occupants=\"out\"");
                if(indexOfOccupantsEqualsIn1 > -1 || indexOfOccupantsEqualsIn2 > -1) {
                    Log.d(LOG_TAG, "--- onMessage : isRoomLeaving()");
                    UrlConstants.setIsCallingChange(false);               // 방 퇴장 수신시 false로 update.
                }
            }
        }
    }

    //  <presence id="android_device_presence_unavailable" type="unavailable"/>
    public void sendPresenceUnavailable(){
        // Unlike most senders this one catches a failed send, including one on a null client, and
        // only logs it.
        try {
            String pre = "<presence id=\"android_device_presence_unavailable\" type=\"unavailable\"/>";
            Log.i(LOG_TAG,">>> SEND stanza : 방 나가기 요청이 들어와서... : Presence unavailable :" + pre);
            _webSocketClient.send(pre);

        } catch (Exception ex) {
            Log.i(LOG_TAG,">>> SEND stanza : Presence unavailable : Error: " + ex.toString());
        }
    }

    /**
     * Any frame with "<x><sdp>" replaces the stored SDP model and is applied to the peer
     * connection at once.
     */
    private void isSDP(String message) {
        if (message == null) {
            return;
        }

        final int indexOfSDP = message.indexOf("<x><sdp>");
        if (indexOfSDP > -1) {
            Log.d(LOG_TAG, "--- onMessage : Tracer SDP : isSDP()");
            if (mSDPRecvModel != null) { mSDPRecvModel = null; }
            mSDPRecvModel = XMLParser.sdpRecv(message);
            // Both the invite flag and UrlConstants.getCreateOffer must say so for the SDP to be
            // taken as an answer; in every other case it is taken as an offer and an answer is
            // created.
            if (UrlConstants.getIsCreateOffer() && UrlConstants.getCreateOffer().equalsIgnoreCase("true")) {
                /* offer를 보낸 쪽 : 상대가 보낸 SDP를 answer로 적용한다. */
                Log.d(LOG_TAG, "offer입장에서 answer가 보내준 SDP이다 : createOffer : " + UrlConstants.getCreateOffer());
                SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), mSDPRecvModel.getSdp());
                _peerConnectionClient.setRemoteDescription(answer);
            } else {
                /* 받은 SDP를 offer로 적용하고 answer를 생성한다. */
                SessionDescription answer = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), mSDPRecvModel.getSdp());
                _peerConnectionClient.setRemoteDescription(answer);
                _peerConnectionClient.createAnswer();
            }
        }
    }

    /**
     * Only logs the local-description-complete notice; it changes no state.
     */
    private void isSDPComplete(String message) {
        if (message == null) {
            return;
        }

        final int indexOfSDPComplete = message.indexOf("on_local_description_sdp_complete");
        if (indexOfSDPComplete > -1) {
            Log.i(LOG_TAG, "--- onMessage : Tracer SDP : isSDPComplete()");
        }
    }

    /**
     * The candidate's media line index comes as text; a value that is not an integer throws
     * NumberFormatException out of this handler.
     */
    private void isCandidate(String message) {
        if (message == null) {
            return;
        }

        final int indexOfCandidateReceived = message.indexOf("<x><candidate");
        if (indexOfCandidateReceived > -1) {
            Log.d(LOG_TAG, "--- onMessage : Tracer IceCandidate : isCandidate()");
            mCandidateRecvModel = XMLParser.candidateRecv(message);
            String sdpMid = mCandidateRecvModel.getSdpMid();
            String sdpMLineIndex = mCandidateRecvModel.getSdpMLineIndex();
            int sdpMLineIndexTar = Integer.valueOf(sdpMLineIndex).intValue();
            Log.d(LOG_TAG, "just received cadidate : sdpMid" + " : " + sdpMid);
            Log.d(LOG_TAG, "just received cadidate : sdpMLineIndex" + " : " + sdpMLineIndexTar);
            org.webrtc.IceCandidate candidateReal = new org.webrtc.IceCandidate(sdpMid, sdpMLineIndexTar, mCandidateRecvModel.getCandidate());
            _peerConnectionClient.addRemoteIceCandidate(candidateReal);
        }
    }

    /**
     * Reports a session-timeout action to the call layer as a "timeout" result.
     */
    private void isOwnerTimeout(String message) {
        if (message == null) {
            return;
        }

        final int indexOfOwnerTimeout = message.indexOf("action=\"session-timeout\"");
        if (indexOfOwnerTimeout > -1) {
            Log.d(LOG_TAG, "--- onMessage : isOwnerTimeout()");
            _events.onResultCall("timeout", "OK", "timeout");
        }
    }

    /* XMPP서버에서 client에게 전송됨 */
    private void isPresenceUnavailable(String message) {
        // Matches any frame containing both "presence" and "unavailable", reporting "leaveRoom"
        // for the sender, and also hangs up when the from and to addresses are equal, ignoring
        // case.
        if (message == null) {
            return;
        } else {
            final int indexOfPresenceUnavailable = message.indexOf("presence");
            if (indexOfPresenceUnavailable > -1) {
                final int indexOfUnavailable = message.indexOf("unavailable");
                if(indexOfUnavailable > -1) {

                    Log.d(LOG_TAG, "--- onMessage : isPresenceUnavailable()" + " : leaveRoom");
                    String from = XMLParser.presenceUnavailableFrom(message);
                    Log.v(LOG_TAG, "presenceUnavailableFrom : userId : " + from);
                    _events.onResultCall("leaveRoom", "OK", "방을 나간 userId : " + from);

                    String to = XMLParser.presenceUnavailableTo(message);
                    Log.v(LOG_TAG, "presenceUnavailableTo : userId : " + to);
                    if (to.equalsIgnoreCase(from)) {
                        // Only logged; the calls below still run and need _events to be set.
                        if (_events == null) {
                            Log.d(LOG_TAG, "isPresenceUnavailable() : _events is null");
                        }

                        Log.d(LOG_TAG, "--- onMessage : isPresenceUnavailable()" + " : leaveCall");
                        _events.onHangUp();
                        _events.onResultCall("leaveCall", "OK", "통화 종료를 해야하는 userId : " + to);
                    }
                }
            }
        }
    }

    /* 방 입장 알림 */
    private void isJoinRoom(String message) {
        // A presence frame with "sendOccupantsPacket" and no "unavailable" is a join; unavailable
        // frames are left to isPresenceUnavailable.
        if (message == null) {
            return;
        } else {
            final int indexOfPresenceUnavailable = message.indexOf("presence");
            if (indexOfPresenceUnavailable > -1) {
                final int indexOfSendOccupantsPacket = message.indexOf("sendOccupantsPacket");
                if(indexOfSendOccupantsPacket > -1) {
                    int indexOfUnavailable = message.indexOf("unavailable");
                    if (indexOfUnavailable > -1) {
                        return;
                    }
                    Log.d(LOG_TAG, "--- onMessage : isJoinRoom()");
                    String to = XMLParser.presenceJoinRoomFrom(message);
                    _events.onResultCall("joinRoom", "OK", "방에 입장한 userId : " + to);
                }
            }
        }
    }

    /**
     * Cancels any running timer first, so at most one pinger runs; the first ping goes 1 second
     * after start and then every 30 seconds on the timer's thread.
     */
    public void startPingTimer() {
        Log.d(LOG_TAG, "startPingTimer()");
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer.purge();
            pingTimer = null;
        }
        pingTimer = new Timer();
        pingTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendPingToWebSocketServer();
            }
        };
        pingTimer.schedule(pingTimerTask, 1000, 30 * 1000);
    }

    /**
     * Safe to call when no timer is running; it cancels both the timer and its task and drops
     * them.
     */
    public void stopPingTimer() {
        Log.d(LOG_TAG, "stopPingTimer()");
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer.purge();
            pingTimer = null;
        }

        if (pingTimerTask != null) {
            pingTimerTask.cancel();
            pingTimerTask = null;
        }
    }

    /**
     * Runs on the timer thread and sends nothing unless the state is LOGON; a send failure is
     * caught and logged so the timer keeps running.
     */
    protected void sendPingToWebSocketServer() {
        if (!isConnected()) {
            return;
        }
        try {
            String from = mXmppUserId + "@" + mXmppDomain + "/" + "xxxx";
            String to = mXmppDomain;
            // The id joins the user id with a timestamp so each ping gets its own id.
            String id = "android_device"  + "_ping_" + mXmppUserId + "_" + Utils.getTimeStamp();
            String stanza = "<iq type=\"get\" from=\"" + from + "\" to=\"" + to + "\" id=\"" + id + "\"><ping xmlns=\"urn:xmpp:ping\"/></iq>";
            Log.i(LOG_TAG,">>> SEND stanza : sendPing() : " + stanza);
            _webSocketClient.send(stanza);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG,">>> SEND stanza : sendPing() : Error : " + e.toString());
        }
    }

    // callee가 믹서서버에 연결되었을 때
    private void isMixerConnected(String message) {
        // Reports the sender address parsed from a mixer-connected frame.
        if (message == null) {
            return;
        }

        final int indexOfMixerConnected = message.indexOf("mixer-connected");
        if (indexOfMixerConnected > -1) {
            Log.d(LOG_TAG, "--- onMessage : isMixerConnected()");
            String from = XMLParser.mixerConnected(message);
            _events.onResultCall("mixerConnected", "OK", "callee가 믹서서버에 연결되었습니다. : " + from);
        }
    }

    /**
     * Any iq of type error stores its numeric code in errorCode, which blocks a later ring report
     * until a new room-entering request or session clears it.
     */
    private void isErrorCall(String message) {
        if (message == null) {
            return;
        }

        final int indexOfIq = message.indexOf("<iq");
        if (indexOfIq > -1) {
            final int indexOfError = message.indexOf("type=\"error\"");
            if(indexOfError > -1) {
                Log.d(LOG_TAG, "--- onMessage : isErrorCall()");
                String[] string = XMLParser.errorCode(message);
                // XMLParser.errorCode gives the code and its reason; a code that is not a decimal
                // integer throws here and the error is not reported.
                errorCode = Integer.parseInt(string[0], 10);
                _events.onResultCall("errorCode", "OK", "error code : " + string[0] + "," + string[1]);
                // 예)error code : 404,subscriber_state_error
            }
        }
    }

    /**
     * Sets the calling-change flag that isCallRingingACK reports with the next ring ACK and
     * isRoomLeaving clears.
     */
    private void isCallingChange(String message) {
        if (message == null) {
            return;
        }
        final int indexOfCallingChange = message.indexOf("action=\"session-calling-change\"");
        if (indexOfCallingChange > -1) {
            Log.d(LOG_TAG, "--- onMessage : getIsCallingChange()");
            UrlConstants.setIsCallingChange(true);
            _events.onResultCall("callingChange", "OK", "callingChange");
        }
    }

    // callType 없이 callee-accept가 온 경우 : 음성통화로 offer를 생성한다.
    private void isCalleeAcceptForCreateOffer(String message) {
        // A callee-accept without "callType" is handled as a voice call: voice is forced before
        // the offer is created.
        if (message == null) {
            return;
        } else {
            final int indexOfCalleeAccept = message.indexOf("action=\"callee-accept\"");
            if (indexOfCalleeAccept > -1) {
                int indexOfCallTypeCheckForCreateOffer = message.indexOf("callType");
                if (indexOfCallTypeCheckForCreateOffer == -1) {
                    Log.d(LOG_TAG, "--- onMessage : isCalleeAcceptForCreateOffer()");
                    mSDPRecvModel = XMLParser.sdpFromOffer(message);

                    // forceVoiceCall -> SDP생성전에 미리 해야 하는 로직이다.
                    _peerConnectionClient.forceVoiceCall();

                    Log.d(LOG_TAG, "=== Tracer SDP : Kid : Creating OFFER... is starting now!!!-----------");

                    _peerConnectionClient.createOffer();
                }
            }
        }
    }

    /**
     * Voice is forced only when the parsed callType is exactly "voice"; the call type reported
     * afterwards comes from the call layer, given the camera flag and the voice choice.
     */
    private void isCalleeAcceptForCreateOfferWithCallType(String message) {
        if (message == null) {
            return;
        } else {
            final int indexOfCalleeAccept = message.indexOf("action=\"callee-accept\"");
            if (indexOfCalleeAccept > -1) {
                int indexOfCallTypeCheckForCreateOffer = message.indexOf("callType");
                if (indexOfCallTypeCheckForCreateOffer > -1) {
                    Log.d(LOG_TAG, "--- onMessage : isCalleeAcceptForCreateOfferWithCallType()");
                    mSDPRecvModel = XMLParser.sdpFromOffer(message);
                    CalleeAcceptModel calleeAcceptModel = XMLParser.calleeAccept(message);
                    boolean isVoiceCall = calleeAcceptModel.getCallType().equals("voice");
                    if (isVoiceCall) {
                        _peerConnectionClient.forceVoiceCall();
                    }
                    Log.d(LOG_TAG, "=== Tracer SDP : Kid : Creating OFFER... is starting now!!!-----------");
                    _peerConnectionClient.createOffer();
                    // Decided after createOffer has been called, so the offer does not wait on
                    // this callback.
                    CallManager.CallType determineCallType = _events.onDetermineCallType(calleeAcceptModel.getCameraExists(), isVoiceCall);
                    _events.onResultCall("callType", "OK", determineCallType.name());

                }
            }
        }
    }

    /**
     * Reports the caller id up to its first '$', for example "u1$abc" gives "u1"; an id with no
     * '$' makes substring throw.
     */
    private void isCalleeBusy(String message) {
        if (message == null) {
            return;
        }

        final int indexOfCalleeBusy = message.indexOf("action=\"session-callee-busy\"");
        if (indexOfCalleeBusy > -1) {
            Log.d(LOG_TAG, "--- onMessage : isCalleeBusy()");
            String mycallerId = XMLParser.callerId(message);
            int indexOfDolorMark = mycallerId.indexOf("$");
            String mycallerId2 = mycallerId.substring(0, indexOfDolorMark);
            _events.onResultCall("calleeBusy", "OK", mycallerId2);
        }
    }

    /* 동시 콜 알림 */
    private void isSameTimeCall(String message) {
        // A presence frame containing "busy" from any user but this one sets errorCode to 902 and
        // reports it, so the next ring ACK is not reported.
        if (message == null) {
            return;
        }

        String     inBusyPattern = "busy";
        String    isBusyPattern = "presence";
        int isPresence = message.indexOf(isBusyPattern);
        int isBusy = message.indexOf(inBusyPattern);

        if (isPresence > -1) {
            if (isBusy > -1 ) {
                Log.d(LOG_TAG, "--- onMessage : isSameTimeCall()");
                Log.i(LOG_TAG,"XMPP_ConnMng: 동시 콜 알림 수신\n" + message);
                String sendUserID = XMLParser.presenceSendUser(message);
                // Presence sent by this same user is ignored, so a client's own busy notice never
                // blocks its ring report.
                if ( sendUserID.equals(mUserId)) {  return;                                             }
                errorCode = 902;

                _events.onResultCall("errorCode", "OK", "error code : 902,user_status_error");

            } else {
                return;
            }
        }
    }

    /* STB SleepOn */
    private void isSleepOn(String message) {
        // A presence frame containing "sleep on" from another user is reported as "sleepOnUser"
        // with that user's id.
        if (message == null) {
            return;
        }

        String sleepOnPattern  = "sleep on";
        String  isSleepOnPattern = "presence";

        int   isSleepOn = message.indexOf(sleepOnPattern);
        int isPresence = message.indexOf(isSleepOnPattern);

        if (isPresence > -1) {
            if (isSleepOn > -1 ) {
                Log.d(LOG_TAG, "--- onMessage : isSleepOn()");
                Log.i(LOG_TAG,"XMPP_ConnMng: STB SleepOn 알림 수신\n" + message);
                String sendUserID = XMLParser.presenceSendUser(message);
                if ( sendUserID.equals(mUserId)) {  return;                                             }

                _events.onResultCall("sleepOnUser", "OK", sendUserID);

            } else {
                return;
            }
        }
    }

    /* STB App Background */
    private void isAppBackground(String message) {
        // A presence frame containing "paused video" from another user is reported as
        // "appBackgroundUser".
        if (message == null) {
            return;
        }

        String appBackgroundPattern  = "paused video";
        String  isAppBackgroundPattern = "presence";

        int   isAppBackground = message.indexOf(appBackgroundPattern);
        int         isPresence = message.indexOf(isAppBackgroundPattern);

        if (isPresence > -1) {
            if (isAppBackground > -1 ) {

                Log.d(LOG_TAG, "--- onMessage : isAppBackground()");
                Log.i(LOG_TAG,"XMPP_ConnMng: App Background 알림 수신\n" + message);
                String sendUserID = XMLParser.presenceSendUser(message);

                if ( sendUserID.equals(mUserId)) {  return;                                             }
                _events.onResultCall("appBackgroundUser", "OK", sendUserID);

            } else {
                return;
            }
        } else {
            return;
        }
    }

    /* STB App Foreground */
    private void isAppForeground(String message) {
        // A presence frame containing "resumed video" from another user is reported as
        // "appForegroundUser".
        if (message == null) {
            return;
        }

        String appForegroundPattern  = "resumed video";
        String  isAppForegroundPattern = "presence";

        int   isAppForeground = message.indexOf(appForegroundPattern);
        int          isPresence = message.indexOf(isAppForegroundPattern);

        if (isPresence > -1) {
            if (isAppForeground > -1 ) {

                Log.d(LOG_TAG, "--- onMessage : isAppForeground()");
                Log.i(LOG_TAG,"XMPP_ConnMng: App Foreground 알림 수신\n" + message);
                String sendUserID = XMLParser.presenceSendUser(message);
                if ( sendUserID.equals(mUserId)) {  return;             }

                _events.onResultCall("appForegroundUser", "OK", sendUserID);
            } else {
                return;
            }
        }
    }

    /**
     * Turns the socket ready state into a log line; it is used only for logging.
     */
    private String getReadyState(WebSocket.READYSTATE state) {
        String machineName = (String)null;
        switch (state) {
            case CONNECTING:
                machineName = "WebSocket status : CONNECTING : 연결이 수립되지 않은 상태입니다.";
                break;
            case OPEN: /* Indicates the connection between client and server is ready to use in both ways */
                machineName = "WebSocket status : OPEN : 연결이 수립되어 데이터가 오고갈 수 있는 상태입니다.";
                break;
            case CLOSING: /* modes in between open and closed */
                machineName = "WebSocket status : CLOSING : 연결이 닫히는 중 입니다.";
                break;
            case CLOSED:
                machineName = "WebSocket status : CLOSED : 연결이 종료되었거나, 연결에 실패한 경우입니다.";
                break;
            default:
                machineName = "WebSocket status : no state";
                break;
        }
        return machineName;
    }

    /**
     * Every state change goes through here and is logged; it does not take logoutLock itself.
     */
    private void setLoginState(LoginState loginState) {
        Log.i(LOG_TAG, "XMPP_ConnMng: LoginState." + loginState.name());
        mLoginState = loginState;
    }

    private boolean isThisLoginState(LoginState loginState) {
        return (mLoginState == loginState) ? true : false;
    }

    /**
     * Does nothing but log when no listener is registered, so a login result with no listener is
     * lost.
     */
    private void resultLogin(boolean result, String result_msg, int error_code) {
        if (_connectionManagerListener == null) {
            Log.e(LOG_TAG, "XMPP_ConnMng: ConnectionManagerListener is NOT registered");
            return;
        }

        String log ="XMPP_ConnMng: resultLogin()\n" +
                "result=" + result + "\n" +
                "msg=" + result_msg + "\n" +
                "error_code=" + error_code;
        if (result)
            Log.i(LOG_TAG, log);
        else
            Log.e(LOG_TAG, log);

        // The last argument is always an empty string.
        _connectionManagerListener.resultLogin(result, result_msg, error_code, "");
    }

    /**
     * Like resultLogin, it drops the result when no listener is registered.
     */
    private void resultLogout(boolean result, String result_msg,  int error_code) {
        if (_connectionManagerListener == null) {
            Log.e(LOG_TAG, "XMPP_ConnMng: ConnectionManagerListener is NOT registered");
            return;
        }

        String log ="XMPP_ConnMng: resultLogout()\n" +
                "result=" + result + "\n" +
                "msg=" + result_msg + "\n" +
                "error_code=" + error_code;
        if (result)
            Log.i(LOG_TAG, log);
        else
            Log.e(LOG_TAG, log);

        _connectionManagerListener.resultLogout(result, result_msg, error_code);
    }


    public String findRoster() {
        return "";
    }

    /**
     * Replaces any earlier handler; only one handler receives dispatched messages.
     */
    public void addHandlerListener(Handler handler) {
        this.mMainUIHandler = handler;
    }

    public void dispatchHandlerMessage(int what, String msg) {
        if (mMainUIHandler == null) {
            return;
        }
        // obtainMessage and sendMessage post to the handler's looper, so the message is handled on
        // that thread, not on the socket or timer thread that calls this.
        Message message = mMainUIHandler.obtainMessage();
        message.what = what;
        if (msg != null)
            message.obj = msg;
        mMainUIHandler.sendMessage(message);
    }
}
