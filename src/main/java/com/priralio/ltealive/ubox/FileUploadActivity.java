/*
 * Runs one batch of file sends from start to result screen. onCreate reads the recipients, file
 * paths, group key and memo from the Intent, encrypts the user fields and picks one of two modes:
 * a single recipient, or a synthetic cloud profile when there is any other number of recipients.
 * On Wi-Fi, InitFileAsyncTask starts at once; on other networks it starts only after a warning
 * dialog is confirmed. The task fills fileList and writes history rows, then loginUbox runs,
 * onLoginSuccess binds UploadService, and onServiceConnected starts the upload. The service
 * reports back through uploadListener, and onUploadEndAll picks the closing dialog from
 * cancelRequested, the error flags and failedFiles.
 */
package com.priralio.ltealive.ubox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jay.openapi.network.OpenRequestURL;
import com.priralio.ltealive.LTEALiveApplication;
import com.priralio.ltealive.R;
import com.priralio.ltealive.HistoryActivity;
import com.priralio.ltealive.BaseActivity;
import com.priralio.ltealive.HistoryDetailActivity;
import com.priralio.ltealive.ctc.CtcMonitoringAPI;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.gallery.RetryGalleryFileActivity;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ubox.data.UserData;
import com.priralio.ltealive.ubox.data.ServiceInfo;
import com.priralio.ltealive.ubox.data.NoticeItem;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.ToastMgr;
import com.priralio.ltealive.util.DeviceUtility;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CryptoUtil;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that drives one upload batch. It logs in to UBox, binds UploadService to send the files,
 * records each result in UploadHistoryDao and shows the outcome dialogs. The "FileUploading"
 * preference is true for the life of this activity.
 */
public class FileUploadActivity extends BaseActivity implements View.OnClickListener, UBoxManager.UBoxListener, ServerResponseListener {
    /**
     * Used only in onServerResponseData, to log a non-success reply to the upload-complete
     * request.
     */
    AppErrorLogSender appErrorLogSender;
    /**
     * Set to this in onCreate; the background task, the dialogs and the result Intents use it.
     */
    private Context context = null;

    private static final String TAG = "[FileUploadActivity] ";

    private TextView percentText;
    private TextView fileCountText;
    /**
     * The view's background is started as a frame animation in onCreate and plays for the life of
     * the screen.
     */
    private ImageView loadingImage = null;
    private AnimationDrawable loadingAnimation = null;
    private RelativeLayout cancelLayout;


    /**
     * Comes from the UBOX_USER_LIST extra and must be present, because onCreate calls size() on
     * it. Each entry's email, address and encryptedUserName are overwritten with encrypted values
     * before use.
     */
    private ArrayList<UserProfile> userList = null;
    /**
     * Raw paths from the Intent; InitFileAsyncTask turns the existing ones into fileList entries.
     */
    private ArrayList<String> filePathList = null;

    /**
     * memoExist and memoContent are folded into the same quoted memo/content string, which is
     * stored in each history row's profile gender field and handed to UploadService and
     * NCopyUploadService.
     */
    private boolean memoExist = false;
    private String memoContent = "";

    /**
     * Starts as the single recipient or the cloud profile, and is replaced by the profile passed
     * to onLoginSuccess or onLoginFail.
     */
    private UserProfile currentUser = null;

    /**
     * These two constants fill the synthetic profile used when more than one recipient is chosen;
     * its address and user name fields are encrypted copies of them.
     */
    private static final String CLOUD_SAID = "99900000000";
    private static final String CLOUD_MAC = "001a.222b.333c";

    private boolean uploadStarted = false;

    /**
     * Counts only the files that existed at scan time, so it can be smaller than filePathList; it
     * is the denominator of the "n/total" text.
     */
    private int totalFileCount = 0;

    /**
     * Stays -1 until the file scan ends, then becomes the sessionId written into every history row
     * of this run.
     */
    private long uploadStartTime = -1;

    /**
     * Written as the token of every history row, and matched against NoticeItem.url to find this
     * batch's row when returning to HistoryDetailActivity.
     */
    private String groupKey = null;

    private int userCount = 0;

    /**
     * Non-null only while bound. cancelUpload uses it to decide between pausing the service and
     * showing the pause dialog at once.
     */
    private UploadService uploadService = null;

    /**
     * True for any recipient count other than one; it decides whether successes go to
     * NCopyUploadService or to a direct completion request.
     */
    private boolean cloudMode = false;

    /**
     * Set by the login callbacks; the pause dialog's resume path logs in again when this is false.
     */
    private boolean loggedIn = false;

    /**
     * True when the screen was opened from RetryGalleryFileActivity. A first-run scan also sets it
     * after inserting its rows, so the later checks of onPostExecute and of the finish paths then
     * treat the batch as a retry.
     */
    private boolean retryMode = false;
    /**
     * 25 * 60 * 1000 = 1,500,000 ms, the delay before the next buddy-list refresh is scheduled.
     */
    private static final int SESSIOIN_TIME = 25 * 60 * 1000;
    private String fromActivity = null;

    /**
     * Created lazily by whichever history method or the scan touches it first.
     */
    private UploadHistoryDao historyDb = null;
    private ArrayList<UserData> pendingHistory = null;


    /**
     * Each dialog is kept in a field so that an older copy can be closed before a new one is
     * shown, and so that onDestroy can close all of them.
     */
    Dialog completeDialog = null;
    Dialog pauseDialog = null;
    Dialog uploadErrorDialog = null;
    Dialog confirmDialog = null;

    Dialog memoErrorDialog = null;
    Dialog memoDoneDialog = null;
    Dialog networkDialog = null;

    /**
     * Performs the login and reports back through onLoginSuccess and onLoginFail.
     */
    private UBoxManager uboxManager = null;

    /**
     * Set by cancelUpload. While it is true, onLoginSuccess does not bind, per-file results do not
     * advance the counter, and onUploadEndAll shows the pause dialog instead of a result.
     */
    private boolean cancelRequested = false;
    /**
     * Set when onUploadEndAll's UI work runs. Once true, cancel and back do nothing until a resume
     * clears it.
     */
    private boolean uploadFinished = false;

    /**
     * The three error flags are reset at the start of every per-file result, so only the last
     * file's result decides which error dialog onUploadEndAll picks.
     */
    private boolean networkError = false;
    private boolean timeoutError = false;
    private boolean storageError = false;

    /**
     * Wires views and managers, reads the Intent, prepares the recipient profile and then either
     * starts the scan or asks about the network; the buddy-list timer starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(Logger.levelDebug, "[FileUploadActivity] onCreate start");

        // Set before any other work and cleared only in onDestroy, so it covers the warning
        // dialogs as well as the transfer.
        PreferenceHelper.getDefaultSharedPreferences(this).edit().putBoolean("FileUploading", true).apply();

        setContentView(R.layout.activity_file_upload);

        context = this;

        // Each server mode is read with 4 as the default. A stored -1 is replaced by 4 and written
        // back, so later reads elsewhere also see 4.
        OpenRequestURL.openseverMode = PreferenceHelper.getDefaultSharedPreferences(context).getInt(OpenRequestURL.PREF_OPENAPI_SERVER, 4);
        OpenRequestURL.familyalbumseverMode = PreferenceHelper.getDefaultSharedPreferences(context).getInt(OpenRequestURL.PREF_FAMILY_SERVER, 4);
        OpenRequestURL.uboxserverMode = PreferenceHelper.getDefaultSharedPreferences(context).getInt(OpenRequestURL.PREF_UBOX_SERVER, 4);

        if(OpenRequestURL.openseverMode == -1) {
            OpenRequestURL.openseverMode = 4;
            PreferenceHelper.getDefaultSharedPreferences(context).edit().putInt(OpenRequestURL.PREF_OPENAPI_SERVER, 4).apply();
        }
        if(OpenRequestURL.familyalbumseverMode == -1) {
            OpenRequestURL.familyalbumseverMode = 4;
            PreferenceHelper.getDefaultSharedPreferences(context).edit().putInt(OpenRequestURL.PREF_FAMILY_SERVER, 4).apply();
        }
        if(OpenRequestURL.uboxserverMode == -1) {
            OpenRequestURL.uboxserverMode = 4;
            PreferenceHelper.getDefaultSharedPreferences(context).edit().putInt(OpenRequestURL.PREF_UBOX_SERVER, 4).apply();
        }

        Logger.d(3, "OpenAPI : " + OpenRequestURL.openseverMode + " FamilyAlbum : " + OpenRequestURL.familyalbumseverMode + " Ubox : " + OpenRequestURL.uboxserverMode);

        // Replies to this manager's requests arrive in onServerResponseData.
        serverManager = new ASManager(this);
        serverManager.setServerManagerInterface(this);

        appErrorLogSender = new AppErrorLogSender(this);

        sessionHandler = new SessionManagementHandler();

        percentText = (TextView) findViewById(R.id.transfer_percent);
        fileCountText = (TextView) findViewById(R.id.transfer_TotalNum);

        loadingImage = (ImageView) findViewById(R.id.transfer_loadingbar);
        // The layout must give this view an AnimationDrawable background, otherwise the cast
        // throws here.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.start();

        cancelLayout = (RelativeLayout) findViewById(R.id.transfer_cancel);
        cancelLayout.setOnClickListener(this);

        userList = (ArrayList<UserProfile>) getIntent().getSerializableExtra("UBOX_USER_LIST");
        filePathList = getIntent().getStringArrayListExtra("UBOX_FILE_PATH_LIST");
        fromActivity = getIntent().getStringExtra("FROM_ACTIVITY");
        groupKey = getIntent().getStringExtra("GROUP_KEY");
        // memoContent is read only when the flag is set; otherwise it stays "". A set flag with a
        // missing extra leaves it null, and null is then concatenated into the memo string.
        memoExist = getIntent().getBooleanExtra("MEMO_EXIST", false);
        if(memoExist) {
            memoContent = getIntent().getStringExtra("MEMO_CONTENT");
        }

        // Without a key from the caller, the current epoch milliseconds as a string become this
        // batch's key.
        if (groupKey == null) {
            groupKey = "" + System.currentTimeMillis();
        }

        // A missing FROM_ACTIVITY extra leaves retryMode false.
        if (fromActivity != null) {
            retryMode = fromActivity.equals(RetryGalleryFileActivity.class.getName());
        }
        Logger.d(3, "RetryStart: " + retryMode);

        uboxManager = new UBoxManager(this, this);

        fileList = new ArrayList<ServiceInfo>();

        successFiles = new ArrayList<ServiceInfo>();
        failedFiles = new ArrayList<ServiceInfo>();

        pendingHistory = new ArrayList<UserData>();

        userCount = userList.size();

        // Encrypts phoneNumber into email, deviceId into address and userName into
        // encryptedUserName for every recipient. If encryption fails, encrypt returns its input,
        // so the plain value is stored.
        for (int i = 0; i < userCount; i++) {
            userList.get(i).email = encrypt(userList.get(i).phoneNumber);
            userList.get(i).address = encrypt(userList.get(i).deviceId);
            userList.get(i).encryptedUserName = encrypt(userList.get(i).userName);
        }

        // Exactly one recipient means sending as that user. Any other count, zero included, builds
        // the cloud profile, and the recipient list is used later only for history rows and
        // NCopyUploadService.
        if (userCount == 1) {

            cloudMode = false;
            // user upload - address = mac / email = mdn
            currentUser = userList.get(0);
            currentUser.remark = "user";

        } else {
            cloudMode = true;
            currentUser = new UserProfile();
            currentUser.mNickname = "CLOUD_NAME";
            currentUser.deviceId = CLOUD_MAC;
            currentUser.userName = CLOUD_SAID;
            currentUser.address = encrypt(CLOUD_MAC);
            currentUser.encryptedUserName = encrypt(CLOUD_SAID);
            currentUser.remark = "cloud";
        }

        toastHelper = new ToastMgr();

        // Only a reported type of "WIFI" skips the warning. A null type falls into the warning
        // branch, where roaming gets its own message.
        String currentNetworkType = DeviceInfo2.getConnectedNetworkType(this);
        if (currentNetworkType != null && currentNetworkType.equals("WIFI")) {

            startInitFiles();

        } else {

            if (DeviceInfo2.getIsRoaming()) {

                showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_dialog_msg));
            } else {

                showChangingWarningDialog(getResources().getString(R.string.popup_warning_title),
                        getResources().getString(R.string.popup_4g_dialog_msg));
            }
        }

        // The first buddy-list request is sent immediately. After that, each reply with a key
        // other than 23 schedules the next one 25 minutes later.
        sessionHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(3, "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.d(3, "onPause");
    }

    /**
     * Registers this screen as the current activity each time it returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(3, "onResume");
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(FileUploadActivity.class.getSimpleName(), this);
    }

    /**
     * Tears down in the opposite direction of onCreate: one last buddy-list request, flag cleared,
     * dialogs closed, timer stopped, service unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(3, "onDestroy");

        memoExist = false;

        if(serverManager != null) {
            serverManager.requestBuddyList();
        }

        PreferenceHelper.getDefaultSharedPreferences(this).edit().putBoolean("FileUploading", false).apply();

        // Closing every dialog here keeps windows from outliving the activity.
        CommonDialogUtils.close(completeDialog);
        CommonDialogUtils.close(pauseDialog);
        CommonDialogUtils.close(uploadErrorDialog);
        CommonDialogUtils.close(confirmDialog);
        CommonDialogUtils.close(memoDoneDialog);
        CommonDialogUtils.close(memoErrorDialog);
        CommonDialogUtils.close(networkDialog);

        // Removes a pending refresh so that no buddy-list request fires after the activity is
        // gone. The handler is set to null only when a message was pending.
        if (sessionHandler != null) {
            if (sessionHandler.hasMessages(0)) {
                sessionHandler.removeMessages(0);
                sessionHandler = null;
            }
        }

        // unbindService throws IllegalArgumentException when the service was never bound, for
        // example after the user declined the network warning, so the exception is swallowed.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
        }

        uploadService = null;
    }

    /**
     * The cancel layout is the only view with this listener, so any click here means cancel.
     */
    @Override
    public void onClick(View view) {
        cancelUpload();
    }

    /**
     * Back does not leave the screen directly; it goes through the same cancel path as the button.
     */
    @Override
    public void onBackPressed() {
        cancelUpload();
    }

    /**
     * Once the batch has ended, cancel does nothing. Otherwise it flags the cancel and picks how
     * to stop depending on how far the batch has got.
     */
    private void cancelUpload() {
        if (uploadFinished) return;

        cancelRequested = true;

        // Before login or binding there is nothing in the service to pause, so the pause dialog is
        // shown now and the login is cancelled. When bound, the service is paused and the pause
        // dialog comes from onUploadEndAll, which sees cancelRequested still set.
        if (uploadService == null || loggedIn == false) {
            showTransferPauseDialog();
            uboxManager.cancel();
        } else {
            uploadService.pauseUpload();
        }
    }

    /**
     * A serial executor means a second start waits for the first scan to finish instead of running
     * beside it.
     */
    private void startInitFiles() {
        InitFileAsyncTask initFileAsyncTask = new InitFileAsyncTask();
        initFileAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The result arrives in onLoginSuccess or onLoginFail; the user sent is the possibly replaced
     * currentUser.
     */
    private void loginUbox() {
        uboxManager.login(currentUser);
    }

    /**
     * On connect, memo data and the listener are set before upload() so that callbacks from the
     * first file already reach this screen; fileList must be filled by then.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadService = ((UploadService.UploadBinder) service).getService();

            uploadService.setMemoExist(memoExist, memoContent);
            uploadService.setUploadServiceListener(uploadListener);
            uploadService.upload(currentUser, fileList);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes cancelUpload fall back to the pause dialog.
            uploadService = null;
        }
    };

    /**
     * Receives the service's progress, per-file results and memo-retry events. Screen changes made
     * from here go through runOnUiThread or the update helpers.
     */
    private UploadService.UploadServiceListener uploadListener = new UploadService.UploadServiceListener() {
        @Override
        public void onProgress(int percent) {
            updatePercent(percent);
        }

        @Override
        public void onUploadResume(int index) {
            // The index given on resume is shown directly as the current count.
            updateFileCnt(index);
        }

        // index must be a valid position in fileList. Each result mutates that ServiceInfo, so
        // filterNewFiles and later retries see the updated serviceRegion.
        @Override
        public void onUploadResult(boolean isSuccess, int index, String reason, String deviceKey, String errorMsg) {
            // Records one file's outcome in fileList, successFiles and the history DB, advances
            // the counter and sets at most one error flag.
            networkError = false;
            timeoutError = false;
            storageError = false;

            // serviceRegion becomes the text "true" or "false", and serviceDesc keeps the reason.
            fileList.get(index).serviceRegion = "" + isSuccess;
            fileList.get(index).serviceDesc = reason;

            // The row reuses the group key and start time written by the scan. It relies on a new
            // UserData already having a serviceInfo and a profile object to write into.
            UserData data = new UserData();
            data.serviceInfo.serviceRegion = "" + isSuccess;
            data.token = groupKey;
            data.sessionId = "" + uploadStartTime;
            data.deviceKey = deviceKey;
            // A null error message is replaced by a fixed failure text.
            data.lastError = errorMsg != null ? errorMsg : "업로드 실패";

            // For example, memoExist true and content hi give {"memo":"true","content":"hi"}.
            data.profile.gender = "{\"memo\":\"" + memoExist + "\",\"content\":\"" + memoContent + "\"}";
            Logger.i(Logger.levelHigh, "[tester01@] " + data.profile.gender);

            // Only successes are added to successFiles and written per file. The row's serviceName
            // carries the file path and the row is tied to currentUser.
            if (isSuccess == true) {
                successFiles.add(fileList.get(index));

                data.serviceInfo.serviceName = fileList.get(index).serviceName;

                currentUser.gender = "{\"memo\":\"" + memoExist + "\",\"content\":\"" + memoContent + "\"}";
                data.profile = currentUser;
                updateHistoryData(data);

                // A success on the last file clears a pending cancel, so the counter still
                // advances and onUploadEndAll shows the result instead of the pause dialog.
                if (index == fileList.size() - 1) {
                    if (cancelRequested) {
                        cancelRequested = false;
                    }
                }

            } else {
                // A failure writes history only when it is the last file, and then marks every row
                // of the group as failed through updateUploadFailAll.
                if (index == fileList.size() - 1) {
                    updateHistoryDataFailAll(data);
                }
            }

            // While a cancel is pending the counter does not move; otherwise, for example, index 2
            // of 5 shows "3/5".
            if (cancelRequested == false) {
                updateFileCnt(index + 1);
            }

            // Each flag is set only for one exact pair of device key and message: 4389 sets
            // networkError, 4600 sets timeoutError and 6695 sets storageError. Any other pair
            // leaves all three false, which leads to the generic retry dialog.
            if("4389".equals(deviceKey) && "네트워크 연결 오류".equals(errorMsg)) {
                networkError = true;
            } else if("4600".equals(deviceKey) && "네트워크 연결 오류".equals(errorMsg)) {
                timeoutError = true;
            } else if("6695".equals(deviceKey) && "가족채널 용량 부족".equals(errorMsg)) {
                storageError = true;
            }
        }

        // Runs once the service has gone through the batch, and again from the memo dialogs. It
        // either leaves at once when finishOnEnd is set, or works out failedFiles and shows the
        // matching dialog on the UI thread.
        @Override
        public void onUploadEndAll() {

            // finishOnEnd is set when the user declines a memo retry: the screen closes with no
            // result dialog and navigates the same way the complete dialog's OK does.
            if (finishOnEnd) {
                if (!isFinishing()) {
                    finish();
                }

                // The batch's NoticeItem is found by url equal to groupKey, and stays null if none
                // matches. CLEAR_TOP with SINGLE_TOP brings back the existing detail screen
                // instead of stacking a new one.
                if (HistoryDetailActivity.class.getName().equals(fromActivity)) {
                    ArrayList<NoticeItem> historyArray = historyDb.queryHistoryData();

                    NoticeItem data = null;
                    for (int i = 0; i < historyArray.size(); i++) {
                        if (historyArray.get(i).url.equals(groupKey)) {
                            data = historyArray.get(i);
                            break;
                        }
                    }

                    Intent resultIntent = new Intent(context, HistoryDetailActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    resultIntent.putExtra("HISTORY_LIST_DATA", data);
                    context.startActivity(resultIntent);

                } else if (!retryMode) {
                    DeviceUtility.goToMainActivity(FileUploadActivity.this);
                }

                pendingHistory.clear();
                return;
            }

            // The files left over are those in fileList whose path is not in successFiles.
            failedFiles = filterNewFiles(successFiles);

            // uploadFinished is set inside the posted block, so a cancel that arrives before it
            // runs is still honoured.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadFinished = true;

                    // Checked in order: cancel first, then failures by flag with network before
                    // timeout before storage, then the generic retry dialog; full success alone
                    // reports completion and sends the statistics log.
                    if (cancelRequested == true) {
                        showTransferPauseDialog();
                        pendingHistory.clear();
                    } else {
                        if (failedFiles.size() > 0) {
                            if(networkError) {
                                Logger.d(Logger.levelDebug, "popup network connect err");
                                showNetworkErrorDialog(getString(R.string.popup_contents_network_error));
                            } else if(timeoutError) {
                                Logger.d(Logger.levelDebug, "popup network timeout err");
                                showNetworkErrorDialog(getString(R.string.popup_contents_network_timeout));
                            } else if(storageError) {
                                Logger.d(Logger.levelDebug, "popup storage err");
                                showNetworkErrorDialog(getString(R.string.popup_contents_storage_err));
                            } else {
                                showUploadErrorDialog();
                            }
                        } else {
                            showTransferCompleteDialog();
                            reportUploadComplete();
                            CtcMonitoringAPI.getInstance().requestCTCLog("ltealive", "ACTION", "statistics"
                                , new String[]{"02"}, "UPLOAD_PIC");
                        }

                        pendingHistory.clear();
                    }
                }
            });
        }

        // The service asks here whether to resend a memo that failed to register.
        @Override
        public void onRetryMemo() {
            showMemoErrorDialog();
        }

        // A failed memo retry does nothing here. A successful one shows the memo-done dialog and
        // then runs the normal end-of-batch handling.
        @Override
        public void onRetryMemoAllDone(boolean isSuccess) {
            if(isSuccess) {
                showMemoDoneDialog();
                onUploadEndAll();
            }
        }
    };

    /**
     * Does nothing when no file succeeded. In cloud mode the successes are handed to
     * NCopyUploadService; otherwise the server is told the success count and a notification names
     * the recipient.
     */
    private void reportUploadComplete() {
        if (successFiles != null && successFiles.size() > 0) {
            if (cloudMode) {
                startFileCopyService();
            } else {
                if(serverManager != null) {
                    // The phone number is sent only when deviceId equals that exact literal; for
                    // any other device it is passed as null.
                    if (currentUser != null && currentUser.deviceId != null && currentUser.deviceId.equals("0000.0000.0000"))
                        serverManager.requestUploadComplete(currentUser.phoneNumber, currentUser.deviceId, currentUser.userName, Integer.toString(successFiles.size()));
                    else
                        serverManager.requestUploadComplete(null, currentUser.deviceId, currentUser.userName, Integer.toString(successFiles.size()));

                    // lastUploadTime is kept so that an error reply to this request can be logged
                    // with its send time.
                    lastUploadTime = System.currentTimeMillis();
                }
                showUploadNotification(currentUser.mNickname + "에게 전송이 완료 되었습니다.");
            }
        }
    }

    /**
     * The notification opens HistoryActivity when tapped.
     */
    private void showUploadNotification(String msg) {
        LiveNotificationHelper liveNotificationHelper = new LiveNotificationHelper(getApplicationContext(), HistoryActivity.class);
        liveNotificationHelper.showLTEALiveNoti(msg, false);
    }

    /**
     * Passes everything the copy service needs: the token from currentUser.joinDate, every
     * recipient, the successful files, the group key and the memo. Intent extras need these lists
     * to be Serializable.
     */
    private void startFileCopyService() {
        Logger.d(Logger.levelDebug, "[FileUploadActivity] startFileNCopyService()!!!");

        Intent intent = new Intent(this, NCopyUploadService.class);
        intent.putExtra("ACCTOKEN", currentUser.joinDate);
        intent.putExtra("USER_LIST", userList);
        intent.putExtra("FILE_LIST", successFiles);
        intent.putExtra("GROUP_KEY", groupKey);
        intent.putExtra("MEMO_EXIST", memoExist);
        intent.putExtra("MEMO_CONTENT", memoContent);


        startService(intent);
    }


    //region ############# UI update ##############
    public void updatePercent(final int percent) {
        // Posts to the UI thread, so it can be called from the scan's onPostExecute or from
        // service callbacks; 42 shows as "42%".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                percentText.setText(percent + "%");
            }
        });
    }

    /**
     * Shows the given index over totalFileCount, for example 3 of 10 as "3/10".
     */
    public void updateFileCnt(final int cerIdx) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileCountText.setText(cerIdx + "/" + totalFileCount);
            }
        });
    }
    //endregion ############################

    //region ############# dialog ################

    private void showRoamingWarningDialog(String title, String msg) {
        // Confirm starts the file scan. Cancel or back leaves without sending: to the main screen
        // on a first run, or by finishing when started from the retry screen.
        Logger.d(Logger.levelDebug, "showRoamingWarningDialog");
        CommonDialog.close(networkDialog);

        networkDialog = CommonDialog.show(this,
                title,
                msg,
                "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInitFiles();
                        CommonDialog.close(networkDialog);
                    }
                },
                "취소",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(networkDialog);
                        if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);
                        else FileUploadActivity.this.finish();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommonDialog.close(networkDialog);
                        if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);
                        else FileUploadActivity.this.finish();
                    }
                });
    }

    /**
     * Same choices as the roaming warning, used for a mobile connection that is not roaming.
     */
    private void showChangingWarningDialog(String title, String msg) {

        Logger.d(Logger.levelDebug, "showChangingWarningDialog");
        CommonDialog.close(networkDialog);

        networkDialog = CommonDialog.show(this,
                title,
                msg,
                "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInitFiles();
                        CommonDialog.close(networkDialog);
                    }
                },
                "취소",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(networkDialog);
                        if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);
                        else FileUploadActivity.this.finish();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommonDialog.close(networkDialog);
                        if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);
                        else FileUploadActivity.this.finish();
                    }
                });

    }

    /**
     * The count shown is successFiles.size(). OK finishes the screen, then returns to the history
     * detail for this group key, or to main, or nowhere more when retryMode is set.
     */
    private void showTransferCompleteDialog() {

        CommonDialog.close(completeDialog);

        completeDialog = CommonDialogUtils.showFileTranferComplete(this,
                getString(R.string.popup_title_transfer_complete),
                String.valueOf(successFiles.size()),
                getResources().getString(R.string.popup_ok),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (!isFinishing()) {
                            finish();
                        }

                        if (HistoryDetailActivity.class.getName().equals(fromActivity)) {

                            ArrayList<NoticeItem> historyArray = historyDb.queryHistoryData();

                            NoticeItem data = null;
                            for (int i = 0; i < historyArray.size(); i++) {
                                if (historyArray.get(i).url.equals(groupKey)) {
                                    data = historyArray.get(i);
                                    break;
                                }
                            }

                            Intent resultIntent = new Intent(context, HistoryDetailActivity.class);
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            resultIntent.putExtra("HISTORY_LIST_DATA", data);
                            context.startActivity(resultIntent);
                        } else {
                            if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);
                            else FileUploadActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Reports completion first, because successFiles is cleared further down and
     * reportUploadComplete reads it. It then lists the succeeded and failed file names, each
     * ending in a newline, for example "a.jpg\nb.jpg\n".
     */
    private void showUploadConfirmDialog() {

        reportUploadComplete();

        String successName = "";
        int successCount = 0;
        if (successFiles != null && successFiles.size() >= 0) {
            successCount = successFiles.size();

            for (ServiceInfo file : successFiles) {
                successName = successName + file.fileName + "\n";
            }
        }

            String failedName = "";
            int failCount = 0;

            if (failedFiles != null && failedFiles.size() >= 0) {
                failCount = failedFiles.size();

                for (ServiceInfo file : failedFiles) {
                    failedName = failedName + file.fileName + "\n";
                }
            }

        // Clearing both lists after building the text means a later report in this run finds no
        // successes.
        successFiles.clear();
        failedFiles.clear();

        Logger.d(Logger.levelDebug, "UPLOAD SUCCESS : " + successCount);
        Logger.d(Logger.levelDebug, "UPLOAD FAILED : " + failCount);

        CommonDialog.close(confirmDialog);

        confirmDialog = CommonDialogUtils.showFileTranferConfirm(this,
                "업로드 내역 확인",
                successName,
                failedName,
                successCount,
                failCount,
                "확인",
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (!isFinishing()) {
                            finish();
                        }
                        if (!retryMode) DeviceUtility.goToMainActivity(FileUploadActivity.this);

                    }
                });
    }

    /**
     * Choice 0 resumes from wherever the batch stopped; choice 2 stops it and shows the summary of
     * what went through.
     */
    private void showTransferPauseDialog() {

        CommonDialogUtils.close(pauseDialog);

        pauseDialog = CommonDialogUtils.showFileTransferPause(this,
                getResources().getString(R.string.popup_title_contents),
                getResources().getString(R.string.popup_ok),
                getResources().getString(R.string.popup_close),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (which == 0) {
                            Logger.d(Logger.levelDebug, "[Upload] Upload Resume");

                            uploadFinished = false;
                            cancelRequested = false;

                            // Resume takes one of three paths: log in again if not logged in, bind
                            // if logged in but not bound, or tell the bound service to resume.
                            if (loggedIn == false) {
                                // login again
                                loginUbox();
                            } else {
                                if (uploadService != null) {
                                    uploadService.resumeUpload();
                                } else {
                                    // not bound yet
                                    bindUploadService();
                                }
                            }

                            // failedFiles is cleared because it will be worked out again at the
                            // next end of batch.
                            failedFiles.clear();

                        } else if (which == 2) {
                            // A bound service is stopped. With no service, nothing was sent, so
                            // every row of the group is marked failed with an empty device key and
                            // the stop message.
                            if (uploadService != null) {
                                Logger.d(Logger.levelDebug, "[Upload] Upload Stop 1");
                                Logger.d(Logger.levelDebug, "업로드 서비스 종료");
                                uploadService.stopSelf();
                                uploadService = null;
                            } else {
                                Logger.d(Logger.levelDebug, "[Upload] Upload Stop 2");
                                UserData data = null;

                                data = new UserData();
                                data.serviceInfo.serviceRegion = "false";
                                data.token = groupKey;
                                data.sessionId = "" + uploadStartTime;
                                data.deviceKey = "";
                                data.lastError = "업로드 중지";

                                updateHistoryDataFailAll(data);
                            }

                            // Works out the leftovers before the summary. With no successes, every
                            // file in fileList counts as failed.
                            failedFiles = filterNewFiles(successFiles);
                            showUploadConfirmDialog();

                            Logger.d(Logger.levelDebug, "사용자요청으로 파일전송 종료");
                        }

                        CommonDialogUtils.close(pauseDialog);
                    }
                });
    }

    private void showMemoDoneDialog() {
        CommonDialogUtils.close(memoDoneDialog);

        // One button that just closes the dialog; the batch goes on in onRetryMemoAllDone.
        memoDoneDialog = CommonDialog.show(this, getString(R.string.popup_memo_done_title), getString(R.string.popup_memo_done), "확인", new View.OnClickListener() {
            public void onClick(View v) {
                CommonDialog.close(memoDoneDialog);
            }
        }, false);
    }

    /**
     * Retry asks the bound service to resend the memo. Cancel sets finishOnEnd and calls
     * onUploadEndAll directly, so the screen closes without a result dialog.
     */
    private void showMemoErrorDialog() {

        CommonDialogUtils.close(memoErrorDialog);

        memoErrorDialog = CommonDialogUtils.showUploadMemoError(this,
                "메모 등록 오류",
                getResources().getString(R.string.popup_memo_retry),
                getResources().getString(R.string.popup_cancel),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (which == 0) {
                            uploadService.sendMemoRetry();
                        } else if (which == 2) {
                            Logger.i(Logger.levelHigh, "[tester01@] 메모 실패 났지만 재시도 팝업에서 [ 취소 ]");
                            finishOnEnd = true;

                            uploadListener.onUploadEndAll();
                        }

                        CommonDialogUtils.close(memoErrorDialog);
                    }
                });
    }

    /**
     * Checked first in onUploadEndAll; set only by the memo error dialog's cancel choice.
     */
    boolean finishOnEnd = false;

    /**
     * failedFiles was already worked out by onUploadEndAll before this dialog opened. Retry
     * resumes only a bound service; stop ends the service only when the tracker reports it
     * running, then shows the summary.
     */
    private void showUploadErrorDialog() {
        CommonDialogUtils.close(uploadErrorDialog);

        uploadErrorDialog = CommonDialogUtils.showUploadError(this,
                getResources().getString(R.string.popup_title_retry),
                getResources().getString(R.string.popup_ok),
                getResources().getString(R.string.popup_close),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (which == 0) {
                            uploadFinished = false;

                            Logger.d(Logger.levelDebug, "[Upload] Upload Resume");
                            if (uploadService != null) {
                                uploadService.resumeUpload();
                            }

                            failedFiles.clear();

                        } else if (which == 2) {
                            Logger.d(Logger.levelDebug, "[Upload] Upload Stop");

                            if (CurrentActivityTracker.getInstance(context).getServiceTaskName("com.priralio.ltealive.ubox.UploadService")) {
                                if (uploadService != null) {
                                    uploadService.stopSelf();
                                }
                            }

                            showUploadConfirmDialog();
                        }

                        CommonDialogUtils.close(uploadErrorDialog);
                    }
                });
    }

    /**
     * Retry calls login again. Stop works out the leftovers itself, since no end-of-batch callback
     * ran, and then shows the summary.
     */
    private void showLoginErrorDialog() {

        CommonDialogUtils.close(uploadErrorDialog);

        uploadErrorDialog = CommonDialogUtils.showUploadError(this,
                getResources().getString(R.string.popup_title_retry),
                getResources().getString(R.string.popup_ok),
                getResources().getString(R.string.popup_close),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (which == 0) {
                            Logger.d(Logger.levelDebug, "[Upload] login retry");
                            loginUbox();

                        } else if (which == 2) {
                            Logger.d(Logger.levelDebug, "[Upload] Upload Stop");

                            if (CurrentActivityTracker.getInstance(context).getServiceTaskName("com.priralio.ltealive.ubox.UploadService")) {
                                if (uploadService != null) {
                                    uploadService.stopSelf();
                                }
                            }

                            failedFiles = filterNewFiles(successFiles);
                            showUploadConfirmDialog();
                        }

                        CommonDialogUtils.close(uploadErrorDialog);
                    }
                });
    }

    /**
     * Reports whatever succeeded before showing the message. Only choice 2 closes the screen,
     * going on to main on a first run.
     */
    private void showNetworkErrorDialog(String msg) {

        reportUploadComplete();

        CommonDialogUtils.close(networkDialog);

        networkDialog = CommonDialogUtils.showNetworkError(this,
                getResources().getString(R.string.popup_title_upload_end),
                msg,
                getResources().getString(R.string.popup_ok),
                new CommonDialogUtils.OnFinishDialogListener() {
                    @Override
                    public void onFinish(int which) {
                        if (which == 2) {
                            FileUploadActivity.this.finish();
                            if (!retryMode)
                                DeviceUtility.goToMainActivity(FileUploadActivity.this);
                        }
                        CommonDialogUtils.close(networkDialog);
                    }
                });
    }
    //endregion ############################

    //region ############# initialize ############

    private class InitFileAsyncTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * Set when a listed path no longer exists; such files are skipped rather than ending the
         * scan.
         */
        boolean hadMissingFile = false;

        /**
         * Builds one ServiceInfo per existing file and then writes history: one retry update, or
         * new rows on a first run. It returns false on a null list, a null path or any exception,
         * leaving fileList partly filled.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (filePathList == null) {
                return false;
            }

            // Keys for new files are this prefix plus the file name, made of the formatted time
            // and the stored nickname joined by underscores.
            String groupNamePrefix = TimeFormatUtil.millToTimeFormatFull(System.currentTimeMillis()) + "_" + PrefUtil.getString(context, "pref_nickname") + "_";

            for (String filePath : filePathList) {
                if (filePath == null) {
                    Logger.d(Logger.levelDebug, "[FileUploadActivity] initUploadFile path null");
                    return false;
                }

                Logger.d(3, "Path : " + filePath);
                File f = new File(filePath);

                //파일 체크하는 부분
                if (f.exists()) {
                    try {
                        // The name is the last "/" segment. The extension is whatever follows the
                        // last dot, lower-cased; a name with no dot is taken whole as the
                        // extension.
                        String[] token = filePath.split("/");
                        String fileName = token[token.length - 1].toString();
                        long fileSize = f.length();

                        String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
                        // An unknown extension is sent as plain binary data.
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        if (type == null) type = "application/octet-stream";
                        String filetype = type.split("/")[0];

                        // Only a video MIME type counts as a movie; everything else, unknown types
                        // included, counts as a photo. For example, "clip.mp4" gives video and so
                        // movie, while "IMG.JPG" gives jpg and so photo.
                        if (filetype.equalsIgnoreCase("video")) {
                            filetype = "movie";
                        } else {
                            filetype = "photo";
                        }

                        ServiceInfo file = new ServiceInfo();
                        // ServiceInfo fields are reused: serviceType holds the size, serviceName the
                        // full path, serviceUrl the category and serviceStatus the MIME type.
                        file.fileName = fileName;
                        file.serviceType = "" + fileSize;
                        file.serviceName = filePath;
                        file.serviceUrl = filetype;
                        file.serviceStatus = type;

                        String dupGroupName = null;
                        if (historyDb == null) {
                            historyDb = new UploadHistoryDao(FileUploadActivity.this);
                        }

                        if (historyDb != null) {

                            // Looks for an earlier failed upload with the same name and size; a
                            // match reuses that key, so a resend joins the earlier record.
                            dupGroupName = historyDb.queryExistFailedUploadedFile(file.fileName, file.serviceType);
                        }

                        if (dupGroupName != null && dupGroupName.length() > 0) {
                            // historyDB에 이미 하나 존재 한다면 그 값을 그대로 넣어준다.
                            Logger.d(3, "Exist");
                            file.fileKey = dupGroupName;


                        } else {     //hostory DB가 없으니까 현재거를 넣어준다.
                            Logger.d(3, "Not Exist");
                            file.fileKey = groupNamePrefix + fileName;
                        }

                        Logger.d(Logger.levelDebug, "[FileUploadActivity] FileName : " + fileName + " / size :" + fileSize);

                        fileList.add(file);
                    } catch(Exception e){
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    hadMissingFile = true;
                }
            }

            // The start time is taken after scanning, so it marks when this run's rows were
            // written.
            uploadStartTime = System.currentTimeMillis();

            totalFileCount = fileList.size();


            //만일 리트라이가 아니라면 파일이 제대로 들어온 값들을 입력해 준다. 하지만 리트라이라면 업데이트 해준다.

            if (retryMode) {
                //Retry할때는 history DB 업데이트 해준다.
                UserData data = null;

                // On a retry, a single row carrying the group key and the new start time updates
                // the existing history to the "none" state.
                data = new UserData();
                data.serviceInfo.serviceRegion = "none";
                data.token = groupKey;
                data.sessionId = "" + uploadStartTime;
                data.lastError = "none";

                updateHistoryRetry(data);
            } else {
                //처음 전송 하려는 상황이라면 업로드 이력을 지금현재로 추가한다.
                ArrayList<UserData> dataList = new ArrayList<UserData>();
                UserData data = null;
                // On a first run, one row per file is written for currentUser with lastMessage
                // "false". In cloud mode one more row per recipient is written with lastMessage
                // "true", so 2 files and 3 recipients give 2 × (1 + 3) = 8 rows.
                for (int i = 0; i < totalFileCount; i++) {

                    data = new UserData();
                    currentUser.gender = "{\"memo\":\"" + memoExist + "\",\"content\":\"" + memoContent + "\"}";
                    data.profile = currentUser;
                    // The row points at the same ServiceInfo held in fileList, so setting
                    // serviceRegion here also changes the list entry.
                    data.serviceInfo = fileList.get(i);
                    data.serviceInfo.serviceRegion = "none";
                    data.token = groupKey;
                    data.sessionId = "" + uploadStartTime;
                    data.lastError = "none";
                    data.lastMessage = "false";

                    dataList.add(data); 

                    // Each recipient profile gets the memo string written into its gender field,
                    // the same object held in userList.
                    if (cloudMode) {
                        for (int j = 0; j < userCount; j++) {

                            data = new UserData();
                            data.profile = userList.get(j);
                            data.profile.gender = "{\"memo\":\"" + memoExist + "\",\"content\":\"" + memoContent + "\"}";
                            data.serviceInfo = fileList.get(i);
                            data.serviceInfo.serviceRegion = "none";
                            data.token = groupKey;
                            data.sessionId = "" + uploadStartTime;
                            data.lastError = "none";
                            data.lastMessage = "true";

                            dataList.add(data);
                        }
                    }
                }

                // Set before the insert, so every later retryMode check treats this batch as a
                // retry.
                retryMode = true;

                insertHistoryData2(dataList);
            }

            return true;
        }

        /**
         * Runs on the UI thread. A false result closes the screen with a toast only when retryMode
         * is set.
         */
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if(!isSuccess) {
                if(retryMode) {
                    toastHelper.runToast(context, "오류가 발생하여, 재전송이 불가 합니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT);
                    FileUploadActivity.this.finish();
                }
            } else {
                // With missing files in retry mode, zero files left closes the screen and some
                // files left shows a toast and goes on. Because a first run sets retryMode, this
                // branch applies there too.
                if(hadMissingFile && retryMode) {

                    if(totalFileCount == 0) {
                        toastHelper.runToast(context, "재 전송이 불가합니다.", Toast.LENGTH_SHORT);
                        FileUploadActivity.this.finish();

                    } else {
                        toastHelper.runToast(context, "일부 파일이 삭제되어, 전송 가능한 파일만 전송됩니다.", Toast.LENGTH_SHORT);

                        updatePercent(0);
                        updateFileCnt(0);

                        loginUbox();
                    }

                } else {
                    // Resets the display to 0% and "0/total" before logging in.
                    updatePercent(0);
                    updateFileCnt(0);

                    loginUbox();
                }
            }


        }
    }
    //endregion #################

    //region ############# History관련 ############

    public void updateHistoryDataFailAll(UserData data) {
        // Marks every row of the data's group as failed; a null argument is only logged.
        Logger.d(Logger.levelDebug, "updateHistoryDataFailAll()");
        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }
        if (data != null) {

            historyDb.updateUploadFailAll(data);
            Logger.d(Logger.levelDebug, "updateHistoryDataFailAll end ");
        } else {
            Logger.d(Logger.levelDebug, "updateHistoryDataFailAll null");
        }
    }

    //재 업로드 했을때 성공이고 실패고 간에 history db에 업데이트 해주기 위한 부분
    public void updateHistoryRetry(UserData data) {
        // Brings existing rows of the group back to the retry state; a null argument is only
        // logged.
        Logger.d(Logger.levelDebug, "updateHistoryRetry()");
        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }
        if (data != null) {

            historyDb.updateFileHistoryDataRetry(data);
            Logger.d(Logger.levelDebug, "updateHistoryRetry end ");
        } else {
            Logger.d(Logger.levelDebug, "updateHistoryRetry null");
        }
    }

    /**
     * Writes one file's result into its row; a null argument is only logged.
     */
    public void updateHistoryData(UserData data) {
        Logger.d(Logger.levelDebug, "updateHistoryData()");
        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }
        if (data != null) {

            historyDb.updateFileHistoryData(data);
            Logger.d(Logger.levelDebug, "updateHistoryData end ");
        } else {
            Logger.d(Logger.levelDebug, "updateHistoryData null");
        }
    }

    /**
     * Inserts all rows at once; a null or empty list writes nothing.
     */
    private void insertHistoryData2(ArrayList<UserData> dataList) {
        Logger.d(Logger.levelDebug, "insertHistoryData()");

        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }

        if (dataList != null && dataList.size() > 0) {
            historyDb.insertFileHistoryData(dataList);
        } else {
            Logger.d(Logger.levelDebug, "insertHistoryData null");
        }
    }
    //endregion ############################

    //region ############# etc ###################

    public Activity getAcivity() {
        // Returns this activity itself.
        return this;
    }

    /**
     * AES with the application's UUID as seed. On any exception the stack trace is printed and the
     * input is returned as it was.
     */
    private String encrypt(String str){
        String seed = LTEALiveApplication.UUID;
        try {
            Logger.e(Logger.levelDebug, "before encryption value : " + str);
            str = CryptoUtil.encryptAES(str, seed);
            Logger.e(Logger.levelDebug, "after encryption value : " + str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * fileList order matches the indexes the service reports. successFiles grows per success, and
     * failedFiles is recomputed at each end of batch.
     */
    private ArrayList<ServiceInfo> fileList;
    private ArrayList<ServiceInfo> successFiles;
    private ArrayList<ServiceInfo> failedFiles;

    private ToastMgr toastHelper;

    /**
     * Returns the files in fileList whose path (serviceName) matches none in the given list,
     * comparing every pair. For example, [a, b, c] minus [b] gives [a, c], and a null or empty
     * list gives all of fileList.
     */
    private ArrayList<ServiceInfo> filterNewFiles(ArrayList<ServiceInfo> sucessFiles){
        ArrayList<ServiceInfo> resultArray = new ArrayList<ServiceInfo>();

        if(fileList != null && fileList.size() > 0){

            if(sucessFiles == null || sucessFiles.size() == 0){
                for(int j = 0; j < fileList.size(); j++){
                    resultArray.add(fileList.get(j));
                }
            } else {

                for (int i = 0; i < fileList.size(); i++) {
                    boolean match = false;
                    for (int k = 0; k < sucessFiles.size(); k++) {
                        if (fileList.get(i).serviceName.equals(sucessFiles.get(k).serviceName)) {
                            match = true;
                            break;
                        }
                    }

                    if (match == false) {
                        resultArray.add(fileList.get(i));
                    }
                }
            }



        }

        return resultArray;
    }
    //endregion ############################

    //region ############# UBOX Listener ##########
    @Override
    public void onLoginSuccess(int userIndex, UserProfile profile) {
        // The returned profile replaces currentUser for the upload. A pending cancel skips
        // binding; the pause dialog's resume path binds later because loggedIn is now true.
        loggedIn = true;
        currentUser = profile;

        if (cancelRequested == false) {
            bindUploadService();
        }
    }

    /**
     * Every row of the group is marked failed with the reason as device key. Reason 4389 with the
     * network message shows the network dialog; anything else shows the login retry dialog.
     */
    @Override
    public void onLoginFail(int userIndex, UserProfile profile, String reason, String errorMsg) {
        loggedIn = false;
        currentUser = profile;

        UserData data = new UserData();
        data.serviceInfo.serviceRegion = "false";
        data.token = groupKey;
        data.sessionId = "" + uploadStartTime;
        data.deviceKey = reason;
        data.lastError = errorMsg != null ? errorMsg : "업로드 실패";

        updateHistoryDataFailAll(data);

        if("4389".equals(reason) && "네트워크 연결 오류".equals(errorMsg)) {
            showNetworkErrorDialog(getString(R.string.popup_contents_network_error));
        } else {
            showLoginErrorDialog();
        }
    }

    /**
     * Does nothing if already bound. BIND_AUTO_CREATE creates the service if needed, and the
     * upload itself starts in onServiceConnected.
     */
    private void bindUploadService() {
        Logger.d(Logger.levelDebug, "[FileUploadActivity] UploadService Start !!!!");

        if (uploadService != null) {

            return;
        }

        Intent intent = new Intent(this, UploadService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    //endregion ############################
    //region ############# ServerManager ##########

    long lastUploadTime = 0;
    /**
     * serverManager sends the completion and buddy-list requests; sessionHandler drives the
     * 25-minute refresh loop.
     */
    private ASManager serverManager;
    private SessionManagementHandler sessionHandler;


    /**
     * Key 23 is the upload-complete reply: any code other than 22000000 is logged with
     * lastUploadTime, and a reply that does not parse is ignored. Every other key schedules the
     * next buddy-list request after SESSIOIN_TIME.
     */
    @Override
    public void onServerResponseData(int key, String data) {
        Logger.d(3, "serverData : ");

        ResponseParser responseParser = new ResponseParser();
        AsEnvelope response = responseParser.parseResponseData(data);

        if(key == 23){
            if(response != null){
                if(!response.code.equals("22000000")) {
                    if(appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MAS0018", "broadcast/file-upload", lastUploadTime, "16", response.code);
                    }
                }
            }
        } else {
            if(sessionHandler != null){
                sessionHandler.sendEmptyMessageDelayed(0,SESSIOIN_TIME);
            }
        }
    }

    /**
     * Created in onCreate without a Looper, so it runs on the main thread. Message 0 sends a
     * buddy-list request, as long as the server manager exists.
     */
    private class SessionManagementHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && serverManager != null) {
                serverManager.requestBuddyList();
            }
        }
    }
    //endregion ############################
}
