/*
 * Runs the waiting screen shown while a live-broadcast connect request goes to the set-top boxes
 * named by the version numbers in the intent. On resume it checks the microphone and the network
 * type, may ask the user to accept mobile or roaming data, then sends a connect request through
 * ASManager and polls for the receivers' answers every 10 seconds. Server responses arrive in
 * onServerResponseData. An acceptance is rebroadcast to the activity's own receiver, which shows a
 * ready popup and starts LiveCameraActivity with the streaming address from the connect response.
 * Rejections, a rejection broadcast, or no answer after seven polls open a record-confirmation
 * dialog. The flags isLiveRequested, isLiveStopped, isUserConfirmed and isProcessingRecord are
 * shared by all these paths and decide whether a stop request is sent and whether the camera may
 * start.
 */
package com.priralio.ltealive;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrolio.mirroring.Mirroring;
import com.priralio.ltealive.camera.LiveCameraActivity;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.ToastMgr;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.FrameAnimationHelper;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.util.ArrayList;

/**
 * Acts as the ServerResponseListener of its own ASManager, so every response to the connect,
 * confirm and stop requests sent here comes back to onServerResponseData.
 */
public class RequestingActivity extends BaseActivity implements
		ServerResponseListener {
	/**
	 * Delay before the expire handler ends the screen once the record-confirmation dialog is
	 * shown: 1000 * 60 = 60000 ms.
	 */
	private static final long EXPIRE_NOTI_INTERVAL = 1000 * 60;
	private static final long TIMEOUT_NOTI_INTERVAL = 1000;

	private static final int HANDLE_ID_TIMEOUT = 1;
	private static final int HANDLE_ID_EXPIRE = 2;

	public static final int COMMAND_START = 1;
	public static final int COMMAND_STOP = 2;

	private static int SAMPLE_RATES[] = new int[] {48000, 44100, 22050, 11025, 8000};

	private static int sampleRateIndex = 0;
	private static int defaultSampleRate = 48000;

	/**
	 * Static, so it is not tied to one instance; initBrRemote tears down whatever receiver is held
	 * here before registering a new one bound to this activity.
	 */
	private static BrRequestingUIRemote brRemoteReceiver = null;
	
	RelativeLayout rootLayout;
	private ImageView requestingLogo;
	/**
	 * Built lazily on the first window focus change and stopped in onDestroy.
	 */
	FrameAnimationHelper.FramesSequenceAnimation logoAnimation;

	private ImageView connectingButton = null;
	/**
	 * Set once the user accepts a prompt that leads to the camera screen; onPause then finishes
	 * without sending a stop request.
	 */
	private boolean isUserConfirmed = false;
	private ToastMgr connectingViewHelper = null;

	private Dialog dialog = null;

	/**
	 * Set in initViews and used to fetch the session-error title when a server response arrives.
	 */
	private Context activityContext = null;
	
	/**
	 * Filled from a successful response with code 8 and passed to LiveCameraActivity as SinkIP and
	 * SinkPort; the port stays 0 if no response carries one.
	 */
	private String streamingIp = null;
	private int streamingPort = 0;

	/**
	 * Set when the user continues past the no-microphone dialog and forwarded as the MuteMode
	 * extra.
	 */
	private boolean muteMode = false;

	/**
	 * Time of the latest connect, confirm or stop request, reported with each server error log.
	 */
	long lastRequestTime = 0;

	/**
	 * True between onStart and onStop; each dialog helper here returns without showing anything
	 * while it is false.
	 */
	private boolean isStarted = false;
	/**
	 * Set as soon as showConfirmRecordDialog runs and cleared only by that dialog's OK button, so
	 * the polling, broadcast and response paths that check it open no second record dialog.
	 */
	private boolean isProcessingRecord = false;
	
	/**
	 * Only type 0 triggers the microphone check, the connect request and the camera start.
	 */
	private int deviceType = 0;
	/**
	 * Null means no connect request is sent and the call icon keeps its layout visibility; its
	 * size becomes STB_COUNT for the camera screen.
	 */
	private ArrayList<String> stbVersionNumbers = null;
	private String stbMac = "";
	private String stbIp = "";
	private String stbName = "";
	/**
	 * Confirm polls sent since the last reset; confirmLiveRequest sets it back to 0 when the limit
	 * is reached.
	 */
	private int requestCount = 0;

	public static final int LIVE_REQUEST_INTERVAL = 10000;	//10sec
	public static final int LIVE_REQUEST_TIME_MAX = 7;		//10sec * 7 = 70sec
	/**
	 * Set once a stop request has been sent or an error response has arrived; it blocks any
	 * further stop request and any camera start.
	 */
	private boolean isLiveStopped = false;
	/**
	 * Set when the connect request is sent; only then does leaving the screen send a stop request.
	 */
	private boolean isLiveRequested = false;

	public static final int MSG_LIVE_REQUEST = 3;
	public static final int MSG_LIVE_START = 4;

	/**
	 * Created in onCreate and set to null in onDestroy, which is why the poll paths check it for
	 * null.
	 */
	RequestConnHandler requestHandler = null;
	ASManager serverManager = null;
	boolean isListMode = false;
	
	private ImageView callIcon;
	boolean isCallAvailable = false;

	AppErrorLogSender appErrorLogSender;
	
	/**
	 * The 48 frames the logo animation plays, in this order.
	 */
	int[] popupFrames = new int[] {
			R.drawable.popup_img_connect_01, R.drawable.popup_img_connect_02, R.drawable.popup_img_connect_03,
			R.drawable.popup_img_connect_04, R.drawable.popup_img_connect_05, R.drawable.popup_img_connect_06,
			R.drawable.popup_img_connect_07, R.drawable.popup_img_connect_08, R.drawable.popup_img_connect_09,
			R.drawable.popup_img_connect_10, R.drawable.popup_img_connect_11, R.drawable.popup_img_connect_12,
			R.drawable.popup_img_connect_13, R.drawable.popup_img_connect_14, R.drawable.popup_img_connect_15,
			R.drawable.popup_img_connect_16, R.drawable.popup_img_connect_17, R.drawable.popup_img_connect_18,
			R.drawable.popup_img_connect_19, R.drawable.popup_img_connect_20, R.drawable.popup_img_connect_21,
			R.drawable.popup_img_connect_22, R.drawable.popup_img_connect_23, R.drawable.popup_img_connect_24,
			R.drawable.popup_img_connect_25, R.drawable.popup_img_connect_26, R.drawable.popup_img_connect_27,
			R.drawable.popup_img_connect_28, R.drawable.popup_img_connect_29, R.drawable.popup_img_connect_30,
			R.drawable.popup_img_connect_31, R.drawable.popup_img_connect_32, R.drawable.popup_img_connect_33,
			R.drawable.popup_img_connect_34, R.drawable.popup_img_connect_35, R.drawable.popup_img_connect_36,
			R.drawable.popup_img_connect_37, R.drawable.popup_img_connect_38, R.drawable.popup_img_connect_39,
			R.drawable.popup_img_connect_40, R.drawable.popup_img_connect_41, R.drawable.popup_img_connect_42,
			R.drawable.popup_img_connect_43, R.drawable.popup_img_connect_44, R.drawable.popup_img_connect_45,
			R.drawable.popup_img_connect_46, R.drawable.popup_img_connect_47, R.drawable.popup_img_connect_48,      
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there; it
	 * is armed only by showConfirmRecordDialog and cleared in onStop.
	 */
	@SuppressLint("HandlerLeak")
	Handler expireHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLE_ID_EXPIRE) {
				Logger.d(Logger.TAG, "EXPIRE REQUESTING UI timeout : "
						+ EXPIRE_NOTI_INTERVAL);
				// Withdraws any outstanding request before closing, as the OK button of the record
				// dialog does.
				stopLiveRequest();
				finish();
			}			
		}			
	};

	/**
	 * Runs each scheduled poll on the thread that created it in onCreate; messages other than
	 * MSG_LIVE_REQUEST are only logged.
	 */
	public class RequestConnHandler extends Handler {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(Logger.TAG, "msg.what : " + msg.what);
			if(msg.what == MSG_LIVE_REQUEST) {
				confirmLiveRequest();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(Logger.TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		// Must run first, because the call icon lookup below needs the layout set in initViews.
		initViews();

		serverManager = new ASManager(this);
		serverManager.setServerManagerInterface(this);
		
		appErrorLogSender = new AppErrorLogSender(this);

		requestHandler = new RequestConnHandler();
		Intent intent = getIntent();
		this.stbVersionNumbers = intent
				.getStringArrayListExtra("STB_VN");
		this.stbMac = intent.getStringExtra("STB_MAC");
		this.stbIp = intent.getStringExtra("STB_IP");
		this.stbName = intent.getStringExtra("STB_NAME");
		this.isListMode = intent.getBooleanExtra("LIST", false);
		this.deviceType = intent.getIntExtra("DEVICE_TYPE", 0);
		
		isCallAvailable = intent.getBooleanExtra("CallAvailable", false);
		callIcon = (ImageView) findViewById(R.id.requesting_call);
		requestCount = 0;
		
		Logger.d(3, "CallAvalilable : " + isCallAvailable);

		// With more than one receiver selected the call icon is hidden; with one it follows the
		// CallAvailable extra.
		if (this.stbVersionNumbers != null) {
			int selectCnt = stbVersionNumbers.size();
			if(selectCnt > 1) {
				callIcon.setVisibility(View.INVISIBLE);
			} else if (isCallAvailable) {
				callIcon.setVisibility(View.VISIBLE);
			} else {
				callIcon.setVisibility(View.INVISIBLE);
			}
			Logger.d(Logger.TAG, "STB selectCnt : " + selectCnt);
			for (int i = 0; i < selectCnt; i++) {
				Logger.d(Logger.TAG, " VN : " + stbVersionNumbers.get(i));
			}
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay().getMetrics(metrics);
		float ratio = LteAliveUtils.getCalculateRatioWidth(this, 360);
		
		callIcon.getLayoutParams().width = metrics.widthPixels;
		// The cast applies to ratio alone, so a ratio of 2.75 is cut to 2 before multiplying and
		// the icon becomes 2 * 65 = 130 pixels high.
		callIcon.getLayoutParams().height = (int)ratio*65;
		callIcon.requestLayout();
		
		Logger.d(3, "mBroadCasterDeviceType : " + deviceType);

		sendBroadcast(new Intent("com.priralio.ltealive.exitActivity"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(Logger.TAG, "onNewIntent");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.d(Logger.TAG, "onStart");
		isStarted = true;

		// Registered here and removed in onStop, so acceptance and rejection broadcasts are
		// handled only while the screen is visible.
		initBrRemote();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(Logger.TAG, "onStop");

		deinitBrRemote();
		isStarted = false;

		// Pending polls and the expire timeout are dropped here, and nothing in onStart schedules
		// them again.
		if (requestHandler != null) {
			if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
				requestHandler.removeMessages(MSG_LIVE_REQUEST);
			}
		}

		if (expireHandler != null) {
			if (expireHandler.hasMessages(HANDLE_ID_EXPIRE)) {
				expireHandler.removeMessages(HANDLE_ID_EXPIRE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		Logger.d(Logger.TAG, "onResume");

		super.onResume();

		// Registers this instance with the tracker; finish() clears the entry again.
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(RequestingActivity.class.getSimpleName(), this);

		// This check and the network check below run on every resume, after onStart has set
		// isStarted so the warning dialogs can show.
		boolean isNoAudioState = LteAliveUtils.checkMicAvailable();
	
		//mic은 단말 모드에서만 체크
		if (isNoAudioState == true && deviceType == 0) {
			CommonDialogUtils.close(dialog);
			dialog = CommonDialogUtils.showNoAudioStateDialog(RequestingActivity.this, getString(R.string.title_noAudio), getString(R.string.popup_noAudio_text),
					getString(R.string.popup_ok), getString(R.string.popup_cancel), new CommonDialogUtils.OnFinishDialogListener() {

				@Override
				public void onFinish(int btnId) {
					// Button 0 continues in mute mode; any other button ends the screen.
					if (btnId == 0) {
						CommonDialogUtils.close(dialog);
						muteMode = true;
						checkNetworkState();
						
					} else {
						CommonDialogUtils.close(dialog);
						finish();
					}
					
				}
			});			
		} else {
			checkNetworkState();
		}
	}

	@Override
	public void finish() {
		// Every finish path in this class passes through here, so the tracker entry is cleared
		// before the activity closes.
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(RequestingActivity.class.getSimpleName(), null);
		super.finish();
	}
	
	@Override
	protected void onPause() {
		Logger.d(Logger.TAG, "onPause" + " : " + isUserConfirmed + "is StartLive : " + isLiveRequested);
		super.onPause();
		
		// A confirmed user is handing off to the camera screen, so the activity finishes without a
		// stop request; otherwise an outstanding request is withdrawn before finishing.
		if (isUserConfirmed) {
			finish();
		} else if(isLiveRequested) {
			stopLiveRequest();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(Logger.TAG, "onDestroy");

		deinitBrRemote();

		if (logoAnimation != null) {
			logoAnimation.stop();
			logoAnimation = null;
		}
		
		// Later poll and response code sees null and schedules nothing further.
		requestHandler = null;

		CommonDialog.close(dialog);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Logger.d(Logger.TAG, "onBackPressed");
		//방송 접속 중지 요청
		stopLiveRequest();
		finish();
	}

	private void checkNetworkState() {
		// For any other device type, or without the TVs' numbers (the list path), no connect request is
		// ever sent, and the screen just waits.
		if (deviceType == 0 && stbVersionNumbers != null) {
			// A null network type is handled like mobile data and leads to one of the warning
			// dialogs.
			String connectedNetworkType = DeviceInfo2
					.getConnectedNetworkType(this);
			if (connectedNetworkType != null && connectedNetworkType.equals("WIFI")) {
				//wifi면 바로 연결 요청함.
				sendLiveConnectRequest();
			} else {
				// 로밍 상태인 경우
				if (DeviceInfo2.getIsRoaming()) {
					showRoamingWarningDialog(
							getString(R.string.popup_warning_title),
							getString(R.string.popup_roaming_dialog_msg));
				} else {
					// 로밍 상태가 아닌 경우
					showChangingWarningDialog(
							getResources().getString(
									R.string.popup_warning_title),
							getResources().getString(
									R.string.popup_4g_dialog_msg));
				}
			}
		}
	}

	private void initBrRemote() {
		Logger.d(Logger.TAG, "init");

		// Calling deinit first empties the static field, so the null check below always passes and
		// a fresh receiver bound to this instance is registered.
		deinitBrRemote();
		if (brRemoteReceiver == null) {
			brRemoteReceiver = new BrRequestingUIRemote();
			brRemoteReceiver.init();
		}
	}

	private void deinitBrRemote() {
		Logger.d(Logger.TAG, "deinit");

		// The null check makes the repeated calls from onStop and onDestroy harmless.
		if (brRemoteReceiver != null) {
			brRemoteReceiver.deinit();
			brRemoteReceiver = null;
		}
	}

	public class BrRequestingUIRemote extends BroadcastReceiver {
		public static final String MyActionName = "com.priralio.ltealive.util.requestingui_remote.br.main";

		public void init() {
			Logger.d(Logger.TAG, "init");

			IntentFilter filter = new IntentFilter(MyActionName);
			// From API 33 the receiver is registered as not exported; before that, senders must
			// hold the app's broadcast permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(this, filter, LTEALiveApplication.PERMISSION_APP_BROADCAST, null);
			}
		}

		public void deinit() {
			Logger.d(Logger.TAG, "deinit");

			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(Logger.TAG, "onReceive ");

			if (intent != null) {
				boolean requestLive = intent.getBooleanExtra("REQUEST_LIVE",
						false);
				String receiver_nickname = intent.getStringExtra("RECEIVER_NICKNAME");

				String rejectType = intent.getStringExtra("REJECT_TYPE");
				// Any broadcast, acceptance or rejection, cancels the pending confirm poll.
				if (requestHandler != null) {
					if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
						requestHandler.removeMessages(MSG_LIVE_REQUEST);
					}
				}
				if (requestLive) {

					// The listener ignores btnId, so any button of the ready popup starts the
					// camera in BROADCAST mode.
					CommonDialogUtils.showBroadcastReadyPopup(RequestingActivity.this, receiver_nickname, new CommonDialogUtils.OnFinishDialogListener() {

						@Override
						public void onFinish(int btnId) {
							Logger.d(3, "방송시작");
							// Set before the camera starts, so when this activity pauses, onPause
							// finishes it without sending a stop request.
							isUserConfirmed = true;
							startCameraActivity("BROADCAST");
						}
					});
				} else {
					// A rejection passes its REJECT_TYPE straight to the record dialog, which
					// shows only the states it recognises.
					if (!isProcessingRecord) {						
						showConfirmRecordDialog(rejectType);	
					}					
				}
			}
		}
	}

	private int initViews() {
		// Window features have to be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.requesting);
		rootLayout = (RelativeLayout) findViewById(R.id.connecting_rootLayout);
		// Keeps the display on while waiting for the receivers' answers.
		rootLayout.setKeepScreenOn(true);

		activityContext = this;

		if (connectingViewHelper == null) {
			connectingViewHelper = new ToastMgr();
		}

		connectingButton = (ImageView) findViewById(R.id.connecting_button);
		connectingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopLiveRequest();
				finish();
			}
		});
		
		requestingLogo = (ImageView) findViewById(R.id.requesting_logo);
		
		isUserConfirmed = false;
		
		return 0;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(logoAnimation == null) {
			// Created once, then started again on every focus change, whether focus is gained or
			// lost.
			logoAnimation = FrameAnimationHelper.getInstance().createProgressDialogAnim(requestingLogo, popupFrames, 30);
		}
		logoAnimation.start();
	}
	
	private void stopLiveRequest() {
		// Sends at most one stop request, and only after a connect request; backing out before the
		// network dialog is answered sends nothing.
		if (serverManager != null && !isLiveStopped) {
			if(isLiveRequested) {
				serverManager.requestLiveStop(deviceType);
				lastRequestTime = System.currentTimeMillis();
				isLiveStopped = true;
			}
		}
	}
	
	private void sendLiveConnectRequest() {
		if (serverManager != null) {
			//방송 접속 요청 시도
			serverManager.requestLiveConnect(this.stbVersionNumbers, deviceType);
			isLiveRequested = true;
			lastRequestTime = System.currentTimeMillis();
		}
		// The handler belongs to the main thread, so this first poll, due 10000 ms later, runs
		// there even when this method is called from the worker thread the warning dialogs start.
		requestHandler.sendEmptyMessageDelayed(MSG_LIVE_REQUEST, LIVE_REQUEST_INTERVAL);
	}

	private void confirmLiveRequest() {
		if (serverManager != null) {			
			serverManager.requestLiveConfirm();
			lastRequestTime = System.currentTimeMillis();
		}
		// Polls 1 to 6 schedule the next one; the 7th, about 70 s after the connect request,
		// resets the count and shows the not-responding dialog instead.
		requestCount++;
		if(requestHandler != null && (requestCount < LIVE_REQUEST_TIME_MAX)) {
			requestHandler.sendEmptyMessageDelayed(MSG_LIVE_REQUEST, LIVE_REQUEST_INTERVAL);
		} else {
			//7번 요청과 에러 코드 응답 시 레코드 팝업 노출을 위해 7001 값 임의 전달.
			requestCount = 0;
			Logger.d(3, "7 Over");
			if (!isProcessingRecord) {						
				showConfirmRecordDialog("7001");
			}
		}		
	}

	private void showRecordConfirmDialog(String title, String text) {
		Logger.d(Logger.TAG, "");
		if (!isStarted)
			return;

		if (dialog != null && dialog.isShowing())
			return;

		CommonDialog.close(dialog);

		dialog = CommonDialog.show(this,
				title,
				text,
				"확인",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isUserConfirmed = true;
						CommonDialog.close(dialog);
						startCameraActivity("RECORD");
					}
				},
				"취소",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						CommonDialog.close(dialog);

					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
						CommonDialog.close(dialog);
					}
				});
	}

	private void showMirroringConnectFailedDialog(String title, String text) {
		Logger.d(Logger.TAG, "showMirroringConnectFailedDialog");

		if (!isStarted)
			return;

		if (dialog != null && dialog.isShowing())
			return;

		CommonDialogUtils.close(dialog);

		dialog = CommonDialogUtils.showRequestingDialog(this, title, text, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener() {

			@Override
			public void onFinish(int btnId) {
				if (btnId == 0) {
					isUserConfirmed = true;
					startCameraActivity("RECORD");
					CommonDialogUtils.close(dialog);

				} else if (btnId == 2) {
					CommonDialogUtils.close(dialog);
					finish();
				}
			}
		});
	}

	/**
	 * 로밍 상태의 경우 경고창 이벤트 후 처리
	 */
	private void showRoamingWarningDialog(String id, String text) {
		Logger.d(Logger.TAG, "showRoamingWarningDialog");
		if (!isStarted) return;
		
		// Any dialog already open is closed first, so the field tracks only the newest prompt.
		CommonDialogUtils.close(dialog);
		
		
		dialog = CommonDialogUtils.showRequestingDialog(this, id, text, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener() {
			
			@Override
			public void onFinish(int btnId) {
				// Button 0 sends the connect request on a new thread; button 2 closes the dialog
				// and ends the screen; other ids are ignored.
				if (btnId == 0) {
					new Thread(new Runnable() {
						public void run() {
							sendLiveConnectRequest();
						}
					}).start();
					CommonDialogUtils.close(dialog);
					
				} else if (btnId == 2) {
					CommonDialogUtils.close(dialog);
					finish();
				}
				
			}
		});
	}

	/**
	 * 로밍이 아닌 모바일 네트워크 상태의 경우 경고창
	 */
	private void showChangingWarningDialog(String id, String text) {
		Logger.d(Logger.TAG, "showChangingWarningDialog");
		if (!isStarted)
			return;

		CommonDialogUtils.close(dialog);
		
		dialog = CommonDialogUtils.showRequestingDialog(this, id, text, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener() {
			
			@Override
				public void onFinish(int btnId) {
				// Buttons are handled exactly as in the roaming dialog.
				if (btnId == 0) {
					new Thread(new Runnable() {
						public void run() {
							sendLiveConnectRequest();
						}
					}).start();
					CommonDialogUtils.close(dialog);
					
				} else if (btnId == 2) {
					CommonDialogUtils.close(dialog);
					finish();
				}
				
			}
		});
	}

	private void showChangeNetworkDialog(String id, String text) {
		Logger.d(Logger.TAG, "showChangeNetworkDialog");
		if (!isStarted)
			return;

		CommonDialogUtils.close(dialog);
		
		dialog = CommonDialogUtils.showRequestingDialog(this, id, text, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener() {
			
			@Override
			public void onFinish(int btnId) {
				if (btnId == 0) {
					new Thread(new Runnable() {
						public void run() {
							WifiManager wman = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
							wman.setWifiEnabled(false);		// wifi 비활성화
							sendLiveConnectRequest();
						}
					}).start();
					CommonDialogUtils.close(dialog);
					
				} else if (btnId == 2) {
					CommonDialogUtils.close(dialog);
					finish();
				}
				
			}
		});
	}

	private void startCameraActivity(String mode) {
		// Once a stop has been sent or an error response has arrived, no camera screen starts; for
		// device types other than 0 nothing happens here.
		if(isLiveStopped) return;
		//방송접속 처리
		if(deviceType == 0) {
			// LiveCameraActivity is used on API 23 and later, or on older devices that report Camera2
			// support. Both branches pass the same extras.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M || Mirroring.supportCamera2()) {
				Intent i = new Intent(getApplicationContext(), LiveCameraActivity.class);
				i.putExtra("SinkIP", streamingIp);
				// The port is sent as a string, so 5000 becomes the extra "5000".
				i.putExtra("SinkPort", "" + streamingPort);
				i.putExtra("CameraMode", mode);
				i.putExtra("MuteMode", muteMode);
				i.putExtra("STB_NAME", stbName);
				i.putExtra("CALL_AVAILABLE", isCallAvailable);
				i.putExtra("DEVICE_TYPE", deviceType);
				if(this.stbVersionNumbers != null) {
					i.putExtra("STB_COUNT", this.stbVersionNumbers.size());
				}
				
				// The new-task flag is needed because the activity is started from the application
				// context rather than from this activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(i);

			} else {
				Intent i = new Intent(getApplicationContext(), LiveCameraActivity.class);
				i.putExtra("SinkIP", streamingIp);
				i.putExtra("SinkPort", "" + streamingPort);
				i.putExtra("CameraMode", mode);
				i.putExtra("MuteMode", muteMode);
				i.putExtra("STB_NAME", stbName);
				i.putExtra("CALL_AVAILABLE", isCallAvailable);
				i.putExtra("DEVICE_TYPE", deviceType);
				if(this.stbVersionNumbers != null) {
					i.putExtra("STB_COUNT", this.stbVersionNumbers.size());
				}
				
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(i);
			}
		
			
			// Finishes right after the camera starts; onPause would finish too, since
			// isUserConfirmed is already set.
			this.finish();
		}
	}

	private void showSessionErrorPopup(String title, String text) {
		Logger.d(Logger.TAG, "showSessionErrorPopup");
		if (!isStarted)
			return;

		CommonDialog.close(dialog);

		dialog = CommonDialog.show(this,
				title,
				text,
				"확인",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommonDialog.close(dialog);
						// OK opens LaunchActivity with the login action and clears any activities
						// above it in its task.
						Intent intent = new Intent("com.priralio.ltealive.loginaction");
						intent.setClass(RequestingActivity.this,
								LaunchActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						RequestingActivity.this.finish();
					}
				}, false);
	}
	
	private void showErrorPopup(String title, String text) {
		Logger.d(Logger.TAG, "showErrorPopup");
		if (!isStarted)
			return;

		CommonDialog.close(dialog);

		dialog = CommonDialog.show(this,
				title,
				text,
				"확인",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RequestingActivity.this.finish();
						CommonDialog.close(dialog);
					}
				}, false);
	}

	@Override
	public void onServerResponseData(int resCode, String result) {
		Logger.d(1, "command : " + resCode + " serverData : " + result);
		// A response that fails to parse counts as a network error: the notice shows nw_err, the
		// live is marked stopped and the pending poll is dropped.
		ResponseParser parser = new ResponseParser();
		AsEnvelope data = parser.parseResponseData(result);
		
		if (data != null) {
			// This code opens the session-error popup and returns before the error logging, poll
			// cancellation and isLiveStopped update below.
			if (data.code.equals("30000004")) {
				showSessionErrorPopup(activityContext
						.getString(R.string.popup_title_noservice),
						data.desc);
				return;
			}
			
		} else {
			showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
			isLiveStopped = true;
			if (requestHandler != null) {
				if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
					requestHandler.removeMessages(MSG_LIVE_REQUEST);							
				}
			}
			return;
		}
		
		// Any code other than 22000000 is a failure: for resCode 8, 9 and 15 an error log goes out
		// with the matching broadcast path and lastRequestTime, then the server text is shown and
		// polling stops.
		if (data.code.equals("22000000") == false) {
			
			//log delivering
			if (appErrorLogSender != null) {
				switch (resCode) {
				case 8:
					appErrorLogSender.sendAppErrorLog("MAS0008", "broadcast/live_post", lastRequestTime, "11", data.code);
					break;
					
				case 9:
					appErrorLogSender.sendAppErrorLog("MAS0009", "broadcast/live_get", lastRequestTime, "11", data.code);
					break;
					
				case 15:
					appErrorLogSender.sendAppErrorLog("MAS0012", "broadcast/live_delete", lastRequestTime, "11", data.code);
					break;


				default:
					break;
				}
			}
			
			showErrorPopup(getString(R.string.msg_popup_title_notice), data.desc);
			isLiveStopped = true;
			if (requestHandler != null) {
				if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
					requestHandler.removeMessages(MSG_LIVE_REQUEST);							
				}
			}
			return;
		}
		
		// Only successful responses reach this switch.
		switch (resCode) {
			case 8:
	            streamingIp = data.body.ip;
	            // An empty or missing port keeps the previous value, 0 unless an earlier response
	            // set it; "5000" becomes 5000.
	            if(data.body.port != null && data.body.port.length() > 0) {
	            	streamingPort = Integer.valueOf(data.body.port);
	            }
	            Logger.d(2, "mStreamingIP : " + streamingIp + " mStreamingPort : " + streamingPort);
				break;
			case 9:
				if (data.code.equals("22000000")) {
					// A null or empty items list returns early.
					if(data.body.tags == null || data.body.tags.size() == 0) {
						return;
					}
					String receiverNickname = "";
					boolean isRequestLiveSuccess = false;
					// Any tag with buddyRegId 1 counts as acceptance; if several accept, the
					// nickname of the last one is kept.
					for(int i=0; i<data.body.tags.size(); i++) {
						if (data.body.tags.get(i).buddyRegId.equals("1")) {
							isRequestLiveSuccess = true;
							Logger.d(2, "STATE_REQ_LIVE_ACCEPT : " + data.body.tags.get(i).mNickname);
							receiverNickname = data.body.tags.get(i).mNickname;
						}
					}
					
					if (isRequestLiveSuccess) {
						if (requestHandler != null) {
							if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
								requestHandler.removeMessages(MSG_LIVE_REQUEST);								}
						}
						
						// The result is routed through the activity's own non-exported receiver
						// with an explicit package. Acceptance is then handled in the same path as
						// the REQUEST_LIVE broadcast that a push sends.
						Intent requestingUiInt = new Intent(BrRequestingUIRemote.MyActionName);
						requestingUiInt.setPackage(getPackageName());
						requestingUiInt.putExtra("RECEIVER_NICKNAME", receiverNickname);
			    		requestingUiInt.putExtra("REQUEST_LIVE", true);
			    		sendBroadcast(requestingUiInt);
					} else {
						// With one tag, states 2, 3, 4 and 5 open the record dialog for that
						// state; any other state leaves polling running.
						if(data.body.tags.size() == 1) {
							if(data.body.tags.get(0).buddyRegId.equals("2") 
									|| data.body.tags.get(0).buddyRegId.equals("4")
									|| data.body.tags.get(0).buddyRegId.equals("3")
									|| data.body.tags.get(0).buddyRegId.equals("5")
									) {
								//1회 요청일때 off->거부, 무응답 등은 해당 팝업 노출
								if (requestHandler != null) {
									if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
										requestHandler.removeMessages(MSG_LIVE_REQUEST);								
									}
								}
								
								if (!isProcessingRecord) {						
									showConfirmRecordDialog(data.body.tags.get(0).buddyRegId);	
								}					
								
							}
						} else {
							// With several tags the dialog opens only when every tag is in state
							// 2, 3, 4 or 5: tags 2, 3, 5 give 1 + 1 + 0 + 1 = 3, equal to the
							// size, so state 4 is shown, while tags 2 and 0 give 1 of 2 and
							// polling continues.
							int nReject = 0;
							int nOff = 0;
							int nNoResponse = 0;
							int nTimeOut = 0;
							for(int i=0; i<data.body.tags.size(); i++) {
								if(data.body.tags.get(i).buddyRegId.equals("2")){
									//2회 이상 off=거부 처리
									nReject ++;
								}
								if(data.body.tags.get(i).buddyRegId.equals("3")){
									//2회 이상 sleep 상태
									nOff ++;
								}
								if(data.body.tags.get(i).buddyRegId.equals("4")){
									//2회 이상 NORESPONSE -> 무응답
									nNoResponse ++;
								}
								if(data.body.tags.get(i).buddyRegId.equals("5")){
									//2회 이상 TIMEOUT -> 무응답
									nTimeOut ++;
								}
							}
							if(data.body.tags.size() == (nReject + nOff + nNoResponse + nTimeOut)) {
								//All reject 거부
								Logger.d(3, "All Reject...");
								if (requestHandler != null) {
									if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
										requestHandler.removeMessages(MSG_LIVE_REQUEST);								
									}
								}
								
								if (!isProcessingRecord) {						
									//2회 이상일 때는 모두 4 값으로 전달.
									showConfirmRecordDialog("4");	
								}	
							}
						}
					}
				}
				break;
			case 15:
				if (data.code.equals("22000000")) {
					// A successful stop response also marks the live as stopped, blocking any
					// later camera start.
					isLiveStopped = true;
				}
			    break;
			    
			default:
				break;
		}
	}
	
	private void showConfirmRecordDialog(String state) {
		// Set before anything else, so calls arriving while this dialog is being built find it
		// already taken.
		isProcessingRecord = true;
		String title = null;
		String text = null;
		Logger.d(3, "ProcessRecord : " + state);
		
		title = getResources().getString(R.string.popup_title_confirm_record);
		
		// States 6000 and 2 use the reject text, 7000 and 3 the sleep-on text, and 7001, 4 and 5
		// the not-responding text; any other state returns without a dialog.
		if(state.equals("6000")) {
			text = getResources().getString(R.string.popup_contents_confirm_record_reject);
			title = getResources().getString(R.string.popup_title_confirm_record);
		} else if (state.equals("7000")) {
			text = getResources().getString(R.string.popup_contents_confirm_record_sleepon);	
			title = getResources().getString(R.string.popup_title_confirm_record_sleepon);
		} else if (state.equals("7001")) {
			text = getResources().getString(R.string.popup_contents_confirm_record_not_responding);	
			title = getResources().getString(R.string.popup_title_confirm_record_not_responding);
		} else if(state.equals("2")) {
			//reject
			text = getResources().getString(R.string.popup_contents_confirm_record_reject);
			title = getResources().getString(R.string.popup_title_confirm_record);
		} else if(state.equals("5")) {
			//no response
			text = getResources().getString(R.string.popup_contents_confirm_record_not_responding);	
			title = getResources().getString(R.string.popup_title_confirm_record_not_responding);
		} else if(state.equals("3")) {
			//sleep on
			text = getResources().getString(R.string.popup_contents_confirm_record_sleepon);	
			title = getResources().getString(R.string.popup_title_confirm_record_sleepon);
		} else if(state.equals("4")) {
			//no response
			text = getResources().getString(R.string.popup_contents_confirm_record_not_responding);
			title = getResources().getString(R.string.popup_title_confirm_record_not_responding);
		} else {
			return;
		}

		CommonDialogUtils.close(dialog);
		
		if (requestHandler != null) {
			if (requestHandler.hasMessages(MSG_LIVE_REQUEST)) {
				requestHandler.removeMessages(MSG_LIVE_REQUEST);								
			}
		}

		// If the user does not press OK, this timer withdraws the request and finishes the screen
		// 60000 ms later.
		if(expireHandler != null) {
			expireHandler.sendEmptyMessageDelayed(HANDLE_ID_EXPIRE, EXPIRE_NOTI_INTERVAL);
		}
		
		dialog = CommonDialogUtils.showConfirmRecording(this, title, text, getResources().getString(R.string.popup_ok), new CommonDialogUtils.OnFinishDialogListener() {
			
			@Override
			public void onFinish(int btnId) {
				// Only button 0 clears the flag, stops the request and finishes; every button
				// closes the dialog.
				if (btnId == 0) {
					isProcessingRecord = false;
					stopLiveRequest();
					finish();
				}
				CommonDialogUtils.close(dialog);
			}
		});
	}
}
