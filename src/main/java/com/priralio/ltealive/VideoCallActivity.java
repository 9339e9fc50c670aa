/*
 * Runs the full-screen video call screen in either caller or callee mode, chosen by intent extras
 * read in onCreate. Call signalling arrives as numbered messages from the CallController singleton
 * into voipHandler, and server replies arrive through onServerResponseData from the ASManager this
 * activity creates. Together they move shared fields such as mIsConnectedCall, callType and
 * callEndState, which updateLayout, setControlsVisible and the end-of-call popup choice all read.
 * Three handlers drive timing: a one-second call timer, a 60-second timeout while connected in the
 * background, and a 3-second auto-hide of the controls. All teardown runs in this class's
 * finish(), and onDestroy repeats it only when finished is still false.
 */
package com.priralio.ltealive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.ltealive.call.CallController;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.service.NotificationService;
import com.priralio.ltealive.ubox.FileUploadActivity;
import com.priralio.ltealive.ui.FinishDialogActivity;
import com.priralio.ltealive.util.ToastUtility;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.wcp.call.CallManager;

import java.util.ArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * Acts as its own click listener for the reject, camera and mute buttons and as the server
 * response listener for its ASManager, so both button taps and server replies land in methods of
 * this class.
 */
public class VideoCallActivity extends BaseActivity implements ServerResponseListener, View.OnClickListener {

	/**
	 * Views looked up in onCreate; updateLayout rebuilds their LayoutParams for each orientation
	 * and call type, and setControlsVisible toggles the overlay subset of them.
	 */
	RelativeLayout callMainLayout;
	SurfaceViewRenderer remoteView;
	SurfaceViewRenderer localView;

	Button rejectButton;
	Button cameraModeButton;
	Button muteButton;

	ImageView gradientBg;

	ImageView noCameraBg;
	RelativeLayout noCameraLayout;
	TextView noCameraText;

	RelativeLayout localViewFrame;
	TextView localViewTitle;

	TextView calleeVn;
	TextView calleeNickname;

	/**
	 * Shows the elapsed call time, rewritten once per second by timerHandler.
	 */
	TextView calleeTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀 제거
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//전체화면으로
		// These flags wake the screen, keep it on, and let the window show over the lock screen,
		// so the call stays visible without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //화면 활성화 유지
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_video_call);



		// Each extra is read behind a null check on the bundle; with no bundle all four stay null,
		// so neither the caller nor the callee branch below runs and only the video renderers get
		// attached.
		callMode = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("CALL_MODE");
		stbName = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("STB_NAME");
		vn = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("VN");
		callType = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("CALL_TYPE");

		// Registering this activity as the interface routes every ASManager reply to
		// onServerResponseData, keyed by command number.
		serverManager = new ASManager(this);
		serverManager.setServerManagerInterface(this);

		appErrorLogSender = new AppErrorLogSender(this);

		Logger.d(3, "mSTBName : " + stbName + " mVN : " + vn + " mCurrentCallType : "+ callType);

		//////////////////////////////////////////////////////////////////////////////////
		// BroadcastReceiver 등록
		if(brFromNetwork == null) {
			// Receivers are created only while their field is null; onDestroy deinits each one and
			// nulls the field again.
			brFromNetwork = new BrFromNetwork();
			brFromNetwork.init();
		}

		// Registers for phone state changes so that a ringing regular phone call can end this
		// video call.
		if(callStateReceiver == null) {
			callStateReceiver = new CatchCallStateReceiver();
			callStateReceiver.init();
		}

		/////////////////////////////////////////////////////////////////////////////////////
		callMainLayout = (RelativeLayout)findViewById(R.id.call_main);


		/////////////////////////////////////////////////////////////////////////////////
		//비디오 뷰
		remoteView = (SurfaceViewRenderer)findViewById(R.id.RemoteView);
		localView = (SurfaceViewRenderer)findViewById(R.id.LocalView);

		localViewFrame = (RelativeLayout)findViewById(R.id.LocalViewFrame);

		//거절 버튼
		rejectButton = (Button)findViewById(R.id.call_reject);
		rejectButton.setOnClickListener(this);

		//화상통화시 카메라 변경 버튼
		cameraModeButton = (Button)findViewById(R.id.call_camera_mode);
		cameraModeButton.setOnClickListener(this);

		//Mute 버튼
		muteButton = (Button)findViewById(R.id.call_mute);
		muteButton.setOnClickListener(this);




		//Red Gradation 배경
		gradientBg = (ImageView)findViewById(R.id.gradient_bg);


		//카메라 정지 이미지
		noCameraBg = (ImageView)findViewById(R.id.no_camera_bg);
		//카메라 정지 배경
		noCameraLayout = (RelativeLayout)findViewById(R.id.no_camera_layout);
		//카메라 정지 텍스트
		noCameraText = (TextView)findViewById(R.id.no_camera_text);

		//내카메라 타이틀 텍스트
		localViewTitle  = (TextView)findViewById(R.id.LocalViewTitle);
		//SSM 전화번호
		calleeVn = (TextView)findViewById(R.id.callee_vn);
		//SSM 별명
		calleeNickname = (TextView)findViewById(R.id.callee_nickname);
		//SSM 통화시간
		calleeTimeText = (TextView)findViewById(R.id.callee_time_text);

		rejectButton.setVisibility(View.VISIBLE);

		// The nickname and number are written only when non-empty; otherwise the layout's own text
		// stays.
		if(stbName != null && stbName.length() > 0){
			calleeNickname.setText(stbName);
		}

		if(vn != null && vn.length() > 0){
			calleeVn.setText(TimeFormatUtil.getVNFormat(vn));
		}

		// Caller mode starts in the REQUESTING layout and sets buddyListRequested to false, so the
		// first buddy-list reply sets the video quality. The TV call request goes out now if
		// CallController is already connected, otherwise later when voipHandler gets message 401.
		if(callMode != null && callMode.equalsIgnoreCase("MODE_CALLER")){
			Logger.d(3, "CALLER MODE");

			updateLayout("REQUESTING");

			buddyListRequested = false;
			calleeVn.setVisibility(View.VISIBLE);
			// voipHandler is registered before init and login are started; its switch drives
			// everything that happens after this point.
			CallController.getInstance().addHandler(voipHandler);
			CallController.getInstance().init(this);

			if(serverManager != null){
				serverManager.requestBuddyList();
			}

			if(!CallController.getInstance().isConnected()) {
				 CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
			}
			else{
				if(callMode != null && callMode.equalsIgnoreCase("MODE_CALLER")){
					if(serverManager != null){
						serverManager.requestTvCall(vn);
					}
				}
			}
		}
		else if(callMode != null && callMode.equalsIgnoreCase("MODE_CALLEE")){

			// Callee mode counts as connected at once: mIsConnectedCall is set, the timer starts
			// from now, and the controls show and then hide after 3 seconds. buddyListRequested is
			// set to true, so later buddy-list replies skip the video-quality update.
			Logger.d(3, "CALLEE MODE");

			buddyListRequested = true;
			calleeVn.setVisibility(View.INVISIBLE);

			ToastUtility.show(this, getString(R.string.noti_mute), Toast.LENGTH_SHORT);

			setControlsVisible(true);

			if(buttonHandler != null){
				buttonHandler.removeCallbacks(hideButtonsRunnable);
				// Removing the pending hide before posting it again restarts the 3000 ms countdown
				// from the latest show, so the controls only hide 3 seconds after the last
				// trigger.
				buttonHandler.postDelayed(hideButtonsRunnable, 3000L);
			}

			mIsConnectedCall = true;
			callStartTime = System.currentTimeMillis();

			if(timerHandler != null){
				// An uptime of 0 is already in the past, so the first tick is delivered as soon as
				// the looper reaches it; each tick then posts the next one 1000 ms later.
				timerHandler.sendEmptyMessageAtTime(0, 0);
			}
			// If the CALL_TYPE extra was missing, callType is null here and updateLayout returns
			// without changing anything.
			updateLayout(callType);
			CallController.getInstance().addHandler(voipHandler);
			CallController.getInstance().init(this);

			if(!CallController.getInstance().isConnected()) {
				CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
			}
		}

		// Both modes hand the local and remote renderers to CallController.
		CallController.getInstance().setSendVideoView(localView);
		CallController.getInstance().setRecvVideoView(remoteView);

	}

	/**
	 * Ends the call 2 seconds after the network type, or the Wi-Fi SSID, moves away from the
	 * values last stored in preferences.
	 */
	public class BrFromNetwork extends BroadcastReceiver {
		public void init() {
			// init calls deinit first so a second init does not register the same receiver twice;
			// unregistering a receiver that was never registered throws IllegalArgumentException,
			// which deinit swallows.
			deinit();
			Logger.d(Logger.TAG, "init");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			registerReceiver(this, filter);
		}
		public void deinit() {
			Logger.d(Logger.TAG, "deinit");
			try {
				unregisterReceiver(this);
			} catch (Exception e) { }
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(Logger.TAG, "onReceive " + intent.getAction());
			// WIFI_STATE_CHANGED_ACTION is also in the filter, but only CONNECTIVITY_ACTION
			// reaches this comparison; any other action is just logged.
			if (intent.getAction() != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Logger.d(Logger.TAG, "android.net.conn.CONNECTIVITY_CHANGE");
				// Stored values (PREF_SSID, PREF_NET) are compared with the current connection
				// type and SSID reported by DeviceInfo2.
				String ssid = PrefUtil.getString(getApplicationContext(), PREF_SSID);
				String netState = PrefUtil.getString(getApplicationContext(), PREF_NET);

				String curNetState = DeviceInfo2.getConnectedNetworkType(getApplicationContext());
				String curssid = DeviceInfo2.getSSIDWIfi(getApplicationContext());

				Logger.d(Logger.TAG, "ssid : " + ssid + " netState : " + netState + " curNetState : " + curNetState + " curssid : "+ curssid);

				// If either the stored or the current type is null, nothing counts as a change.
				// Stored WIFI with a different current type is a change. Stored WIFI with current
				// WIFI is a change only if both SSIDs are non-null and differ. Stored 4G with a
				// different type is a change. Any other stored value is never a change. Example:
				// stored WIFI/"A" and now WIFI/"B" gives a change.
				boolean bChanged = false;
				if(netState == null || curNetState == null){
					bChanged = false;
				}
				else if(netState.equals("WIFI") && !netState.equals(curNetState)) {
					bChanged = true;
				}
				else if(netState.equals("WIFI") && netState.equals(curNetState)){
					if(curssid != null && ssid != null && !ssid.equals(curssid)){
						bChanged = true;
					}
				}
				else if(netState.equals("4G") && curNetState != null){
					if(!netState.equals(curNetState)){
						bChanged = true;
					}
				}
				if (bChanged) {
					Logger.d(Logger.TAG, "Network 변경 " + netState + " -> " + curNetState);
					// The new type and SSID are saved before the stop message is sent, so later
					// broadcasts compare against the new network.
					PrefUtil.setString(getApplicationContext(), PREF_NET, curNetState);
					PrefUtil.setString(getApplicationContext(), PREF_SSID, curssid);

					if(networkHandler != null){
						// networkHandler shows the disconnect toast and finishes the activity once
						// the 2000 ms delay has passed.
						networkHandler.sendEmptyMessageDelayed(NETWORK_CHANGE_REQUEST_STOP, 2000);
					}
				}
			}
		}
	}

	/**
	 * On a ringing regular phone call this receiver leaves through onBackPressed, which logs out
	 * of CallController, subject to that method's 1-second debounce; the off-hook state does
	 * nothing.
	 */
	public class CatchCallStateReceiver extends BroadcastReceiver {
		public void init() {
			Logger.d(Logger.TAG, "Init CatchCallStateReceiver");

			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			registerReceiver(this, filter);
		}

		public void deinit() {
			Logger.d(Logger.TAG, "Deinit CatchCallStateReceiver");
			// onDestroy calls this once and then nulls the field, so it runs at most once per
			// registration.
			unregisterReceiver(this);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			Logger.e(3, "state : "+state);
			// The state extra is compared with the RINGING constant first; any other state,
			// off-hook included, takes no action.
			if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
				onBackPressed();
			}else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
			}
		}
	}

	/**
	 * The only message code networkHandler handles.
	 */
	private static final int NETWORK_CHANGE_REQUEST_STOP = 0;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * toast and finish run on the main thread.
	 */
	private Handler networkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NETWORK_CHANGE_REQUEST_STOP:
				{
					Logger.d(Logger.TAG, "NETWORK_CHANGE_REQUEST_STOP");

					ToastUtility.show(VideoCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);

					if (!isFinishing()) {
						VideoCallActivity.this.finish();
					}

					break;
				}
			}
		}
	};

	/**
	 * Preference keys holding the last known SSID and network type; BrFromNetwork both compares
	 * against them and updates them.
	 */
	public static final String PREF_SSID = "wifi_ssid";
	public static final String PREF_NET = "network_state";

	/**
	 * callMode is matched case-insensitively against MODE_CALLER and MODE_CALLEE; stbName is the
	 * shown nickname and vn the number passed to server requests.
	 */
	String callMode = null;
	String stbName = null;
	String vn = null;

	/**
	 * Set by voipHandler message 309 and matched against each buddy's vn in the buddy-list reply;
	 * it starts empty.
	 */
	private String callerId = "";

	/**
	 * The layout type updateLayout receives. VIDEO_BOTH, VIDEO_SEND_ONLY and REQUESTING each get
	 * their own placement; any other non-null value gets only the shared placements. Message 413
	 * replaces it.
	 */
	String callType = "REQUESTING";

	/**
	 * When muted, savedVolume holds the voice-call volume that unmute or onDestroy restores.
	 */
	boolean muted = false;
	/**
	 * Gates setControlsVisible, the duplicate check in message 405, the popup choice in message
	 * 409, and the background timeout in onPause.
	 */
	boolean mIsConnectedCall = false;
	/**
	 * True between onResume and onPause; decides whether the timer updates the notification and
	 * whether showErrorPopup acts.
	 */
	boolean resumed = false;
	/**
	 * Set by finish(); onDestroy runs its own copy of the teardown only while this is still false.
	 */
	boolean finished = false;

	/**
	 * When true, finish and onDestroy leave the CallController session logged in.
	 */
	boolean skipLogout = false;
	/**
	 * False only until the first buddy-list success in caller mode, so the video quality is set
	 * once per screen.
	 */
	boolean buddyListRequested = false;

	int orientation = Configuration.ORIENTATION_PORTRAIT;

	int savedVolume = 0;

	/**
	 * onBackPressed and onClick share this field, so a button tap within 1 second of a back press
	 * is ignored too.
	 */
	long lastClickTime = 0;
	long callStartTime = 0;

	BrFromNetwork brFromNetwork;
	private CatchCallStateReceiver callStateReceiver = null;

	/**
	 * Selects the FinishDialogActivity POPUP_TYPE when an unconnected call ends: TIMEOUT 10,
	 * REJECT 9, NETWORK_POOR 11, BUSY 12.
	 */
	enum CALL_END_STATE {
		CALL_END_TIMEOUT,
		CALL_END_REJECT,
		CALL_END_BUSY,
		CALL_END_NETWORK_POOR
	}

	/**
	 * With REJECT as the default, an unconnected end with no other recorded cause shows popup type
	 * 9.
	 */
	CALL_END_STATE callEndState = CALL_END_STATE.CALL_END_REJECT;

	/**
	 * Created lazily in onPause or on an accept while in the background; cancelled on resume,
	 * finish and destroy.
	 */
	LiveNotificationHelper callNoti;
	ASManager serverManager = null;

	AppErrorLogSender appErrorLogSender;
	/**
	 * Created on the first ring message and released by stopRingtone, which also nulls it.
	 */
	MediaPlayer ringtonePlayer = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(3, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// The new orientation is recorded before the re-layout because updateLayout branches on
		// this field.
		orientation = newConfig.orientation;
		updateLayout(callType);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Any touch shows the controls and restarts the 3-second hide; before connection,
	 * setControlsVisible ignores the request.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(3, "onTouchEvent : ");

		setControlsVisible(true);

		if(buttonHandler != null){
			buttonHandler.removeCallbacks(hideButtonsRunnable);
			buttonHandler.postDelayed(hideButtonsRunnable, 3000L);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Teardown order: restore audio, drop receivers and pending callbacks, update the
	 * current-screen tracker, then run the finish-style cleanup only if finish() never ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(3, "onDestroy");

		LteAliveUtils.recycleBackground(gradientBg);

		// Undoes a mute left active at exit, restoring the microphone and the saved voice-call
		// volume; flag 0 changes the volume without sound or UI.
		if(muted){
			AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(false);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
			muted = false;
		}

		if(callNoti != null){
			callNoti.cancelCallNoti();
		}

		if(brFromNetwork != null){
			brFromNetwork.deinit();
			brFromNetwork = null;
		}

		if(callStateReceiver != null){
			callStateReceiver.deinit();
			callStateReceiver = null;
		}

		// Each handler is nulled after its callbacks are removed; code that checks these fields
		// for null skips them afterwards.
		if(timeoutHandler != null){
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutHandler = null;
		}

		if(buttonHandler != null){
			buttonHandler.removeCallbacks(hideButtonsRunnable);
			buttonHandler = null;
		}

		// If the upload screen is already current, the tracker is left alone; if only the
		// FileUploading flag is set, the upload screen name is recorded; otherwise a null name is
		// passed along with this activity.
		boolean fileUploading = PreferenceHelper.getDefaultSharedPreferences(this).getBoolean("FileUploading", false);

		// 파일 업로드 중이면 현재 화면 정보를 업로드 화면으로 유지
		if(CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivity() != null
				&& CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivity().getSimpleName().equals(FileUploadActivity.class.getSimpleName())){
			Logger.d(3, "File Uploading...");
		}
		else if(fileUploading){
			Logger.d(3, "File Uploading...");
			CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(FileUploadActivity.class.getSimpleName(), null);
		}
		else{
			CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(null, this);
		}

		// Covers destruction that did not go through this class's finish(): it stops the ringtone,
		// logs out unless skipLogout, ends the timer loop and cancels the notification.
		if(!finished){
			stopRingtone();

			if(!skipLogout){
				CallController.getInstance().logout();
			}

			if(timerHandler != null){
				timerHandler.removeMessages(0);
				timerHandler = null;
			}

			if(callNoti != null){
				callNoti.cancelCallNoti();
			}

			finished = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d(3, "onStart");
		// Speakerphone is turned on at every start, because this screen is always used hands-free.
		CallController.getInstance().setSpeakerPhoneMode(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(3, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(3, "onResume");

		// Marks this screen as current, cancels the background call notification, and tells
		// CallController the app is in the foreground.
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(VideoCallActivity.class.getSimpleName(), this);

		resumed = true;

		if(callNoti != null){
			callNoti.cancelCallNoti();
		}

		CallController.getInstance().setApplicationState(CallManager.AppState.FOREGROUND);

		// Coming back while connected removes the pending 60-second background timeout, so the
		// call carries on.
		if(mIsConnectedCall){
			Logger.d(3, "mTimeoutRunnable Start");
			timeoutHandler.removeCallbacks(timeoutRunnable);
		}

		// Orientation is read again because it may have changed while the activity was paused.
		orientation = getResources().getConfiguration().orientation;
		updateLayout(callType);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(3, "onPause");

		resumed = false;

		if(callNoti == null){
			callNoti = new LiveNotificationHelper(getApplicationContext(), VideoCallActivity.class);
		}

		// CallController is told the app is in the background before the timeout and notification
		// are set up.
		CallController.getInstance().setApplicationState(CallManager.AppState.BACKGROUND);

		// 백그라운드 통화 중에는 일정 시간 후 자동 종료하고 통화 알림을 표시
		if(mIsConnectedCall && !finished){
			// A connected call left in the background ends after 60000 ms unless onResume removes
			// the callback first; meanwhile a call notification starting at 00:00:00 is shown and
			// NotificationService is started.
			Logger.d(3, "mTimeoutRunnable Start");
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutHandler.postDelayed(timeoutRunnable, 60000L);
			callNoti.initCallNoti(stbName, "00:00:00", true, true, getString(R.string.call_indicator));

			Intent intent = new Intent(this, NotificationService.class);
			intent.putExtra("noti_id", 3);
			intent.putExtra("type", "CALL");
			intent.putExtra("ongoing", true);
			// From API 26, a service started while the app may be in the background has to go
			// through startForegroundService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
		}
	}

	/**
	 * stopRingtone runs before the debounce, so even an ignored press silences the ringtone.
	 */
	@Override
	public void onBackPressed() {
		stopRingtone();

		long now = System.currentTimeMillis();

		// Example: a press at 5000 ms sets lastClickTime; at 5800, 5000 + 1000 > 5800 returns
		// early; at 6000 the test is false and the press goes through.
		if (lastClickTime + 1000 > now) {
			return;
		}

		lastClickTime = now;

		CallController.getInstance().logout();
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys update savedVolume on every dispatched event of that key code, whatever its
		// action, so a later unmute restores a volume that follows the key.
		int keyCode = event.getKeyCode();
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// 볼륨 키 입력 시 음소거 해제용 통화 음량 값을 갱신
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP :
				// The stored value is the current volume plus one, capped at the stream maximum;
				// for example volume 5 of max 5 stays 5.
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				if(savedVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)){
					savedVolume++;
				}
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN :
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				// Volume down stores the current volume minus one, never below 0.
				if(savedVolume > 0){
					savedVolume--;
				}
				break;

			case KeyEvent.KEYCODE_POWER :
				Logger.d(3, "POWER BUTTON");
				break;

			default :
				break;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Each message shows the time elapsed since callStartTime and posts the next message 1000 ms
	 * later. The loop stops once finish or onDestroy removes message 0 and nulls this field.
	 */
	private Handler timerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Example: 65000 ms since the start is passed to getCallTimer, whose result fills both
			// the on-screen text and the notification.
			String time = TimeFormatUtil.getCallTimer(System.currentTimeMillis() - callStartTime);

			calleeTimeText.setText(time);

			if(!resumed){
				if(callNoti != null) {
					callNoti.updateCallNoti(time);
				}
			}

			// The null check ends the loop after teardown has cleared the field.
			if(timerHandler != null){
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Holds the 60-second background timeout posted by onPause and by message 405.
	 */
	private Handler timeoutHandler = new Handler();

	/**
	 * Fires only if the call stays in the background for the full delay; it shows the exit toast
	 * and finishes.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.d(3, "TV 전화종료");

			ToastUtility.show(VideoCallActivity.this, getString(R.string.toast_call_exit), Toast.LENGTH_SHORT);

			if(!isFinishing()){
				VideoCallActivity.this.finish();
			}
		}
	};

	private Handler buttonHandler = new Handler();

	/**
	 * Hides the overlay controls 3 seconds after the last show; posted from onCreate, onTouchEvent
	 * and message 405.
	 */
	private Runnable hideButtonsRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.d(3, "Button Show/Hide");
			setControlsVisible(false);
		}
	};

	/**
	 * Receives numbered messages from CallController; the log text in each case names the event
	 * where one is given. Most end cases finish the activity, which logs out through finish().
	 */
	private Handler voipHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Logger.d(3, "mVoip CallBack : " + msg.what);

			switch(msg.what){
				// After the log's login success, only caller mode sends the TV call request; its
				// reply comes back as command 35 and goes to processCall.
				case 401 :

					Logger.d(3, "mVoIP HandleMessage CALL_LOGIN_SUCESS");

					if(callMode != null && callMode.equalsIgnoreCase("MODE_CALLER")) {
						if(serverManager != null){
							serverManager.requestTvCall(vn);
						}
					}

					break;

				case 403 :

					Logger.d(3, "mVoIP HandleMessage CALL_LOGOUT_SUCCESS");

					break;
				// Login failure shows the disconnect toast and closes the screen.
				case 402 :

					Logger.d(3, "mVoIP HandleMessage CALL_LOGIN_FAILED");
					ToastUtility.show(VideoCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);

					if(!isFinishing()){
						finish();
					}

					break;

				// Accept success moves to the connected state: it hides the number, applies
				// callType, starts the timer, stops the ringtone and shows the controls briefly.
				case 405 : {

					Logger.d(3, "mVoIP HandleMessage CALL_ACCEPT_SUCCESS");

					// A second accept message is ignored so the timer start is not reset.
					if (mIsConnectedCall) {
						Logger.d(3, "Already Call...");
						return;
					}

					calleeVn.setVisibility(View.INVISIBLE);
					mIsConnectedCall = true;

					if(callType != null) {
						updateLayout(callType);
					}

					callStartTime = System.currentTimeMillis();

					if(timerHandler != null){
						timerHandler.sendEmptyMessageAtTime(0, 0);
					}

					stopRingtone();

					ToastUtility.show(VideoCallActivity.this, getString(R.string.noti_mute), Toast.LENGTH_SHORT);

					setControlsVisible(true);

					if (buttonHandler != null) {
						buttonHandler.removeCallbacks(hideButtonsRunnable);
						buttonHandler.postDelayed(hideButtonsRunnable, 3000L);
					}

					// If the accept arrives while paused, onPause has already run with
					// mIsConnectedCall still false and skipped its setup, so the background state,
					// timeout, notification and service start are done here.
					if(!resumed){
						CallController.getInstance().setApplicationState(CallManager.AppState.BACKGROUND);
						callNoti = new LiveNotificationHelper(getApplicationContext(), VideoCallActivity.class);
						Logger.d(3, "mTimeoutRunnable Start");
						timeoutHandler.removeCallbacks(timeoutRunnable);
						timeoutHandler.postDelayed(timeoutRunnable, 60000L);
						callNoti.initCallNoti(stbName, "00:00:00", true, true, getString(R.string.call_indicator));

						Intent intent = new Intent(VideoCallActivity.this, NotificationService.class);
						intent.putExtra("noti_id", 3);
						intent.putExtra("type", "CALL");
						intent.putExtra("ongoing", true);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(intent);
						} else {
							startService(intent);
						}
					}

					break;
				}
				// The log names this the ring event; it accepts with false, then loops the
				// ringtone and shows the camera and reject buttons.
				case 306 : {

					Logger.d(3, "mVoIP HandleMessage CALL_RING");

					// Ring events after a busy or network-poor result are ignored.
					if(callEndState == CALL_END_STATE.CALL_END_BUSY
							|| callEndState == CALL_END_STATE.CALL_END_NETWORK_POOR){

						Logger.d(3, "비정상 상태에서 Ring 이벤트 발생");
						return;
					}

					// When accept returns false the log reports the audio recorder as already in
					// use, and neither the ringtone nor the buttons are shown.
					boolean result = CallController.getInstance().accept(false);

					if (result) {
						Logger.d(3, "mVoIP Accept TRUE");

						// An existing player is reused; stopRingtone releases and nulls it, so the
						// next ring creates a new one.
						if (ringtonePlayer == null) {
							ringtonePlayer = MediaPlayer.create(VideoCallActivity.this, R.raw.ringtone);
						}
						ringtonePlayer.setLooping(true);
						ringtonePlayer.start();

						cameraModeButton.setVisibility(View.VISIBLE);
						rejectButton.setVisibility(View.VISIBLE);
						cameraModeButton.setBackgroundResource(R.drawable.btn_camera_switch_selector);
						rejectButton.setBackgroundResource(R.drawable.call_btn_rejection_selector);

						cameraModeButton.setClickable(true);
						rejectButton.setClickable(true);
					} else {
						Logger.d(3, "mVoIP AudioRecording Already Use... Failed ");
					}

					break;
				}

				// Call end: an unconnected call opens FinishDialogActivity with the popup picked
				// from callEndState, while a connected call shows the exit toast.
				case 409 : {

					Intent i = new Intent(VideoCallActivity.this, FinishDialogActivity.class);

					// Example: message 411 sets TIMEOUT earlier, so this end passes POPUP_TYPE 10.
					if (!mIsConnectedCall) {
						Logger.d(3, "연결시도중에 종료시");

						if (callEndState == CALL_END_STATE.CALL_END_TIMEOUT) {
							i.putExtra("POPUP_TYPE", 10);
						} else if (callEndState == CALL_END_STATE.CALL_END_REJECT) {
							i.putExtra("POPUP_TYPE", 9);
						} else if (callEndState == CALL_END_STATE.CALL_END_NETWORK_POOR) {
							i.putExtra("POPUP_TYPE", 11);
						} else if (callEndState == CALL_END_STATE.CALL_END_BUSY) {
							i.putExtra("POPUP_TYPE", 12);
						}

						startActivity(i);

						if (!isFinishing()) {
							finish();
						}
					} else {
						Logger.d(3, "TV 전화종료");

						ToastUtility.show(VideoCallActivity.this, getString(R.string.toast_call_exit), Toast.LENGTH_SHORT);

						if (!isFinishing()) {
							finish();
						}
					}

					break;
				}

				// Only records the cause; the popup appears when the later end message 409
				// arrives.
				case 411 :

					Logger.d(3, "TIMEOUT");
					callEndState = CALL_END_STATE.CALL_END_TIMEOUT;

					break;

				case 417:
					Logger.d(3, "XMPP 통화서버 끊김으로인한 통화종료");
					break;

				case 308:

					break;

				// Reports the error string through appErrorLogSender, then branches on its text.
				case 406 : {

					String err = (String) (msg.obj);

					if(appErrorLogSender != null){
						appErrorLogSender.sendAppErrorLog("MWE0003", "iceconnected", CallController.getInstance().lastActionTime, "12", (String)msg.obj, vn );
					}

					// An error containing "902" is treated as busy. Before connection it opens
					// popup 12 and finishes; once connected it stops here and the call continues.
					// BUSY also makes later ring messages ignored.
					if(err != null && err.contains("902")) {
						callEndState = CALL_END_STATE.CALL_END_BUSY;

						if(!mIsConnectedCall){
							Intent i = new Intent(VideoCallActivity.this, FinishDialogActivity.class);

							if(callEndState == CALL_END_STATE.CALL_END_BUSY) {
								i.putExtra("POPUP_TYPE", 12);
							}

							startActivity(i);

							if(!isFinishing()){
								finish();
							}
						}
						break;
					}

					// Any other error finishes the call, and when the call was connected it is
					// first marked NETWORK_POOR.
					if(mIsConnectedCall){
						callEndState = CALL_END_STATE.CALL_END_NETWORK_POOR;
					}

					ToastUtility.show(VideoCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);

					if (!isFinishing()) {
						finish();
					}

					break;
				}
				// Stores a non-empty call type without re-laying out; the next updateLayout call
				// on accept, resume or rotation uses it.
				case 413: {

					Logger.d(3, "mVoIP HandleMessage CALL_TYPE");
					String callType = (String) msg.obj;
					if(callType != null && callType.length() > 0){
						// The local variable hides the field, so the field is assigned through the
						// outer-class reference.
						VideoCallActivity.this.callType = callType;
					}

					break;
				}
				// Stores the caller's number and requests the buddy list; the reply in
				// onServerResponseData looks up this caller to save a missed call.
				case 309: {
					Logger.d(3, "mCallerID : " + msg.obj);

					callerId = (String)msg.obj;

					if(serverManager != null){
						serverManager.requestBuddyList();
					}
					break;
				}
				// These codes share one path: disconnect toast, then finish.
				case 307:
				case 407:
				case 408:
				case 412:
					ToastUtility.show(VideoCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);

					if (!isFinishing()) {
						finish();
					}
					break;

				// The log names this sleep-on; it shows the same popup type 10 as a timeout and
				// finishes.
				case 416 : {

					Logger.d(3, "CALL_NOTI_SLEEPON");

					Intent i = new Intent(VideoCallActivity.this, FinishDialogActivity.class);
					i.putExtra("POPUP_TYPE", 10);
					startActivity(i);

					if (!isFinishing()) {
						finish();
					}

					break;
				}
			}
		}
	};

	/**
	 * Every close path, whether button, receiver or handler, goes through this override, so its
	 * cleanup runs before super.finish; setting finished tells onDestroy the cleanup is done.
	 */
	@Override
	public void finish() {
		Logger.d(3, "finish");
		stopRingtone();

		if(!skipLogout){
			CallController.getInstance().logout();
		}

		if(timerHandler != null){
			timerHandler.removeMessages(0);
			timerHandler = null;
		}

		if(callNoti != null){
			callNoti.cancelCallNoti();
		}

		// finished is set before super.finish so that onDestroy, which runs later, skips its
		// second logout.
		finished = true;
		super.finish();
	}

	/**
	 * Rebuilds LayoutParams for every overlay view: first the shared placements for the
	 * orientation, then a block per call type.
	 */
	private void updateLayout(String type){
		RelativeLayout.LayoutParams params;

		Logger.d(3, "setCallScreenSize : "+type);

		// A null type returns before any change; an orientation that is neither portrait nor
		// landscape also changes nothing.
		if(type == null){
			return;
		}

		// The portrait frame and control placements are set here, before the per-type branch.
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {

			localViewFrame.setBackgroundResource(R.drawable.my_video_frame);

			params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.common_134px),
					(int)getResources().getDimension(R.dimen.common_134px));

			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_36px);
			rejectButton.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.common_78px),
					(int)getResources().getDimension(R.dimen.common_78px));

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_64px);
			params.leftMargin = (int)getResources().getDimension(R.dimen.common_64px);
			cameraModeButton.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.common_78px),
					(int)getResources().getDimension(R.dimen.common_78px));

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_64px);
			params.rightMargin = (int)getResources().getDimension(R.dimen.common_64px);
			muteButton.setLayoutParams(params);




			params = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.common_300px),
					(int)getResources().getDimension(R.dimen.common_100px));

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = (int)getResources().getDimension(R.dimen.common_40px);
			params.leftMargin = (int)getResources().getDimension(R.dimen.common_40px);
			calleeNickname.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					(int)getResources().getDimension(R.dimen.common_100px));

			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = (int)getResources().getDimension(R.dimen.common_40px);
			params.rightMargin = (int)getResources().getDimension(R.dimen.common_40px);
			calleeTimeText.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.ABOVE, R.id.LocalViewFrame);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_26px);
			params.rightMargin = (int)getResources().getDimension(R.dimen.common_40px);
			localViewTitle.setLayoutParams(params);



			if(type.equalsIgnoreCase("VIDEO_BOTH")) {

				localViewFrame.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_422px),
						(int)getResources().getDimension(R.dimen.common_238px));

				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.bottomMargin = (int)getResources().getDimension(R.dimen.common_225px);
				params.rightMargin = (int)getResources().getDimension(R.dimen.common_40px);
				localViewFrame.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_133px),
						RelativeLayout.LayoutParams.MATCH_PARENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				localView.setLayoutParams(params);

				remoteView.setVisibility(View.VISIBLE);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// The remote view is 31% of the display height; for example 1920 px gives 595.2,
				// and intValue truncates it to 595.
				Float fixedHeight = metrics.heightPixels * 0.31f;

				Logger.d(3, "fixedHedight : "+fixedHeight);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						fixedHeight.intValue());

				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = (int)getResources().getDimension(R.dimen.common_143px);
				remoteView.setLayoutParams(params);

				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.GONE);
			}
			else if(type.equalsIgnoreCase("VIDEO_SEND_ONLY")) {

				localViewFrame.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_422px),
						(int)getResources().getDimension(R.dimen.common_238px));

				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.bottomMargin = (int)getResources().getDimension(R.dimen.common_225px);
				params.rightMargin = (int)getResources().getDimension(R.dimen.common_40px);
				localViewFrame.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_133px),
						RelativeLayout.LayoutParams.MATCH_PARENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				localView.setLayoutParams(params);

				remoteView.setVisibility(View.GONE);
				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The text is placed below the no-camera icon defined in the layout file.
				params.addRule(RelativeLayout.BELOW, R.id.no_camera_icon);
				params.topMargin = (int)getResources().getDimension(R.dimen.common_32px);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				noCameraText.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.topMargin = (int)getResources().getDimension(R.dimen.common_320px);
				noCameraLayout.setLayoutParams(params);

			}else if(type.equalsIgnoreCase("REQUESTING")) {

				localViewFrame.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.topMargin = 0;
				params.leftMargin = 0;
				localViewFrame.setLayoutParams(params);

				remoteView.setVisibility(View.GONE);
				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.GONE);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// inSampleSize 2 decodes at half width and height, a quarter of the pixels; the bitmap
			// is decoded again on every layout call.
			options.inSampleSize = 2;
			gradientBg.setBackgroundDrawable(new BitmapDrawable(getResources(), 	BitmapFactory.decodeResource(getResources(), R.drawable.call_gradient_landscape, options)));

		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

			localViewFrame.setBackgroundResource(R.drawable.my_video_frame_2);

			params = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.common_78px),
					(int)getResources().getDimension(R.dimen.common_78px));

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_48px);
			params.leftMargin = (int)getResources().getDimension(R.dimen.common_24px);
			cameraModeButton.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.common_78px),
					(int)getResources().getDimension(R.dimen.common_78px));

			params.addRule(RelativeLayout.ABOVE, R.id.call_camera_mode);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_47px);
			params.leftMargin = (int)getResources().getDimension(R.dimen.common_24px);
			muteButton.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.common_134px),
					(int)getResources().getDimension(R.dimen.common_134px));

			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = (int)getResources().getDimension(R.dimen.common_33px);
			rejectButton.setLayoutParams(params);




			params = new RelativeLayout.LayoutParams(
					(int)getResources().getDimension(R.dimen.common_800px),
					(int)getResources().getDimension(R.dimen.common_100px));

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = (int)getResources().getDimension(R.dimen.common_48px);
			params.leftMargin = (int)getResources().getDimension(R.dimen.common_37px);
			calleeNickname.setLayoutParams(params);

			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					(int)getResources().getDimension(R.dimen.common_100px));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = (int)getResources().getDimension(R.dimen.common_48px);
			params.rightMargin = (int)getResources().getDimension(R.dimen.common_28px);
			calleeTimeText.setLayoutParams(params);


			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ABOVE, R.id.LocalViewFrame);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.bottomMargin = (int)getResources().getDimension(R.dimen.common_17px);

			params.rightMargin = (int)getResources().getDimension(R.dimen.common_37px);
			localViewTitle.setLayoutParams(params);


			if(type.equalsIgnoreCase("VIDEO_BOTH")) {

				localViewFrame.setVisibility(View.VISIBLE);


				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_323px),
						(int)getResources().getDimension(R.dimen.common_181px));

				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.bottomMargin = (int)getResources().getDimension(R.dimen.common_30px);
				params.rightMargin = (int)getResources().getDimension(R.dimen.common_37px);
				localViewFrame.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				localView.setLayoutParams(params);

				remoteView.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0);
				remoteView.setLayoutParams(params);

				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.GONE);
			}
			else if(type.equalsIgnoreCase("VIDEO_SEND_ONLY")) {

				localViewFrame.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.common_323px),
						(int)getResources().getDimension(R.dimen.common_181px));

				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.bottomMargin = (int)getResources().getDimension(R.dimen.common_30px);
				params.rightMargin = (int)getResources().getDimension(R.dimen.common_37px);
				localViewFrame.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				localView.setLayoutParams(params);

				remoteView.setVisibility(View.GONE);
				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.no_camera_icon);
				params.topMargin = (int)getResources().getDimension(R.dimen.common_19px);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				noCameraText.setLayoutParams(params);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				noCameraLayout.setLayoutParams(params);

			}else if(type.equalsIgnoreCase("REQUESTING")) {

				localView.setVisibility(View.VISIBLE);

				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.topMargin = 0;
				params.leftMargin = 0;
				localView.setLayoutParams(params);

				remoteView.setVisibility(View.GONE);
				noCameraBg.setVisibility(View.VISIBLE);
				noCameraLayout.setVisibility(View.GONE);
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			gradientBg.setBackgroundDrawable(new BitmapDrawable(getResources(), 	BitmapFactory.decodeResource(getResources(), R.drawable.call_gradient_landscape, options)));
		}
	}

	/**
	 * Does nothing when no player exists; after a normal stop and release the field is nulled so
	 * the next ring makes a new player.
	 */
	private void stopRingtone(){
		if(ringtonePlayer != null){
			try{
				ringtonePlayer.stop();
				ringtonePlayer.release();
				ringtonePlayer = null;
			} catch(Exception e){
				e.printStackTrace();
			}

		}
	}

	/**
	 * Does nothing until the call is connected.
	 */
	private void setControlsVisible(boolean b) {

		if (!mIsConnectedCall) {
			return;
		}

		if (b) {
			cameraModeButton.setVisibility(View.VISIBLE);
			calleeNickname.setVisibility(View.VISIBLE);
			calleeTimeText.setVisibility(View.VISIBLE);
			rejectButton.setVisibility(View.VISIBLE);
			muteButton.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps each view's space, so placement rules anchored to these views still
			// hold while they are hidden.
			cameraModeButton.setVisibility(View.INVISIBLE);
			calleeNickname.setVisibility(View.INVISIBLE);
			calleeTimeText.setVisibility(View.INVISIBLE);
			rejectButton.setVisibility(View.INVISIBLE);
			muteButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Handles the TV call request reply. A null reply gives a logout and a generic network error.
	 * Code 22000000 only logs success. The two busy codes and every other code log out and show
	 * the server's message.
	 */
	private void processCall(AsEnvelope response){
		if(response == null){
			CallController.getInstance().logout();
			showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
		}
		else if(response.code.equals("22000000")){
			Logger.d(Logger.TAG, "processCall Success : "+response.toString());
		}
		else if(response.code.equals("30000015")){
			Logger.d(Logger.TAG, "processCall Callee Busy....");

			CallController.getInstance().logout();

			showErrorPopup(getString(R.string.kids_call_exception_title), response.body.message);

		}else if(response.code.equals("30000014")){
			Logger.d(Logger.TAG, "processCall Callee Live Busy....");

			CallController.getInstance().logout();

			showErrorPopup(getString(R.string.kids_call_exception_title), response.body.message);
		}
		else{
			CallController.getInstance().logout();
			showErrorPopup(getString(R.string.kids_call_exception_title), response.body.message);
		}
	}

	/**
	 * A null message falls back to the generic network error text.
	 */
	private void showErrorPopup(String title, String msg){
		Logger.d(Logger.TAG, "showErrorPopup");

		if(msg == null){
			Logger.e(Logger.TAG, "msg is null...");
			msg = getString(R.string.nw_err);
		}

		// Only a resumed screen forwards the popup, through LaunchActivity extras, and then
		// finishes; when paused nothing is shown and the activity stays open.
		if(resumed){
			Intent i = new Intent(VideoCallActivity.this, LaunchActivity.class);
			i.putExtra("NOTI_POPUP", 0);
			i.putExtra("NOTI_POPUP_TITLE", title);
			i.putExtra("NOTI_POPUP_MSG", msg);
			startActivity(i);

			if(!isFinishing()){
				finish();
			}
		}
	}

	/**
	 * Button taps are debounced with the same 1000 ms window as onBackPressed.
	 */
	@Override
	public void onClick(View v) {

		/////////////Debounce 시작
		long now = System.currentTimeMillis();

		// Example: taps at 2000 and 2500 ms; only the first runs, because 2000 + 1000 > 2500.
		if (lastClickTime + 1000 > now) {
			return;
		}

		lastClickTime = now;
		/////////////Debounce 종료

		switch (v.getId()) {

			case R.id.buttonCancel :
				Logger.d(3, "buttonCancel");

				break;

			case R.id.call_reject :

				if(!isFinishing()) {
					finish();
				}

				break;

			case R.id.call_camera_mode :

				CallController.getInstance().switchCamera();

				break;

			// Mute toggles the microphone and the voice-call stream together, and swaps the button
			// background to match.
			case R.id.call_mute :

				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

				if(muted){
					Logger.d(3, "Un Mute");

					muted = false;

					audioManager.setMicrophoneMute(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, AudioManager.FLAG_PLAY_SOUND);
					v.setBackgroundResource(R.drawable.cam_btn_switch_mic);
				}
				else{
					Logger.d(3, "Mute");

					muted = true;

					audioManager.setMicrophoneMute(true);
					// The volume is saved before it is zeroed so unmute can restore it; example:
					// volume 4 is saved, set to 0, and unmute sets it back to 4.
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_PLAY_SOUND);
					v.setBackgroundResource(R.drawable.cam_btn_switch_mute);
				}

				break;
			default :
				break;

		}
	}

	/**
	 * Each reply is parsed first, then dispatched by command number; only 35 and 4 are handled.
	 */
	@Override
	public void onServerResponseData(int command, String data){
		Logger.d(3, "onServerResponseData : "+data);

		AsEnvelope response = new ResponseParser().parseResponseData(data);

		// Command 35 is the reply to requestTvCall.
		if(command == 35){

			processCall(response);
		}
		else if(command == 4) {

			// Code 30000004 (logged as a session error) ends handling with nothing else done.
			if(response != null && response.code.equals("30000004")){
				Logger.d(3, "SessionError");
				return;
			}

			if(response != null && response.code.equals("22000000")) {
				Logger.d(Logger.TAG, "BuddyList Success");

				ArrayList<AsEntry> buddyList = response.body.entries;
				AsEntry selCallerBuddyInfo = null;

				// Only the first successful reply in caller mode sets the video quality, from
				// whether vn is a confirmed buddy in this list.
				if(!buddyListRequested) {
					//화상 VIP 처리
					CallController.getInstance().updateVideoQuality(LteAliveUtils.isConfirmedBuddyInList(vn, buddyList));
					buddyListRequested = true;
				}

				for (AsEntry buddyinfo : buddyList) {

					// Only the first buddy whose vn matches callerId is used; an empty
					// callerId matches nothing unless a buddy's vn is also empty.
					if ((callerId != null) && callerId.equalsIgnoreCase(buddyinfo.vn)) {
						selCallerBuddyInfo = buddyinfo;
						break;
					}
				}

				// A matched caller is saved as a missed call, the icon badge gets 1, and a
				// notification opening CallHistoryActivity is shown.
				if (selCallerBuddyInfo != null) {
					// Only the exact value "Y" records the entry as video-capable; null or any
					// other value records "N".
					if (selCallerBuddyInfo.vcallAvailable != null && selCallerBuddyInfo.vcallAvailable.equals("Y")) {
						LteAliveUtils.processSaveMissedCall(this, selCallerBuddyInfo.vn, selCallerBuddyInfo.nickname, Long.toString(System.currentTimeMillis()), "Y");
					}
					else {
						LteAliveUtils.processSaveMissedCall(this, selCallerBuddyInfo.vn, selCallerBuddyInfo.nickname, Long.toString(System.currentTimeMillis()), "N");
					}

					LteAliveUtils.updateIconBadge(this, 1);

					SharedPreferences perf = PreferenceHelper.getDefaultSharedPreferences(this);
					// The count shown is whatever missed_call_count holds after the save call,
					// defaulting to 0.
					int count = perf.getInt("missed_call_count", 0);

					LiveNotificationHelper mLiveNotiHelper;
					mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
					mLiveNotiHelper.showNewLTEALiveNoti(1, count, false);
				}
			}
		}
	}

}
