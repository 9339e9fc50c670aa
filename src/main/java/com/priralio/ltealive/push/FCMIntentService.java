/*
 * Turns Firebase data pushes into app actions. Each push's "result" JSON is parsed into an
 * AsEnvelope, the "appcode", "msgcode" and "reqid" entries are copied onto it, and a repeated
 * reqid is dropped. For "ltelive" pushes the receipt is acknowledged to the server, then the
 * msgCode picks the action: broadcasts to open screens, notifications, database cleanup, or a call
 * login. For call pushes (20000, 26000) the caller fields are kept in instance fields and
 * CallController logs in with callHandler. callHandler then arms ringingTimeoutTask, opens
 * ReceiveCallActivity on ring, or records a missed call; the fields and the flags callFailed and
 * mIsDisconnectCall tie these steps together.
 */
package com.priralio.ltealive.push;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priralio.ltealive.R;
import com.priralio.ltealive.CallHistoryActivity;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.VideoCallActivity;
import com.priralio.ltealive.ReceiveCallActivity;
import com.priralio.ltealive.KidsPairingSelectActivity;
import com.priralio.ltealive.AppConstants;
import com.priralio.ltealive.SettingTvListActivity;
import com.priralio.ltealive.call.CallController;
import com.priralio.ltealive.camera.LiveCameraActivity;
import com.priralio.ltealive.camera.CallFailedActivity;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.util.ToastUtility;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.util.Map;

/**
 * 이 앱환경에서 FCM을 수신을 하기 위한 클래스 입니다. Ltealive 푸시, XMPP 로그인을 담당합니다.
 */

public class FCMIntentService extends FirebaseMessagingService {

	private static final String TAG = "FCMIntentService";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	public static final int MCU_STATUS_RECORDING_RETRY = 27;

	/**
	 * Created again on every push in onMessageReceived; it sends the receipt acknowledgement for
	 * the push's reqid.
	 */
	ASManager serverManager;
	/**
	 * Created again on every push; it is used by the acknowledgement response listener and by
	 * ringingTimeoutTask.
	 */
	AppErrorLogSender appErrorLogSender;

	/**
	 * nickname, the enabler address, callType and vnNumber are written by call pushes and read
	 * later by callHandler, ringingTimeoutTask and processMissedCall, so they always describe the
	 * latest accepted call push.
	 */
	String nickname = null;
	String enablerIp = null; // Enabler 서버 아이피
	String enablerPort = null; // Enabler 서버 포트.
	String callType = null;
	String vnNumber = null;
	/**
	 * Set right after the acknowledgement request is sent and passed as the time argument of every
	 * error log this class sends.
	 */
	long lastPushTime = 0;

	boolean mIsDisconnectCall = false; // 수신전에 통화 거절하는 이슈 관련 디스커넥트 체크.
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service; it only
	 * schedules and cancels ringingTimeoutTask.
	 */
	private Handler timeoutHandler = new Handler();
	/**
	 * Set by CALL_FAILED so that a ring arriving afterwards is rejected instead of shown; cleared
	 * by that ring and by each call push.
	 */
	boolean callFailed = false;

	/**
	 * 이 Device 앱환경에서 Push 수신시 실행 합니다.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		super.onMessageReceived(remoteMessage);
		Logger.d(3, "onMessageReceive From : " + remoteMessage.getFrom());

		Map<String, String> data = remoteMessage.getData();

		// The listener is registered before requestPushResult is called below, so the
		// acknowledgement's reply reaches it.
		serverManager = new ASManager(this);
		appErrorLogSender = new AppErrorLogSender(this);
		serverManager.setServerManagerInterface(new ServerResponseListener() {
			/**
			 * 서버 응답 수신
			 */
			@Override
			public void onServerResponseData(int command, String response) {
				ResponseParser parser = new ResponseParser();
				AsEnvelope je = parser.parseResponseData(response);
				if (je != null) {
					// Any reply code other than "22000000" is reported as a push-result error,
					// stamped with lastPushTime.
					if (!je.code.equals("22000000")) {
						if (appErrorLogSender != null) {
							appErrorLogSender.sendAppErrorLog("MAS0016", "broadcast/push-result", lastPushTime, "2",
									je.code);
						}
					}
				}

			}
		});

		// Pushes with a null or empty data map are ignored without any acknowledgement.
		if (data != null) {
			if (data.size() > 0) {
				Logger.d(3, "onMessageReceived : " + data);
				// Everything below runs inside one catch-all: a missing "result", "appcode",
				// "msgcode" or "reqid" key makes get() return null and toString() throw, and a
				// non-numeric count or sequence id throws in parseInt/parseLong; in every such
				// case the rest of the push is skipped.
				try {
					ResponseParser parser = new ResponseParser();
					AsEnvelope je = parser.parseResponseData(data.get("result").toString());
					// The parser may return null; an empty envelope still lets the push's codes be
					// copied onto it and dispatched.
					if (je == null) {
						je = new AsEnvelope();
					}

					je.appCode = data.get("appcode").toString();
					je.msgCode = data.get("msgcode").toString();
					je.reqId = data.get("reqid").toString();

					// 중복 푸시 예외처리 (reqid 비교)
					String currentRegID = PreferenceHelper.getDefaultSharedPreferences(this)
							.getString("currentRegID", "");
					if(currentRegID != null && currentRegID.equalsIgnoreCase(je.reqId)) {
						Logger.d(3, "중복 Push");
						return;
					}
					// Stored before the app-code check, so a push for any app code replaces the
					// remembered reqid.
					PreferenceHelper.getDefaultSharedPreferences(this).edit().putString(
							"currentRegID", je.reqId).apply();

					Logger.d(Logger.levelInfo, "Received mAppCode : " + je.appCode);
					Logger.d(Logger.levelInfo, "Received mMsgCode : " + je.msgCode);
					Logger.d(Logger.levelInfo, "Received mReqID : " + je.reqId);
					Logger.d(Logger.levelInfo, "Received: " + data.get("result").toString());

					// Pushes for other app codes stop here after only updating the remembered
					// reqid.
					if (je != null && je.appCode != null && je.appCode.equals("ltelive")) {

						if (je.reqId != null && je.reqId.length() > 0) {
							// READ_PHONE_STATE 권한 확인.
							if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
								Logger.d(3, "필수권한이 허용되지않음");
								return;
							}

							if (serverManager != null) {
								serverManager.requestPushResult(je.reqId);
								lastPushTime = System.currentTimeMillis();
							}
						}

						if (je.msgCode != null && je.msgCode.equals("5000")) {
							if (je.body.receiverCnt != null) {
								int rcv_cnt = Integer.parseInt(je.body.receiverCnt);
								Logger.d(Logger.levelHigh, "수락된 사용자수 : " + je.body.receiverCnt);

								// This requesting-screen broadcast is sent before the sequence
								// check below, so even a push later dropped as stale still sends
								// it when the count is 1.
								if (rcv_cnt == 1) {
									Intent intent1 = new Intent("com.priralio.ltealive.util.requestingui_remote.br.main");
									intent1.putExtra("RECEIVER_NICKNAME", je.nickname);
									intent1.putExtra("REQUEST_LIVE", true);
									sendBroadcast(intent1);
								}
								// timestamp 처리
								// 저장된 세션 타임스탬프
								long currentTime = 0L;

								// AppConstants.currentSessionId is static and holds the newest
								// receiver sequence id seen; the first push simply stores its id.
								// Later ones are compared as numbers: with "1700" stored, a push
								// carrying "1650" returns here and "1800" replaces it. An empty or
								// missing id skips the comparison and proceeds.
								if (AppConstants.currentSessionId == null || AppConstants.currentSessionId.length() == 0) {
									AppConstants.currentSessionId = je.body.receiverSequenceId;
								} else {
									currentTime = Long.parseLong(AppConstants.currentSessionId);
									if (je.body.receiverSequenceId != null) {
										if (je.body.receiverSequenceId.length() > 0) {
											long mTime = Long.parseLong(je.body.receiverSequenceId);
											// 저장된 것보다 오래된 푸시는 무시한다.
											if (mTime < currentTime) {
												return;
											} else {
												AppConstants.currentSessionId = je.body.receiverSequenceId;
											}
										}
									}
								}
								// Only pushes that passed the sequence check reach this point, so
								// AllowCount and the engine broadcast reflect the newest count.
								PreferenceHelper.getDefaultSharedPreferences(this).edit().putInt("AllowCount",
										rcv_cnt).apply();

								Intent intent = new Intent(
										"com.priralio.ltealive.camera.LTEALiveCameraActivity.br.mcuenginecontroller");
								intent.putExtra("IS_RECEIVER", true);
								intent.putExtra("RECEIVER_CNT", rcv_cnt);
								sendBroadcast(intent);

							}
						} else if ((je.msgCode != null && je.msgCode.equals("6000")) || je.msgCode.equals("7000")) {
							Intent intent1 = new Intent("com.priralio.ltealive.util.requestingui_remote.br.main");
							intent1.putExtra("REQUEST_LIVE", false);
							intent1.putExtra("REJECT_TYPE", je.msgCode);
							sendBroadcast(intent1);
						} else if (je.msgCode != null && je.msgCode.equals("1000")) {
							// The count defaults to 0 when the body has no receiverCnt, so the
							// exit broadcast always carries a number.
							int rcv_cnt = 0;
							if (je.body.receiverCnt != null) {
								rcv_cnt = Integer.parseInt(je.body.receiverCnt);
								Logger.d(Logger.levelHigh, "수락된 사용자수 : " + je.body.receiverCnt);
							}

							Intent intent = new Intent("com.priralio.ltealive.camera.LTEALiveCameraActivity.br.mcuenginecontroller");
							intent.putExtra("REQUEST_EXIT", true);
							intent.putExtra("RECEIVER_CNT", rcv_cnt);
							sendBroadcast(intent);

						} else if (je.msgCode != null && je.msgCode.equals("0000")) { // 자녀승락
							// 버디관리 화면 업데이트
							Intent intent = new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrBuddyUpdate");
							intent.putExtra("nickname", je.nickname);
							intent.putExtra("isAllow", true);
							sendBroadcast(intent);

							Intent intent2 = new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate");
							intent2.putExtra("nickname", je.nickname);
							intent2.putExtra("isAllow", true);
							sendBroadcast(intent2);

							// 공지창 노출
							String noti_msg = "'" + je.nickname + "'" + getResources().getString(R.string.noti_buddy_allow);
							new LiveNotificationHelper(getApplicationContext(), SettingTvListActivity.class)
									.showLTEALiveNoti(noti_msg, false);
						} else if (je.msgCode != null && je.msgCode.equals("0001")) { // 자녀거부
							// 자녀거부로 인한 수락상태 업데이트 및 화면 업데이트
							Intent intent = new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrBuddyUpdate");
							intent.putExtra("nickname", je.nickname);
							intent.putExtra("isAllow", false);
							intent.putExtra("vn", je.vn);
							sendBroadcast(intent);

							Intent intent2
									= new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate");
							intent2.putExtra("nickname", je.nickname);
							intent2.putExtra("isAllow", false);
							sendBroadcast(intent2);

							// 공지창 노출
							String noti_msg = "'" + je.nickname + "'" + getResources().getString(R.string.noti_buddy_reject);
							new LiveNotificationHelper(getApplicationContext(), SettingTvListActivity.class)
									.showLTEALiveNoti(noti_msg, false);

						} else if (je.msgCode != null && je.msgCode.equals("11000")) {
							Intent intent = new Intent("com.priralio.ltealive.camera.LTEALiveCameraActivity.br.mcuenginecontroller");
							intent.putExtra("REQUEST_EXIT_SERVER", true);
							sendBroadcast(intent);
						} else if (je.msgCode != null && je.msgCode.equals("13000")) { // 공지사항푸시
							// Falls back to an empty message when the body has none; this is the
							// only branch that passes true as the second argument of
							// showLTEALiveNoti.
							String noti_msg = "";
							if (je.body.message != null) {
								if (je.body.message.length() > 0) {
									noti_msg = je.body.message;
								}
							}

							new LiveNotificationHelper(getApplicationContext(), LaunchActivity.class).showLTEALiveNoti(
									noti_msg, true);

						} else if (je.msgCode != null && je.msgCode.equals("20000")) { // 어린이 아이캠 통화
							// Both flags are cleared first so state left from an earlier call
							// cannot block or cancel this one.
							callFailed = false;
							mIsDisconnectCall = false;

							String curAct = CurrentActivityTracker.getInstance(getApplicationContext())
									.getCurrentActivity().getSimpleName();
							Logger.d(3, "curActivity : " + curAct);
							// When a camera, call-failed, video-call or receive-call screen is in
							// front, the push is ignored and no login starts.
							if (curAct != null && (curAct.equals(LiveCameraActivity.class.getSimpleName()) || curAct
									.equals(CallFailedActivity.class.getSimpleName()) || curAct.equals(
									VideoCallActivity.class.getSimpleName()) || curAct.equals(ReceiveCallActivity.class
									.getSimpleName()))) {
								Logger.d(3, "현재 통화 OR 시청중");
								return;
							}

							callType = "20000";
							nickname = je.nickname;
							enablerIp = je.enablerIp;
							enablerPort = je.enablerPort;
							vnNumber = je.vn;

							// 보이스톡 또는 OEM 통화중에 푸시가 오는 경우 부재중 처리
							if (DeviceInfo2.isOEMCall(this) || DeviceInfo2.isVoiceCall(this)) {
								Logger.d(3, "현재 OEM 또는 보이스톡중");
								LteAliveUtils.processSaveMissedCall(this, je.vn, je.nickname,
										Long.toString(System.currentTimeMillis()), "N");
								LteAliveUtils.updateIconBadge(this, 1);
								int missedcall = PreferenceHelper.getDefaultSharedPreferences(this)
										.getInt("missed_call_count", 0);
								new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class)
										.showNewLTEALiveNoti(1, missedcall, false);
							}

							// Login happens only when not already connected; the result arrives
							// through callHandler, whose login-success case arms the 5-second ring
							// timeout.
							if (!CallController.getInstance().isConnected()) {
								CallController.getInstance().addHandler(callHandler);
								CallController.getInstance().init(this);
								CallController.getInstance().login(this, DeviceInfo2.getCTN(this),
										PrefUtil.getString(this, "pref_meid"));
							} else {
								Logger.d(3, "이미 로그인상태");
							}

						} else if (je.msgCode != null && je.msgCode.equals("26000")) { // 아이캠 양방향 통화
							callFailed = false;
							mIsDisconnectCall = false;
							// 현재 통화중인지 체크. Activity 체크
							String curAct = CurrentActivityTracker.getInstance(getApplicationContext())
									.getCurrentActivity().getSimpleName();
							Logger.d(3, "curActivity : " + curAct);
							if (curAct != null && (curAct.equals(LiveCameraActivity.class.getSimpleName()) || curAct
									.equals(CallFailedActivity.class.getSimpleName()) || curAct.equals(
									VideoCallActivity.class.getSimpleName()) || curAct.equals(ReceiveCallActivity.class
									.getSimpleName()))) {
								Logger.d(3, "현재 통화 OR 시청중");
								return;
							}

							// This branch leaves enablerIp and enablerPort untouched; only the
							// 20000 ring path reads them.
							callType = "26000";
							nickname = je.nickname;
							vnNumber = je.vn;

							// 보이스톡 또는 OEM 통화중에 푸시가 오는 경우 부재중 처리
							if (DeviceInfo2.isOEMCall(this) || DeviceInfo2.isVoiceCall(this)) {
								Logger.d(3, "현재 OEM 또는 보이스톡중");
								// Busy case for the two-way call: the missed call is saved with
								// "Y" and login still proceeds.
								LteAliveUtils.processSaveMissedCall(this, je.vn, je.nickname,
										Long.toString(System.currentTimeMillis()), "Y");
								LteAliveUtils.updateIconBadge(this, 1);
								int missedcall = PreferenceHelper.getDefaultSharedPreferences(this)
										.getInt("missed_call_count", 0);
								new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class)
										.showNewLTEALiveNoti(1, missedcall, false);
								if (!CallController.getInstance().isConnected()) {
									CallController.getInstance().addHandler(callHandler);
									CallController.getInstance().init(this);
									CallController.getInstance().login(this, DeviceInfo2.getCTN(this),
											PrefUtil.getString(this, "pref_meid"));
								} else {
									Logger.d(3, "이미 로그인상태");
								}
							} else {
								PermissionManager pm = PermissionManager.getInstance(this);
								// With every permission of type 5 granted, the call goes through
								// login and waits for a ring. Otherwise any pending ring timeout
								// is cancelled and ReceiveCallActivity opens at once, without
								// login and without waiting for a ring.
								if (pm.isAllGrantedType(5)) {
									if (!CallController.getInstance().isConnected()) {
										CallController.getInstance().addHandler(callHandler);
										CallController.getInstance().init(this);
										CallController.getInstance().login(this, DeviceInfo2.getCTN(this),
												PrefUtil.getString(this, "pref_meid"));
									} else {
										Logger.d(3, "이미 로그인상태");
									}
								} else {
									if (timeoutHandler != null) {
										timeoutHandler.removeCallbacks(ringingTimeoutTask);
									}

									Logger.d(3, "양방향통화");
									Intent intent = new Intent(getApplicationContext(), ReceiveCallActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("nickname", nickname);
									intent.putExtra("vn", vnNumber);
									intent.putExtra("type", "26000");
									startActivity(intent);
								}
							}
						} else if (je.msgCode != null && je.msgCode.equals("21000")) {
							// Only flags "2" and "3" are acted on; any other flag value for this
							// code does nothing.
							if (je.flag != null && (je.flag.equals("2") || je.flag.equals("3"))) {
								Logger.d(3, "CallReject");
								Intent intent = new Intent("com.priralio.ltealive.camera.LTEALivePreview.br.ltealivePreview");
								intent.putExtra("status_id", 3);
								sendBroadcast(intent);
								Intent intent2 = new Intent("com.priralio.ltealive.camera.LTEALivePreview.br.ltealivePreview");
								intent2.putExtra("status_id", 3);
								sendBroadcast(intent2);
							}
						} else if (je.msgCode != null && je.msgCode.equals("22000")) { // 버디등록 요청
							// Badge and notification use type 0 and the stored buddy_count;
							// received_buddy is set so another screen can notice the request.
							LteAliveUtils.updateIconBadge(getApplicationContext(), 0);
							int buddyCount = PreferenceHelper.getDefaultSharedPreferences(getApplicationContext())
									.getInt("buddy_count", 0);
							new LiveNotificationHelper(getApplicationContext(), LaunchActivity.class).showNewLTEALiveNoti(0,
									buddyCount, false);
							PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(
									"received_buddy", true).apply();

						} else if (je.msgCode != null && je.msgCode.equals("27000")) { // 버디등록 요청완료
							// Same steps as the buddy-request case, but the notification is shown
							// with type 3.
							LteAliveUtils.updateIconBadge(getApplicationContext(), 0);
							int buddyCount = PreferenceHelper.getDefaultSharedPreferences(getApplicationContext())
									.getInt("buddy_count", 0);
							new LiveNotificationHelper(getApplicationContext(), LaunchActivity.class).showNewLTEALiveNoti(3,
									buddyCount, false);
							PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(
									"received_buddy", true).apply();

						} else if (je.msgCode != null && je.msgCode.equals("23000")) { // 키즈캠 버디승낙
							// 버디관리 화면 업데이트
							Intent intent = new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate");
							// The extras are split around the notification, but the broadcast is
							// sent only after nickname is added, so receivers always get both.
							intent.putExtra("isAllow", true);

							// 공지창 노출
							String noti_msg = "'" + je.nickname + "'" + getResources().getString(R.string.noti_buddy_allow);
							new LiveNotificationHelper(getApplicationContext(), KidsPairingSelectActivity.class)
									.showLTEALiveNoti(noti_msg, false);

							intent.putExtra("nickname", je.nickname);
							sendBroadcast(intent);

						} else if (je.msgCode != null && je.msgCode.equals("23001")) { // 키즈캠 버디거절
							// 자녀거절로 인한 수락대기 업데이트 및 화면 업데이트
							Intent intent = new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate");
							intent.putExtra("isAllow", false);

							// 공지창 노출
							String noti_msg = "'" + je.nickname + "'" + getResources().getString(R.string.noti_buddy_reject);
							new LiveNotificationHelper(getApplicationContext(), KidsPairingSelectActivity.class)
									.showLTEALiveNoti(noti_msg, false);

							intent.putExtra("nickname", je.nickname);
							sendBroadcast(intent);

						} else if (je.msgCode != null && je.msgCode.equals("24000")) { // 해지요청푸시

							// The kids pairing screen is told to refresh with no extras, whether
							// or not a vn is present.
							sendBroadcast(new Intent("com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate"));

							final String vn = je.vn;
							if (vn != null && vn.length() > 0) {
								// The two deletions run on a new thread so that database work
								// stays off the thread handling the push; nothing is deleted when
								// vn is empty.
								new Thread(new Runnable() {
									@Override
									public void run() {
										CallDb.deleteCallHistoryDataByVN(FCMIntentService.this, vn);
										CallDb.deleteProfileDataByVN(FCMIntentService.this, vn);
									}
								}).start();
							}
						} else if (je.msgCode != null) {
							if (je.msgCode.equals("2000")) {

							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Saves the latest call push as a missed call, with "Y" for 26000 and "N" for 20000. If
	 * callType is neither, nothing is saved, but the badge and the missed-call notification are
	 * still updated. Called when the far side leaves before a ring.
	 */
	private void processMissedCall() {
		if (callType != null && callType.equals("26000")) {
			LteAliveUtils
					.processSaveMissedCall(this, vnNumber, nickname, Long.toString(System.currentTimeMillis()), "Y");
		} else if (callType != null && callType.equals("20000")) {
			LteAliveUtils
					.processSaveMissedCall(this, vnNumber, nickname, Long.toString(System.currentTimeMillis()), "N");
		}

		// 앱아이콘 Noti처리
		LteAliveUtils.updateIconBadge(this, 1);
		int missedcall = PreferenceHelper.getDefaultSharedPreferences(this).getInt("missed_call_count", 0);
		new LiveNotificationHelper(this.getApplicationContext(), CallHistoryActivity.class)
				.showNewLTEALiveNoti(1, missedcall, false);
	}

	/**
	 * Sends a status_id to the camera engine broadcast, in the same form the 21000 branch uses for
	 * its preview broadcast.
	 */
	private void sendCameraStatus(int status) {
		Intent nIntent = new Intent("com.priralio.ltealive.camera.LTEALiveCameraActivity.br.mcuenginecontroller");
		nIntent.putExtra("status_id", status);
		sendBroadcast(nIntent);
	}

	/**
	 * Receives CallController events once added via addHandler. Its cases follow a call from login
	 * through ring, failure or leave, and they share callType, callFailed and mIsDisconnectCall
	 * with the push branches.
	 */
	private Handler callHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 401: // CALL_LOGIN_SUCESS
					Logger.d(3, "mVoIP HandleMessage CALL_LOGIN_SUCESS");
					// 로그인 성공 후 5초 안에 Ring이 없으면 부재중 처리
					if (timeoutHandler != null) {
						// Removing before posting leaves exactly one pending timeout even if login
						// success is reported more than once; 5000 ms is the ring wait.
						timeoutHandler.removeCallbacks(ringingTimeoutTask);
						timeoutHandler.postDelayed(ringingTimeoutTask, 5000);
					}
					break;
				case 306: // CALL_RING
					Logger.d(3, "mVoIP HandleMessage CALL_RING");
					if (timeoutHandler != null) {
						// A ring cancels the missed-call timeout whatever happens next.
						timeoutHandler.removeCallbacks(ringingTimeoutTask);
					}

					// A CALL_FAILED before this ring means the call is rejected and logged out
					// here; the flag is cleared so the next call is unaffected.
					if (callFailed) {
						Logger.d(3, "Ring 발생전 에러발생");
						CallController.getInstance().reject();
						CallController.getInstance().logout();
						callFailed = false;
						return;
					}

					// Busy with an OEM or voice call: the ring is rejected. The missed call was
					// already saved when the push arrived.
					if (DeviceInfo2.isOEMCall(FCMIntentService.this)
							|| DeviceInfo2.isVoiceCall(FCMIntentService.this)) {
						CallController.getInstance().reject();
						CallController.getInstance().logout();
					} else {
						// 링이오기전에 미리 끊어지는경우 처리.
						if (mIsDisconnectCall) {
							Logger.d(3, "링이오기전에 넘어가기전에 끊긴경우");
							return;
						}

						// callType picks the extras: only the 20000 path sends the enabler address
						// to ReceiveCallActivity.
						if (callType != null && callType.equals("20000")) {
							Logger.d(3, "어린이직캠 통화");
							Intent intent = new Intent(getApplicationContext(), ReceiveCallActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("nickname", nickname);
							intent.putExtra("enabler_ip", enablerIp);
							intent.putExtra("enabler_port", enablerPort);
							intent.putExtra("type", "20000");
							intent.putExtra("vn", vnNumber);
							startActivity(intent);
						} else if (callType != null && callType.equals("26000")) {
							Logger.d(3, "양방향통화");
							Intent intent = new Intent(getApplicationContext(), ReceiveCallActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("nickname", nickname);
							intent.putExtra("vn", vnNumber);
							intent.putExtra("type", "26000");
							startActivity(intent);
						}
					}

					break;
				case 406: // CALL_FAILED
					Logger.d(3, "mVoIP HandleMessage CALL_FAILED");
					// Call에러가 발생하면 해당 통화를 거절하고 로그아웃을 한다.
					callFailed = true;
					CallController.getInstance().reject();
					CallController.getInstance().logout();
					break;
				case 409: // CALL_LEAVE_CALL
					Logger.d(3, "mVoIP HandleMessage CALL_LEAVE_CALL");
					// This flag makes a ring that arrives after the far side has left return
					// without opening ReceiveCallActivity. It is cleared by the next call push.
					mIsDisconnectCall = true;
					// 로그아웃 처리
					CallController.getInstance().logout();

					// Runs after logout and records the call as missed from the fields saved by
					// the push.
					processMissedCall();
					break;
				case 417: // 통화서버 연결 끊김
					Logger.d(3, "XMPP 통화서버 끊김으로인한 통화종료");
					// A lost call-server connection only shows a toast here; no logout or
					// missed-call record is made.
					ToastUtility.show(FCMIntentService.this,
							getString(R.string.kids_call_exception_disconnect), 0);
					break;
			}
		}
	};

	/**
	 * Posted 5000 ms after login success and cancelled by a ring. If it runs, it records a missed
	 * call like processMissedCall, logs out, and reports the missing ring with lastPushTime.
	 */
	private Runnable ringingTimeoutTask = new Runnable() {
		@Override
		public void run() {
			Logger.d(3, "5초동안 Ringing 미발생 부재중처리");

			if (callType != null && callType.equals("26000")) {
				LteAliveUtils
						.processSaveMissedCall(FCMIntentService.this, vnNumber, nickname, Long.toString(System
								.currentTimeMillis()), "Y");
			} else if (callType != null && callType.equals("20000")) {
				LteAliveUtils
						.processSaveMissedCall(FCMIntentService.this, vnNumber, nickname, Long.toString(System
								.currentTimeMillis()), "N");
			}

			// 앱아이콘 Noti처리
			LteAliveUtils.updateIconBadge(FCMIntentService.this, 1);
			int missedcall = PreferenceHelper.getDefaultSharedPreferences(FCMIntentService.this)
					.getInt("missed_call_count", 0);
			new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class)
					.showNewLTEALiveNoti(1, missedcall, false);

			// 로그아웃 처리
			CallController.getInstance().logout();

			// Ringing 미발생에 대한 로그 남기기
			if (appErrorLogSender != null) {
				appErrorLogSender.sendAppErrorLog("MWE0006", "ringing", lastPushTime, "25", "Not Receive Rining");
			}
		}
	};

}
