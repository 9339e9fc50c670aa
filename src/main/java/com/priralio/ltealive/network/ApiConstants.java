/*
 * Collects string constants for the network layer: page ids naming screens, API call names and
 * relative paths grouped by server, and app error codes. Every API_ constant has an ERROR_CODE_
 * constant with the same suffix, for example API_UBOX_SERVER_USAGE ("usage") and
 * ERROR_CODE_UBOX_SERVER_USAGE ("MUB0003"), so adding an API call means adding its code too. The
 * class holds no state and no methods.
 */
package com.priralio.ltealive.network;

/**
 * All fields are public static final Strings set from literals, so they are compile-time constants
 * that Java inlines into the classes that use them; changing a value means recompiling those
 * classes as well.
 */
public class ApiConstants {
    // 에러 페이지 Id
    public static final String PAGE_ID_PERMISSION = "1";               // 에러 메시지 대상 페이지 -> 권한
    /**
     * Page ids are numeric strings, not ints, and the values skip numbers: there is no "5", "6",
     * "13", "21" or "24". Don't loop over a range or compare them as numbers without parsing,
     * because as strings "10" sorts before "2".
     */
    public static final String PAGE_ID_MAIN = "2";                     // 에러 메시지 대상 페이지 -> 메인
    public static final String PAGE_ID_INFO = "3";                     // 에러 메시지 대상 페이지 -> 정보
    public static final String PAGE_ID_SETTING = "4";                  // 에러 메시지 대상 페이지 -> 환경설정
    public static final String PAGE_ID_SETTING_IPTV = "7";             // 에러 메시지 대상 페이지 -> 셋탑박스관리
    public static final String PAGE_ID_SETTING_HISTORY = "8";          // 에러 메시지 대상 페이지 -> 방송기록
    public static final String PAGE_ID_SETTING_HISTORY_DETAIL = "9";   // 에러 메시지 대상 페이지 -> 방송기록상세
    public static final String PAGE_ID_SELECT_IPTV = "10";             // 에러 메시지 대상 페이지 -> IPTV 선택
    public static final String PAGE_ID_REQUESTING = "11";              // 에러 메시지 대상 페이지 -> SOS 팝업.
    public static final String PAGE_ID_CAMERA = "12";                  // 에러 메시지 대상 페이지 -> 방송화면 (일반(DATA))
    public static final String PAGE_ID_FOLDER_LIST = "14";             // 에러 메시지 대상 페이지 -> 내 uBOX 폴더 리스트.
    public static final String PAGE_ID_FILE_LIST = "15";               // 에러 메시지 대상 페이지 -> 서비스파일명 기입.
    public static final String PAGE_ID_UPLAODING = "16";               // 에러 메시지 대상 페이지 -> 업로드 하는 곳.
    public static final String PAGE_ID_FINISH_BROADCAST = "17";        // 에러 메시지 대상 페이지 -> 방송 종료 팝업.
    public static final String PAGE_ID_KIDS_LIST = "18";               // 에러 메시지 대상 페이지 -> KID's SIS 가 현재 진행중인 방송 리스트.
    public static final String PAGE_ID_MISSEDCALL = "19";              // 에러 메시지 대상 페이지 -> 부재 중 전화.
    public static final String PAGE_ID_PROFILE_CROP = "20";            // 에러 메시지 대상 페이지 -> 프로필 이미지 등록.
    public static final String PAGE_ID_BUDDY_ADD = "22";               // 에러 메시지 대상 페이지 -> 친구 추가 화면.
    public static final String PAGE_ID_RECEIVE_CALL = "23";            // 에러 메시지 대상 페이지 -> 수신 팝업.
    public static final String PAGE_ID_PUSH = "25";                    // 에러 메시지 대상 페이지 -> 푸쉬

    // API Parameter
    public static final String API_WEBRTC_LOGIN = "login";
    /**
     * WebRTC entries are bare event names rather than paths, and the values are case-sensitive:
     * "failReject" has an upper-case R while "failaccept" does not, so matching on them must use
     * exact equals.
     */
    public static final String API_WEBRTC_LOGOUT = "logout";
    public static final String API_WEBRTC_ICECONNECT_FAIL = "iceconnected";
    public static final String API_WEBRTC_FAIL_ACCEPT = "failaccept";
    public static final String API_WEBRTC_FAIL_REJECT = "failReject";
    public static final String API_WEBRTC_RINGING = "ringing";

    /**
     * Family-server names are mixed-case keys ("OauthFakeKey" and "OAuthAccToken") and must be
     * used exactly as written.
     */
    public static final String API_FAMILY_SERVER_FAKEKEY = "OauthFakeKey";
    public static final String API_FAMILY_SERVER_ACC_TOKEN = "OAuthAccToken";

    /**
     * uBOX names are short camel-case operation names, not paths; "join" is the value held by the
     * _REG constant.
     */
    public static final String API_UBOX_SERVER_REG = "join";
    public static final String API_UBOX_SERVER_FOLDER_ID = "folderID";
    public static final String API_UBOX_SERVER_USAGE = "usage";
    public static final String API_UBOX_SERVER_UPLOAD_INFO = "uploadInfo";
    public static final String API_UBOX_SERVER_UPLOAD = "uploadFile";
    public static final String API_UBOX_SERVER_NCOPY = "nCopy";

    /**
     * Application-server values are paths with no leading slash, all under broadcast/. Most end in
     * a suffix such as _get, _post, _put or _delete, but others such as version, history and
     * live/status are plain paths, so not every entry carries such a suffix.
     */
    public static final String API_AS_USER_LOGIN = "broadcast/user_get";
    /**
     * Declared second here but paired with MAS0008; the error numbers follow the order of the
     * ERROR_CODE_AS_ block, not the order of this one.
     */
    public static final String API_AS_LIVE_CONNECT = "broadcast/live_post";
    public static final String API_AS_USER_REGISTER = "broadcast/user_post";
    public static final String API_AS_USER_MODIFY = "broadcast/user_put";
    public static final String API_AS_BUDDY_LIST = "broadcast/buddy_get";
    public static final String API_AS_BUDDY_REQUEST = "broadcast/buddy_post";
    public static final String API_AS_BUDDY_MODIFY = "broadcast/buddy_put";
    public static final String API_AS_BUDDY_DELETE = "broadcast/buddy_delete";
    public static final String API_AS_LIVE_CONNECT_CONFIRM = "broadcast/live_get";
    public static final String API_AS_LIVE_START_PAUSE = "broadcast/live_put";
    public static final String API_AS_LOCATION = "broadcast/live/location";
    public static final String API_AS_LIVE_FINISH = "broadcast/live_delete";
    public static final String API_AS_VERSION = "broadcast/version";
    public static final String API_AS_LIVE_HISTORY = "broadcast/history";
    public static final String API_AS_LIVE_STATUS = "broadcast/live/status";
    public static final String API_AS_PUSH_RESULT = "broadcast/push-result";
    public static final String API_AS_PRIVATE = "broadcast/privacy-agree";
    public static final String API_AS_UPLOAD_PUSH = "broadcast/file-upload";
    /**
     * The kids paths sit one level deeper, under broadcast/kids/, and pair with MAS0019 to
     * MAS0022, which are declared after the DB codes.
     */
    public static final String API_AS_KIDS_BUDDY_ALLOW = "broadcast/kids/buddy/allowed";
    public static final String API_AS_KIDS_CALL = "broadcast/kids/call_post";
    public static final String API_AS_KIDS_ALLOW = "broadcast/kids/call/allowed";
    public static final String API_AS_KIDS_CALL_END = "broadcast/kids/call_delete";

    // moan
    public static final String API_MOAN_START = "start";
    public static final String API_MOAN_STOP = "stop";
    public static final String API_MOAN_ONERROR = "onError";

    /**
     * DB names begin with select_, insert_ or delete_ and end with uploadhistory or missedcall.
     */
    public static final String API_DB_UPLOAD_HISTORY = "select_uploadhistory";
    public static final String API_DB_UPLOAD_HISTORY_SAVE = "insert_uploadhistory";
    public static final String API_DB_UPLOAD_HISTORY_DEL = "delete_uploadhistory";
    public static final String API_DB_CALL_HISTORY = "select_missedcall";
    public static final String API_DB_CALL_HISTORY_SAVE = "insert__missedcall";
    public static final String API_DB_CALL_HISTORY_DEL = "delete_missedcall";

    // App Error Log Error Code
    public static final String ERROR_CODE_WEBRTC_LOGIN = "MWE0001";
    public static final String ERROR_CODE_WEBRTC_LOGOUT = "MWE0002";
    public static final String ERROR_CODE_WEBRTC_ICECONNECT_FAIL = "MWE0003";
    public static final String ERROR_CODE_WEBRTC_FAIL_ACCEPT = "MWE0004";
    public static final String ERROR_CODE_WEBRTC_FAIL_REJECT = "MWE0005";
    public static final String ERROR_CODE_WEBRTC_RINGING = "MWE0006";

    public static final String ERROR_CODE_FAMILY_SERVER_FAKEKEY = "MFA0001";
    public static final String ERROR_CODE_FAMILY_SERVER_ACC_TOKEN = "MFA0002";

    /**
     * uBOX codes follow the order of the uBOX names above, from MUB0001 for join to MUB0006 for
     * nCopy.
     */
    public static final String ERROR_CODE_UBOX_SERVER_REG = "MUB0001";
    public static final String ERROR_CODE_UBOX_SERVER_FOLDER_ID = "MUB0002";
    public static final String ERROR_CODE_UBOX_SERVER_USAGE = "MUB0003";
    public static final String ERROR_CODE_UBOX_SERVER_UPLOAD_INFO = "MUB0004";
    public static final String ERROR_CODE_UBOX_SERVER_UPLOAD = "MUB0005";
    public static final String ERROR_CODE_UBOX_SERVER_NCOPY = "MUB0006";

    /**
     * Application-server codes run from MAS0001 to MAS0018 in this block with no gaps; the
     * sequence continues at MAS0019 further down.
     */
    public static final String ERROR_CODE_AS_USER_LOGIN = "MAS0001";
    public static final String ERROR_CODE_AS_USER_REGISTER = "MAS0002";
    public static final String ERROR_CODE_AS_USER_MODIFY = "MAS0003";
    public static final String ERROR_CODE_AS_BUDDY_LIST = "MAS0004";
    public static final String ERROR_CODE_AS_BUDDY_REQUEST = "MAS0005";
    public static final String ERROR_CODE_AS_BUDDY_MODIFY = "MAS0006";
    public static final String ERROR_CODE_AS_BUDDY_DELETE = "MAS0007";
    public static final String ERROR_CODE_AS_LIVE_CONNECT = "MAS0008";
    public static final String ERROR_CODE_AS_LIVE_CONNECT_CONFIRM = "MAS0009";
    public static final String ERROR_CODE_AS_LIVE_START_PAUSE = "MAS0010";
    public static final String ERROR_CODE_AS_LOCATION = "MAS0011";
    public static final String ERROR_CODE_AS_LIVE_FINISH = "MAS0012";
    public static final String ERROR_CODE_AS_VERSION = "MAS0013";
    public static final String ERROR_CODE_AS_LIVE_HISTORY = "MAS0014";
    public static final String ERROR_CODE_AS_LIVE_STATUS = "MAS0015";
    public static final String ERROR_CODE_AS_PUSH_RESULT = "MAS0016";
    public static final String ERROR_CODE_AS_PRIVATE = "MAS0017";
    public static final String ERROR_CODE_AS_UPLOAD_PUSH = "MAS0018";

    /**
     * Moan codes pair one-to-one, in order, with the start, stop and onError names.
     */
    public static final String ERROR_CODE_MOAN_START = "MMO0001";
    public static final String ERROR_CODE_MOAN_STOP = "MMO0002";
    public static final String ERROR_CODE_MOAN_ONERROR = "MMO0003";

    /**
     * DB codes are not in declaration order: for each history the select code comes first, then
     * delete, then insert. Upload history uses 0005, 0006 and 0007, and missed calls use 0008,
     * 0009 and 0010.
     */
    public static final String ERROR_CODE_DB_UPLOAD_HISTORY = "MDB0005";
    public static final String ERROR_CODE_DB_UPLOAD_HISTORY_SAVE = "MDB0007";
    public static final String ERROR_CODE_DB_UPLOAD_HISTORY_DEL = "MDB0006";
    public static final String ERROR_CODE_DB_CALL_HISTORY = "MDB0008";
    public static final String ERROR_CODE_DB_CALL_HISTORY_SAVE = "MDB0010";
    public static final String ERROR_CODE_DB_CALL_HISTORY_DEL = "MDB0009";

    /**
     * These four continue the MAS sequence after MAS0018, so the next free application-server
     * number is MAS0023.
     */
    public static final String ERROR_CODE_AS_KIDS_BUDDY_ALLOW = "MAS0019";
    public static final String ERROR_CODE_AS_KIDS_CALL = "MAS0020";
    public static final String ERROR_CODE_AS_KIDS_ALLOW = "MAS0021";
    public static final String ERROR_CODE_AS_KIDS_CALL_END = "MAS0022";
}
