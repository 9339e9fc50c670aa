/*
 * Declares the Retrofit call that delivers one error report, with every field passed as a string
 * query parameter and no response body expected.
 */
package com.priralio.ltealive.network;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * @interface
 * @brief API ERROR 로그 수집
 */
public interface ErrorLogApi {
    /**
     * The POST has no body, so all data travels in the query string. The leading slash makes the
     * path resolve from the host root of the base URL. Empty strings are still sent as empty
     * parameters.
     */
    @POST("/monitor/errcode/ErrorCodeReceive.do")
    Call<Void> requestErrorLog(
            @Query("SEQ_ID") String seqId,
            @Query("LOG_TIME") String logTime,
            @Query("SID") String sid,
            @Query("ERROR_CODE") String errorCode,
            @Query("CLIENT_IP") String clientIp,
            @Query("DEV_INFO") String devInfo,
            @Query("OS_INFO") String osInfo,
            @Query("NW_INFO") String nwInfo,
            @Query("SVC_NAME") String svcName,
            @Query("DEV_MODEL") String devModel,
            @Query("CARRIER_TYPE") String carrierType,
            @Query("APP_VER") String appVer,
            @Query("API") String api,
            @Query("API_CALL_TIME") String apiCallTime,
            @Query("CUR_PAGE_ID") String curPageId,
            @Query("PRE_PAGE_ID") String prePageId,
            @Query("SESSION_ID") String sessionId,
            @Query("RESERVED1") String reserved1,
            @Query("RESERVED2") String reserved2,
            @Query("RESERVED3") String reserved3,
            @Query("RESERVED4") String reserved4,
            @Query("RESERVED5") String reserved5,
            @Query("RESERVED6") String reserved6,
            @Query("RESERVED7") String reserved7,
            @Query("RESERVED8") String reserved8,
            @Query("RESERVED9") String reserved9
    );

}
