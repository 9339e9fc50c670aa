/*
 * Wraps one ConnectionManager and one CallManager behind a lazily created singleton. init builds
 * them, logout or disconnected tears them down, and call actions such as accept, reject, hangup,
 * camera and view changes go to the call manager when it exists. Results come back through two
 * listener objects, which turn library callbacks into Message codes for a single UI Handler
 * registered with addHandler; with no handler registered, those results are only logged. A
 * main-looper Handler can poll call statistics once a second, started by a successful ring and
 * stopped by logout or disconnected.
 */
package com.priralio.ltealive.call;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priralio.ltealive.LTEALiveApplication;
import com.priralio.ltealive.network.asmanager.AsProtocolConstants;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.wcp.call.CallManager;
import com.priralio.wcp.call.CallManagerListener;
import com.priralio.wcp.common.provider.UrlConstants;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;
import com.priralio.wcp.connection.ConnectionManager;
import com.priralio.wcp.connection.ConnectionManagerListener;

import java.util.Map;
import java.util.UUID;

import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;

public class CallController {

	/**
	 * Created on the first getInstance call and reused after that; nothing in this class sets it
	 * back to null.
	 */
	public static CallController instance;

	private ConnectionManager connectionManager = null;
	private CallManager callManager = null;
	private Context context;

	/**
	 * Only one UI handler is held at a time; addHandler replaces it, and each listener callback
	 * that sends a message checks it for null first.
	 */
	private Handler uiHandler = null;

	// AS MESSAGE
	public static final String REGISTER_CALL_SERVER = "registerCallServer";

	// AS MESSAGE COMMAND
	public static final String COMMAND_CALL_RING = "ring";
	/**
	 * Like the other command and result strings here, this is matched with contains() against
	 * callback commands or reasons in resultCall, so "busy" also matches any longer reason that
	 * includes it.
	 */
	public static final String COMMAND_CALL_BUSY = "busy";
	public static final String COMMAND_CALL_CALLEE_BUSY = "calleeBusy";
	public static final String COMMAND_CALL_ICE_CONNECTED = "IceConnected";
	public static final String COMMAND_CALL_LEAVE_ROOM = "leaveRoom";

	public static final String COMMAND_RESULT_XMPP_DISCONNECT = "xmppDisconnected";

	// AS MESSAGE RESULT
	public static final String COMMAND_RESULT_SUCCESS = "success";
	public static final String COMMAND_RESULT_TIMEOUT = "timeout";
	public static final String COMMAND_RESULT_FAILED = "FAILED";
	public static final String COMMAND_RESULT_CONNECTED = "CONNECTED";
	public static final String COMMAND_RESULT_DISCONNECTED = "DISCONNECTED";
	public static final String COMMAND_RESULT_CLOSED = "CLOSED";
	public static final String COMMAND_RESULT_LEAVE_CALL = "leaveCall";
	public static final String COMMAND_RESULT_BUSY = "busyUsers";
	public static final String COMMAND_RESULT_ERRORCODE = "errorCode";
	public static final String COMMAND_RESULT_CALLTYPE = "callType";
	public static final String COMMAND_RESULT_FAIL_ACCEPT = "failAccept";
	public static final String COMMAND_RESULT_FAIL_REJECT = "failReject";

	public static final String COMMAND_RESULT_SWITCH_CAMERA_DONE = "switchCameraDone";
	public static final String COMMAND_RESULT_SWITCH_CAMERA_ERROR = "switchCameraError";

	public static final String COMMAND_RESULT_NOTI_SLEEPON = "sleepOnUser";

	//CALL TYPE
	public static final String COMMAND_RESULT_CALLTYPE_REQUESTING = "REQUESTING";
	public static final String COMMAND_RESULT_CALLTYPE_AUDIO_ONLY = "AUDIO_ONLY";
	public static final String COMMAND_RESULT_CALLTYPE_VIDEO_BOTH = "VIDEO_BOTH";
	public static final String COMMAND_RESULT_CALLTYPE_VIDEO_SEND_ONLY = "VIDEO_SEND_ONLY";
	public static final String COMMAND_RESULT_CALLTYPE_VIDEO_RECV_ONLY = "VIDEO_RECV_ONLY";

	// LIVESTREAM UI MESSAGE
	public static final int CALL_LOGIN_SUCCESS = 401;
	/**
	 * These codes are used as Message.what values for uiHandler.
	 */
	public static final int CALL_LOGIN_FAILED = 402;

	public static final int CALL_LOGOUT_SUCCESS = 403;
	public static final int CALL_ACCEPT = 404;
	public static final int CALL_ACCEPT_SUCCESS = 405;
	public static final int CALL_FAILED = 406;
	public static final int CALL_ACCEPT_FAILED= 407;
	public static final int CALL_REJECT_FAILED = 408;
	public static final int CALL_LEAVE_CALL = 409;
	public static final int CALL_LEAVE_ROOM = 304;
	public static final int CALL_CONNECT_CALL = 410;
	public static final int CALL_TIMEOUT = 411;
	public static final int CALL_LOGOUT_FAIL = 412;
	public static final int CALL_TYPE = 413;
	public static final int CALL_SWITCH_CAMERA_DONE = 414;
	public static final int CALL_SWITCH_CAMERA_ERROR = 415;
	public static final int CALL_NOTI_SLEEPON = 416;
	public static final int CALL_NETWORK_DISCONNECTED = 417;

	// CALL UI MESSAGE
	public static final int CALL_RING = 306;
	public static final int CALL_RING_FAIL = 307;
	public static final int CALL_RING_BUSY = 308;
	public static final int CALL_CALLEE_BUSY = 309;

	/**
	 * Milliseconds since the epoch of the last login, logout, disconnected, reject or accept that
	 * reached its manager; it stays 0 until one does.
	 */
	public long lastActionTime = 0;

	public static CallController getInstance() {
		if (instance == null) {
			instance = new CallController();
		}
		return instance;
	}

	/**
	 * Low picks 1280x720 at 30 with a last argument of 2048 * 1024 = 2,097,152; otherwise
	 * 1920x1080 at 30 with 4,194,304, the same values init uses. If no call manager exists yet,
	 * one is first built from whatever connectionManager currently holds.
	 */
	public void updateVideoQuality(boolean a_bLow) {
		if (callManager == null) {
			callManager = new CallManager(connectionManager, callListener);
		}

		Logger.d(3, "mVoIP updateVideoQuality : " + a_bLow);
		if (a_bLow) {
			callManager.setSendVideoQuality(1280, 720, 30, 2048 * 1024);
		} else {
			callManager.setSendVideoQuality(1920, 1080, 30, 4096 * 1024);
		}
	}

	/**
	 * Repeated calls only replace the stored context; each manager is built only when its field is
	 * null, so a new init after logout or disconnected rebuilds both.
	 */
	public void init(Context context) {

		this.context = context;
		if (connectionManager == null) {

			connectionManager = new ConnectionManager(UUID.fromString(LTEALiveApplication.UUID));
			// 처음에만

			if(AsProtocolConstants.serverType == -1) {
				// A serverType of -1 is replaced by 2 and saved with PrefUtil under asServerLabel.
				AsProtocolConstants.serverType = 2;
				PrefUtil.setInt(context, AsProtocolConstants.asServerLabel, AsProtocolConstants.serverType);
			}

			try {
				// 2 maps to LIVE, 1 to INSPECT and 0 to DEV; any other value leaves the
				// UrlConstants server type unchanged. A thrown exception is printed and init
				// carries on.
				if (AsProtocolConstants.serverType == 2) {
					UrlConstants.setServerType(UrlConstants.ServerType.LIVE);
				} else if (AsProtocolConstants.serverType == 1) {
					UrlConstants.setServerType(UrlConstants.ServerType.INSPECT);
				} else if (AsProtocolConstants.serverType == 0) {
					UrlConstants.setServerType(UrlConstants.ServerType.DEV);
				}
				Logger.d(3, "CUR_SERVER : " + AsProtocolConstants.serverType);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Logger.d(3, "mVoIP ConnectionManager Init");
			// The listener is added once per new ConnectionManager, because this block runs only
			// when the field was null.
			connectionManager.initConnectionManager(context, ConnectionManager.DeviceType.PHONE);

			connectionManager.addConnectionManagerListener(connectionListener);
		}
		// The call manager is bound to the connection manager built above and starts with the high
		// send quality, matching updateVideoQuality(false).
		if (callManager == null) {
			Logger.d(3, "mVoIP CallManager Init");
			callManager = new CallManager(connectionManager, callListener);
			
			//초기값 설정
			callManager.setSendVideoQuality(1920, 1080, 30, 4096 * 1024);
		}
		Log.setDebuggable(Logger.logEnabled);
	}
	
	public void addHandler( Handler a_uiHandler ) {
		uiHandler = a_uiHandler;	
	}
	
	public void removeHandler() {
		uiHandler = null;
	}

	public void login(Context context, String username, String password) {
		String m_ctn = DeviceInfo2.getCTN(context);
		String device_id = LTEALiveApplication.UUID;
		String uuid = "1234";
		// On Android 13, for example, this becomes "android_13".
		String versionName = "android_" + Build.VERSION.RELEASE;

		// When connectionManager is null, before init or after logout, nothing is sent; otherwise
		// the outcome arrives later in connectionListener.resultLogin as CALL_LOGIN_SUCCESS or
		// CALL_LOGIN_FAILED.
		if (connectionManager != null) {

			Logger.d(3, "mVoIP login()");

			connectionManager.login(username, password, "YOUR_APP_ID",
					m_ctn, "4G", device_id, "WCP", "1", uuid, "PHONE", versionName, "L",  "0.4");
			lastActionTime = System.currentTimeMillis();
		}
	}
	
	public void logout() {
		// The handler is dropped first, so a resultLogout caused by the logout below only logs
		// unless addHandler has been called again by then.
		removeHandler();

		// The call is hung up and its listener removed before the connection logs out; both fields
		// are then nulled so the next init builds fresh managers.
		if (callManager != null) {
			Logger.d(3, "mVoIP hangup()");
			callManager.hangup();
			callManager.removeCallManagerListener();
			callManager = null;
		}

		if (connectionManager != null) {
			Logger.d(3, "mVoIP Logout()");
			connectionManager.logout();
			connectionManager = null;

			lastActionTime = System.currentTimeMillis();
		}
		// handleMessage reposts message 0 each time it runs, so removing it here is what ends the
		// statistics loop.
		if(stateHandler != null){
			stateHandler.removeMessages(0);
		}
	}

	/**
	 * This drops the connection, stops polling and releases the call manager, so the next init()
	 * builds a call manager on the new connection manager.
	 */
	public void disconnected() {
		// Unlike logout, uiHandler stays in place, so a resultLogout from the logout below can
		// still reach the UI.
		if (callManager != null) {
			Logger.d(3, "mVoIP hangup()");
			callManager.hangup();
			callManager.removeCallManagerListener();
			callManager = null;
		}

		if (connectionManager != null) {
			Logger.d(3, "mVoIP Logout()");
			connectionManager.logout();
			connectionManager = null;

			lastActionTime = System.currentTimeMillis();
		}
		if(stateHandler != null){
			stateHandler.removeMessages(0);
		}
	}

	// Polls call statistics once a second while enabled
	Handler stateHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(callManager  != null){
				Logger.d(3, "getState....");
				Utils.getStat(callManager);
			}
			// Reposted whether or not callManager exists, so the loop keeps ticking after the call
			// manager is released, until message 0 is removed.
			stateHandler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	
	/**
	 * Only hangs up; the call manager and its listener stay in place, unlike in logout and
	 * disconnected.
	 */
	public void hangup() {
		if (callManager != null) {
			Logger.d(3, "mVoIP hangup()");
			callManager.hangup();
		} else {
			Logger.d(3, "mVoIP hangup() Failed.. CallManager Null");
		}
	}
	
	public void setSpeakerPhoneMode(boolean a_bState) {
		if (callManager != null) {
			Logger.d(3, "mVoIP setSpeakerPhoneMode() : " + a_bState);
			Utils.setSpeakerPhone(callManager, a_bState);
		} else {
			Logger.d(3, "mVoIP setSpeakerPhoneMode() Failed.. CallManager Null");
		}
	}
	
	public boolean isConnected() {
		if (connectionManager != null) {
			// Both conditions are required: a connection that is up but not authenticated counts
			// as not connected, and so does a null connection manager.
			if (connectionManager.isConnected()
					&& connectionManager.isAuthenticated()) {
				Logger.d(3, "mVoIP isConnected TURE");
				return true;
			}
			Logger.d(3, "mVoIP isConnected FALSE");
			return false;
		} else {
			Logger.d(3, "mVoIP ConnectionManager is Null");
		}
		return false;
	}

	public boolean reject() {
		// true only means the reject request was issued; lastActionTime is stamped only in that
		// case.
		if (isConnected() && callManager != null) {
			Logger.d(3, "mVoIP reject()");
			callManager.reject();
			lastActionTime = System.currentTimeMillis();
			return true;
		} else {
			Logger.d(3, "mVoIP reject() Failed.. CallManager Null");
			return false;
		}
	}
	
	public void setSendVideoView(SurfaceViewRenderer a_vsv) {
		if (callManager != null) {
			Logger.d(3, "mVoIP setSendVideoView()");
			callManager.setSendVideoView(a_vsv);
		} else {
			Logger.d(3, "mVoIP setSendVideoView Failed.. CallManager Null");
		}
	}
	
	public void setApplicationState( CallManager.AppState status) {
		if (callManager != null) {
			Logger.d(3, "mVoIP AppState()");
			callManager.setApplicationState(status);
		} else {
			Logger.d(3, "mVoIP AppState Failed.. CallManager Null");
		}
	}
	
	public void setRecvVideoView(SurfaceViewRenderer a_vsv) {
		if (callManager != null) {
			Logger.d(3, "mVoIP setRecvVideoView()");
			callManager.setRecvVideoView(a_vsv);
		} else {
			Logger.d(3, "mVoIP setRecvVideoView Failed.. CallManager Null");
		}
	}
	
	public void switchCamera() {
		if (callManager != null) {
			Logger.d(3, "mVoIP switchCamera()");
			callManager.switchCamera();
		} else {
			Logger.d(3, "mVoIP switchCamera Failed.. CallManager Null");
		}
	}
	
	/**
	 * Maps option1 to auto gain control, option2 to noise suppression, option3 to noise reduction,
	 * option4 to echo cancellation and option5 to the high-pass filter, passing the strings "true"
	 * or "false". Each of the five is written on every call, so turning an option off in
	 * preferences also takes effect on the next accept.
	 */
	public void updateAudioQulityOption(Context a_context){
		if(PrefUtil.getBooleanDefault(a_context, "option1")){
			Utils.setAutoGainControl("true");
			Logger.d(3, "setAutoGainControl true");
		}
		else {
			Utils.setAutoGainControl("false");
			Logger.d(3, "setAutoGainControl false");
		}

		if(PrefUtil.getBooleanDefault(a_context, "option2")){
			Utils.setNoiseSuppression("true");
			Logger.d(3, "setNoiseSuppression true");
		}
		else {
			Utils.setNoiseSuppression("false");
			Logger.d(3, "setNoiseSuppression false");
		}

		if(PrefUtil.getBooleanDefault(a_context, "option3")){
			Utils.setNoiseReduction("true");
			Logger.d(3, "setNoiseReduction true");
		}
		else {
			Utils.setNoiseReduction("false");
			Logger.d(3, "setNoiseReduction false");
		}

		if(PrefUtil.getBooleanDefault(a_context, "option4")){
			Utils.setEchoCancellation("true");
			Logger.d(3, "setEchoCancellation true");
		}
		else {
			Utils.setEchoCancellation("false");
			Logger.d(3, "setEchoCancellation false");
		}

		if(PrefUtil.getBooleanDefault(a_context, "option5")){
			Utils.setHighpassFilter("true");
			Logger.d(3, "setHighpassFilter true");
		}
		else {
			Utils.setHighpassFilter("false");
			Logger.d(3, "setHighpassFilter false");
		}
	}
	
	public boolean accept( boolean a_bVideo ) {
		if (isConnected() && callManager != null) {
			Logger.d(3, "mVoIP accept()");
			// Audio options from preferences are applied before accepting; the returned value is
			// the call manager's own result.
			updateAudioQulityOption(context);
			boolean result = callManager.accept(true, true, a_bVideo);
			lastActionTime = System.currentTimeMillis();
			return result;
		} else {
			Logger.d(3, "mVoIP accept() Failed.. CallManager Null");
			return false;
		}
	}
	
	ConnectionManagerListener connectionListener = new ConnectionManagerListener() {
		
		@Override
		public void resultLogin(boolean a_bResult, String s, int i, String s1) {
			Logger.d(3, "mVoIP resultLogin : " + a_bResult + " s : " + s
					+ " i : " + i + " s1 : " + s1 );
			// On failure the library's string s goes out as msg.obj; success sends an empty
			// CALL_LOGIN_SUCCESS.
			if(uiHandler != null) {
				if ( a_bResult ) {
					uiHandler.sendEmptyMessage(CallController.CALL_LOGIN_SUCCESS);
				} else {
					Message msg = Message.obtain();
					msg.what = CALL_LOGIN_FAILED;
					msg.obj = s;
					uiHandler.sendMessage(msg);
				}
			} else {
				Logger.e(3, "mUIUpdatehandler is NULL");
			}	
		}
		
		@Override
		public void resultLogout(boolean a_bResult, String s, int i) {
			Logger.d(3, "mVoIP resultLogout : " + a_bResult + " s : " + s
					+ " i : " + i);
			if(uiHandler != null) {
				if ( a_bResult ) {
					uiHandler.sendEmptyMessage(CallController.CALL_LOGOUT_SUCCESS);
				} else {
					Message msg = Message.obtain();
					msg.what = CALL_LOGOUT_FAIL;
					msg.obj = s;
					uiHandler.sendMessage(msg);
				}
			} else {
				Logger.e(3, "mUIUpdatehandler is NULL");
			}	
		}
		
		@Override
		public void resultGetToken(boolean a_bResult, String s, String s1,
								   String s2, String s3, String s4, String s5, int i) {
			// Only logs; no UI message is sent for token results.
			Logger.d(3, "mVoIP resultLogin : " + a_bResult +
					" s : " + s + " s1 : " + s1 + " s2 : " + s2 + " s3 : " + s3 +
					" s4 : " + s4 + " s5 : " + s5 + " i : " + i);
			
		}
	};

	CallManagerListener callListener = new CallManagerListener() {

		@Override
		public void resultCall(String a_cMsgCommand, String a_cMsgResult, String a_cMsgReason) {
			Logger.d(3, "mVoIP resultCall : " + a_cMsgCommand +
					" s1 : " + a_cMsgResult + " s2 : " + a_cMsgReason);

			// Without a UI handler the event is dropped after logging; nothing is kept for a
			// handler added later.
			if(uiHandler == null){
				Logger.e(3, "mUIUpdatehandler is NULL");
				return;
			}

			Message msg = uiHandler.obtainMessage();
			// Commands are matched by substring in this order and only the first match acts, so a
			// command containing both "timeout" and "ring" yields CALL_TIMEOUT. A null command, or
			// one matching no branch, sends nothing; msg is used only in the branches that call
			// sendMessage.
			if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_TIMEOUT)) { 
				uiHandler.sendEmptyMessage(CALL_TIMEOUT);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_LEAVE_CALL)) { // Connect 중 leaveCall 이 올 경우
				uiHandler.sendEmptyMessage(CALL_LEAVE_CALL);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_CALL_ICE_CONNECTED)) {
				// The DISCONNECTED test is needed because "DISCONNECTED" contains "CONNECTED": a
				// reason of "DISCONNECTED" skips this branch and reaches the CALL_FAILED branch
				// below. A reason that is null or matches none of the three sends nothing.
				if( a_cMsgReason != null && a_cMsgReason.contains(COMMAND_RESULT_CONNECTED) && !a_cMsgReason.contains(COMMAND_RESULT_DISCONNECTED)) { // IceConnected CONNECTED
					uiHandler.sendEmptyMessage(CALL_ACCEPT_SUCCESS);
				} else if ( a_cMsgReason != null && a_cMsgReason.contains(COMMAND_RESULT_DISCONNECTED)) {
					msg.what = CALL_FAILED;
					msg.obj = a_cMsgReason;
					uiHandler.sendMessage(msg);
				} else if ( a_cMsgReason != null && a_cMsgReason.contains(COMMAND_RESULT_FAILED)) {
					msg.what = CALL_FAILED;
					msg.obj = a_cMsgReason;
					uiHandler.sendMessage(msg);
				}
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_CALL_RING)) {
				// Only a "success" reason reports CALL_RING and may start polling; a reason
				// containing "busy" is ignored; any other reason, null included, sends
				// CALL_RING_FAIL with that reason as obj.
				if( a_cMsgReason != null && a_cMsgReason.contains(COMMAND_RESULT_SUCCESS)) {// RING 응답
					uiHandler.sendEmptyMessage(CALL_RING);
					if(stateHandler != null){
						// Polling runs only when preference option6 is set; removing message 0
						// before sending it keeps a single loop even if ring succeeds twice.
						if(PrefUtil.getBooleanDefault(context, "option6")){
							Logger.d(3, "Enable GetState");

							stateHandler.removeMessages(0);
							stateHandler.sendEmptyMessage(0);
						}
						else {
							Logger.d(3, "Disable GetState");
						}

					}
				}else if( a_cMsgReason != null && a_cMsgReason.contains(COMMAND_CALL_BUSY)) { // busy: nothing to report
				} else {
					msg.what = CALL_RING_FAIL;
					msg.obj = a_cMsgReason;
					uiHandler.sendMessage(msg);
				}
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_BUSY)) {
				// Checked after the ring branch; "busyUsers" doesn't contain "ring", so it lands
				// here and sends CALL_RING_BUSY with no payload.
				uiHandler.sendEmptyMessage(CALL_RING_BUSY);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_CALL_CALLEE_BUSY)) {  // 상대방이 전화 통화 중
				// calleeBusy and callType events are dropped when the reason is null, because the
				// reason is their only payload.
				if ( a_cMsgReason != null ) {
					msg.what = CALL_CALLEE_BUSY;
					msg.obj = a_cMsgReason;
					uiHandler.sendMessage(msg);
				}
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_FAIL_ACCEPT)) {
				msg.what = CALL_ACCEPT_FAILED;
				msg.obj = a_cMsgReason;
				uiHandler.sendMessage(msg);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_FAIL_REJECT)) {
				msg.what = CALL_REJECT_FAILED;
				msg.obj = a_cMsgReason;
				uiHandler.sendMessage(msg);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_ERRORCODE)) {
				msg.what = CALL_FAILED;
				msg.obj = a_cMsgReason;
				uiHandler.sendMessage(msg);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_CALLTYPE)) { // CallType Event
				if ( a_cMsgReason != null ) {
					msg.what = CALL_TYPE;
					msg.obj = a_cMsgReason;
					uiHandler.sendMessage(msg);
				}
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_SWITCH_CAMERA_DONE)) { // Switch Camera 성공
				uiHandler.sendEmptyMessage(CALL_SWITCH_CAMERA_DONE);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_SWITCH_CAMERA_ERROR)) { // Switch Camera 실패
				uiHandler.sendEmptyMessage(CALL_SWITCH_CAMERA_ERROR);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_NOTI_SLEEPON)) { // Noti sleep on
				uiHandler.sendEmptyMessage(CALL_NOTI_SLEEPON);
			} else if( a_cMsgCommand != null && a_cMsgCommand.contains(COMMAND_RESULT_XMPP_DISCONNECT)) { // xmppDisconnect
				uiHandler.sendEmptyMessage(CALL_NETWORK_DISCONNECTED);
			}
		}
		
		@Override
		public void resultStream(String s, String s1, MediaStream mediaStream) {
			// Only logs the stream event; the MediaStream argument is not used here.
			Logger.d(3, "mVoIP resultStream : " + s + " s1 : " + s1);
		}
	};

	/**
	 * Returns the call manager's "calling_status" entry as a string, or null when there is no call
	 * manager or the map lacks that key.
	 */
	public String getStatus(){
		String result = null;
		if(callManager != null){
			Map mData = callManager.status();
			if(mData.containsKey("calling_status")){
				result = mData.get("calling_status").toString();
				Logger.d(3, "mVoIP mCallManager.Status() : " + result);
			}
		}
		else {
			Logger.d(3, "mCallManager.Status()Failed.. CallManager Null");
		}
		return result;
	}
}
