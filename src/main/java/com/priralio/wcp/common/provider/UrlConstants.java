/*
 * Holds process-wide HTTP settings and call state in static fields, and builds the URLs, headers
 * and form bodies for the login and calling APIs. WCP_SERVER_URL_PREFIX is computed from
 * SERVER_TYPE when the class loads and is replaced by setServerType or setServerIp. Each nested
 * getUrl appends its path to the prefix present at call time, so the server must be chosen before
 * URLs are built. setRequestHeader reads the token, kid flag and device info left by setSdkToken,
 * setKid and setDevInfo, so those setters must run before a request is prepared.
 */
package com.priralio.wcp.common.provider;

import com.priralio.wcp.common.util.CustomUrlConnection;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * API 및 Connection 기능과 관련된 메소드 모아두는 클래스
 */
public class UrlConstants {

	/**
	 * Call state starts as empty strings and false flags, and within this class it is written only
	 * by the setters below.
	 */
	private static String _createOffer = "";
	private static String _ownerId = "";
	private static String _calleeId = "";
	
	private static boolean _isHttpStatus200 = false;
	private static String _devInfo = "";
	
	private static String _sdkToken = "SDK_TOKEN_PLACEHOLDER";
	private static String _sdkToken1ToN = "SDK_TOKEN_1TON_PLACEHOLDER";
	private static String _sdkTokenLTE = "SDK_TOKEN_PLACEHOLDER";
	
	// kid 관련
	private static String _sdkTokenKid = "SDK_TOKEN_KID_PLACEHOLDER";
	/**
	 * Becomes true when setSdkToken receives the kid token, or through setKid. While it is true,
	 * setRequestHeader adds the devInfo header.
	 */
	private static boolean _isKid = false;
	private static boolean _is1ToN = false;
	private static boolean _isCreatOffer = false;
	private static boolean _isCallingChange = false;

	// 공통 파라미터
	public static final String RESOURCE_PREFIX = "mb_";

	// 개발
	public static final String WCP_SERVER_URL_PREFIX_DEV = "http://203.0.113.17/dc";

	// DKI 개발
	public static final String WCP_SERVER_URL_PREFIX_DKI_DEV = "http://203.0.113.211:8080/dc";
	// 검증
	public static final String WCP_SERVER_URL_PREFIX_INSPECT = "https://203.0.113.79/dc";

	// 상용
	public static final String WCP_SERVER_URL_PREFIX_LIVE = "https://203.0.113.119/dc";
	
	/**
	 * Maps each ServerType to its prefix constant; the default branch is not reached for the four
	 * values. A null argument throws NullPointerException at the switch rather than returning "".
	 */
	public static String getWcpServerUrlPrefix( final ServerType st ) {
		String strServerType = "";
		switch(st) {
		case DKI_DEV:
			strServerType = WCP_SERVER_URL_PREFIX_DKI_DEV;
			break;
		case DEV:
			strServerType = WCP_SERVER_URL_PREFIX_DEV;
			break;
		case INSPECT:
			strServerType = WCP_SERVER_URL_PREFIX_INSPECT;
			break;
		case LIVE:
			strServerType = WCP_SERVER_URL_PREFIX_LIVE;
			break;
		default:
			break;
		}
		
		return strServerType;
	}
	
	/**
	 * Joins name and port with a colon, e.g. ("chat.example.org", "5222") gives
	 * "chat.example.org:5222"; neither value is checked.
	 */
	public static String getXmppServerUrl( final String serviceName, final String xmppPort ) {
		return serviceName + ":" + xmppPort;
	}

	public static final String RESOURCE_AGENT_POSTFIX = "_agent";
	
	public enum ServerType{
		LIVE,		//	상용
		INSPECT,	//	검증
		DEV,	//	개발
		DKI_DEV	//	개발.	DKI 개발 서버용
	}
	
	public static final int isSecureEnable = 1;

	/**
	 * Public and mutable: assigning it directly leaves WCP_SERVER_URL_PREFIX unchanged, while
	 * setServerType updates both together.
	 */
	public static ServerType SERVER_TYPE = ServerType.DEV;

	// SERVER_TYPE 초기화 이후에 선언되어야 함
	private static String WCP_SERVER_URL_PREFIX = getWcpServerUrlPrefix(UrlConstants.SERVER_TYPE);

	// HTTP 연결 타임아웃
	public static final int HTTP_CONNETION_TIME_OUT = 30000;

	// websocket secure connect
	public static final String WEBSOCKET_PROTOCOL = "wss://";
	public static final String WEBSOCKET_SERVER_PATH = "/ws-bind/server";
	
	
	/**
	 * Http Connection 에 requestProperty 정의 메소드
	 * @param conn		Http Connection
	 */
	public static void setRequestHeader(CustomUrlConnection conn) {
		// _sdkToken and _devInfo are read at this moment, so a token set afterwards does not reach
		// this connection.
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		conn.setRequestProperty("Accept", "application/json");
		conn.setRequestProperty("AcceptKey", "ACCEPT_KEY_PLACEHOLDER");
		// If setDevInfo was never called, the header carries the empty string.
		if( _isKid ) {
			conn.setRequestProperty("devInfo", _devInfo);
		}
		conn.setRequestProperty("sdktoken", _sdkToken);
		Log.i("UrlConstants", "sdkToken set" );
		conn.setRequestProperty("resource", "pc");
		conn.setRequestProperty("requester", "REQUESTER_PLACEHOLDER");
		conn.setRequestProperty("devmodel", Utils.getDeviceModel() );
		Log.i("UrlConstants", "devmodel : " + Utils.getDeviceModel() );
	}

	/**
	 * Form-encodes the value as UTF-8, e.g. "a b&c" becomes "a+b%26c". UTF-8 is always supported,
	 * so the empty-string fallback is not reached in practice. A null value throws
	 * NullPointerException.
	 */
	private static String getURLEncoder(String val) {
		try {
			return URLEncoder.encode(val, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Recomputes the prefix from the new type, overwriting any address set earlier with
	 * setServerIp.
	 */
	public static void setServerType( final ServerType st ) {
		SERVER_TYPE = st;
		WCP_SERVER_URL_PREFIX = getWcpServerUrlPrefix(SERVER_TYPE);
	}

	/**
	 * Replaces the whole prefix, which getUrl joins directly to the API path. A trailing slash
	 * here therefore produces a double slash before the path.
	 */
	public static void setServerIp(String ip){
		WCP_SERVER_URL_PREFIX = ip;
	}

	/**
	 * Stores the token, then sets _isKid when it equals the kid token ignoring case. A different
	 * token leaves _isKid as it was, so switching away from the kid token needs setKid(false). A
	 * null token is stored and then throws NullPointerException at the comparison.
	 */
	public static void setSdkToken( final String sdkToken ) {
		_sdkToken = sdkToken;
		if( sdkToken.equalsIgnoreCase(_sdkTokenKid) ) {
			_isKid = true;
		}
	}
	
	public static String getSDKToken() {
		return _sdkToken;
	}
	
	public static boolean isKid() {
		return _isKid;
	}
	
	public static void setKid( boolean isKid ) {
		_isKid = isKid;
	}
	
	// createOffer
	public static String getCreateOffer() {
		return _createOffer;
	}
	
	public static void setCreateOffer( String createOffer ) {
		_createOffer = createOffer;
	}
	
	// owner id
	public static String getOwnerId() {
		return _ownerId;
	}
	
	public static void setOwnerId( String ownerId ) {
		_ownerId = ownerId;
	}

	// callee id
	public static String getCalleeId() {
		return _calleeId;
	}
	
	public static void setCalleeId( String calleeId ) {
		_calleeId = calleeId;
	}

	public static boolean isHttpStatus200() {
		return _isHttpStatus200;
	}

	public static void setHttpStatus200(boolean httpStatus200) {
		_isHttpStatus200 = httpStatus200;
	}
	
	//Kid user's Device Info
	public static void setDevInfo(String devInfo){
		_devInfo =  devInfo;
	}
	
	public static String getDevInfo(){
		return  _devInfo;
	}
	
	public static boolean getIsCreateOffer() {
		return _isCreatOffer;
	}
	
	public static void setIsCreateOffer( boolean isCreateOffer ) {
		_isCreatOffer = isCreateOffer;
	}

	public static boolean getIsCallingChange() {
		return _isCallingChange;
	}

	public static void setIsCallingChange( boolean isCallingChange ) {
		_isCallingChange = isCallingChange;
	}

	/************************************************************* 
	 ************** 	Base Class Definition 					  **************
	 ********************************************** 	****************/
	/**
	 * 로그인 API
	 */
	public static class Logining {
		public static final String LOGINING_API = "/dc/wcp/user/logining";
		
		public static String getUrl() {
			return new String(WCP_SERVER_URL_PREFIX + LOGINING_API);
		}
		
		/**
		 * User id and password are URL-encoded, turnver is always 2, and turndata is the text from
		 * Utils.convertByteArrayToHexString, appended without encoding.
		 */
		public static String getParameter(final String userId, final String password, final byte[] turnData) {
			return "userid=" + getURLEncoder(userId)
					+ "&password=" + getURLEncoder(password)
					+ "&turnver=" + 2
					+ "&turndata=" +  Utils.convertByteArrayToHexString( turnData );
		}

	}
	
	/**
	 * 콜중
	 */
	public static class Calling {
		public static final String CALLING_API = "/dc/lcs/room/calling";
		
		public static String getUrl() {
			return new String(WCP_SERVER_URL_PREFIX + CALLING_API);
		}
		
		/**
		 * Callees are comma-joined first and the joined text is encoded as one value, so
		 * {"u1","u2"} becomes callees=u1%2Cu2. Null arguments throw NullPointerException.
		 */
		public static String getParameter( final String roomId, final String owner, final String roomName, final String[] callees ) {
			String param = "roomid=" + getURLEncoder(roomId) + "&owner=" + getURLEncoder(owner)  + "&roomname=" + getURLEncoder(roomName)
					+ "&callees=" + getURLEncoder(UrlConstants.Calling.getCallees(callees))
					;
			
			return param;
		}

		/**
		 * Puts commas only between entries: an empty array gives "", a single entry gives just
		 * that entry, and a null entry is appended as "null".
		 */
		private static String getCallees(String[] callees) {
			StringBuilder sb = new StringBuilder();
			for( int i = 0 ; i < callees.length ; i++ ) {
				sb.append(callees[i]);
				if(i != callees.length -1)
					sb.append(",");
			}
			return sb.toString();
		}
	}
	
	/**
	 * 콜종료
	 */
	public static class Leaving {
		public static final String LEAVING_API = "/dc/lcs/room/leaving";
		
	}
	
	/************************************************************* 
	 ************** 	Base Class Definition : FINISH 			  **************
	 ********************************************** 	****************/
	
}
