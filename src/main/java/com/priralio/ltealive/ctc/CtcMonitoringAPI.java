/*
 * Sends usage log records to a remote collector over HTTP. A lazily created singleton builds one
 * Retrofit service on an OkHttp client with 10-second connect and read timeouts and a Gson
 * converter, which turns CtcPostJsonBodyData into the JSON request body. requestCTCLog first
 * gathers time and device facts into a pipe-separated key=value string with getLogString. It then
 * hands that string to requestLog, which posts it asynchronously. The outcome is only logged or
 * printed, and nothing is returned to the caller.
 */
package com.priralio.ltealive.ctc;

import android.content.Context;
import android.os.Build;

import com.priralio.ltealive.LTEALiveApplication;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class CtcMonitoringAPI {
    private static final String PATH = "/trafficapi/traffic/trafficlog";
    private static final String SERVER_URL = "https://log-collector.example";
    private static final String SERVER_URL_DEV = "http://203.0.113.10";

    private ICtcMonitoringAPI service;
    private static CtcMonitoringAPI instance;
    /**
     * Read only once, in the constructor, to choose the base URL; changing it after the singleton
     * exists does not affect the service already built.
     */
    private boolean isDevServer = true;

    private CtcMonitoringAPI() {
        service = null;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor pass requests through without writing any HTTP traffic
        // to the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(interceptor).build();

        String serverUrl = (isDevServer) ? SERVER_URL_DEV : SERVER_URL;
        service = new Retrofit.Builder()
                .baseUrl((serverUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ICtcMonitoringAPI.class);
    }

    /**
     * Retrofit generates the implementation of this interface; the POST path is resolved against
     * whichever base URL the constructor chose.
     */
    interface ICtcMonitoringAPI {
        @Headers("Content-Type: application/json; charset=utf-8")
        @POST(PATH)
        Call<Void> requestLog(@Body CtcPostJsonBodyData param);
    }

    /**
     * Created on the first call; later calls return the same instance, and so reuse the same
     * client and service.
     */
    public static CtcMonitoringAPI getInstance() {
        if(instance == null) {
            instance = new CtcMonitoringAPI();
        }
        return instance;
    }

    public void requestCTCLog(String service_id, String sa_id, String log_ip, String[] log_data, String act_target_dtl) {
        requestLog(service_id, sa_id, log_ip, log_data, getLogString(act_target_dtl));
    }

    public void requestLog(String service_id, String sa_id, String log_ip, String[] log_data, String act_target_dtl) {
        // enqueue runs the call on OkHttp's background threads and calls back later, so this
        // method returns before the server answers; Arrays.asList on a null log_data array throws
        // here, before anything is sent.
        service.requestLog(new CtcPostJsonBodyData(service_id, sa_id, log_ip, Arrays.asList(log_data), act_target_dtl)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // isSuccessful is true only for HTTP status codes 200 to 299; other status codes
                // arrive here and not in onFailure.
                if (response.isSuccessful()) {
                    Logger.d(Logger.levelMedium, "isSuccessful");
                } else {
                    Logger.d(Logger.levelMedium, "not successful" + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Every time field comes from one currentTimeMillis reading, so REQ_TIME and RSP_TIME are
     * identical and describe the same instant as SEQ_ID and LOG_TIME.
     */
    private String getLogString(String act_target_dtl) {
        Context context = LTEALiveApplication.getInstance().getApplicationContext();
        long mMil = System.currentTimeMillis();
        String SeqId = TimeFormatUtil.millToTimeForSeqID(mMil);
        String LogTime = TimeFormatUtil.millToTimeFormatFull(mMil);
        String ctn = DeviceInfo2.getCTN(context);
        String startTime = TimeFormatUtil.millToTimeFormat(mMil);
        String ip = DeviceInfo2.getWifiIP(context);
        String osInfo = "android_" + Build.VERSION.RELEASE;
        String networkType = DeviceInfo2.getConnectedNetworkType(context);
        String model = Build.MODEL;
        String carrierType = DeviceInfo2.getCarrirType(context);
        String settopAddress = "";

        // The list order sets the field order in the output string; LOG_TYPE, RESULT_CODE,
        // DEV_INFO and SVC_NAME are fixed values, while ACTION_START and ACT_DTL1 are sent empty.
        ArrayList<LogParam> paramList = new ArrayList<>();
        paramList.add(new LogParam(LogParam.SEQ_ID, SeqId));
        paramList.add(new LogParam(LogParam.LOG_TIME, LogTime));
        paramList.add(new LogParam(LogParam.LOG_TYPE, "SVC"));
        paramList.add(new LogParam(LogParam.SID, ctn));
        paramList.add(new LogParam(LogParam.RESULT_CODE, "20000000"));
        paramList.add(new LogParam(LogParam.REQ_TIME, startTime));
        paramList.add(new LogParam(LogParam.RSP_TIME, startTime));
        paramList.add(new LogParam(LogParam.CLIENT_IP, ip));
        paramList.add(new LogParam(LogParam.DEV_INFO, "PHONE"));
        paramList.add(new LogParam(LogParam.OS_INFO, osInfo));
        paramList.add(new LogParam(LogParam.NW_INFO, networkType));
        paramList.add(new LogParam(LogParam.SVC_NAME, "LTEALIVE"));
        paramList.add(new LogParam(LogParam.DEV_MODEL, model));
        paramList.add(new LogParam(LogParam.CARRIER_TYPE, carrierType));
        paramList.add(new LogParam(LogParam.ACTION_START, settopAddress));
        paramList.add(new LogParam(LogParam.ACT_TARGET_DTL, act_target_dtl));
        paramList.add(new LogParam(LogParam.ACT_DTL1, ""));
        return getLogString(paramList);
    }

    /**
     * Each entry is appended as key=value followed by a pipe, the last one included, so two
     * entries give SEQ_ID=a|LOG_TIME=b| with a trailing separator; an empty list gives an empty
     * string.
     */
    private static String getLogString(ArrayList<LogParam> paramList) {
        StringBuilder builder = new StringBuilder();
        for(LogParam r : paramList) {
            builder.append(r.getParam());
            builder.append("|");
        }

        return builder.toString();
    }
}
