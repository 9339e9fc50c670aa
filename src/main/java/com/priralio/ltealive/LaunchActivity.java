/*
 * Runs the app's main screen. onCreate turns away devices that have no SIM, no phone number or no
 * network. It then builds a randomly chosen panning background and wires four menu buttons, each
 * of which passes a permission check before startActionButton opens the matching screen. The first
 * onResume starts update checks and broadcast receivers. Server replies come back through
 * onServerResponseData, which routes login, registration, buddy-list and privacy-consent results
 * to their handlers. A successful login stores the session key, may ask for consent, registers
 * with the call server and push gateway, and then shows the menus; an unregistered user sees the
 * nickname registration view instead.
 */
package com.priralio.ltealive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolio.mirroring.CudoLive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.priralio.ltealive.call.CallController;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.AsProtocolConstants;
import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.gps.LocationHelper;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.push.PushGateway;
import com.priralio.ltealive.push.PushRegistrar;
import com.priralio.ltealive.service.NotificationService;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.EditDialogHelper;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.ServerSettingDialog;
import com.priralio.ltealive.util.ToastUtility;

import java.util.Stack;

/**
 * @brief LTE 라이브 메인 화면
 */

public class LaunchActivity extends BaseActivity implements ServerResponseListener {

    /**
     * 100 MiB in bytes: 100 × 1024 × 1024 = 104,857,600.
     */
    public static final int LOW_INTERNAL_STORAGE = 100 * 1024 * 1024;

    /**
     * onNewIntent treats this action as a request to log in again with the server. Intents with
     * any other action only refresh the notification popup extras.
     */
    public static final String LOGIN_ACTION = "com.priralio.ltealive.loginaction";

    public static final String AGREE_PERSONAL_INFO = "agreeInfo";

    private final int defaultMode = 1;

    private Activity activity = null;

    /**
     * The one popup slot shared by every dialog method and listener in this class. Each show
     * method closes whatever it holds before assigning the new dialog, so only one popup from this
     * screen is tracked at a time. checkPlayServices also overwrites it with the platform error
     * dialog.
     */
    private Dialog dialog = null;

    ImageView gradientImage;
    ImageView backgroundImage;

    private LinearLayout settingLayout = null;
    private LinearLayout infoLayout = null;

    private LinearLayout serviceLayout = null;
    private LinearLayout serviceKidsLayout = null;
    private ImageView sendMediaIcon = null;
    private ImageView serviceKidsIcon = null;
    private TextView sendMediaText = null;
    private TextView serviceKidsText = null;

    private TextView mainText1 = null;
    private TextView mainText2 = null;
    private TextView registerText = null;
    private LinearLayout profileLayout = null;
    private TextView profileText = null;
    private ImageView newIcon = null;
    /**
     * Set in onResume only when the active network is metered and background data is restricted on
     * API 24 or later. Nothing in this class sets it back to false. While it is true,
     * handleLoginResponse skips the consent popup for an unregistered user.
     */
    private boolean backgroundRestricted = false;
    /**
     * Comes from the newest entry of the last buddy-list reply. onDestroy uses it to post
     * notification kind 3 instead of 0 for pending buddies.
     */
    private boolean isSeniorRequest;

    /**
     * Holds the entries of the buddy-list reply while the received-buddy popup is open. It is
     * cleared as soon as that popup reports any result.
     */
    private Stack<AsEntry> buddyStack = new Stack<>();
    /**
     * Limits buddy-list requests to one per visible session. It is set when a request goes out and
     * cleared in onStop and onNewIntent, so each return to the foreground can ask again.
     */
    private boolean buddyListRequested = false;

    private LinearLayout sendMediaLayout = null;

    private Animation backgroundAnimation = null;

    /**
     * Created only once by initServices and then kept. deinitServices does not stop or clear it,
     * so later initServices calls reuse the same instance.
     */
    private AppUpdateChecker macAddressTask = null;

    private UpdateChecker playStoreHelper = null;


    /**
     * Registered in initServices and unregistered in deinitServices. It is null whenever it is not
     * registered, which prevents a second unregister.
     */
    private BrFromUpdateHelper updateReceiver = null;

    /**
     * Re-created and registered on every onResume and unregistered in onStop. It is nulled each
     * time so that neither initServices nor deinitServices touches a stale registration.
     */
    private BrControlLaunchActivity controlReceiver = null;

    /**
     * Makes the startup branch in onResume run only on the first resume after the layout is ready.
     */
    private boolean initialized = false;

    private boolean exitRequested = false;

    private boolean startFlag = false;

    /**
     * Set only after every view and listener in onCreate is wired. The early returns for a missing
     * SIM, airplane mode, no network or no phone number leave it false, so onResume never starts
     * services on a device that was turned away.
     */
    private boolean layoutReady = false;

    /**
     * Set in onDestroy. onServerResponseData drops any reply that arrives after this, so handlers
     * never touch views or show dialogs on a destroyed screen.
     */
    private boolean destroyed = false;
    /**
     * Stops showAirplaneErrorPopup from replacing its own open copy when the same broadcast
     * arrives repeatedly.
     */
    private boolean airplaneErrorShown = false;

    /**
     * Records whether the last consent request agreed. When the consent reply succeeds, true
     * triggers a fresh login and false finishes the screen and exits the process.
     */
    private boolean privacyAgreed = false;

    /**
     * Set by the major-update, phase-update and service-unavailable broadcasts. While it is true,
     * a successful login does not show the server notice, so the notice cannot replace the update
     * or service popup. showUpdatePopup clears it on confirm.
     */
    private boolean updateRequired = false;

    /**
     * The location flag sent with requestPrivacyAgree after registration succeeds. The consent
     * popup for an unregistered user also sets it, together with the stored pref_locationyn.
     */
    private boolean locationAgreed = false;

    /**
     * True after a login reply is handled successfully. It is cleared when a new login is
     * requested through onNewIntent and when the session error popup is confirmed.
     */
    private boolean loginCompleted = false;

    /**
     * Volume-key letters, U for up and D for down, collected by dispatchKeyEvent. A pause of 1500
     * ms or more restarts the sequence.
     */
    private String keySequence = "";

    /**
     * Kept so a register request that times out can be sent again with the same nickname.
     */
    private String pendingNickname = null;

    /**
     * Time of the most recent server request. It is passed to every error-log report so the server
     * can relate a failing reply to the request that caused it.
     */
    private long lastRequestTime = 0;

    private long lastKeyTime = 0;

    /**
     * From the NOTI_MOVE_ACTIVITY extra. After a successful login, 0 opens SettingTvListActivity
     * and 1 opens HistoryActivity; any other value, including the default -1, leads to a
     * buddy-list request instead.
     */
    private int notiMoveActivity = -1;

    /**
     * From the NOTI_POPUP extra, -1 when the extra is absent. Only value 0 shows a popup.
     */
    private int notiPopupType = -1;

    /**
     * From the DEVICE_TYPE extra. With 0, the first resume calls initServices; with any other
     * value it only posts a delayed message to xmppHandler.
     */
    private int deviceType = 0;

    private String notiPopupMessage = "";

    private String notiPopupTitle = "안내";

    /**
     * The activity registers itself as listener, so every reply to a request made through this
     * manager returns to onServerResponseData with the request code of that request.
     */
    ASManager serverManager = null;

    AppErrorLogSender appErrorLogSender = null;

    private WifiManager wifiManager = null;
    // 통화서버 가입 로그인 결과 처리 핸들러
    Handler xmppHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 401 is a successful login. The call-server session is only needed to register,
            // so it logs out at once, detaches this handler and stores registerCallServer = true,
            // which keeps handleLoginResponse from logging in again. What 402 only detaches,
            // leaving the flag false, so the next successful server login retries.
            switch (msg.what){
                case 401:
                    Logger.d(3,"XMPP Login Success");
                    CallController.getInstance().logout();
                    CallController.getInstance().addHandler(null);
                    PrefUtil.setBooleanDefault(LaunchActivity.this, "registerCallServer", true);
                    break;
                case 402:
                    Logger.d(3,"XMPP Login Failed");
                    CallController.getInstance().addHandler(null);
                    break;

            }

        }
    };
    /**
     * The steps run in a fixed order. Stored flags are reset first, then the device checks may end
     * the activity early, and only after they pass are the server manager, background and buttons
     * built. Any early return leaves serverManager null and layoutReady false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays false while this screen is alive; onDestroy sets it back to true.
        AppConstants.isRegistServer = false;

        PrefUtil.setString(this, "pref_address", null);

        // Resets the log-enable timestamp and the upload flag at every launch, so neither carries
        // over from an earlier process.
        PreferenceHelper.getDefaultSharedPreferences(this).edit().putLong("appLogEnableTime", 0).apply();
        PreferenceHelper.getDefaultSharedPreferences(this).edit().putBoolean("FileUploading", false).apply();

        long now = System.currentTimeMillis();
        // encrypted_change is written only once. A missing value (read as -1) or 0 is replaced
        // with the current time, and later launches keep that first timestamp.
        if (PreferenceHelper.getDefaultSharedPreferences(this).getLong("encrypted_change", -1) <= 0) {
            PreferenceHelper.getDefaultSharedPreferences(this).edit().putLong("encrypted_change", now).apply();
        }

        AsProtocolConstants.serverType = PrefUtil.getInt(this, AsProtocolConstants.asServerLabel);
        // A stored -1 counts as unset. The server type then defaults to 2 and is saved, so later
        // launches read 2 back instead of defaulting again.
        if ( AsProtocolConstants.serverType == -1 ) {
            AsProtocolConstants.serverType = 2;
            PrefUtil.setInt(this, AsProtocolConstants.asServerLabel, AsProtocolConstants.serverType);
        }

        Logger.d(3, "ServerMode - AS : " + AsProtocolConstants.serverType );

        // requestWindowFeature must be called before setContentView; the platform throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        mainText1 = (TextView) findViewById(R.id.main_text1);
        mainText2 = (TextView) findViewById(R.id.main_text2);
        newIcon = findViewById(R.id.new_icon);
        registerText = (TextView) findViewById(R.id.main_text1_1);
        profileLayout = (LinearLayout) findViewById(R.id.start_profile);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Logger.d(Logger.levelHigh, "onCreate");
        activity = this;

        // The checks run in this order: SIM, airplane mode, network, phone number. The first one
        // that fails stops setup. A SIM, airplane or phone-number failure shows a toast and
        // finishes at once, while a network failure shows a popup and leaves finishing to its
        // button.
        if(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_ABSENT)
        {
            // SIM없음
            ToastUtility.show(this, getResources().getString(R.string.usim_err), Toast.LENGTH_LONG);
            if(isFinishing() != true) finish();
            return;
        }

        if(DeviceInfo2.isAirPlaneModeOn(this)) {
            ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_airplane), Toast.LENGTH_LONG);
            if(isFinishing() != true) finish();
            return;
        }

        if(DeviceInfo2.isNetworkConnected(this) != true) {
            showNotAvailableService(getString(R.string.popup_title_noservice), getString(R.string.msg_popup_notsupport_network_text));
            return;
        }

        // 유심에 HP번호가 없을 경우
        if(DeviceInfo2.getCTN(this) == null) {

            ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_text), Toast.LENGTH_LONG);

            if(isFinishing() != true) finish();
            return;
        }

	    // The background-data restriction status only exists from API 24. When it is ENABLED a
	    // popup appears, but setup below still continues. Result 0 opens this package's
	    // data-restriction settings page and finishes the screen; result 2 just finishes it.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switch (LteAliveUtils.getDataRestrictionStatus(this)) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    Logger.d(3, "RESTRICT_BACKGROUND_STATUS_DISABLED");
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    Logger.d(3, "RESTRICT_BACKGROUND_STATUS_ENABLED");
                    CommonDialogUtils.close(dialog);
                    dialog = CommonDialogUtils.showDataSaverPopup(this, getString(R.string.popup_title_noservice), new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int result) {
                            if (result == 0) {
                                Intent settingIntent = new Intent(
                                        android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                                        Uri.parse("package:" + getPackageName()));
                                startActivity(settingIntent);
                                if (!isFinishing()) finish();
                            } else if (result == 2) {
                                CommonDialogUtils.close(dialog);
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        }
                    });
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    Logger.d(3, "RESTRICT_BACKGROUND_STATUS_WHITELISTED");
                    break;
            }
        }

        notiMoveActivity = getIntent().getIntExtra("NOTI_MOVE_ACTIVITY", -1);

	    // TRANSFER_MODE defaults to 1 when it reads -1, which counts as unset.
	    if ( PrefUtil.getInt(this, "TRANSFER_MODE") == -1 ) {
            PrefUtil.setInt(this, "TRANSFER_MODE", 1 );
        }

	    serverManager = new ASManager(this);
        serverManager.setServerManagerInterface(this);

        appErrorLogSender = new AppErrorLogSender(this);

        // 배경 이미지 4종 중 하나를 임의로 선택
        int n = (int) (System.currentTimeMillis() % 4);
        int resId = 0;
        int time = 0;

        // Example: a timestamp ending in ...1002 gives 1002 % 4 = 2, which picks bg_main_02 with a
        // 16000 ms pan. Remainders 0 and 1 use 10000 ms; 2 and 3 use 16000 ms.
        switch(n) {
            case 0:
                resId = R.drawable.bg_main;
                time = 10000;
                break;
            case 1:
                resId = R.drawable.bg_main_01;
                time = 10000;
                break;
            case 2:
                resId = R.drawable.bg_main_02;
                time = 16000;
                break;
            default:
                resId = R.drawable.bg_main_03;
                time = 16000;
                break;
        }

        int width = getResources().getDrawable(resId).getIntrinsicWidth();
        int height = getResources().getDrawable(resId).getIntrinsicHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int realWidth = dm.widthPixels;
        int realHeight = dm.heightPixels;

        // Scales the image to full screen height while keeping its aspect ratio. Example: a
        // 2160×1920 image on a 1080×1920 screen gives 2160 × 1920 / 1920 = 2160 px, wider than the
        // screen, so the pan has room. The cast to double keeps the division from truncating
        // before the result is converted back to int.
        int ratioW = (int) ((double) width * realHeight / height);
        Logger.d(Logger.levelHigh, "[Display Width] : " + realWidth);
        Logger.d(Logger.levelHigh, "[Display Height] : " + realHeight);
        Logger.d(Logger.levelHigh, "[Resized Width ] : " + ratioW);
        Logger.d(Logger.levelHigh, "[Display Density] : " + dm.densityDpi);

        // Gradation, background image set
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 decodes at half width and half height, which is a quarter of the
        // pixels. It is always used for the gradient, but for the background only on the one
        // device model matched by name below; other models decode the background at full size.
        options.inSampleSize = 2;
        gradientImage = (ImageView) findViewById(R.id.main_gradient);
        backgroundImage = (ImageView) findViewById(R.id.main_background);

        gradientImage.setLayoutParams(new FrameLayout.LayoutParams(ratioW, realHeight));
        gradientImage.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.bg_main_gradation, options)));
        if(Build.MODEL.equalsIgnoreCase("LG-F600L"))
        {
            backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(ratioW, realHeight));
            backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resId, options)));
        }else{
            backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(ratioW, realHeight));
            backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resId)));
        }

        // Background animation set
        backgroundAnimation = new TranslateAnimation(0, realWidth/2 - realWidth, 0, 0);
        // The pan moves from x 0 to realWidth/2 − realWidth, for example −540 px on a 1080 px
        // screen, and then reverses forever. The time picked above sets how long each leg takes.
        backgroundAnimation.setFillAfter(true);
        backgroundAnimation.setRepeatCount(Animation.INFINITE);
        backgroundAnimation.setRepeatMode(Animation.REVERSE);
        backgroundAnimation.setDuration(time);
        backgroundImage.startAnimation(backgroundAnimation);

        mainText1 = (TextView) findViewById(R.id.main_text1);
        mainText2 = (TextView) findViewById(R.id.main_text2);
        newIcon = findViewById(R.id.new_icon);

        registerText = (TextView) findViewById(R.id.main_text1_1);
        profileLayout = (LinearLayout) findViewById(R.id.start_profile);
        // Tapping the profile area, which setLoginViewState shows only to unregistered users,
        // opens the nickname registration popup.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserRegisterPopup(getResources().getString(R.string.popup_profile_title));
            }
        });
        profileText = (TextView) findViewById(R.id.main_text1_2);
        serviceKidsIcon = (ImageView) findViewById(R.id.start_service_kids_ico);
        sendMediaIcon = (ImageView) findViewById(R.id.start_sendMedia_ico);
        serviceKidsText = (TextView) findViewById(R.id.start_service_kids_txt);
        sendMediaText = (TextView) findViewById(R.id.start_sendMedia_txt);

        // Marks the layout as complete so the first onResume may call initServices.
        layoutReady = true;

        /**
         * 일반 LTE 생중계
         */
        serviceLayout = (LinearLayout) findViewById(R.id.start_service);
        // All four menu buttons use the same flow with their own type: 1 live, 3 kids, 4 settings,
        // 2 media. If the type's permissions are granted, the action starts at once. Otherwise,
        // when the type's permission_* preference is false and not every permission is granted, an
        // explanation dialog comes first and its result 0 continues. Either way,
        // showPermissionPopup returning true starts the action; otherwise
        // onRequestPermissionsResult, using the type as request code, retries it.
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.d(3, "onClick");

                if (PermissionManager.getInstance(LaunchActivity.this).isPermissionGrantedType(1)) {
                    startActionButton(1);
                } else {
                    if (!PrefUtil.getBooleanDefault(LaunchActivity.this, "permission_live") && !PermissionManager.getInstance(LaunchActivity.this).isAllGrantedType(1)) {
                        CommonDialog.close(dialog);
                        dialog = CommonDialogUtils.showSelectionPermissionConfirm(activity, 1, new CommonDialogUtils.OnFinishDialogListener() {
                            @Override
                            public void onFinish(int result) {
                                if (result == 0) {
                                    CommonDialog.close(dialog);
                                    if  (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 1)) {
                                        startActionButton(1);
                                    }

                                } else if (result == 2) {
                                    CommonDialog.close(dialog);
                                }
                            }
                        });
                    } else {
                        if (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 1)) {
                            startActionButton(1);
                        }
                    }
                }
            }
        });

        /**
         * 키즈 LTE 생중계
         */
        serviceKidsLayout = (LinearLayout) findViewById(R.id.start_service_kids);
        serviceKidsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PermissionManager.getInstance(LaunchActivity.this).isPermissionGrantedType(3)) {
                    startActionButton(3);
                } else {
                    if (!PrefUtil.getBooleanDefault(LaunchActivity.this, "permission_call") && !PermissionManager.getInstance(LaunchActivity.this).isAllGrantedType(3)) {
                        CommonDialog.close(dialog);
                        dialog = CommonDialogUtils.showSelectionPermissionConfirm(activity, 3, new CommonDialogUtils.OnFinishDialogListener() {
                            @Override
                            public void onFinish(int result) {
                                if (result == 0) {
                                    CommonDialog.close(dialog);
                                    if  (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 3)) {
                                        startActionButton(3);
                                    }

                                } else if (result == 2) {
                                    CommonDialog.close(dialog);
                                }
                            }
                        });
                    } else {
                        if (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 3)) {
                            startActionButton(3);
                        }
                    }
                }
            }
        });
        // Only changes the pressed look. Returning false leaves the event unconsumed, so the click
        // listener still fires. Dragging beyond the touch slop restores the normal look. Example:
        // with a slop of 16 px on a view 300 px wide, x = 320 meets 320 ≥ 316 and resets, while x
        // = 310 keeps the pressed look.
        serviceKidsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(3, "Touch");

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    serviceKidsIcon.setBackgroundResource(R.drawable.main_ico_call_press);
                    serviceKidsText.setTextColor(Color.parseColor("#333333"));
                } else if (action == MotionEvent.ACTION_UP) {
                    serviceKidsIcon.setBackgroundResource(R.drawable.main_ico_call_normal);
                    serviceKidsText.setTextColor(Color.parseColor("#ffffff"));

                } else if (action == MotionEvent.ACTION_MOVE) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int threshold = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if ((x < 0 - threshold) || (x >= v.getWidth() + threshold) || (y < 0 - threshold) || (y >= v.getHeight() + threshold)) {
                        serviceKidsIcon.setBackgroundResource(R.drawable.main_ico_call_normal);
                        serviceKidsText.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                return false;
            }
        });

        /**
         * 정보
         */
        infoLayout = (LinearLayout) findViewById(R.id.main_info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        // Opened with FLAG_ACTIVITY_NEW_TASK, and reachable before login because only
		        // setStartButtonsVisible and setLoginViewState change this layout's clickability
		        // and visibility.
		        Intent intent = new Intent(activity, InformationActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        /**
         * 설정
         */
        settingLayout = (LinearLayout)findViewById(R.id.main_setting);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings uses type 4, and PermissionManager stores its skip flag under
                // permission_setting.
                if (PermissionManager.getInstance(LaunchActivity.this).isPermissionGrantedType(4)) {
                    startActionButton(4);
                } else {
                    if (!PrefUtil.getBooleanDefault(LaunchActivity.this, "permission_setting") && !PermissionManager.getInstance(LaunchActivity.this).isAllGrantedType(4)) {
                        CommonDialog.close(dialog);
                        dialog = CommonDialogUtils.showSelectionPermissionConfirm(activity, 4, new CommonDialogUtils.OnFinishDialogListener() {
                            @Override
                            public void onFinish(int result) {
                                if (result == 0) {
                                    CommonDialog.close(dialog);
                                    if  (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 4)) {
                                        startActionButton(4);
                                    }

                                } else if (result == 2) {
                                    CommonDialog.close(dialog);
                                }
                            }
                        });
                    } else {
                        if (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 4)) {
                            startActionButton(4);
                        }
                    }
                }

            }
        });


        /**
         * 미디어전송
         */
        sendMediaLayout = (LinearLayout) findViewById(R.id.start_sendMedia);
        sendMediaLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PermissionManager.getInstance(LaunchActivity.this).isPermissionGrantedType(2)) {
                    startActionButton(2);
                } else {
                    if (!PrefUtil.getBooleanDefault(LaunchActivity.this, "permission_send_picture") && !PermissionManager.getInstance(LaunchActivity.this).isAllGrantedType(2)) {
                        CommonDialog.close(dialog);
                        dialog = CommonDialogUtils.showSelectionPermissionConfirm(activity, 2, new CommonDialogUtils.OnFinishDialogListener() {
                            @Override
                            public void onFinish(int result) {
                                if (result == 0) {
                                    CommonDialog.close(dialog);
                                    if  (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 2)) {
                                        startActionButton(2);
                                    }

                                } else if (result == 2) {
                                    CommonDialog.close(dialog);
                                }
                            }
                        });
                    } else {
                        if (PermissionManager.getInstance(LaunchActivity.this).showPermissionPopup(LaunchActivity.this, 2)) {
                            startActionButton(2);
                        }
                    }
                }

            }
        });
        // Same pressed-look handling as the kids button, using the album icons.
        sendMediaLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.d(3, "Touch");

                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    sendMediaIcon.setBackgroundResource(R.drawable.main_ico_album_press);
                    sendMediaText.setTextColor(Color.parseColor("#333333"));
                } else if (action == MotionEvent.ACTION_UP) {
                    sendMediaIcon.setBackgroundResource(R.drawable.main_ico_album_normal);
                    sendMediaText.setTextColor(Color.parseColor("#ffffff"));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int threshold = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if ((x < 0 - threshold) || (x >= v.getWidth() + threshold) || (y < 0 - threshold) || (y >= v.getHeight() + threshold)) {
                        sendMediaIcon.setBackgroundResource(R.drawable.main_ico_album_normal);
                        sendMediaText.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                return false;
            }
        });

        // Passing true hides the live and settings buttons and makes settings and info
        // unclickable. A successful login with Play services available calls this with false to
        // reveal them.
        setStartButtonsVisible(true);

	    deviceType = getIntent().getIntExtra("DEVICE_TYPE", 0);

        notiPopupType = getIntent().getIntExtra("NOTI_POPUP", -1);
	    notiPopupMessage = getIntent().getStringExtra("NOTI_POPUP_MSG");
	    notiPopupTitle = getIntent().getStringExtra("NOTI_POPUP_TITLE");

        // Missing or empty extras fall back to the generic network error text and the default
        // title.
        if(notiPopupMessage == null || notiPopupMessage.length() == 0) {
            notiPopupMessage = getString(R.string.nw_err);
        }

	    if(notiPopupTitle == null || notiPopupTitle.length() == 0) {
	        notiPopupTitle = "안내";
        }

	    if(notiPopupType != -1) {

	        // In onCreate, type 0 uses the exit popup, whose button ends the app.
	        switch(notiPopupType) {
                case 0:
                    showExitErrorPopup(notiPopupTitle, notiPopupMessage);
                    break;
                default:
                    break;
            }
        }

        LocationHelper.getInstance(this).init();

        // GPS updates start only when LocationHelper reports that location may be read. onDestroy
        // stops them.
        if(LocationHelper.getInstance(this).isGetLocation()){
            LocationHelper.getInstance(this).startUpdateGPS();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(Logger.levelHigh, "onNewIntent");
	    // Cleared so that the next onResume asks for the buddy list again.
	    buddyListRequested = false;
        if ( intent.getAction() != null && intent.getAction().equals(LOGIN_ACTION)  )
        {
            loginCompleted = false;
            if ( serverManager != null ) {
                serverManager.requestLoginUser();
                lastRequestTime = System.currentTimeMillis();
            } else {
                // serverManager can still be null if onCreate returned early, so a new manager is
                // created and wired to this listener before the login request is sent.
                serverManager = new ASManager(this);
                serverManager.setServerManagerInterface(this);
                serverManager.requestLoginUser();
                lastRequestTime = System.currentTimeMillis();
            }
        }

        if ( intent != null ) {
            notiPopupType = intent.getIntExtra("NOTI_POPUP", -1);
            notiPopupMessage = intent.getStringExtra("NOTI_POPUP_MSG");
            notiPopupTitle = intent.getStringExtra("NOTI_POPUP_TITLE");
        }

        if(notiPopupMessage == null || notiPopupMessage.length() == 0) {
            notiPopupMessage = getString(R.string.nw_err);
        }

        if(notiPopupTitle == null || notiPopupTitle.length() == 0) {
            notiPopupTitle = "안내";
        }

        // Unlike in onCreate, type 0 here shows a popup that only closes itself and leaves the app
        // running.
        if(notiPopupType != -1) {

            switch(notiPopupType) {
                case 0:
                    showErrorPopup( notiPopupTitle, notiPopupMessage );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        Logger.d(Logger.levelHigh, "onResume");
        super.onResume();
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        //데이터사용시 백그라운드 데이터 사용 제한 여부 확인(N 이상만 가능)
        if(connMgr.isActiveNetworkMetered() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            switch (connMgr.getRestrictBackgroundStatus()){
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    Logger.i(Logger.levelDev,"[dev01@] disable");
                    //백그라운드 데이터 사용중으로 수신시 대기혹은 지연없이 즉시 수신처리 가능.
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    Logger.i(Logger.levelDev,"[dev01@] whitelisted");
                    //현재 apk가 화이트리스트에 있으므로 즉시 수신처리 가능
                    break;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    Logger.i(Logger.levelDev,"[dev01@] enable");
                    backgroundRestricted = true;
                    //백그라운드 데이터 사용 제한 됨.
                    break;
            }
        }
        // A receiver that is still registered is removed before a fresh one is registered, so the
        // same broadcast is never delivered twice.
        if(controlReceiver != null) {
            Logger.i(Logger.levelDev, "[dev01@] 친구요청용 재 등록.");
            controlReceiver.deinit();
            controlReceiver = null;
        }
        controlReceiver = new BrControlLaunchActivity();
        controlReceiver.init();

        // 세션키가 있으면 친구 목록 요청
        if(serverManager != null && !buddyListRequested) {
            try {
                String sessionKey = PrefUtil.getString(getApplicationContext(),
                        "pref_sessionkey");
                // The key is non-empty only after a login or register reply in this process has
                // stored one, because onDestroy blanks it. The catch keeps a failed read from
                // stopping onResume.
                if (!sessionKey.isEmpty()) {
                    buddyListRequested = true;
                    serverManager.requestBuddyList();
                }
            }catch (Exception e){
                Logger.d(Logger.levelDev,"[dev01@] 프리페어런스 세션키 null");
            }
    }
        // Records this screen as the current activity; onDestroy clears the record.
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(LaunchActivity.class.getSimpleName(), this);

        if ( serviceLayout != null ) {
            serviceLayout.setClickable(true);
        }

        String backUpSetting = PrefUtil.getString(this, "registration_id");

        // Runs once, and only when onCreate reached the end of its view setup.
        if ( layoutReady == true && initialized == false ) {
            initialized = true;
            if (deviceType == 0) {
                Logger.i(Logger.levelDev, "[dev01@] resume");
                initServices();
            } else {
                if (xmppHandler != null) {
                    // Other device types skip initServices and only post message 0 to xmppHandler
                    // after 2000 ms.
                    xmppHandler.sendEmptyMessageDelayed(0, 2000L);
                }
            }
        }
        boolean isExistWaitingBuddy = PreferenceHelper.getDefaultSharedPreferences(this).getBoolean("isExistWaitingBuddy", false);
        Logger.d(3, "isExistWaitingBuddy" + " : " + isExistWaitingBuddy);
        // The new-badge icon follows the isExistWaitingBuddy preference, which defaults to hidden
        // when the preference is missing.
        if( isExistWaitingBuddy ){
            newIcon.setVisibility(View.VISIBLE);
        }else{
            newIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        Logger.d(Logger.levelHigh, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.d(Logger.levelHigh, "onDestroy");
        super.onDestroy();
        // Set before teardown continues, so a server reply arriving during or after destruction is
        // ignored.
        destroyed = true;
        AppConstants.isRegistServer = true;

        LteAliveUtils.recycleBackground(gradientImage);
        LteAliveUtils.recycleBackground(backgroundImage);

	    // All three notifications are cleared, then at most one summary is posted again, with
	    // buddies taking priority over missed calls. Example: buddy_count 2 and missed_call_count
	    // 5 posts kind 0, or 3 for a senior request, with count 2 opening this screen. With
	    // buddy_count 0 it posts kind 1 with count 5 opening CallHistoryActivity.
	    LiveNotificationHelper noti = new LiveNotificationHelper(this.getApplicationContext(), null);
        noti.cancelNewLTEALiveNoti();
	    noti.cancelLTEALiveNoti();
        noti.cancelCallNoti();

	    int mssedCallCount = PreferenceHelper.getDefaultSharedPreferences(this).getInt("missed_call_count", 0);
	    int buddyCount = PreferenceHelper.getDefaultSharedPreferences(this).getInt("buddy_count", 0);
	    Logger.d(Logger.levelHigh, "Cancel Noti " + mssedCallCount + buddyCount);
	    if ( buddyCount > 0 ) {
            LiveNotificationHelper helper = new LiveNotificationHelper(this.getApplicationContext(), LaunchActivity.class);
            helper.showNewLTEALiveNoti((isSeniorRequest ? 3 : 0), buddyCount, false);
        } else if ( mssedCallCount > 0 ) {
            LiveNotificationHelper helper = new LiveNotificationHelper(this.getApplicationContext(), CallHistoryActivity.class);
            helper.showNewLTEALiveNoti(1, mssedCallCount, false);
        }

        // Blanking the session key means the next onResume will not request the buddy list until a
        // new login stores a key.
        PrefUtil.setString(this, "pref_sessionkey", "");

        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(null, null);

        Logger.i(Logger.levelDev, "[dev01@] ");
        // Unregisters push registration and both receivers. The null checks inside make this safe
        // after onStop has already removed controlReceiver.
        deinitServices();

        LocationHelper.getInstance(this).stopUpdateGPS();

        Intent serviceIntent = new Intent(this, NotificationService.class);
        stopService(serviceIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.i(Logger.levelDev, "[dev01@] onStop");
        super.onStop();
        if(controlReceiver != null){
            controlReceiver.deinit();
            controlReceiver = null;

        }
        // Cleared so that returning to the foreground lets onResume request the buddy list again.
        buddyListRequested = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(3, "requestCode : " + requestCode + " resultCode : " + resultCode);

        // Only request code 1 with RESULT_OK acts, opening the pairing menu as type 1; other
        // results are ignored.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    startMenuActivity(1);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if(event.getAction()==KeyEvent.ACTION_DOWN){

            long currentTime = System.currentTimeMillis();

            // A key press after 1500 ms or more of silence clears a non-empty sequence and is
            // itself dropped. Example: Up, Down, a 2 s pause, then Up leaves the sequence empty
            // rather than "U", and the next press starts fresh. Keys other than volume add nothing
            // but still update lastKeyTime.
            if(keySequence != null && !(keySequence != null && keySequence.length() == 0) && ( lastKeyTime <= currentTime - 1500 ) ) {
                keySequence = "";
            } else {
                switch(event.getKeyCode()){
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        keySequence += "U";
                        break;

                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        keySequence += "D";
                        break;
                }
            }

            lastKeyTime = currentTime;

            Logger.d(Logger.levelHigh, "dispatchKeyEvent : " + event.getKeyCode() + " PASS : " + keySequence);

            // Both hidden menus open only while Logger.logEnabled is true. The sequence is cleared
            // after a match, so the same presses do not trigger twice.
            if (Logger.logEnabled && keySequence != null && keySequence.equals("UDUUD")) {
                ServerSettingDialog.showMenuSeverSelect(this);

                keySequence = "";
            }

            if ( Logger.logEnabled  ) {
                if ( keySequence != null && keySequence.equals("UUUDDD")) {
                    ServerSettingDialog.showVoiceOption(this);
                    keySequence = "";
                }
            }
        }

        // The event is always passed on, so the volume still changes while the sequence is being
        // collected.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        Logger.d(Logger.levelHigh, "onBackPressed");
        // Finishes this screen and then asks the tracker to run the app-wide exit.
        finish();

        CurrentActivityTracker.getInstance(this).processApplicationExit();

        CommonDialog.close(dialog);
    }

    private void initServices() {
        Logger.e(Logger.levelHigh,  "init");

        // Clears any registrations from an earlier call. This also removes the controlReceiver
        // that onResume has just registered, which is why a new one is created right below.
        deinitServices();

        if(controlReceiver == null)
        {
            controlReceiver = new BrControlLaunchActivity();
            controlReceiver.init();
        }

        if(updateReceiver == null)
        {
            updateReceiver = new BrFromUpdateHelper();
            updateReceiver.init();
        }

        // The update checker and the store helper are created only when absent, so repeated
        // initServices calls never start a second check.
        if(macAddressTask == null)
        {
            macAddressTask = new AppUpdateChecker(activity, 2);
            macAddressTask.setMacAddress(DeviceInfo2.getP2pMacAddress());
            macAddressTask.start();
        }



        if(playStoreHelper == null)
        {
            playStoreHelper = new UpdateChecker(this);
            playStoreHelper.init();
        }
    }

    private void deinitServices() {
        Logger.d(Logger.levelHigh, "deinit");

        // Push deregistration runs on every call, even when no receiver is registered.
        PushRegistrar.getInstance(this).deInit();

        if(controlReceiver != null)
        {
            controlReceiver.deinit();
            controlReceiver = null;
        }

        if(updateReceiver != null)
        {
            updateReceiver.deinit();
            updateReceiver = null;
        }

    }

    private void showRoamingWarningDialog(String message, String datausage)
    {
        Logger.d(Logger.levelHigh, "showRoamingWarningDialog");
        CommonDialog.close(dialog);
        // Confirm only closes the popup. Cancel and the back-key cancel both close it and finish
        // the screen.
        dialog = CommonDialog.show(this, message, datausage, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                            }
                        }).start();
                        CommonDialog.close(dialog);
                    }
                }, "취소",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                        finish();
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommonDialog.close(LaunchActivity.this.dialog);
                        finish();
                    }
                });
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Earlier
        // versions require senders to hold the app's own broadcast permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, LTEALiveApplication.PERMISSION_APP_BROADCAST, null);
        }
    }

    private void startMenuActivity(int type)
    {
        Intent intent = new Intent(LaunchActivity.this, PairingSelectActivity.class);
        // The pairing screen reads menuType to pick its mode; callers pass 1 for live and 2 for
        // media.
        intent.putExtra("menuType", type);
        startActivity(intent);
    }

    /**
     * @brief 알림 팝업을 표시한다.
     * @param title 팝업의 title 문자열
     * @param message 팝업의 message 문자열
     */
    private void showNotAvailableService(String title, String message) {
        Logger.d(Logger.levelHigh, "showNotAvailableService");
        CommonDialog.close(dialog);
        // Its only button ends the whole app instead of just closing the popup.
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitRequested = true;

                        finish();

                        CurrentActivityTracker.getInstance(LaunchActivity.this).processApplicationExit();
                        CommonDialog.close(dialog);
                    }
                }, false);
    }

    private void showNoticePopup(String title, String message) {
        Logger.d(Logger.levelHigh, "showNotice");
        CommonDialog.close(dialog);
        // Shows a server message that only closes on confirm; login flow continues underneath.
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                    }
                }, false);
    }

    private void showUpdatePopup(String title, String message) {
        Logger.d(Logger.levelHigh, "showUpdateDialog");
        CommonDialog.close(dialog);
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store is opened only when Play services are available; otherwise a
                        // toast explains why. Either way the app then exits, so updateRequired is
                        // cleared as it is no longer needed.
                        if(checkPlayServices()) UpdateChecker.gotoPlaystore(activity);
                        else                    ToastUtility.show(LaunchActivity.this, getResources().getString(R.string.msg_popup_notsupport_playstore), Toast.LENGTH_LONG);
                        exitRequested = true;
                        updateRequired = false;
                        finish();

                        CurrentActivityTracker.getInstance(LaunchActivity.this).processApplicationExit();
                        CommonDialog.close(dialog);
                    }
                }, false);
    }

    private void setLoginViewState(boolean unregister) {

        // With true, only the registration text and profile area show, so the user can do nothing
        // but register. With false, the push gateway is registered again and the live, settings
        // and info controls appear while kids and media stay hidden.
        if ( unregister == true ) {
            settingLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.GONE);
            serviceKidsLayout.setVisibility(View.GONE);
            sendMediaLayout.setVisibility(View.GONE);
            mainText1.setVisibility(View.GONE);
            mainText2.setVisibility(View.GONE);
            registerText.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.VISIBLE);
            profileText.setVisibility(View.VISIBLE);
        } else {
            // 푸시게이트 등록
            Logger.d(Logger.levelHigh, "[NEW] Start regsterPushG/W");
            // This runs every time the logged-in view is shown, independent of the PUSHGW_REG and
            // phone-number check in handleLoginResponse.
            PushGateway.registerPushGW(this, PrefUtil
                    .getString(this, "registration_id"));
            settingLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            serviceLayout.setVisibility(View.VISIBLE);
            serviceKidsLayout.setVisibility(View.GONE);
            sendMediaLayout.setVisibility(View.GONE);
            mainText1.setVisibility(View.VISIBLE);
            mainText2.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.GONE);
            profileLayout.setVisibility(View.GONE);
            profileText.setVisibility(View.GONE);
        }
    }

    private void showUserRegisterPopup(String title) {
        Logger.d(Logger.levelHigh, "showUserRegister");
        CommonDialog.close(dialog);

        // Result 1 is confirm. The nickname is kept in pendingNickname so that a timed-out
        // register request can be resent, and the reply comes back as request code 1.
        dialog = EditDialogHelper.showModifyUser(this, 3001, new EditDialogHelper.OnEditDialogListener() {
            @Override
            public void onEditDialogClick(String nickName, int result) {
                CommonDialog.close(dialog);
                if ( result == 1 ) {
                    pendingNickname = nickName;
                    CommonDialog.close(dialog);

                    if ( serverManager != null ) {
                        serverManager.requestRegisterUser(nickName);
                        lastRequestTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    private void setStartButtonsVisible(boolean isVisibled) {
        // Kids and media are always hidden here, whatever the argument. With true, live and
        // settings become INVISIBLE, which keeps their space in the layout, and settings and info
        // stop taking clicks.
        serviceKidsLayout.setVisibility(View.GONE);

        serviceLayout.setVisibility(isVisibled ? View.INVISIBLE : View.VISIBLE);
        sendMediaLayout.setVisibility(View.GONE);

        settingLayout.setVisibility(!isVisibled ? View.VISIBLE : View.INVISIBLE);

        settingLayout.setClickable(!isVisibled);
        infoLayout.setClickable(!isVisibled);
    }

    /**
     * @brief 알림 팝업을 표시한다.
     * @param title 팝업의 title 문자열
     * @param message 팝업의 message 문자열
     */
    private void showExitErrorPopup(String title, String message) {
        Logger.d(Logger.levelHigh, "showErrorPopup");
        CommonDialog.close(dialog);
        // Its button finishes the screen and runs the app-wide exit, so any error shown through it
        // is final.
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                        CurrentActivityTracker.getInstance(LaunchActivity.this).processApplicationExit();
                        CommonDialog.close(dialog);
                    }
                }, false);
    }


    private void showErrorPopup(String title, String message) {
        Logger.d(Logger.levelHigh, "showErrorPopup");
        CommonDialog.close(dialog);
        // Unlike showExitErrorPopup, this one only closes itself and leaves the app running.
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                    }
                }, false);
    }

    private void handleLoginResponse ( AsEnvelope response ) {
        // Three cases. 22000000 stores the session and continues login; 22000017 handles an
        // unregistered user; any other code is reported to the error log and ends in an exit
        // popup.
        if ( response.code.equals("22000000") ) {
            Logger.d(Logger.levelHigh, "Login Success");
            if ( response.body.sessionKey != null ) {
                Logger.d(Logger.levelHigh, "Login Success : session key received");
                PrefUtil.setString(this, "pref_sessionkey", response.body.sessionKey);
            }
            if ( response.body.nickname != null ) {
                Logger.d(Logger.levelHigh, "nickname : " + response.body.nickname);
                PrefUtil.setString(this, "pref_nickname", response.body.nickname);
            }

            // 세션키가 있으면 친구 목록 요청
            if(!buddyListRequested) {

                try {
                    String sessionKey = PrefUtil.getString(getApplicationContext(),
                            "pref_sessionkey");
                    if (!sessionKey.isEmpty()) {
                        buddyListRequested = true;
                        serverManager.requestBuddyList();
                    }
                }catch (Exception e){
                    Logger.d(Logger.levelDev,"[dev01@] 프리페어런스 세션키 null");
                }
            }

            if ( response.body.agreeYn != null ) {
                Logger.d(Logger.levelHigh, "mAgreeYN : " + response.body.agreeYn);
                // Consent is asked again when agreeYn is N, or when locationYn is missing or the
                // text "null". The return stops the rest of login here; the consent reply, handled
                // as request code 22, then logs in again when privacyAgreed is true.
                if ( response.body.agreeYn.equals("N") || response.body.locationYn == null || response.body.locationYn.equalsIgnoreCase("null")) {
                    CommonDialogUtils.close(dialog);
                    dialog = CommonDialogUtils.showPrivateAgreePopup(this, response.body.agreeYn, new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int result) {
                            Logger.d(3, "result : " + result);
                            // Result 1 agrees to personal information but not location, 0 agrees
                            // to both, and 2 refuses both. Only result 2 leaves privacyAgreed
                            // false, which later ends the app.
                            if ( result == 1 ) { // 위치정보미동의
                                CommonDialogUtils.close(dialog);
                                if ( serverManager != null ) {
                                    serverManager.requestPrivacyAgree(true, false);
                                    lastRequestTime = System.currentTimeMillis();
                                    privacyAgreed = true;
                                }
                            } else if ( result == 0 ) { // 전체 동의
                                CommonDialogUtils.close(dialog);
                                if ( serverManager != null ) {
                                    serverManager.requestPrivacyAgree(true, true);
                                    lastRequestTime = System.currentTimeMillis();
                                    privacyAgreed = true;
                                }
                            } else if ( result == 2 ) { // 전체 미동의
                                CommonDialogUtils.close(dialog);
                                if ( serverManager != null ) {
                                    serverManager.requestPrivacyAgree(false, false);
                                    lastRequestTime = System.currentTimeMillis();
                                    privacyAgreed = false;
                                }
                            }
                        }
                    });
                    return;
                }
            }
            // 통화서버에 아직 가입하지 않았으면 로그인하여 가입
            if(!PrefUtil.getBooleanDefault(this,"registerCallServer")) {
                Logger.d(3,"통화서버 가입을 위한 Login");
                CallController.getInstance().addHandler(xmppHandler);
                CallController.getInstance().init(this);
                // Logs in to the call server only when no session is connected yet; the outcome
                // arrives at xmppHandler as message 401 or 402.
                if ( !CallController.getInstance().isConnected() ) {
                    CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
                }
            }

            if ( response.body.locationYn != null ) {
                PreferenceHelper.getDefaultSharedPreferences(this).edit().putString("LocationYN", response.body.locationYn).apply();
            }

            // Without Play services, the menus stay hidden. For a recoverable error,
            // checkPlayServices shows a dialog that finishes the screen when dismissed.
            if (checkPlayServices()) {
                PushRegistrar.getInstance(this).setRegID();
                setStartButtonsVisible(false);
            }

            String registId = PrefUtil.getString(this, "registration_id");
            String ctn = PrefUtil.getString(this, "pref_ctn");
            boolean isPushReg = PrefUtil.getBoolean(this, "PUSHGW_REG");

            boolean isCtnChanged = false;
            // Example: a stored pref_ctn of A while the device now reports B counts as changed, as
            // does a missing stored value. The current number is saved further down for the next
            // comparison.
            if ( ctn == null ) {
                Logger.d(Logger.levelHigh, "PREF CTN is NULL");
                isCtnChanged = true;
            } else {
                if ( ctn != null && ctn.equals(DeviceInfo2.getCTN(this)) ) {
                    isCtnChanged = false;
                } else {
                    Logger.d(Logger.levelHigh, "CTN is Change");
                    isCtnChanged = true;
                }
            }

            // The push gateway is registered only when a registration id exists and either
            // PUSHGW_REG is false or the phone number changed; otherwise the earlier registration
            // is kept.
            if ( registId == null ) {
                Logger.d(Logger.levelHigh, "RegId is Null ");
            } else if ( registId != null ) {
                if ( isPushReg == false || isCtnChanged ) {
                    if ( isPushReg == false ) {
                        Logger.w(Logger.levelHigh, "Not Register PushGW...");
                    }
                    if ( isCtnChanged ) {
                        Logger.w(Logger.levelHigh, "CTN is Changed");
                    }
                    Logger.d(Logger.levelHigh, "Start regsterPushG/W");
                    PushGateway.registerPushGW(this, registId);
                } else {
                    Logger.d(Logger.levelHigh, "Already regsterPushG/W");
                }
            }

            PrefUtil.setString(this, "pref_ctn", DeviceInfo2.getCTN(this));

            // Only the first pair's message is shown, and only when no update popup needs the
            // dialog slot.
            if ( response.body != null && response.body.pairs != null && response.body.pairs.size() > 0 ) {
                Logger.d(Logger.levelHigh, "Already 1111111111regsterPushG/W");
                if ( response.body.pairs.get(0) != null) {
                    Logger.d(Logger.levelHigh, "Already 2222222222regsterPushG/W");
                    if ( updateRequired == false ) {
                        showNoticePopup( getResources().getString(R.string.popup_title_notice), response.body.pairs.get(0).message );
                    }
                }
            }
            setLoginViewState(false);
            loginCompleted = true;
            // A notification can ask to open a screen after login. Value 0 opens TV settings and 1
            // opens history; otherwise the buddy list is requested if it has not been requested
            // yet.
            if ( notiMoveActivity == 0 ) { // 설정 이동

                Intent intent = new Intent( this, SettingTvListActivity.class );
                startActivity(intent);

            } else if ( notiMoveActivity == 1 ) { // 통화기록 이동

                Intent intent = new Intent( this, HistoryActivity.class );
                startActivity(intent);

            } else {
		        if(serverManager!=null && !buddyListRequested)
                {
                    buddyListRequested = true;
                    serverManager.requestBuddyList();
                }
            }
        } else if ( response.code.equals("22000017") ) {  /**< 등록되지 않은 사용자 */
            // The nickname is cleared for an unregistered user. If both consent answers are
            // already stored, the registration view shows at once; otherwise the consent popup
            // comes first, unless background data is restricted.
            PrefUtil.setString(this, "pref_nickname", "");

            String mAgreeYN = PrefUtil.getString(this, "pref_agreeyn");
            String mLocationYN = PrefUtil.getString(this, "pref_locationyn");

            if ( mAgreeYN != null && mLocationYN != null ) {
                setLoginViewState(true);
            } else {

                if (!backgroundRestricted) {
                    CommonDialogUtils.close(dialog);
                    dialog = CommonDialogUtils.showPrivateAgreePopup(this, null, new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int result) {
                            // Results 0 and 1 store Y for personal information and Y or N for
                            // location, then show the registration view. Result 2 finishes the
                            // screen and ends the process.
                            if (result == 1) { // 위치정보미동의
                                CommonDialogUtils.close(dialog);
                                Logger.d(Logger.levelHigh, "Login NoRegister");

                                setLoginViewState(true);
                                locationAgreed = false;
                                PrefUtil.setString(LaunchActivity.this, "pref_agreeyn", "Y");
                                PrefUtil.setString(LaunchActivity.this, "pref_locationyn", "N");
                            } else if (result == 0) { // 전체 동의
                                CommonDialogUtils.close(dialog);
                                setLoginViewState(true);
                                locationAgreed = true;
                                PrefUtil.setString(LaunchActivity.this, "pref_agreeyn", "Y");
                                PrefUtil.setString(LaunchActivity.this, "pref_locationyn", "Y");
                            } else if (result == 2) { // 전체미동의
                                locationAgreed = false;
                                CommonDialogUtils.close(dialog);
                                if (isFinishing() != true) {
                                    finish();
                                    System.exit(0);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            // The request time and the failing code go to the error log, and the server message is
            // then shown in a popup that exits the app.
            if ( appErrorLogSender != null ) {
                appErrorLogSender.sendAppErrorLog("MAS0001", "broadcast/user_get", lastRequestTime, "2", response.code);
            }
            showNoticeErrorPopup(response.message);
        }
    }

    private void showNewBuddyPopup(boolean isSuccess, AsEnvelope response) {
        Logger.d(3, "showNewBuddyPopup : " + isSuccess);
        if(isSuccess) {

            // received_buddy defaults to true, so the first buddy reply shows the popup and then
            // sets the flag to false. Later replies only show the new icon and check the badge.
            boolean isSideMenuVisible = PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).getBoolean("received_buddy", true);
            if ( isSideMenuVisible ) {
                newIcon.setVisibility(View.VISIBLE);
                PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("received_buddy", false).apply();

				// The buddies are pushed in list order, so peek() returns the last one in the
				// response. serviceId equal to "2" marks a senior request.
				for (AsEntry buddyInfo : response.body.entries) {
					// Entries are pushed in list order, so the last one ends up on top.
					buddyStack.push(buddyInfo);
				}

				isSeniorRequest = "2".equalsIgnoreCase(buddyStack.peek().serviceId);
				Logger.d(Logger.levelDev, "[dev01@] senior 요청 ? " + isSeniorRequest);
				CommonDialogUtils.close(dialog);
				String title = getString(isSeniorRequest ? R.string.popup_received_senior_title : R.string.popup_received_buddy_title);
				String content = getString(isSeniorRequest ? R.string.popup_received_senior_content : R.string.popup_received_buddy_content);

				dialog = CommonDialogUtils.showRecevedBuddyConfirmPopup(this, title, content, new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int result) {
                        // Result 0 opens the pairing screen and result 2 only closes the popup.
                        // The stack is cleared for every result, so the next reply starts from
                        // empty.
                        if (result == 0) {
                            CommonDialogUtils.close(dialog);
                            Intent intent = new Intent(LaunchActivity.this, PairingSelectActivity.class);
                            startActivity(intent);
                        } else if (result == 2) {
                            CommonDialogUtils.close(dialog);
                        }
                        buddyStack.clear();
                    }
                });
            } else {
                newIcon.setVisibility(View.VISIBLE);
                // A non-zero badge count with last_badge equal to 1 opens the call history screen
                // directly.
                if(LteAliveUtils.getBadgeCount(this) != 0) {
                	Logger.d(3, "IconBadge is Exist");

                    if ( PreferenceHelper.getDefaultSharedPreferences(this).getInt("last_badge", 0) == 1 ) {
                        Intent intent = new Intent(this, CallHistoryActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
        else {
            newIcon.setVisibility(View.GONE);
            if(LteAliveUtils.getBadgeCount(this) != 0) {
                Logger.d(3, "IconBadge is Exist");

                if ( PreferenceHelper.getDefaultSharedPreferences(this).getInt("last_badge", 0) == 1 ) {
                    Intent intent = new Intent(this, CallHistoryActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    private void handleRegisterResponse ( AsEnvelope response ) {
        // For a timeout, the error is logged and the same nickname is sent again. Success stores
        // the session key and sends the consent request, whose reply under request code 22 with
        // privacyAgreed true logs in again.
        if ( response.code.equals("30000004") ) { // session time out
            if ( appErrorLogSender != null ) {
                appErrorLogSender.sendAppErrorLog("MAS0002", "broadcast/user_post", lastRequestTime, "2", response.code);
            }
            if ( serverManager != null ) {
                serverManager.requestRegisterUser(pendingNickname);
                lastRequestTime = System.currentTimeMillis();
            }
        } else if ( response.code.equals("22000000") ) {
            if ( response.body.sessionKey != null ) {
                Logger.d(Logger.levelHigh, "Register Success : session key received");
                PrefUtil.setString(this, "pref_sessionkey", response.body.sessionKey);
            }

            String locationYN = PrefUtil.getString(this, "pref_locationyn");
            // Y and N match case-insensitively. Any other value, or none, leaves locationAgreed as
            // it was.
            if ( locationYN != null && locationYN.equalsIgnoreCase("Y") ) {
                locationAgreed = true;
            } else if ( locationYN != null && locationYN.equalsIgnoreCase("N") ) {
                locationAgreed = false;
            }

            if ( serverManager != null ) {
                serverManager.requestPrivacyAgree(true, locationAgreed);
                lastRequestTime = System.currentTimeMillis();
                privacyAgreed = true;
            }
        } else {
            if ( appErrorLogSender != null ) {
                appErrorLogSender.sendAppErrorLog("MAS0002", "broadcast/user_post", lastRequestTime, "2", response.code);
            }
        }
    }

    private void showNoticeErrorPopup(String message) {
        // Always uses the exit popup with the notice title, so the app ends when it is confirmed.
        showExitErrorPopup(getString(R.string.msg_popup_title_notice), message);
    }

    private void showSessionErrorPopup(String title, String message) {
        Logger.d(Logger.levelHigh, "showSessionErrorPopup");
        CommonDialog.close(dialog);
        // On confirm, the session key is blanked so that nothing reuses it, and the process ends.
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                        loginCompleted = false;
                        PrefUtil.setString(LaunchActivity.this, "pref_sessionkey", "");
                        finish();
                        System.exit(0);
                    }
                }, false);
    }

    private void showAirplaneErrorPopup(String title, String message) {
        // The flag blocks repeats while the popup is open; its button then ends the process.
        if(airplaneErrorShown) return;
        airplaneErrorShown = true;
        Logger.d(Logger.levelHigh, "showAirPlaneError");
        CommonDialog.close(dialog);
        dialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                        finishAffinity();
                        System.exit(0);
                        airplaneErrorShown = false;
                    }
                }, false);
    }

    public boolean checkPlayServices() {
        // Returns true only when Play services are available. A recoverable error shows the
        // platform dialog with request code 9000, and dismissing that dialog finishes the screen;
        // an unrecoverable one is only logged. Both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        Logger.d(Logger.levelHigh, "resultCode : " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                Logger.d(Logger.levelHigh, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(3, "onRequestPermissionsResult permissions : " + permissions + " grantResults : " + grantResults);
        // Request codes are the same as the action types. Only the first grant result is checked,
        // and then showPermissionPopup is asked again so that any remaining permissions can be
        // requested before the action starts.
        switch(requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ( PermissionManager.getInstance(this).showPermissionPopup(this, 1) ){
                        startActionButton(1);
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ( PermissionManager.getInstance(this).showPermissionPopup(this, 2) ){
                        startActionButton(2);
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ( PermissionManager.getInstance(this).showPermissionPopup(this, 3) ){
                        startActionButton(3);
                    }
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if ( PermissionManager.getInstance(this).showPermissionPopup(this, 4) ){
                        startActionButton(4);
                    }
                }
                break;
        }
    }

    @Override
    public void onServerResponseData(int requestCode, String response) {

        // Replies that arrive after onDestroy are dropped here.
        if ( destroyed ) return;

        Logger.d(1, "command : " + requestCode + " serverData : " + response);

        AsEnvelope mappingData = new ResponseParser().parseResponseData(response);

        // A reply that cannot be parsed, or any reply carrying 30000004, ends in the session
        // popup, which exits the app. Neither reaches the handlers below.
        if ( mappingData == null ) {
            showSessionErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
            return;
        } else if ( mappingData != null && mappingData.code.equals("30000004") ) {
            showSessionErrorPopup(getString(R.string.msg_popup_title_notice), mappingData.message );
            return;
        }

        // Request codes not listed here are ignored.
        switch (requestCode) {
            case 0: // 로그인
                handleLoginResponse(mappingData);
                break;
            case 4: // 친구 목록
                showNewBuddyPopup( LteAliveUtils.isExistReceivedBuddy(mappingData), mappingData );
                break;
            case 1: // 사용자 등록
                handleRegisterResponse(mappingData);
                break;
            case 22: // 개인정보 동의
                // A successful consent reply either logs in again or ends the app, depending on
                // privacyAgreed. A failed reply is only reported.
                if ( mappingData != null && mappingData.code.equals("22000000") ) {
                    if ( privacyAgreed == true ) {
                        if ( serverManager != null ) {
                            serverManager.requestLoginUser();
                            lastRequestTime = System.currentTimeMillis();
                        }
                    } else {
                        if(isFinishing() != true){
                            finish();
                            System.exit(0);
                        }
                    }

                    return;
                } else {
                    if ( appErrorLogSender != null ) {
                        appErrorLogSender.sendAppErrorLog("MAS0017", "broadcast/privacy-agree", lastRequestTime, "2", mappingData.code);
                    }
                }
                break;
        }
    }

    public void startActionButton(int type) {
        // Types 1 and 3 need CudoLive support and a phone number on the SIM. Type 1 opens the
        // pairing menu and type 3 the kids pairing screen in a new task. Types 2 and 4 open the
        // media menu and settings without those checks.
        switch(type) {
            case 1:
                if(CudoLive.isSupport(this) != true) {
                    ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_text), Toast.LENGTH_LONG);
                }
                else {
                    // 유심에 HP번호가 없을 경우
                    if(DeviceInfo2.getCTN(this) == null) {

                        ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_text), Toast.LENGTH_LONG);
                    }else{

                        startMenuActivity(1);
                    }
                }
                break;
            case 2:
                startMenuActivity(2);
                break;
            case 3:
                if(CudoLive.isSupport(this) != true) {
                    ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_text), Toast.LENGTH_LONG);
                }
                else {
                    // 유심에 HP번호가 없을 경우
                    if(DeviceInfo2.getCTN(this) == null) {
                        ToastUtility.show(this, getResources().getString(R.string.msg_popup_notsupport_text), Toast.LENGTH_LONG);
                    }
                    else {
                        Intent intent = new Intent(activity, KidsPairingSelectActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                break;
            case 4:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * Receives commands from the update and service checks, and from error sources. It is
     * registered in initServices and removed in deinitServices.
     */
    public class BrFromUpdateHelper extends BroadcastReceiver {

        public static final String MyActionName =
                "com.priralio.ltealive.LaunchActivity.br.update";

        public static final String MyActionType = "action_type";

        /**
         * Values of the action_type extra. A missing extra reads as 0 (NONE_UPDATE), which falls
         * to the default branch and only logs.
         */
        public static final int   NONE_UPDATE  = 0;
        public static final int   MINOR_UPDATE = 1;
        public static final int   MAJOR_UPDATE = 2;
        public static final int   PHASE_UPDATE = 3;
        public static final int   NOT_AVAILABLE_SERVICE = 4;
        public static final int   AVAILABLE_SERVICE = 5;
        public static final int	  PROCESS_FINISH = 401;
        public static final int EXIT_APP = 400;
        public static final int   PROCESS_USIM_FINISH = 402;

        public static final int SESSION_ERROR = 6;
        public static final int SERVER_ERROR = 7;

        private boolean created = false;

        public BrFromUpdateHelper() {
            created = true;
        }

        public void init() {
            Logger.d(Logger.levelHigh, "init");

            if (false == created) {
                Logger.d(Logger.levelHigh, "instance was not created!!");
                return;
            }

            IntentFilter intentFilter = new IntentFilter(MyActionName);
            // Uses registerAppReceiver, so only the app's own broadcasts are received.
            registerAppReceiver(this, intentFilter);
            Logger.d(Logger.levelHigh, "action name : " + MyActionName);
        }

        public void deinit() {
            Logger.d(Logger.levelHigh, "deinit");

            if (false == created) {
                Logger.e(Logger.levelHigh, "instance was not created!!");
                return;
            }

            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(Logger.levelHigh, "onReceive");

            String receivedAction = intent.getAction();

            // Any other action is logged and ignored.
            if (!receivedAction.equals(MyActionName)) {
                Logger.d(Logger.levelHigh, "unkown action!! (action : %s)" + intent.getAction());
                return;
            }

            int type = intent.getIntExtra(MyActionType, 0);

            switch (type) {
                // A minor update only shows the popup. Major and phase updates also set
                // updateRequired, so the login notice cannot replace the popup.
                case MINOR_UPDATE:
                    Logger.d(Logger.levelHigh, "update level : minor");
                    showUpdatePopup(getResources().getString(R.string.popup_title_appupdate), getResources().getString(R.string.popup_content_appupdate));
                    break;
                case MAJOR_UPDATE:
                    Logger.d(Logger.levelHigh, "update level : major");
                    showUpdatePopup(getResources().getString(R.string.popup_title_appupdate), getResources().getString(R.string.popup_content_appupdate));
                    updateRequired = true;
                    break;
                case PHASE_UPDATE:
                    Logger.d(Logger.levelHigh, "update level : phase");
                    showUpdatePopup(getResources().getString(R.string.popup_title_appupdate), getResources().getString(R.string.popup_content_appupdate));
                    updateRequired = true;
                    break;
                case NOT_AVAILABLE_SERVICE:
                    Logger.d(Logger.levelHigh, "NOT_AVAILABLE_SERVICE");
                    // The popup's button ends the app, and updateRequired keeps the login notice
                    // from covering it.
                    showNotAvailableService(getResources().getString(R.string.popup_title_noservice), getResources().getString(R.string.popup_content_noservice));
                    updateRequired = true;
                    break;
                case AVAILABLE_SERVICE:
                    Logger.d(Logger.levelHigh, "AVAILABLE_SERVICE");
                    // The service is confirmed available, so login starts now.
                    if ( serverManager != null ) {
                        serverManager.requestLoginUser();
                        lastRequestTime = System.currentTimeMillis();
                    }
                    break;
                case EXIT_APP:
                    Logger.d(Logger.levelHigh, "EXIT_APP");
                    // Runs the app-wide exit and still sends a login request if the manager
                    // exists.
                    CurrentActivityTracker.getInstance(getApplicationContext()).processApplicationExit();
                    if ( serverManager != null ) {
                        serverManager.requestLoginUser();
                        lastRequestTime = System.currentTimeMillis();
                    }
		            break;
                case SESSION_ERROR:
                    showSessionErrorPopup(getString(R.string.popup_title_noservice), getString(R.string.popup_session_error));
                    break;
                case SERVER_ERROR:
                    Logger.d(Logger.levelHigh, "SERVER_ERROR");
                    showSessionErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
                    break;
                case PROCESS_FINISH:
                    Logger.d(Logger.levelHigh, "PROCESS_FINISH");
                    // Shows the airplane-mode popup, which ends the process when confirmed.
                    showAirplaneErrorPopup(getString(R.string.popup_title_noservice), getString(R.string.msg_popup_notsupport_airplane));
                    break;
                case PROCESS_USIM_FINISH:
                    Logger.d(Logger.levelHigh, "PROCESS_USIM_FINISH");
                    // USIM errors reuse the session popup, so the session key is cleared and the
                    // process ends on confirm.
                    showSessionErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.usim_err));
                    break;
                default:
                    Logger.d(Logger.levelHigh, "update level : unknown (%d)" + type);
                    break;
            }

            return;
        }
    }

    /**
     * LaunchActivity 제어 명령을 수신하는 브로드캐스트 리시버
     */
    public class BrControlLaunchActivity extends BroadcastReceiver {

        public static final String	MyActionName = "com.priralio.ltealive.LaunchActivity.br.controllaunchactivity";

        public static final String MyActionType = "status_id";

        /**
         * Values of the status_id extra. A missing extra reads as 0 and only gets logged.
         */
        public static final int CONTROL_CREATE = 1;
        public static final int CONTROL_DESTROY = 2;
        public static final int UPDATE_BUDDY_LIST	=	3;

        private static final String mTAG	= "BrFromControlActivity";

        /**
         * Intent 필터에 action 을 등록하고 브로드캐스트 리시버 초기화 함수
         */
        public void init() {
            Logger.d(Logger.levelHigh, "init");

            IntentFilter intentFilter = new IntentFilter(MyActionName);
            // Uses registerAppReceiver, so only the app's own broadcasts are received. onResume
            // and initServices both call this on a new instance after removing the old one.
            registerAppReceiver(this, intentFilter);
            return;
        }

        /**
         * 브로드캐스트 리시버 등록 해제 함수
         */
        public void deinit() {
            Logger.d(Logger.levelHigh, "deinit");
            unregisterReceiver(this);
            return;
        }

        /** 제어 명령 수신 처리
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(Logger.levelHigh, "onReceive");

            int statusID = intent.getIntExtra(MyActionType , 0);
            Logger.i(Logger.levelDev, "[dev01@] Control type : " + statusID);
            switch (statusID) {
                case CONTROL_CREATE:
                    Logger.d(Logger.levelHigh, "Rcv CONTROL_CREATE");
                    break;
                case CONTROL_DESTROY:
                    Logger.d(Logger.levelHigh, "Rcv CONTROL_DESTROY");
                    // Finishes this screen and then runs the app-wide exit.
                    finish();
                    CurrentActivityTracker.getInstance(LaunchActivity.this).processApplicationExit();
                    break;
                case UPDATE_BUDDY_LIST:
                    // Requests the buddy list directly, without checking or setting
                    // buddyListRequested, so every broadcast sends a new request.
                    serverManager.requestBuddyList();
                    break;
                default:
                    Logger.d(Logger.levelHigh, "Rcv unknown mseeage (id : %d)" + statusID);
                    break;
            }
            return;
        }
    }
}
