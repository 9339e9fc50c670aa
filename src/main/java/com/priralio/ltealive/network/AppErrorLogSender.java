/*
 * Reports a failed API call to a remote error-log collector. sendAppErrorLog first checks a
 * timestamp in shared preferences and skips sending while a ten-minute block is active. Otherwise
 * it gathers device, network and app details on a new thread and posts them through an
 * ErrorLogApi. The async callback closes the loop: success clears the failure counter and the
 * block, while a transport failure raises the counter and calls sendAppErrorLog again.
 */
package com.priralio.ltealive.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppErrorLogSender {
    private String baseUrl;
    private Context context;
    /**
     * Counts consecutive transport failures for this instance only, while the block timestamp
     * lives in default shared preferences and so applies to every sender.
     */
    private int retryCount;

    public AppErrorLogSender(Context context) {
        this.retryCount = 0;
        this.baseUrl = "http://applog.example:8910/";
        this.context = context;
    }

    /**
     * Same as the six-argument form, with an empty message.
     */
    public void sendAppErrorLog(final String errorCode, final String api, final long apiCallTime, final String curPageId, final String responseCode) {
        sendAppErrorLog(errorCode, api, apiCallTime, curPageId, responseCode, "");
    }

    public void sendAppErrorLog(final String errorCode, final String api, final long apiCallTime, final String curPageId, final String responseCode, final String message) {
        Logger.d(Log.DEBUG, "sendAppErrorLog errorCode : " + errorCode + " api : " + api + " responseCode : " + responseCode);

        //App Log Disable State 이면서 Disable Time 10분내 경우 API call 차단
        long appLogEnableTime = PreferenceHelper.getDefaultSharedPreferences(this.context).getLong("appLogEnableTime", 0);
        // Blocks for ten minutes after the stored time T: a call at T+300000 ms sees now-600000 =
        // T-300000 < T and returns, while a call at T+600001 sends. A stored 0 means no block.
        if (appLogEnableTime > 0 && System.currentTimeMillis() - 600 * 1000 < appLogEnableTime) {
            Logger.d(Log.DEBUG, "sendAppErrorLog Disable State");
            return;
        }
        //api 실패 retry count 2이상 App Log Disable State로 변경
        if (this.retryCount > 1) {
            // Reached on the third attempt of a failing chain (retryCount 2). That call still
            // sends but stamps the block, so the retry after one more failure returns above.
            Logger.d(Log.DEBUG, "sendAppErrorLog mRetryCount > 1");
            PreferenceHelper.getDefaultSharedPreferences(this.context).edit().putLong("appLogEnableTime", System.currentTimeMillis()).apply();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                String seqId = TimeFormatUtil.millToTimeForSeqID(currentTimeMillis);
                String logTime = TimeFormatUtil.millToTimeFormatFull(currentTimeMillis);
                String sid = com.priralio.ltealive.util.DeviceInfo2.getCTN(AppErrorLogSender.this.context);
                String clientIp = com.priralio.ltealive.util.DeviceInfo2.getWifiIP(AppErrorLogSender.this.context);
                String devInfo = "PHONE";
                String osInfo = "android_" + Build.VERSION.RELEASE;
                String nwInfo = DeviceInfo2.getConnectedNetworkType(AppErrorLogSender.this.context);
                String svcName = "LTEALIVE";
                String devModel = Build.MODEL;
                String carrierType = com.priralio.ltealive.util.DeviceInfo2.getCarrirType(AppErrorLogSender.this.context);
                String appVer = "0";
                try {
                    // Stays "0" if the package lookup fails.
                    appVer = AppErrorLogSender.this.context.getPackageManager().getPackageInfo(AppErrorLogSender.this.context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                ErrorLogApi errorLogApi = RetrofitFactory.createErrorLogApi(AppErrorLogSender.this.baseUrl, AppErrorLogSender.this.context);
                // RESERVED1 carries the response code and RESERVED2 the message; the previous page
                // id, session id and the other reserved fields go out empty.
                errorLogApi.requestErrorLog(seqId, logTime, sid, errorCode, clientIp, devInfo, osInfo, nwInfo
                        , svcName, devModel, carrierType, appVer, api, TimeFormatUtil.millToTimeFormatAppLog(apiCallTime), curPageId, "", "", responseCode, message, "", "", "", "", "", "", "")
                   .enqueue(new Callback<Void>() {
                       @Override
                       public void onResponse(Call<Void> call, Response<Void> response) {
                           Logger.d(Log.DEBUG, "onResponse : " + response.code());
                           // Only a 2xx response resets the state; a non-2xx response neither
                           // retries nor raises the counter.
                           if (response.isSuccessful()) {
                               AppErrorLogSender.this.retryCount = 0;
                               PreferenceHelper.getDefaultSharedPreferences(AppErrorLogSender.this.context).edit().putLong("appLogEnableTime", 0).apply();
                           }
                       }

                       @Override
                       public void onFailure(Call<Void> call, Throwable t) {
                           Logger.d(Log.DEBUG, "onFailure");
                           // Only onFailure, where no response came back at all, retries, and it
                           // goes through the gate again with the same arguments.
                           AppErrorLogSender.this.retryCount++;
                           AppErrorLogSender.this.sendAppErrorLog(errorCode, api, apiCallTime, curPageId, responseCode, message);
                       }
                   });
            }
        }).start();
    }

}
