/*
 * Runs the incoming-call screen. It rings or vibrates, lets the user answer by video or voice or
 * reject, shows elapsed time during an answered voice call, and records missed calls. Buttons go
 * through handleActionButton to acceptCall or rejectCall. Those either ask the AS server, whose
 * replies arrive in onServerResponseData, or go straight to processCallAllow and CallController.
 * CallController events reach callEventHandler, which drives login, ringing, accept success and
 * the remote ends of the call, while two broadcast receivers react to the phone line state and to
 * ringer-mode changes. Shared state is answerState (null until decided, then "1" video, "2" voice,
 * "3" rejected or hung up, "4" missed because the phone line rang), callMode, isLoginDone and
 * isCallStopRequested; the 65-second timeout posted in onCreate is cancelled on each answer or
 * reject path.
 */
package com.priralio.ltealive;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrolio.mirroring.Mirroring;
import com.priralio.ltealive.call.CallController;
import com.priralio.ltealive.camera.CallCameraActivity;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.service.NotificationService;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.ubox.FileUploadActivity;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.GlideBitmapPool;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.DummyFileUtility;
import com.priralio.ltealive.util.FrameAnimationHelper;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.ToastUtility;
import com.priralio.wcp.common.util.Utils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Implements ServerResponseListener so the ASManager created in onCreate can hand AS replies back
 * to onServerResponseData.
 */
public class ReceiveCallActivity extends BaseActivity implements ServerResponseListener {
    RelativeLayout mainLayout;
    LinearLayout voiceBtnIconLayout;
    LinearLayout voiceButtonText;
    LinearLayout buttonLayout;
    LinearLayout buttonTextLayout;
    Button mBtnVideoCall;
    Button mBtnVoiceCall;
    Button mBtnRejectCall;
    Button mBtnHangupCall;

    Button muteButton;
    ImageView profileImage;
    TextView nicknameText;
    TextView passedTimeText;
    TextView infoText;
    TextView payText;
    TextView vnText;
    TextView audioOptionText;
    private TextView extraText;

    /**
     * vn keys the profile picture lookup, the missed-call records, the displayed number and every
     * kids-call server request made here.
     */
    String vn;
    String stbName;
    /**
     * Enabler address and port from the launching intent; they are only passed on as SinkIP and
     * SinkPort to CallCameraActivity on a video answer.
     */
    String enablerIp;
    String enablerPort;
    /**
     * Chooses the signalling path. "20000" goes through the AS server (requestKidsCallAllow,
     * requestCallStop), while other values go straight to CallController. "26000" also changes the
     * notification flag, the accept argument, the missed-call flag "Y" and the screen opened on a
     * video answer.
     */
    String callType;
    /**
     * Default passed as CALL_TYPE to VideoCallActivity; message 413 from CallController overwrites
     * it.
     */
    String videoMode = "VIDEO_BOTH";

    /**
     * Filled from the stored preference during onCreate; a login reply with a key stores the new
     * key under the same preference.
     */
    String sessionKey;
    ASManager serverManager;
    AppErrorLogSender appErrorLogSender;
    LiveNotificationHelper callNoti;
    Dialog popupDialog;

    /**
     * Created in onStart and torn down in onStop. A null value means "not registered", so every
     * register is matched by exactly one unregister.
     */
    private CatchCallStateReceiver phoneStateReceiver = null;
    private RingerModeChangedReceiver ringerModeReceiver = null;

    public final int callTimeoutMillis = 65000;
    /**
     * Set from the buddy list reply (true when LteAliveUtils finds vn as a confirmed buddy) and
     * handed to CallController.updateVideoQuality just before a video accept.
     */
    boolean videoQualityHigh = false;

    /**
     * True from onResume until onDestroy. While it is false, callEventHandler drops every message
     * and no error popup or network dialog is shown.
     */
    boolean isActivityRunning = false;
    /**
     * Ring start time, sent as the timestamp of every missed-call record; it is reset when
     * CallController reports ringing (306).
     */
    long ringStartTime = 0;
    /**
     * Private message code that callEventHandler posts to itself, so ringing starts from the
     * handler's own queue after the ring event has been processed.
     */
    public final int msgStartRinging = 1001;

    /**
     * Set on the first accept success (405) and cleared on login failure, logout, disconnect or
     * call end. It keeps 405 from being handled twice and gates requestCallStop when
     * processCallAllow hangs up.
     */
    boolean isCallConnected = false;
    public final int stateIdle = 0;
    public final int stateActive = 1;
    /**
     * Makes requestCallStop go to the server at most once, whichever of the hang-up, back,
     * phone-state, disconnect or call-end paths gets there first.
     */
    boolean isCallStopRequested = false;
    /**
     * Cleared by the failure and end messages; onPause posts the incoming-call notification only
     * while this is still true and nothing has been answered.
     */
    boolean isCallPending = true;
    /**
     * Set by the teardown in finish or onDestroy, so that the other one and onPause do not repeat
     * it.
     */
    boolean isFinishRequested = false;
    /**
     * Set by message 417 so that the next teardown skips CallController.logout for a connection
     * that is already gone; the teardown clears it again.
     */
    private boolean isServerDisconnected = false;

    /**
     * Seconds shown by timerHandler; it is reset to 0 when a voice call is accepted.
     */
    int callElapsedSeconds = 0;
    /**
     * 0 while ringing, or after a video answer until the screen is replaced; 1 once
     * processCallAllow accepts a voice call. It chooses the notification text, how back and
     * hang-up end the call, and whether volume keys only silence the ring.
     */
    int callMode = 0;

    ImageView loadingView;
    FrameAnimationHelper.FramesSequenceAnimation frameAnimation;
    /**
     * Voice-call stream volume, saved while the mic is muted and restored on unmute or in
     * onDestroy; the volume keys also rewrite it during a call.
     */
    int savedVolume = 0;
    /**
     * Time of the last AS request, reported together with the server's error code to
     * AppErrorLogSender.
     */
    long lastRequestTime = 0;

    String answerState = null;
    /**
     * Set by a login reply carrying a session key or by a successful buddy list reply. A voice
     * answer, a reject while ringing, a video answer on "20000" and the off-hook reject all wait
     * for it.
     */
    boolean isLoginDone = false;

    CALL_END_STATE callEndState = CALL_END_STATE.CALL_END_NORMAL;

    /**
     * Held only while ringing in normal ringer mode; stopRinging stops and clears it.
     */
    Ringtone ringtone;

    /**
     * Mirrors the mute button, so onDestroy can unmute and restore the volume and a mute never
     * outlives the screen.
     */
    boolean isMicMuted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receivecall);
        Logger.d(3, "onCreate");

        // Closes at once without READ_PHONE_STATE, before any timer, server request or
        // CallController work has started.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(3, "필수권한이 허용되지않음");
            finish();
            return;
        }

        // Remembers the ringer mode at start, so RingerModeChangedReceiver can ignore broadcasts
        // that do not actually change it.
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringerMode = audio.getRingerMode();

        // The missed-call clock starts here. Each answer, reject and teardown path removes
        // missedCallRunnable65, so it runs only for a call left ringing for the full 65000 ms.
        ringStartTime = System.currentTimeMillis();
        timeoutHandler.postDelayed(missedCallRunnable65, callTimeoutMillis);

        // Keeps the screen on and shows the activity over the lock screen with the display turned
        // on, so the incoming call appears on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Replies to every request made through serverManager come back to onServerResponseData on
        // this activity.
        serverManager = new ASManager(this);
        serverManager.setServerManagerInterface(this);

        appErrorLogSender = new AppErrorLogSender(this);

        // Intent extras may be null; vn and callType are null-checked wherever their value decides
        // a branch.
        stbName = getIntent().getStringExtra("nickname");
        vn = getIntent().getStringExtra("vn");
        enablerIp = getIntent().getStringExtra("enabler_ip");
        enablerPort = getIntent().getStringExtra("enabler_port");
        callType = getIntent().getStringExtra("type");

        // A login reply with a session key requests the buddy list itself, so both branches end
        // with the buddy list reply setting isLoginDone.
        if (null == sessionKey || sessionKey.length() == 0) {
            Logger.d(3, "sessionKey is Null.. login");
            if (null != serverManager) {
                serverManager.requestLoginUser();
                lastRequestTime = System.currentTimeMillis();
            }
        } else {
            if (null != serverManager) {
                serverManager.requestBuddyList();
            }
        }

        Logger.d(3, "mEnablerIP : " + enablerIp);
        Logger.d(3, "mEnablerPort : " + enablerPort);

        mainLayout = (RelativeLayout) findViewById(R.id.receivecall_main);
        profileImage = (ImageView) findViewById(R.id.receivecall_profile);
        nicknameText = (TextView) findViewById(R.id.receivecall_nickname);
        passedTimeText = (TextView) findViewById(R.id.receivecall_passed_time);
        infoText = (TextView) findViewById(R.id.receivecall_infotext);
        loadingView = (ImageView) findViewById(R.id.receivecall_loadingView);
        audioOptionText = (TextView) findViewById(R.id.audio_option);

        payText = (TextView) findViewById(R.id.receivecall_pay_text);
        vnText = (TextView) findViewById(R.id.receivecall_vn);
        // The formatted number is shown only when vn is non-empty; otherwise the field is cleared.
        if (null != vn && vn.length() > 0)
            vnText.setText(TimeFormatUtil.getVNFormat(vn));
        else
            vnText.setText("");

        sessionKey = PrefUtil.getString(this, "pref_sessionkey");
        // The layout stays hidden while the views and listeners are wired, and is shown again once
        // they are ready.
        mainLayout.setVisibility(View.INVISIBLE);

        voiceButtonText = (LinearLayout) findViewById(R.id.voice_buttonText);
        voiceBtnIconLayout = (LinearLayout) findViewById(R.id.voice_btn_icon_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.receiveCall_button_layout);
        buttonTextLayout = (LinearLayout) findViewById(R.id.receiveCall_button_layout_text);

        // Each button maps to an action code for handleActionButton: "1" is a video answer, "2" a
        // voice answer and "3" a reject.
        mBtnVideoCall = (Button) findViewById(R.id.receivecall_icon_video);
        mBtnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActionButton("1");
            }
        });

        mBtnVoiceCall = (Button) findViewById(R.id.receivecall_icon_voice);
        mBtnVoiceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActionButton("2");
            }
        });

        mBtnRejectCall = (Button) findViewById(R.id.receivecall_icon_reject);
        mBtnRejectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActionButton("3");
            }
        });

        // The hang-up button of the voice layout reuses "3"; handleActionButton tells hang-up from
        // reject by callMode.
        mBtnHangupCall = (Button) findViewById(R.id.voice_receivecall_icon_hangup);
        mBtnHangupCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActionButton("3");
            }
        });

        // Toggles the microphone. Muting also silences the voice-call stream after saving its
        // volume, and unmuting restores that saved volume.
        muteButton = (Button) findViewById(R.id.voice_receivecall_icon_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (true == isMicMuted) {
                    isMicMuted = false;
                    am.setMicrophoneMute(false);
                    view.setBackgroundResource(R.drawable.call_btn_mic_selector);
                    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    isMicMuted = true;
                    am.setMicrophoneMute(true);
                    view.setBackgroundResource(R.drawable.call_btn_mute_selector);
                    savedVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });

        mainLayout.setVisibility(View.VISIBLE);

        // Starts with the answer and reject rows; setLayoutModeVoiceCall swaps in the hang-up and
        // mute buttons after a voice accept.
        setButtonLayoutVisible(true);

        // CallController is wired only after permission type 5 is confirmed: already granted,
        // accepted in the confirm dialog, or reported true by showPermissionPopup. Each path
        // registers callEventHandler before init and logs in only when not connected yet.
        if (PermissionManager.getInstance(this).isPermissionGrantedType(5)) {
            CallController.getInstance().addHandler(callEventHandler);
            CallController.getInstance().init(this);
            if (!CallController.getInstance().isConnected()) {
                CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
            }
        } else if (!PrefUtil.getBooleanDefault(this, "permission_receive_call")
                && !PermissionManager.getInstance(this).isAllGrantedType(5)) {
            CommonDialog.close(popupDialog);
            // Dialog result 0 retries the permission request, and result 2 rejects the call with
            // action code "3". Any other result leaves the call ringing until the timeout.
            popupDialog = CommonDialogUtils.showSelectionPermissionConfirm(this, 5, new CommonDialogUtils.OnFinishDialogListener() {
                @Override
                public void onFinish(int resultCode) {
                    if (resultCode == 0) {
                        CommonDialog.close(popupDialog);
                        PermissionManager pm = PermissionManager.getInstance(ReceiveCallActivity.this);
                        if (pm.showPermissionPopup(ReceiveCallActivity.this, 5)) {
                            CallController.getInstance().addHandler(callEventHandler);
                            CallController.getInstance().init(ReceiveCallActivity.this);
                            if (!CallController.getInstance().isConnected()) {
                                CallController.getInstance().login(ReceiveCallActivity.this, DeviceInfo2.getCTN(ReceiveCallActivity.this), PrefUtil.getString(ReceiveCallActivity.this, "pref_meid"));
                            }
                        }
                    } else if (resultCode == 2) {
                        CommonDialog.close(popupDialog);
                        handleActionButton("3");
                    }

                }
            });
        } else if (PermissionManager.getInstance(this).showPermissionPopup(this, 5)) {
            CallController.getInstance().addHandler(callEventHandler);
            CallController.getInstance().init(this);
            if (!CallController.getInstance().isConnected()) {
                CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
            }
        }


    }

    /**
     * Runs the call teardown on finish. After a video answer it keeps the CallController session
     * and notification for the screen that accept success (405) opens. Otherwise it cancels the
     * notification and logs out, unless message 417 said the server connection had already
     * dropped.
     */
    @Override
    public void finish() {
        super.finish();

        // Ringing stops whatever the answer was.
        stopRinging();

        if (answerState != null && answerState.equalsIgnoreCase("1")) {
            Logger.d(3, "VideoCall Accept");
        } else {
            Logger.d(3, "Finish");

            if (callNoti != null) {
                callNoti.cancelCallNoti();
            }

            if (isServerDisconnected) {
                // XMPP 접속해제 콜백을 통한 finish() 호출로서, XMPP 가 이미 접속 해제 상태이므로,
                // logout() 를 호출하지 않도록 한다.
                isServerDisconnected = false;
            } else {
                CallController.getInstance().logout();
            }

            // Marks the teardown as done, so that onDestroy and onPause skip it.
            isFinishRequested = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; an empty array, as for an interrupted request, changes
        // nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionManager pm = PermissionManager.getInstance(this);
                // When granted, the popup helper is asked again and, if it returns true,
                // CallController is wired as in onCreate. When denied, the call is rejected
                // through action code "3".
                if (pm.showPermissionPopup(this, 5)) {
                    CallController.getInstance().addHandler(callEventHandler);
                    CallController.getInstance().init(this);
                    if (!CallController.getInstance().isConnected()) {
                        CallController.getInstance().login(this, DeviceInfo2.getCTN(this), PrefUtil.getString(this, "pref_meid"));
                    }
                }
            } else {
                handleActionButton("3");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The loading animation is built on the first focus change and reused afterwards; start is
        // called on every change, whether focus is gained or lost.
        if (null == frameAnimation) {
            frameAnimation = FrameAnimationHelper.getInstance().createProgressDialogAnim(loadingView, loadingFrames, 1000);
        }
        frameAnimation.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.d(3, "onDestroy");
        isActivityRunning = false;
        // Same teardown as in finish, for a destroy that did not come through finish.
        if (isFinishRequested == false) {
            stopRinging();
            if (answerState != null && answerState.equalsIgnoreCase("1")) {
                Logger.d(3, "VideoCall Accept");
            } else {
                Logger.d(3, "Finish");

                if (callNoti != null) {
                    callNoti.cancelCallNoti();
                }

                if (isServerDisconnected) {
                    // XMPP 접속해제 콜백을 통한 finish() 호출로서, XMPP 가 이미 접속 해제 상태이므로,
                    // logout() 를 호출하지 않도록 한다.
                    isServerDisconnected = false;
                } else {
                    CallController.getInstance().logout();
                }

                isFinishRequested = true;
            }
        }

        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        // If an upload is in progress, the current-activity slot is handed to FileUploadActivity.
        // Otherwise the slot is cleared only when this screen still holds it, so a screen that has
        // already taken over is left alone.
        SharedPreferences mSharedPref = PreferenceHelper.getDefaultSharedPreferences(this);
        boolean isFileUploading = mSharedPref.getBoolean("FileUploading", false);

        if (CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivity() != null &&
                CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivity().getSimpleName().equals(FileUploadActivity.class.getSimpleName())) {
            Logger.d(3, "File Uploading...");
        } else if (isFileUploading) {
            Logger.d(3, "File Uploading...");
            CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(FileUploadActivity.class.getSimpleName(), null);
        } else if (null != CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivityName() &&
                CurrentActivityTracker.getInstance(getApplicationContext()).getCurrentActivityName().equalsIgnoreCase(this.getClass().getSimpleName())) {
            CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(null, this);
        }

        CommonDialogUtils.close(popupDialog);

        // Undoes the mute so the microphone and the voice-call volume are not left off after the
        // screen closes.
        if (isMicMuted) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setMicrophoneMute(false);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            isMicMuted = false;
        }

        if (null != timerHandler) {
            if (timerHandler.hasMessages(0)) {
                timerHandler.removeMessages(0);
                timerHandler = null;
            }
        }

        // Cancels the missed-call timer, so it cannot record a missed call and reject after the
        // screen is gone.
        if (null != timeoutHandler) {
            timeoutHandler.removeCallbacks(missedCallRunnable65);
            timeoutHandler = null;
        }

        // The audio mode goes back to normal unless the call was answered as video, in which case
        // another screen has taken over the call.
        if (answerState != null && answerState.equals("1")) {
            Logger.d(3, "VideoCall...");
            if (callNoti != null) {
                callNoti.cancelCallNoti();
            }
        } else if (answerState != null && answerState.equals("3")) {
            Logger.d(3, "Reject");
            if (callNoti != null) {
                callNoti.cancelCallNoti();
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(3, "onStart");

        // Receivers live from onStart to onStop, so line-state and ringer changes are only handled
        // while the screen is visible.
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new CatchCallStateReceiver();
            phoneStateReceiver.init();
        }

        if (ringerModeReceiver == null) {
            ringerModeReceiver = new RingerModeChangedReceiver();
            ringerModeReceiver.init();
        }

        nicknameText.setText(stbName);
        // Loads the profile picture from CallDb by vn. A what of -1 or a missing file shows the
        // default image. Otherwise Glide draws the file cropped to a circle with disk and memory
        // caching off, so a picture replaced at the same path is read fresh.
        CallDb.selectProfileInfoVN(this, vn, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == -1) {
                    profileImage.setBackgroundResource(R.drawable.call_img_default);
                    return;
                }

                if (msg != null) {
                    String imagePath = (String) msg.obj;
                    if (!DummyFileUtility.isExistFile(imagePath)) {
                        profileImage.setBackgroundResource(R.drawable.call_img_default);
                    } else {
                        Glide.with(ReceiveCallActivity.this).load(imagePath)
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
                                .into(profileImage);
                    }
                } else {
                    profileImage.setBackgroundResource(R.drawable.call_img_default);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(3, "onStop");

        if (null != phoneStateReceiver) {
            phoneStateReceiver.deinit();
            phoneStateReceiver = null;
        }

        if (null != ringerModeReceiver) {
            ringerModeReceiver.deinit();
            ringerModeReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(3, "onResume");
        // From here on, callEventHandler handles messages and the popups may be shown.
        isActivityRunning = true;

        // Removes the notification that onPause posted, now that the screen is back in front.
        if (callNoti != null) {
            callNoti.cancelCallNoti();
        }

        // Registers this screen with CurrentActivityTracker; onDestroy clears the slot only while
        // this screen still holds it.
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(ReceiveCallActivity.class.getSimpleName(), this);

        // Ringing resumes only while callMode is 0; an active voice call stays quiet.
        if (callMode == 0) {
            startRinging();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(3, "onPause");

        // After the teardown no notification is posted.
        if (isFinishRequested) {
            return;
        }

        // Leaving a ringing, unanswered call posts an incoming-call notification. Leaving an
        // active voice call posts an ongoing-call one that starts at 00:00:00 and is then updated
        // each second by timerHandler. Both start NotificationService with notification id 3 as an
        // ongoing CALL.
        if (callMode == 0) {
            if (isCallPending == true && answerState == null) {
                callNoti = new LiveNotificationHelper(getApplicationContext(), ReceiveCallActivity.class);
                if (callType != null && callType.equals("26000")) {
                    callNoti.initCallNoti(stbName, "", true, true, getString(R.string.receive_call_indicator));
                } else {
                    callNoti.initCallNoti(stbName, "", true, false, getString(R.string.receive_call_indicator));
                }

                Intent intent = new Intent(this, NotificationService.class);
                intent.putExtra("noti_id", 3);
                intent.putExtra("type", "CALL");
                intent.putExtra("ongoing", true);

                // From Android O, a service started while the app may be in the background has to
                // be started with startForegroundService.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }

        } else if (callMode == 1) {
            callNoti = new LiveNotificationHelper(getApplicationContext(), ReceiveCallActivity.class);
            if (callType != null && callType.equals("26000")) {
                callNoti.initCallNoti(stbName, "00:00:00", true, true, getString(R.string.call_indicator));
            } else {
                callNoti.initCallNoti(stbName, "00:00:00", true, false, getString(R.string.call_indicator));
            }

            Intent intent = new Intent(this, NotificationService.class);
            intent.putExtra("noti_id", 3);
            intent.putExtra("type", "CALL");
            intent.putExtra("ongoing", true);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // While ringing, either volume key only silences the ring and is consumed, so
                    // the stream volume does not change.
                    if (callMode == 0) {
                        stopRinging();
                        return true;
                    }
                    // During a voice call, savedVolume is refreshed from the stream and the key
                    // still goes to the system below, which changes the actual volume.
                    savedVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    if (savedVolume < audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)) {
                        savedVolume++;
                    }
                    // 볼륨 다운 처리로 이어짐
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (callMode == 0) {
                        stopRinging();
                        return true;
                    }
                    savedVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    if (savedVolume > 0) {
                        savedVolume--;
                    }
                    break;
                default:
                    return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Watches the device's own telephone line while this screen is visible; a cellular call that
     * rings or goes off-hook ends or rejects this app call.
     */
    public class CatchCallStateReceiver extends BroadcastReceiver {
        public void init() {
            Logger.d(Logger.TAG, "Init CatchCallStateReceiver");
            IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
            registerReceiver(this, filter);
        }

        public void deinit() {
            Logger.d(Logger.TAG, "Deinit CatchCallStateReceiver");
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            Logger.e(3, "state : " + extra);

            if (extra.equals(TelephonyManager.EXTRA_STATE_IDLE)) { //통화종료
                Logger.d(3, "EXTRA_STATE_IDLE");
            } else if (extra.equals(TelephonyManager.EXTRA_STATE_RINGING)) { //수신
                Logger.d(3, "EXTRA_STATE_RINGING");

                // The phone line rings before any answer. The app call is recorded as missed with
                // its ring time, the badge and missed-call notification are updated, and the call
                // is rejected with answerState "4".
                if (answerState == null) {
                    answerState = "4";

                    LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "26000".equals(callType) ? "Y" : "N");

                    LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
                    int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
                    LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
                    mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);

                    rejectCall(callType);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    if (null != callType && callType.equals("20000")) {
                        if (null != serverManager && !isCallStopRequested) {
                            Logger.d(3, "requestCallStop");
                            serverManager.requestCallStop();
                            isCallStopRequested = true;
                            lastRequestTime = System.currentTimeMillis();
                        }
                    } else if (!isFinishing()) {
                        finish();
                    }
                }
            } else if (extra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) { //통화중
                Logger.d(3, "EXTRA_STATE_OFFHOOK");

                // Going off-hook during a voice call ends it. While still ringing it rejects
                // instead, but only after login, because a "20000" reject goes through the server.
                if (callMode == 1) {
                    answerState = "3";

                    if (timeoutHandler != null)
                        timeoutHandler.removeCallbacks(missedCallRunnable65);

                    finish();
                } else {
                    if (isLoginDone == false) {
                        ToastUtility.show(ReceiveCallActivity.this, "로그인시도중", Toast.LENGTH_SHORT);
                        return;
                    }

                    answerState = "3";

                    if (timeoutHandler != null)
                        timeoutHandler.removeCallbacks(missedCallRunnable65);

                    rejectCall(callType);
                }
            }
        }
    }

    /**
     * While ringing, restarts the ring in the new ringer mode so the sound or vibration follows
     * the user's switch; message is only logged.
     */
    public class RingerModeChangedReceiver extends BroadcastReceiver {
        public void init() {
            Logger.d(Logger.TAG, "Init RingerModeChangedReceiver");
            IntentFilter intentFilter = new IntentFilter("android.media.RINGER_MODE_CHANGED");
            registerReceiver(this, intentFilter);
        }

        public void deinit() {
            Logger.d(Logger.TAG, "Deinit RingerModeChangedReceiver");
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(3, "Ring 모드변경");
            String message = null;
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // A broadcast that matches the remembered mode is ignored.
            if (audio.getRingerMode() == ringerMode)
                return;

            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    ringerMode = AudioManager.RINGER_MODE_NORMAL;
                    message = "벨소리 모드입니다";
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                    ringerMode = AudioManager.RINGER_MODE_SILENT;
                    message = "무음 모드입니다";
                    break;

                case AudioManager.RINGER_MODE_VIBRATE:
                    ringerMode = AudioManager.RINGER_MODE_VIBRATE;
                    message = "진동 모드입니다";
                    break;
            }

            // Restarted only while still ringing, because startRinging does not check callMode.
            if (callMode == 0) {
                stopRinging();
                startRinging();
            }
            Logger.d(3, "Message : " + message);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always stops ringing, cancels the notification and logs out. During a voice call it
        // hangs up, stopping a "20000" call on the server once, and closes; while ringing it
        // rejects the call. Unlike the reject button, it does not wait for login.
        Logger.d(3, "onBackPressed");
        stopRinging();

        if (callNoti != null) {
            callNoti.cancelCallNoti();
        }

        if (callMode == 1) {
            answerState = "3";
            CallController.getInstance().logout();

            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(missedCallRunnable65);

            if (null != callType && callType.equals("20000")) {
                if (null != serverManager && !isCallStopRequested) {
                    Logger.d(3, "requestCallStop");
                    serverManager.requestCallStop();
                    isCallStopRequested = true;
                    lastRequestTime = System.currentTimeMillis();
                }
            }
            if (!isFinishing()) {
                finish();
            }
        } else {
            answerState = "3";
            CallController.getInstance().logout();

            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(missedCallRunnable65);

            rejectCall(callType);
        }

    }

    /**
     * Calls stopRinging first so repeated calls never stack ringtones or vibrations. It then plays
     * the default ringtone in normal mode, vibrates in vibrate mode, and stays quiet in silent
     * mode.
     */
    public void startRinging() {
        Logger.d(3, "startRinging");
        stopRinging();

        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_RINGTONE);

        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            Uri ringnoti = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(this, ringnoti);
            }
            ringtone.play();
        } else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 0 ms, vibrates 2000 ms, then pauses 1000 ms; repeat index 0 loops
            // the whole pattern until stopRinging cancels the vibrator.
            long[] pattern = {0, 2000, 1000};
            vibrator.vibrate(pattern, 0);
        }
    }

    /**
     * Can be called any number of times: the ringtone is stopped only if present, and the vibrator
     * is cancelled every time.
     */
    public void stopRinging() {
        Logger.d(3, "stopRining");
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    /**
     * 통화 경과 시간 표시 핸들러
     */
    private Handler timerHandler = new Handler() {
        // Each message re-posts itself one second later, so the single sendEmptyMessage(0) from
        // accept success starts a tick that runs until removeMessages(0).
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The value is shown before it is incremented, so the first tick reads 00:00:00. For
            // 3725 s: 3725 / 3600 = 1 hour, 3725 / 60 = 62, and 62 % 60 = 2 minutes, 3725 % 60 = 5
            // seconds, giving 01:02:05.
            int hours = callElapsedSeconds / 3600;
            int minutes = (callElapsedSeconds / 60) % 60;
            int seconds = callElapsedSeconds % 60;
            String elapsedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            if (callNoti != null) {
                callNoti.updateCallNoti(elapsedTime);
            }

            sendEmptyMessageDelayed(0, 1000);
            passedTimeText.setText(elapsedTime);
            passedTimeText.invalidate();
            callElapsedSeconds++;
        }
    };

    /**
     * Frames of the loading animation built in onWindowFocusChanged, played in this order.
     */
    int[] loadingFrames = new int[]{R.drawable.call_loading_01, R.drawable.call_loading_02,
            R.drawable.call_loading_03, R.drawable.call_loading_04,
            R.drawable.call_loading_05, R.drawable.call_loading_06,
            R.drawable.call_loading_07, R.drawable.call_loading_08,
            R.drawable.call_loading_09, R.drawable.call_loading_10,
            R.drawable.call_loading_11, R.drawable.call_loading_12,
            R.drawable.call_loading_13, R.drawable.call_loading_14,
            R.drawable.call_loading_15, R.drawable.call_loading_16,
            R.drawable.call_loading_17, R.drawable.call_loading_18};

    /**
     * Voice-call layout: the hang-up and mute buttons replace the answer and reject rows, and the
     * pay text is hidden.
     */
    private void setLayoutModeVoiceCall() {
        voiceButtonText.setVisibility(View.VISIBLE);
        voiceBtnIconLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        buttonTextLayout.setVisibility(View.GONE);

        payText.setVisibility(View.GONE);
    }

    /**
     * true shows the answer and reject rows; false hides every button row.
     */
    private void setButtonLayoutVisible(boolean isVisible) {
        if (isVisible) {
            voiceButtonText.setVisibility(View.GONE);
            voiceBtnIconLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            buttonTextLayout.setVisibility(View.VISIBLE);

        } else {
            voiceButtonText.setVisibility(View.GONE);
            voiceBtnIconLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            buttonTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Second half of an answer or reject. It runs on the server reply for "20000" calls and
     * directly with null for other types; a null envelope counts as success.
     */
    private void processCallAllow(AsEnvelope envelope) {
        Logger.d(3, "processCallAllow");

        stopRinging();

        // Any server code other than the success code is logged with lastRequestTime, shown as a
        // disconnect, and ends the call.
        if (envelope != null && !envelope.code.equals("22000000")) {

            if (appErrorLogSender != null) {
                appErrorLogSender.sendAppErrorLog("MAS0021", "broadcast/kids/call/allowed", lastRequestTime, "23", envelope.code);
            }

            Logger.d(3, "서버 실패로 연결종료");
            ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
            CallController.getInstance().logout();
            if (!isFinishing()) {
                finish();
            }
        } else {
            // On success, the stored answer decides the next step.
            if (answerState != null && answerState.equals("1")) {
                // Video: audio switches to communication mode and CallController accepts; the
                // video screen opens later, from accept success (405).
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                if (null != callType && callType.equals("26000")) {
                    CallController.getInstance().accept(false);
                } else {
                    CallController.getInstance().accept(true);
                }

            } else if (answerState != null && answerState.equals("2")) {
                // Voice: switches to callMode 1 and the voice layout before accepting, and
                // restarts the elapsed count at 0.
                callMode = 1;
                setLayoutModeVoiceCall();
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                if (null != callType && callType.equals("26000")) {
                    CallController.getInstance().accept(true);
                } else {
                    CallController.getInstance().accept(true);
                }

                callElapsedSeconds = 0;

            } else if (answerState != null && answerState.equals("3")) {
                // Reject or hang-up: stops the timer and logs out, then shows the reject text
                // while ringing or the end text during a voice call. A connected "20000" call in
                // voice mode is stopped on the server once.
                if (timerHandler != null)
                    timerHandler.removeMessages(0);

                if (callMode == 0) {
                    CallController.getInstance().logout();
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.toast_call_reject), Toast.LENGTH_SHORT);
                } else if (callMode == 1) {
                    CallController.getInstance().logout();
                    if (null != callType && callType.equals("20000") && isCallConnected) {
                        if (serverManager != null && !isCallStopRequested) {
                            serverManager.requestCallStop();
                            isCallStopRequested = true;
                            lastRequestTime = System.currentTimeMillis();
                        }
                    }

                    Logger.d(3, "TV 전화종료");
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.toast_call_exit), Toast.LENGTH_SHORT);
                }
                finish();
            } else if (answerState != null && answerState.equals("4")) {
                CallController.getInstance().logout();
                finish();
            } else {
                if (timerHandler != null)
                    timerHandler.removeMessages(0);

                finish();
            }
        }
    }

    /**
     * Shows one confirm dialog, replacing any open one; nothing appears when msg is null or the
     * screen is not running. Confirming hides the window and finishes.
     */
    private void showErrorPopup(String title, String msg) {
        Logger.d(Logger.TAG, "showErrorPopup");
        if (msg == null) {
            Logger.e(Logger.TAG, "msg is null...");
            return;
        }

        if (isActivityRunning == false)
            return;

        CommonDialog.close(popupDialog);

        popupDialog = CommonDialog.show(this, title, msg, "확인", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.close(popupDialog);
                setVisible(false);
                finish();
            }
        }, false);
    }


    /**
     * For "20000", the answer goes to the AS server as requestKidsCallAllow(vn, voiceType, "1"),
     * and request code 30 in onServerResponseData passes the reply to processCallAllow. Other
     * types go straight to processCallAllow(null).
     */
    private void acceptCall(String type, String voiceType) {
        Logger.d(3, "acceptCall : " + type + "voiceType : " + voiceType);
        if (null != type && type.equals("20000")) {
            if (null != serverManager) {
                serverManager.requestKidsCallAllow(vn, voiceType, "1");
                lastRequestTime = System.currentTimeMillis();
            }
        } else {
            processCallAllow(null);
        }
    }

    /**
     * Mirrors acceptCall. "20000" sends requestKidsCallAllow with voiceType "3" and waits for the
     * reply; other types reject through CallController and close the screen at once.
     */
    private void rejectCall(String type) {
        if (null != type && type.equals("20000")) {
            if (null != serverManager) {
                serverManager.requestKidsCallAllow(vn, "3", "1");
                lastRequestTime = System.currentTimeMillis();
            }
        } else {
            CallController.getInstance().reject();

            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * "1" answers with video, "2" answers with voice, and "3" rejects while ringing or hangs up
     * during a voice call; a repeated tap of the same answer returns early.
     */
    private void handleActionButton(String code) {
        Logger.d(3, "startActionButton : " + code);

        if (code != null && code.equals("1")) {
            // A video answer waits for login only on "20000" calls, while a voice answer always
            // waits for it.
            if (null != callType && callType.equals("20000") && isLoginDone == false) {
                ToastUtility.show(ReceiveCallActivity.this, "로그인시도중", Toast.LENGTH_SHORT);
                return;
            }

            // If DeviceInfo2 reports available storage below 104857600, an error popup is shown
            // and the answer becomes a reject.
            if (DeviceInfo2.getAvailableStorage() < 104857600L) {
                showErrorPopup(getString(R.string.popup_title_not_enough_memory), getString(R.string.msg_popup_notsupport_notenough_memory));
                CallController.getInstance().logout();

                answerState = "3";

                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(missedCallRunnable65);

                rejectCall(callType);
                return;
            }

            if (answerState == "1") {
                Logger.d(3, "이미 누름");
                return;
            }

            // The answer is recorded and the missed-call timer cancelled before the request goes
            // out, so a late timeout cannot reject an accepted call.
            answerState = "1";

            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(missedCallRunnable65);

            // The buddy-list result sets the video quality before the accept.
            CallController.getInstance().updateVideoQuality(videoQualityHigh);

            acceptCall(callType, "1");

        } else if (code != null && code.equals("2")) {
            if (isLoginDone == false) {
                ToastUtility.show(ReceiveCallActivity.this, "로그인시도중", Toast.LENGTH_SHORT);
                return;
            }

            if (DeviceInfo2.getAvailableStorage() < 104857600L) {
                showErrorPopup(getString(R.string.popup_title_not_enough_memory), getString(R.string.msg_popup_notsupport_notenough_memory));
                CallController.getInstance().logout();

                answerState = "3";

                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(missedCallRunnable65);

                rejectCall(callType);
                return;
            }

            if (answerState == "2") {
                return;
            }

            answerState = "2";

            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(missedCallRunnable65);


            acceptCall(callType, "2");
        } else if (code != null && code.equals("3")) {
            stopRinging();

            // Hang-up during a voice call does not wait for login. It logs out, stops a "20000"
            // call on the server once, and closes.
            if (callMode == 1) {
                answerState = "3";
                CallController.getInstance().logout();

                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(missedCallRunnable65);

                if (null != callType && callType.equals("20000")) {
                    if (serverManager != null && !isCallStopRequested) {
                        Logger.d(3, "requestCalLStop");
                        serverManager.requestCallStop();
                        isCallStopRequested = true;
                        lastRequestTime = System.currentTimeMillis();
                    }
                }

                if (!isFinishing())
                    finish();
            } else {
                // A reject while ringing waits for login, then logs out and rejects.
                if (isLoginDone == false) {
                    ToastUtility.show(ReceiveCallActivity.this, "로그인시도중", Toast.LENGTH_SHORT);
                    return;
                }

                CallController.getInstance().logout();

                answerState = "3";

                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacks(missedCallRunnable65);

                rejectCall(callType);
            }

        }



    }

    /**
     * 65초 이상 응답이 없을경우 부재중 전환
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Posted in onCreate (callTimeoutMillis, 65000 ms) and cancelled at every answer; when it runs
     * it records a missed call and rejects.
     */
    private Runnable missedCallRunnable65 = new Runnable() {
        @Override
        public void run() {

            Logger.d(3, "65sec Passed... MissedCall ");
            LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "26000".equals(callType) ? "Y" : "N");

            LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
            int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
            LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
            mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);

            // Rejects through the normal path; for types other than "20000", rejectCall also
            // closes the screen.
            rejectCall(callType);
        }
    };
    /**
     * Records a missed call like the 65-second timeout, but logs out and finishes directly instead
     * of rejecting. Message 306 removes any pending post of it.
     */
    private Runnable missedCallRunnable5 = new Runnable() {
        @Override
        public void run() {

            Logger.d(3, "5sec Passed... MissedCall ");
            LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "26000".equals(callType) ? "Y" : "N");

            LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
            int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
            LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
            mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);

            CallController.getInstance().logout();
            finish();
        }
    };

    /**
     * VN 통화 응답 핸들러
     */
    private Handler callEventHandler = new Handler() {
        // Receives CallController events; it is registered through addHandler in onCreate or after
        // permission is granted.
        @Override
        public void handleMessage(Message msg) {
            // Events that arrive before onResume or after onDestroy are dropped.
            if (isActivityRunning == false) {
                Logger.d(3, "isRunningActivity False");
                return;
            }

            switch (msg.what) {
                case 401: // 로그인 성공
                    Logger.d(3, "mVoIP HandleMessage CALL_LOGIN_SUCESS");

                    // If the device is already in an OEM or voice call when login succeeds, the
                    // app call is recorded as missed at once, counted in the badge and
                    // notification, and rejected.
                    if (DeviceInfo2.isOEMCall(ReceiveCallActivity.this) || DeviceInfo2.isVoiceCall(ReceiveCallActivity.this)) {
                        answerState = "4";

                        LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "26000".equals(callType) ? "Y" : "N");

                        LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
                        int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
                        LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
                        mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);

                        rejectCall(callType);
                        if (!isFinishing())
                            finish();
                        return;
                    }

                    break;
                case 402: // 로그인 실패
                    Logger.d(3, "mVoIP HandleMessage CALL_LOGIN_FAILED");

                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MWE0001", "login", CallController.getInstance().lastActionTime, "23", (String) msg.obj, vn);
                    }

                    // Login failure is logged with CallController's last action time and closes
                    // the screen.
                    isCallPending = false;
                    isCallConnected = false;
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    finish();
                    break;
                case 403: // 로그아웃 성공
                    Logger.d(3, "mVoIP HandleMessage CALL_LOGOUT_SUCCESS");
                    // Logout success closes the screen.
                    isCallConnected = false;
                    finish();
                    break;
                case 406:
                    // Message 406 ends the call as a disconnect. It logs out, cancels the
                    // notification, stops a "20000" call on the server once, and closes.
                    isCallPending = false;
                    isCallConnected = false;
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    if (null != callType && callType.equals("20000")) {
                        if (null != serverManager && !isCallStopRequested) {
                            Logger.d(3, "requestCallStop");
                            serverManager.requestCallStop();
                            isCallStopRequested = true;
                            lastRequestTime = System.currentTimeMillis();
                        }
                    }

                    if (!isFinishing())
                        finish();
                    break;
                case 407: // 수락 실패
                    // Accept and reject failures are logged, shown as a disconnect, and close the
                    // screen after logout.
                    isCallPending = false;

                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MWE0004", "failaccept", CallController.getInstance().lastActionTime, "23", (String) msg.obj, vn);
                    }

                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    if (!isFinishing())
                        finish();
                    break;
                case 408: // 거절 실패
                    isCallPending = false;

                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MWE0005", "failReject", CallController.getInstance().lastActionTime, "23", (String) msg.obj, vn);
                    }
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    if (!isFinishing())
                        finish();
                    break;
                case 409: // 통화 종료
                    // The other side ended the call. With no answer yet, it is recorded as a
                    // missed call. After an answer, the end toast is shown and a "20000" call is
                    // stopped on the server once.
                    isCallPending = false;

                    stopRinging();

                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    Logger.d(3, "mVoIP HandleMessage CALL_LEAVE_CALL : 통화가 종료됨");
                    isCallConnected = false;

                    if (answerState == null) {
                        Logger.d(3, "전화를 받기전에 상대방이 끊었을때");

                        if (callType != null && callType.equals("26000")) {
                            LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "Y");
                        } else {
                            LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "N");
                        }
                        LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
                        int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
                        LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
                        mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);
                    } else {
                        Logger.d(3, "TV 전화종료");
                        ToastUtility.show(ReceiveCallActivity.this, getString(R.string.toast_call_exit), Toast.LENGTH_SHORT);

                        if (null != callType && callType.equals("20000")) {

                            if (null != serverManager && !isCallStopRequested) {
                                Logger.d(3, "requestCallStop");
                                serverManager.requestCallStop();
                                isCallStopRequested = true;
                                lastRequestTime = System.currentTimeMillis();
                            }
                        }

                        if (null != callNoti) {
                            callNoti.cancelCallNoti();
                        }
                    }

                    if (!isFinishing())
                        finish();
                    break;
                case 306: // 벨 울림
                    Logger.d(3, "mVoIP HandleMessage CALL_RING");
                    // CallController reports ringing. The ring start time is reset so a later
                    // missed-call record carries it, and ringing starts through msgStartRinging.
                    if (timeoutHandler != null)
                        timeoutHandler.removeCallbacks(missedCallRunnable5);

                    if (null != callEventHandler)
                        callEventHandler.sendEmptyMessage(msgStartRinging);

                    ringStartTime = System.currentTimeMillis();
                    break;
                case 307:
                    // Message 307 is logged as a ringing failure and ends the call.
                    isCallPending = false;

                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MWE0006", "ringing", CallController.getInstance().lastActionTime, "23", (String) msg.obj, vn);
                    }

                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    CallController.getInstance().logout();

                    if (null != callNoti) {
                        callNoti.cancelCallNoti();
                    }

                    if (!isFinishing())
                        finish();
                    break;
                case 308:
                    break;
                case 309: {
                    // Records a missed call and updates the badge and notification without closing
                    // the screen.
                    if (callType != null && callType.equals("26000")) {
                        LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "Y");
                    } else {
                        LteAliveUtils.processSaveMissedCall(ReceiveCallActivity.this, vn, stbName, Long.toString(ringStartTime), "N");
                    }
                    LteAliveUtils.updateIconBadge(ReceiveCallActivity.this, 1);
                    int mMissedCount = PreferenceHelper.getDefaultSharedPreferences(ReceiveCallActivity.this).getInt("missed_call_count", 0);
                    LiveNotificationHelper mLiveNotiHelper = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
                    mLiveNotiHelper.showNewLTEALiveNoti(1, mMissedCount, false);
                    break;
                }
                case 405: // 수락 성공
                    // Shows the audio processing settings from Utils before the duplicate check,
                    // so they are shown again on a repeated accept success.
                    String str1 = "AutoGainControl : " + Utils.getAutoGainControl();
                    String str2 = "\nNoiseSuppression : " + Utils.getNoiseSuppression();
                    String str3 = "\nNoiseReduction : " + Utils.getNoiseReduction();
                    String str4 = "\nEchoCancellation : " + Utils.getEchoCancellation();
                    String str5 = "\nHighpassFilter : " + Utils.getHighpassFilter();
                    audioOptionText.setText(str1 + str2 + str3 + str4 + str5);

                    // Only the first accept success continues. It takes audio focus, starts the
                    // timer tick, then opens the video screen or switches to the voice display.
                    if (isCallConnected) {
                        Logger.d(3, "Already Call...");
                        return;
                    }

                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusState) {
                            Logger.d(3, "onAudioFocusChange : " + focusState);
                        }
                    },
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    isCallConnected = true;
                    Logger.d(3, "mVoIP HandleMessage CALL_ACCEPT_SUCCESS");

                    if (null != timerHandler)
                        timerHandler.sendEmptyMessage(0);

                    if (answerState == "1") { //Video Call
                        // Video on "26000" opens VideoCallActivity as callee with the mode from
                        // message 413, or VIDEO_BOTH if none arrived.
                        if (null != callType && callType.equals("26000")) {
                            Intent intent = new Intent(getApplicationContext(), VideoCallActivity.class);
                            intent.putExtra("CALL_MODE", "MODE_CALLEE");
                            intent.putExtra("STB_NAME", stbName);
                            intent.putExtra("VN", vn);
                            intent.putExtra("CALL_TYPE", videoMode);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            if (!isFinishing())
                                finish();
                            break;
                        }
                        // Video on "20000" opens CallCameraActivity as a received kids call with
                        // the enabler address as sink; both branches close this screen afterwards.
                        if (null != callType && callType.equals("20000")) {
                            // Camera2 미지원 기기는 경고화면으로 이동
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !Mirroring.supportCamera2()) {
                                Intent i = new Intent(getApplicationContext(), CallCameraActivity.class);
                                i.putExtra("CameraMode", "CALL");
                                i.putExtra("SinkIP", enablerIp);
                                i.putExtra("SinkPort", enablerPort);
                                i.putExtra("MuteMode", true);
                                i.putExtra("STB_NAME", stbName);
                                i.putExtra("VN", vn);
                                i.putExtra("DEVICE_TYPE", 0);
                                i.putExtra("STB_COUNT", 1);
                                i.putExtra("IS_KIDS_CALL", true);
                                i.putExtra("IS_KIDS_CALL_RECEIVED", true);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                                if (!isFinishing())
                                    finish();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), CallCameraActivity.class);
                                intent.putExtra("CameraMode", "CALL");
                                intent.putExtra("SinkIP", enablerIp);
                                intent.putExtra("SinkPort", enablerPort);
                                intent.putExtra("MuteMode", true);

                                intent.putExtra("STB_NAME", stbName);
                                intent.putExtra("VN", vn);

                                intent.putExtra("DEVICE_TYPE", 0);
                                intent.putExtra("STB_COUNT", 1);

                                intent.putExtra("IS_KIDS_CALL", true);
                                intent.putExtra("IS_KIDS_CALL_RECEIVED", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                if (!isFinishing()) {
                                    finish();
                                }
                            }
                        }
                    } else if (answerState == "2") { //Voice Call
                        // Voice: audio goes to the earpiece, elapsed time replaces the info and
                        // number texts, and the loading animation stops and is hidden.
                        CallController.getInstance().setSpeakerPhoneMode(false);

                        passedTimeText.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.INVISIBLE);
                        vnText.setVisibility(View.INVISIBLE);

                        if (null != frameAnimation) {
                            frameAnimation.stop();
                            frameAnimation = null;
                        }

                        ToastUtility.show(ReceiveCallActivity.this, getString(R.string.noti_mute), Toast.LENGTH_SHORT);

                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case 417: // 통화서버 연결 끊김
                    Logger.d(3, "XMPP 통화서버 끊김으로인한 통화종료");
                    // The call server connection dropped, so this flag makes the finish below skip
                    // logout.
                    isServerDisconnected = true;
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.kids_call_exception_disconnect), Toast.LENGTH_SHORT);
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                case msgStartRinging:
                    startRinging();
                    break;
                case 413: // 영상통화 모드 수신
                    // Stores the video mode that is later passed as CALL_TYPE.
                    videoMode = (String) msg.obj;
                    break;
                case 412: // 로그아웃 실패
                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MWE0002", "logout", CallController.getInstance().lastActionTime, "23", (String) msg.obj, vn);
                    }
                    break;
            }
        }
    };
    /**
     * Last ringer mode seen. onCreate reads the current mode and RingerModeChangedReceiver updates
     * it.
     */
    int ringerMode = AudioManager.RINGER_MODE_NORMAL;

    @Override
    public void onServerResponseData(int requestCode, String response) {
        Logger.d(3, "onServerResponseData : " + requestCode);

        // Parses each AS reply into an AsEnvelope and dispatches on the request code.
        ResponseParser responseParser = new ResponseParser();
        AsEnvelope envelope = responseParser.parseResponseData(response);

        // A reply that cannot be parsed shows a network error while the screen runs; confirming
        // closes the screen and ends the process with System.exit(0).
        if (envelope == null) {

            if (isActivityRunning == false)
                return;

            Logger.e(Logger.TAG, "Response NULL");
            CommonDialog.close(popupDialog);
            popupDialog = CommonDialog.show(this,
                    getString(R.string.msg_popup_title_notice),
                    getString(R.string.nw_err),
                    "확인",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonDialog.close(popupDialog);
                            finish();
                            System.exit(0);
                        }
                    }, false);
            return;
        }

        switch (requestCode) {

            case 0: // 로그인
                if (envelope.code.equals("22000000")) {
                    Logger.d(Logger.TAG, "Login Success");

                    // A success without a sessionKey changes nothing. With one, the key is stored,
                    // login is marked done and the buddy list is requested.
                    if (envelope.body.sessionKey != null) {

                        isLoginDone = true;

                        Logger.d(Logger.TAG, "Login Success : sessionKey received");
                        PrefUtil.setString(this, "pref_sessionkey", envelope.body.sessionKey);

                        serverManager.requestBuddyList();
                    }
                } else {
                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MAS0001", "broadcast/user_get", lastRequestTime, "23", envelope.code);
                    }
                    Logger.d(Logger.TAG, "AS Login Failed");

                    // On failure the error is logged, the call-failed popup is shown and the
                    // screen finishes at once; popup result 0 dismisses the popup.
                    CommonDialog.close(popupDialog);
                    popupDialog = CommonDialogUtils.showCallFailedPopup(this,
                            getString(R.string.kids_call_exception_title),
                            getString(R.string.kids_call_exception_disconnect),
                            new CommonDialogUtils.OnFinishDialogListener() {
                                @Override
                                public void onFinish(int resultCode) {
                                    if (resultCode == 0) {
                                        popupDialog.dismiss();
                                    }
                                }
                            });

                    finish();
                }
                break;
            case 4: // 버디 목록
                // An invalid session key makes the buddy list request fall back to a fresh login,
                // whose reply requests the list again.
                if (envelope.code.equals("30000004")) { //세션키 유효 아님
                    if (null != serverManager) {
                        serverManager.requestLoginUser();
                        lastRequestTime = System.currentTimeMillis();
                    }
                } else if (envelope.code.equals("22000000")) {
                    ArrayList<AsEntry> buddyList = envelope.body.entries;
                    // On success, video quality is set from whether vn is a confirmed buddy, and
                    // login is marked done.
                    videoQualityHigh = LteAliveUtils.isConfirmedBuddyInList(vn, buddyList);

                    isLoginDone = true;
                }
                break;
            case 30: // 통화 허용
                processCallAllow(envelope);
                break;
            case 33: // 통화 삭제
                // Non-success codes are only logged; the screen closes either way, showing the end
                // toast during a voice call.
                if (!envelope.code.equals("22000000")) {
                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MAS0022", "broadcast/kids/call_delete", lastRequestTime, "12", envelope.code);
                    }
                }

                if (callMode == 1) {
                    Logger.d(3, "TV 전화종료");
                    ToastUtility.show(ReceiveCallActivity.this, getString(R.string.toast_call_exit), Toast.LENGTH_SHORT);
                }

                finish();
                break;
        }
    }

    enum CALL_END_STATE {
        CALL_END_NORMAL,
        CALL_END_TIMEOUT,
        CALL_END_REJECT,
        CALL_END_BUSY,
        CALL_END_NETWORK_POOR
    }
}
