/*
 * Copies a set of cloud files into each recipient user's family folders, one user at a time,
 * optionally adds a memo to every copy, and records each outcome in upload history. onStartCommand
 * reads the users, files and tokens from the intent, writes an in-progress history row per file,
 * and logs in the first user. Each login success asks for storage usage; that answer starts the
 * per-file copy requests, and each copy may be followed by a memo write. All requests share one
 * IONetworkCallback that dispatches by action id and issues the next step, so fileIndex moves
 * through one user's files before processingUserIndex moves to the next user. Failures go through
 * handleCopyFailure, which logs in again a bounded number of times before moving on, and after the
 * last user a notification is shown and the service stops.
 */
package com.priralio.ltealive.ubox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.jay.openapi.Parser.JSONparser;
import com.jay.openapi.network.IONetworkCallback;
import com.jay.openapi.network.request.CloudFileNCopyRequest;
import com.jay.openapi.network.request.CloudMemoWriteRequest;
import com.jay.openapi.network.request.CloudStorageUsageRequest;
import com.jay.openapi.network.response.CloudErrResponse;
import com.jay.openapi.network.response.CloudStorageUsageResponse;
import com.jay.openapi.network.response.OpenApiResponse;
import com.priralio.ltealive.HistoryActivity;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ubox.data.UserData;
import com.priralio.ltealive.ubox.data.ServiceInfo;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login results arrive through UBoxListener and upload-complete replies through
 * ServerResponseListener; onBind returns null, so the service is only started, never bound.
 */
public class NCopyUploadService extends Service implements UBoxManager.UBoxListener, ServerResponseListener {

    private static final String TAG = "[FileNCopy] ";

    /**
     * retryCount starts at 0, so failures one to three each trigger a re-login and the fourth
     * gives up. A user therefore gets at most four attempts, counted across all of that user's
     * files because retryCount is reset only when the user changes.
     */
    private static final int MAX_COPY_RETRY_CNT = 3;

    private ArrayList<ServiceInfo> fileList = null;
    private ArrayList<UserProfile> userList = null;
    /**
     * Maps a user's nickname to the files copied successfully for that user; the list size is the
     * count sent in the upload-complete request, and users sharing a nickname share one entry.
     */
    private HashMap<String, ArrayList<ServiceInfo>> userFileMap = null;

    private int fileCount = 0;
    /**
     * Position in fileList for the current user; it is reset to 0 whenever the next user is
     * started.
     */
    private int fileIndex = 0;

    private UploadHistoryDao historyDb = null;

    private UBoxManager loginManager = null;
    private String groupKey = null;

    private int processingUserIndex = 0;  // 로그인한 유저 순서
    private long startTime = 0;

    private int pendingCount = 0;

    // 메모 관련 로직
    private boolean hasMemo = false;
    /**
     * Defaults to an empty string so the log line and the memo JSON built later still get text
     * when no memo was sent.
     */
    private String memoContent = "";

    String accessToken = null;
    AppErrorLogSender appErrorLogSender;


    /**
     * Set once any user is abandoned, after which the final notification uses the failure text
     * even if other users succeeded.
     */
    private boolean isSomeUploadFailed = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Used as the access token of every copy request.
        accessToken = intent.getStringExtra("ACCTOKEN");
        userList = (ArrayList<UserProfile>) intent.getSerializableExtra("USER_LIST");
        fileList = (ArrayList<ServiceInfo>) intent.getSerializableExtra("FILE_LIST");
        groupKey = intent.getStringExtra("GROUP_KEY");
        hasMemo = intent.getBooleanExtra("MEMO_EXIST", false);
        if (hasMemo) {
            memoContent = intent.getStringExtra("MEMO_CONTENT");
        }


        Logger.i(Logger.levelHigh, "[devuser@] memo : " + hasMemo + " content : " + memoContent);


        // The same start time is written as sessionId on every history record, tying together all
        // rows of this run.
        startTime = System.currentTimeMillis();

        if (userList != null && fileList != null) { // user 데이터가 이상할 경우 실행하지 않는다.
            fileCount = fileList.size();
            userFileMap = new HashMap<>();

            serverManager = new ASManager(this);
            serverManager.setServerManagerInterface(this);

            appErrorLogSender = new AppErrorLogSender(this);

            // 각 파일당 history userdata 생성
            for (int idx = 0; idx < fileCount; idx++) {
                UserData data = new UserData();
                data.serviceInfo = fileList.get(idx);
                // data.serviceInfo is the same object held in fileList, so this marks the list
                // entry itself; a successful copy later overwrites it with "true".
                data.serviceInfo.serviceRegion = "none";
                data.token = groupKey;
                data.sessionId = "" + startTime;
                data.deviceKey = "";
                data.lastError = "전송중";

                updateHistoryDataNCopy(data);
            }

            // Login results come back asynchronously through onLoginSuccess or onLoginFail, which
            // drive the rest of the sequence.
            loginManager = new UBoxManager(getApplicationContext(), this);
            loginCurrentUser();
        } else {
            Logger.d(Logger.levelDebug, TAG + "copy data null");
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // killed run is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * 현재 유저 로그인 요청
     */
    private void loginCurrentUser() {
        // An empty or null user list issues no login, so no later step runs.
        if (userList != null && 0 < userList.size()) {

            Logger.v(Logger.levelHigh, "[devuser@] userLogin : " + userList.get(processingUserIndex).phoneNumber);
            loginManager.login(userList.get(processingUserIndex));
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(Logger.levelDebug, TAG + "onDestroy");
        if (userFileMap != null) {
            userFileMap.clear();
        }
    }

    private void requestStorageUsage() {
        // The answer returns to networkCallback as action 0, where hasEnoughStorage decides
        // whether copying starts.
        new CloudStorageUsageRequest(userList.get(processingUserIndex).joinDate, networkCallback);
    }

    private void requestFileCopy() {
        UserProfile user = userList.get(processingUserIndex);
        ServiceInfo file = fileList.get(fileIndex);

        Logger.d(Logger.levelDebug, TAG + "requestNCopy() !!!");

        // The destination folder comes from photoFamilyFolderId for "photo" files and from
        // movieFamilyFolderId for all others.
        String accessDestToken = file.serviceUrl.equalsIgnoreCase("photo") ?
                user.photoFamilyFolderId : user.movieFamilyFolderId;
        // The request takes an array, but only one file is sent, so copies run one at a time with
        // each response starting the next.
        String[] serviceDesc = {file.serviceDesc};
        new CloudFileNCopyRequest(accessToken, user.joinDate, accessDestToken,
                serviceDesc, networkCallback);

    }

    /**
     * serviceType holds the file size as a decimal string. For example, available "500" with size
     * "500" passes, while size "501" fails. A non-numeric string throws NumberFormatException.
     */
    private boolean hasEnoughStorage(CloudStorageUsageResponse usageSet, ServiceInfo file) {
        Long available = Long.parseLong(usageSet.getAvailable());
        Long fileSize = Long.valueOf(Long.parseLong(file.serviceType));

        if ((fileSize > available)) {
            // 용량이 안된다
            Logger.d(Logger.levelDebug, TAG + "storage 용량 부족");
            return false;
        }
        return true;
    }

    private long uploadCompleteTime = 0;

    private IONetworkCallback networkCallback = new IONetworkCallback() {
        @Override
        public void onComplete(int actionId, String result) {
            // The parser runs for every response, but only action 0 reads its data set; the copy
            // response is parsed again with Gson.
            JSONparser parser = new JSONparser(actionId, result, false);
            parser.startParsing();
            switch (actionId) {
                case 0: // 스토리지 용량 조회 응답
                    CloudStorageUsageResponse usageSet = (CloudStorageUsageResponse) parser.getDataSet();
                    Logger.d(Logger.levelDebug, TAG + "storage getAvailable : " + usageSet.getAvailable());

                    // Only the current file is checked; later files for the same login go straight
                    // to requestFileCopy from the copy handler without another storage check.
                    if (hasEnoughStorage(usageSet, fileList.get(fileIndex))) {
                        requestFileCopy();
                    } else {
                        // No retry here: the user's remaining files are skipped, and the
                        // upload-complete request counts only files already in userFileMap.
                        UserData data = new UserData();
                        data.profile = userList.get(processingUserIndex);
                        data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";
                        data.serviceInfo.serviceRegion = "false";
                        data.token = groupKey;
                        data.sessionId = "" + startTime;
                        data.deviceKey = "6695";
                        data.lastError = "가족채널 용량 부족";

                        updateUploadNCopyFail(data);

                        sendUploadComplete(userList.get(processingUserIndex));

                        isSomeUploadFailed = true;
                        processingUserIndex++;

                        // When the rejected user was the last one, the run ends with the failure
                        // message.
                        if (userList.size() <= processingUserIndex) {
                            processingUserIndex = 0;
                            String msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 실패 되었습니다.";
                            showNotification(msg);
                            stopSelf();
                        } else {
                            fileIndex = 0;
                            retryCount = 0;
                            loginCurrentUser();
                        }
                    }
                    break;

                case 105: // N카피 응답
                    OpenApiResponse res = new Gson().fromJson(result, OpenApiResponse.class);
                    // copiedFileIds is copied into a new list so the first id can be taken for the
                    // memo write.
                    ArrayList<String> copyIds = new ArrayList<String>(res.copiedFileIds);

                    UserData data = new UserData();
                    data.profile = userList.get(processingUserIndex);
                    data.serviceInfo = fileList.get(fileIndex);
                    data.serviceInfo.serviceRegion = "true";
                    data.token = groupKey;
                    data.sessionId = "" + startTime;
                    data.deviceKey = "0000";
                    data.lastError = "전송 성공";
                    data.lastMessage = "true";
                    // The memo flag and content are stored as JSON text in the profile's gender
                    // field; the profile is the userList entry itself, so the change stays on it.
                    data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";

                    updateHistoryData(data);
                    // The file is added to the list kept under this user's nickname, creating the
                    // list on the first success.
                    ArrayList<ServiceInfo> array = userFileMap.get(data.profile.mNickname);
                    if (array == null) {
                        array = new ArrayList<>();
                    }
                    array.add(fileList.get(fileIndex));
                    userFileMap.put(data.profile.mNickname, array);

                    if (hasMemo) {
                        // n카피 메모 업로드 처리
                        pendingMemoCopyId = copyIds.get(0);
                        sendMemoUpload(pendingMemoCopyId);
                    } else {
                        fileIndex++;

                        // With two files, after the second copy fileIndex becomes 2, which equals
                        // fileCount, so this user is finished and the next user is logged in.
                        if (fileCount == fileIndex) {
                            sendUploadComplete(userList.get(processingUserIndex));
                            processingUserIndex++;
                            fileIndex = 0;
                            retryCount = 0;

                            if (userList.size() <= processingUserIndex) {
                                processingUserIndex = 0;

                                String msg;
                                // The message names the first user's nickname and the number of
                                // other users; with three users it reports two others.
                                if (isSomeUploadFailed) {
                                    msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 실패 되었습니다.";
                                } else {
                                    msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 완료 되었습니다.";
                                }

                                showNotification(msg);
                                stopSelf();
                                Logger.d(Logger.levelDebug, "[UPLOAD] NCOPY_REQ All END");
                            } else {
                                loginCurrentUser();
                            }
                        } else {
                            requestFileCopy();
                        }
                    }


                    break;

                case 157: // 메모 업로드 응답
                    // Clearing the pending id keeps a later login from writing the same memo
                    // again.
                    pendingMemoCopyId = null;
                    fileIndex++;

                    if (fileCount == fileIndex) {
                        sendUploadComplete(userList.get(processingUserIndex));
                        processingUserIndex++;
                        fileIndex = 0;
                        retryCount = 0;

                        if (userList.size() <= processingUserIndex) {
                            processingUserIndex = 0;

                            String msg;
                            if (isSomeUploadFailed) {
                                msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 실패 되었습니다.";
                            } else {
                                msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 완료 되었습니다.";
                            }

                            showNotification(msg);
                            stopSelf();
                            Logger.d(Logger.levelDebug, "[UPLOAD] NCOPY_REQ All END");
                        } else {
                            loginCurrentUser();
                        }
                    } else {
                        requestFileCopy();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHttpError(int reqCommand, int serverResponseCode, String errorResponse) {
            // A null error body is recorded with a fixed code and a network-error message;
            // otherwise the code and message parsed from the body are stored.
            if (errorResponse == null) {
                UserData data = new UserData();
                data.profile = userList.get(processingUserIndex);
                data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";
                data.serviceInfo.serviceRegion = "false";
                data.token = groupKey;
                data.sessionId = "" + startTime;
                data.deviceKey = "4389";
                data.lastError = "네트워크 연결 오류";

                updateUploadNCopyFail(data);
            } else {
                JSONparser parser = new JSONparser(reqCommand, errorResponse, true);
                parser.startParsing();
                CloudErrResponse errSet = (CloudErrResponse) parser.getDataSet();
                Logger.d(Logger.levelDebug, "[UPLOAD] error ReqCommand : " + reqCommand + "\ncode : " + errSet.getCode() + "\nmsg : " + errSet.getMsg());
                UserData data = new UserData();
                data.profile = userList.get(processingUserIndex);
                data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";
                data.serviceInfo.serviceRegion = "false";
                data.token = groupKey;
                data.sessionId = "" + startTime;
                // The server error code goes into deviceKey and its message into lastError of the
                // failure record.
                data.deviceKey = errSet.getCode();
                data.lastError = errSet.getMsg();

                updateUploadNCopyFail(data);
            }

            // Every HTTP error, whether from storage, copy or memo requests, counts toward the
            // same retry limit.
            handleCopyFailure();
        }

        @Override
        public void onErrorMsg(String message) {
            // It only logs; it neither retries nor advances the sequence.
            Logger.d(Logger.levelDebug, "[UPLOAD] error MSG : " + message);
        }
    };

    /**
     * 정해진 횟수만큼 로그인을 시도하고 그래도 결과물이 없으면 실패 처리한다.
     */
    private int retryCount = 0;

    /**
     * Non-null only between a successful copy and the end of its memo write, or until the user is
     * abandoned.
     */
    private String pendingMemoCopyId = null;


    @Override
    public void onLoginSuccess(int userIndex, UserProfile userProfile) {
        // userIndex is not used; the refreshed profile replaces the current entry, so the folder
        // ids and joinDate read by later requests come from the login result.
        userList.set(processingUserIndex, userProfile);

        if (pendingMemoCopyId != null) {
            sendMemoUpload(pendingMemoCopyId);
        } else {
            requestStorageUsage();
        }
    }

    @Override
    public void onLoginFail(int userIndex, UserProfile userProfile, String token, String errMsg) {

        UserData data = new UserData();
        data.profile = userProfile;
        data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";
        data.serviceInfo.serviceRegion = "false";
        data.token = groupKey;
        data.sessionId = "" + startTime;
        // The token passed back by the login manager is recorded as deviceKey of the failure row.
        data.deviceKey = token;
        data.lastError = errMsg;

        updateUploadNCopyFail(data);

        handleCopyFailure();
    }

    /**
     * It is never reset, so the retry notice appears at most once per service instance, even
     * across users.
     */
    private boolean waitMessageShown = false;

    private void handleCopyFailure() {
        // A retry logs in again but keeps fileIndex, so the copy resumes at the file that failed
        // instead of the first file, or only its memo is written again if the copy succeeded.
        if (retryCount == MAX_COPY_RETRY_CNT) {
            isSomeUploadFailed = true;
            pendingMemoCopyId = null;
            // Giving up still sends upload-complete, which reports only the files already copied
            // for this user.
            sendUploadComplete(userList.get(processingUserIndex));
            processingUserIndex++;

            if (userList.size() <= processingUserIndex) {
                processingUserIndex = 0;
                String msg = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 실패 되었습니다.";
                showNotification(msg);
                stopSelf();
            } else {
                fileIndex = 0;
                retryCount = 0;
                loginCurrentUser();
            }
        } else {
            if (!waitMessageShown) {
                waitMessageShown = true;

                String errMessage = userList.get(0).mNickname + "(외 " + (userList.size() - 1) + "명)에게 전송이 실패 되었습니다.";
                String retryMessage = "\n잠시 후 재 전송 됩니다.";
                showNotification(errMessage + retryMessage);
            }
            retryCount++;
            loginCurrentUser();
        }
    }

    /**
     * Builds one record for each file from fileIndex to the end; with fileIndex 1 and fileCount 3
     * it returns records for files 1 and 2. It writes the memo JSON into the given profile and
     * sets serviceRegion on the shared fileList entries.
     */
    private ArrayList<UserData> buildUploadRecords(UserProfile user, boolean isSuccess, String token, String errMsg) {
        ArrayList<UserData> fileFailList = new ArrayList<>();
        for (int type = fileIndex; type < fileCount; type++) {
            UserData data = new UserData();
            data.profile = user;
            data.profile.gender = "{\"memo\":\"" + hasMemo + "\",\"content\":\"" + memoContent + "\"}";
            data.serviceInfo = fileList.get(type);
            data.serviceInfo.serviceRegion = isSuccess + "";
            data.token = groupKey;
            data.sessionId = "" + startTime;
            data.deviceKey = token;
            data.lastError = errMsg;
            data.lastMessage = "true";

            fileFailList.add(data);
        }


        return fileFailList;
    }

    /**
     * This and the two methods below create the history DAO lazily on first use and only log when
     * given null data.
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

    public void updateHistoryDataNCopy(UserData data) {
        Logger.d(Logger.levelDebug, "updateHistoryDataNCopy()");
        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }
        if (data != null) {
            historyDb.updateUploadNCopy(data);
            Logger.d(Logger.levelDebug, "updateHistoryDataNCopy end ");
        } else {
            Logger.d(Logger.levelDebug, "updateHistoryDataNCopy null");
        }
    }

    public void updateUploadNCopyFail(UserData data) {
        Logger.d(Logger.levelDebug, "updateUploadNCopyFail()");
        if (historyDb == null) {
            historyDb = new UploadHistoryDao(this);
        }
        if (data != null) {
            historyDb.updateUploadNCopyFail(data);
            Logger.d(Logger.levelDebug, "updateUploadNCopyFail end ");
        } else {
            Logger.d(Logger.levelDebug, "updateUploadNCopyFail null");
        }
    }

    /**
     * 전송 결과 알림을 표시한다.
     */
    private void showNotification(String message) {
        LiveNotificationHelper liveNotiUtil = new LiveNotificationHelper(getApplicationContext(), HistoryActivity.class);
        liveNotiUtil.showLTEALiveNoti(message, false);
    }


    /**
     * 업로드를 끝내려면 서버에 업로드 완료 메시지를 전송해야한다.
     */
    private void sendUploadComplete(UserProfile userProfile) {
        // Nothing is sent when no copy has succeeded for any user.
        if (userFileMap == null || userFileMap.size() <= 0) { return; }

        ArrayList<ServiceInfo> fileInfoList = userFileMap.get(userProfile.mNickname);
        if (fileInfoList != null && serverManager != null) {
            // The phone number is sent only when deviceId equals this exact value; otherwise null
            // is passed in its place.
            if (userProfile.deviceId != null && userProfile.deviceId.equals("0000.0000.0000")) {
                serverManager.requestUploadComplete(userProfile.phoneNumber, userProfile.deviceId, userProfile.userName, Integer.toString(fileInfoList.size()));
            } else {
                serverManager.requestUploadComplete(null, userProfile.deviceId, userProfile.userName, Integer.toString(fileInfoList.size()));
            }
            // Saved so that an error reply from the server can be logged with the time of this
            // request.
            uploadCompleteTime = System.currentTimeMillis();
        }
    }


    ASManager serverManager = null;

    @Override
    public void onServerResponseData(int requestCode, String responseData) {
        Logger.d(3, "ServerData : " + responseData);

        ResponseParser parser = new ResponseParser();
        AsEnvelope asEnvelope = parser.parseResponseData(responseData);
        if (asEnvelope != null) {
            // Any envelope code other than "22000000" sends an app error log carrying the last
            // upload-complete time and the returned code.
            if (!asEnvelope.code.equals("22000000")) {
                if (appErrorLogSender != null) {
                    appErrorLogSender.sendAppErrorLog("MAS0018", "broadcast/file-upload", uploadCompleteTime, "16", asEnvelope.code);
                }
            }
        }
    }

    public void sendMemoUpload(String copyId) {
        // 복사된 파일에 메모를 업로드한다.
        Logger.i(Logger.levelHigh, "[devuser@] n카피 메모 업로드 처리");

        // The response returns as action 157, which moves on to the next file or user.
        new CloudMemoWriteRequest(getApplicationContext(), copyId, memoContent, networkCallback);
    }


}
