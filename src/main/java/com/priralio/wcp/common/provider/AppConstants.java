/*
 * Collects the string keys used to report call events, the JSON field names read from server
 * replies, a ping period, a process-wide list of broadcast receivers, and six audio-processing
 * switches. The switches and the list are the only mutable members. setAudioConstraintParameter
 * maps a constraint key onto one switch, so anything reading them sees the last value written,
 * starting from "true".
 */
package com.priralio.wcp.common.provider;

import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {
	
	// sip 전용
	public static final String RESULT_CALL_ICE_CONNECTED = "IceConnected";

	/**
	 * Every RESULT_CALL_ value in this class is distinct, so a result can be identified with
	 * equals. "callType" is also the text of Stanza.CREATE_OFFER_CALLEE_ACCEPT_CALL_TYPE_STANZA.
	 */
	public static final String RESULT_CALL_WCPAPI = "WCPApi";
	public static final String RESULT_CALL_CALL_TYPE = "callType";			//	세션 오디오 콜 타입		
	public static final String RESULT_CALL_FAIL_CALL = "failCall";
	public static final String RESULT_CALL_JOINROOM = "joinRoom";
	public static final String RESULT_CALL_LEAVEROOM = "leaveRoom";
	public static final String RESULT_CALL_LEAVECALL = "leaveCall";			//	세션 콜 연결 해제
	public static final String RESULT_CALL_TIMEOUT = "timeout";				//	세션 Timeout
	public static final String RESULT_CALL_ERROR_CODE = "errorCode";		
	public static final String RESULT_CALL_XMPP_DISCONNECTED = "xmppDisconnected";

	//	call 관련. Activity 관계없이 전송 Result code
	public static final String RESULT_CALL_FAIL_ACCEPT = "failAccept";				//	수신 받기 실패
	public static final String RESULT_CALL_FAIL_REJECT = "failReject";				//	수신 거절 실패
	public static final String RESULT_CALL_RING = "ring";					//	콜 수신
	public static final String RESULT_CALL_CALLING_CHANGE = "callingChange";					//	콜 상태 변경
	/**
	 * This value starts with "callingChange", so a prefix or contains check for
	 * RESULT_CALL_CALLING_CHANGE would also match it; compare whole strings to tell the two apart.
	 */
	public static final String RESULT_CALL_CALLING_CHANGE_CALL_INVITE = "callingChangeCallInvite";					//	콜 상태 변경
	public static final String RESULT_CALL_BUSY_USERS = "busyUsers";					//	콜 상태 변경 : busy users
	public static final String RESULT_CALL_CALLEE_BUSY = "calleeBusy";					//	콜 상태 변경 : busy
	public static final String RESULT_CALL_MIXER_CONNECTED = "mixerConnected";					//	콜인 경우 mixer-connected 한 후 conference 상태 update 
	public static final String RESULT_CALL_APP_BACKGROUND_USER = "appBackgroundUser";					//	콜 상태 변경 : 백그라운드 user
	public static final String RESULT_CALL_APP_FOREGROUND_USER = "appForegroundUser";					//	콜 상태 변경 : 백그라운드 해제 user

	public static final String RESULT_CALL_SWITCH_CAMERA_DONE = "switchCameraDone";					//	switchCamera done
	public static final String RESULT_CALL_SWITCH_CAMERA_ERROR = "switchCameraError";					//	switchCamera error
	
	//	음성 콜 수신시  error 처리
	public static final String RESULT_CALL_SLEEP_ON_USER = "sleepOnUser";

	public static final String RESULT_CALL_RECV_VIDEO_ROTATION = "recvVideoRotation";

	// JSON Object key 
	public static final String JSON_PARSER_ROOT = "wcpdc";
	//	key
	public static final String JSON_PARSER_CODE = "code";
	/**
	 * These key values are identical to the ResultConstants fields of the same names.
	 */
	public static final String JSON_PARSER_MSG = "message";
	
	//	call Api parameter
	public static final String JSON_PARSER_CALL_API_ROOMID = "roomId";
	
	public static final String JSON_PARSER_LOGIN_API_USERNAME = "username";
	public static final String JSON_PARSER_LOGIN_API_PASSWORD = "password";
	public static final String JSON_PARSER_LOGIN_API_APITOKEN = "token";
	public static final String JSON_PARSER_LOGIN_API_DOMAIN = "domain";
	public static final String JSON_PARSER_LOGIN_API_DATA1 = "data1";
	public static final String JSON_PARSER_LOGIN_API_DATA2 = "data2";
	public static final String JSON_PARSER_LOGIN_API_XMPP = "xmpp";
	public static final String JSON_PARSER_LOGIN_API_VERSION = "ver";
	public static final String JSON_PARSER_LOGIN_API_STUN = "stun";
	/**
	 * The key for the TURN server entries is the text "uris", not "turns".
	 */
	public static final String JSON_PARSER_LOGIN_API_TURNS = "uris";

	// 핑 전송 주기.
	public static final int PING_INTERVAL_TIME = 30000;
	
	/**
	 * A single mutable list shared by the whole process. ArrayList has no locking of its own, so
	 * callers on different threads must coordinate adds and removals.
	 */
	public static List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	
	//  오디오 constraint
	public static String AUDIO_CONSTRAINT_AUTOGAINCONTROL = "true";
	/**
	 * Each switch is a String holding "true" or "false", not a boolean. They are public and
	 * non-final, so code can also overwrite them directly without the setter.
	 */
	public static String AUDIO_CONSTRAINT_NOISESUPPRESSION = "true";
	public static String AUDIO_CONSTRAINT_NOISEREDUCTION = "true";
	public static String AUDIO_CONSTRAINT_ECHOCANCELLATION = "true";
	public static String AUDIO_CONSTRAINT_HIGHPASSFILTER = "true";
	public static String AUDIO_CONSTRAINT_TYPINGNOISEDETECTION = "true";
	
	/**
	 * Compares the key, ignoring case, with six goog-prefixed names and writes "true" or "false"
	 * into the matching field. The checks are independent ifs, and an unknown key changes nothing.
	 * For example, ("GOOGECHOCANCELLATION", false) sets AUDIO_CONSTRAINT_ECHOCANCELLATION to
	 * "false". A null key throws NullPointerException at the first check.
	 */
	public static void setAudioConstraintParameter( String constraintKey, boolean enable ) {
		String constraintValue = enable ? "true" : "false";
		if( constraintKey.equalsIgnoreCase("googAutoGainControl") ) {
			AUDIO_CONSTRAINT_AUTOGAINCONTROL = constraintValue;
		}
		if( constraintKey.equalsIgnoreCase("googNoiseSuppression") ) {
			AUDIO_CONSTRAINT_NOISESUPPRESSION = constraintValue;
		}
		if( constraintKey.equalsIgnoreCase("googNoiseReduction") ) {
			AUDIO_CONSTRAINT_NOISEREDUCTION = constraintValue;
		}
		if( constraintKey.equalsIgnoreCase("googEchoCancellation") ) {
			AUDIO_CONSTRAINT_ECHOCANCELLATION = constraintValue;
		}
		if( constraintKey.equalsIgnoreCase("googHighpassFilter") ) {
			AUDIO_CONSTRAINT_HIGHPASSFILTER = constraintValue;
		}
		if( constraintKey.equalsIgnoreCase("googTypingNoiseDetection") ) {
			AUDIO_CONSTRAINT_TYPINGNOISEDETECTION = constraintValue;
		}
	}
}
