/*
 * Wraps a single OkHttp call in an Android AsyncTask. Callers set up headers, parameters or a body
 * through the add methods, then call requestURL to start the task. onPreExecute runs on the
 * calling thread: it turns on TLS for https URLs, builds the query string for GET or attaches the
 * body for POST, and fixes the headers. doInBackground builds the client and request, runs the
 * call synchronously and reads the body into resBody, and onPostExecute reports the outcome to the
 * IONetworkCallback. The integer command picks the method, with values below
 * OpenRequestCommand.TYPE_GET meaning GET, and it is passed back in onComplete and onHttpError.
 */
package com.jay.openapi.network;

import android.os.AsyncTask;
import android.util.Log;

import com.jay.openapi.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The suppression covers AsyncTask, which is deprecated on recent Android API levels.
 */
@SuppressWarnings("deprecation")
public abstract class OpenNetworkManager extends AsyncTask<IONetworkCallback, Integer, Response> {
    public static final String TAG = "OpenNetworkManager";

    /**
     * Default timeouts in seconds, applied by every constructor; setTimeout can override them
     * before the task runs.
     */
    public static final int NETWORK_CONNECT_TIMEOUT_VALUE = 15;
    public static final int NETWORK_READ_TIMEOUT_VALUE = 30;

    /**
     * Body media types: addJsonBody uses JSON, addXMLBody uses XML, and addJsonBody uses
     * URLENCODED when it is asked for url-encoding.
     */
    public static final MediaType JSON     = MediaType.parse("application/json; charset=utf-8");
   public static final MediaType XML     = MediaType.parse("application/xml; charset=utf-8");
    public static final MediaType URLENCODED    = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final MediaType IMAGE = MediaType.parse("image/png");

    /**
     * Receives the result in onPostExecute. requestURL also passes it as the single AsyncTask
     * parameter, but doInBackground does not read its params.
     */
    IONetworkCallback mNetworkCallabck = null;
    /**
     * These builders stay mutable until doInBackground calls build, so any change made before
     * then, including through getClient and getReqBuiler, still affects the request.
     */
    OkHttpClient.Builder bClient = null;
    Request.Builder mReqBuilder = null;
    /**
     * Headers accumulate through add, so a repeated key, such as from calling setAccessToken
     * twice, produces repeated header lines instead of replacing the old one.
     */
    Headers.Builder mHeaders = null;
    FormBody.Builder mFormBody = null;
    String mAccToken = null;
    RequestBody mJsonBody = null;
    /**
     * Query parameters for GET. After addParams this is the caller's own map, so a later addParam
     * writes into that map.
     */
    HashMap<String,String> mParamsMap = null;
    HashMap<String,String> mHeaderMap = null;
    int requestMode = 0;

    /*
        ConnectionPool
        - Keeps HTTP and HTTP/2 connections alive for reuse to decrease latency.
        - 15초 사용하지 않은 커넥션을 깬다.
     */
    private ConnectionPool connectionPool = new ConnectionPool(15, 15, TimeUnit.SECONDS);

    /**
     * Compared with OpenRequestCommand.TYPE_GET to choose GET or POST, and handed back in the
     * callbacks. The single-argument constructor leaves it at 0, which means GET until setCommand
     * changes it.
     */
    private int command = 0;
    String requestUrl;
    /**
     * onPostExecute clears these flags, but it does not clear the maps, builders or body.
     */
    boolean isAddHeader = false;
    boolean isAddParams = false;
    boolean isJsonBody = false;
    /**
     * startTime is taken at the end of onPreExecute, and onPostExecute turns endTime into the
     * elapsed milliseconds.
     */
    long startTime = 0;
    long endTime = 0;
    String resBody;
    int resCode;
    String timeoutMsg;

    /**
     * Entry point left to subclasses. It is a different method from AsyncTask.execute(Params...),
     * which is what requestURL calls.
     */
    public abstract void execute();

    /**
     * Creates fresh builders, attaches this instance's own connection pool and applies the default
     * timeouts.
     */
    public OpenNetworkManager(int command, IONetworkCallback network_callback) {
        LogUtil.e(2,"normal-constructor");
        this.command = command;
        this.mNetworkCallabck = network_callback;
        bClient = new OkHttpClient.Builder();
        mReqBuilder = new Request.Builder();
        mHeaders = new Headers.Builder();
        mFormBody = new FormBody.Builder();
        bClient.connectionPool(connectionPool);
        bClient.connectTimeout(NETWORK_CONNECT_TIMEOUT_VALUE, TimeUnit.SECONDS);
        bClient.readTimeout(NETWORK_READ_TIMEOUT_VALUE, TimeUnit.SECONDS);
    }

    /**
     * setAccessToken must run after mHeaders is created, because it adds the Authorization header
     * to it. A null token only logs and adds no header.
     */
    public OpenNetworkManager(int command, String accessToken, IONetworkCallback network_callback) {
        LogUtil.e(2, command + " : open-constructor");
        this.command = command;
        this.mNetworkCallabck = network_callback;
        bClient = new OkHttpClient.Builder();
        mReqBuilder = new Request.Builder();
        mHeaders = new Headers.Builder();
        mFormBody = new FormBody.Builder();
        setAccessToken(accessToken);
        bClient.connectionPool(connectionPool);
        bClient.connectTimeout(NETWORK_CONNECT_TIMEOUT_VALUE, TimeUnit.SECONDS);
        bClient.readTimeout(NETWORK_READ_TIMEOUT_VALUE, TimeUnit.SECONDS);
    }

    /**
     * The command stays 0 here.
     */
    public OpenNetworkManager(IONetworkCallback network_callback) {
        this.mNetworkCallabck = network_callback;
        bClient = new OkHttpClient.Builder();
        mReqBuilder = new Request.Builder();
        mHeaders = new Headers.Builder();
        mFormBody = new FormBody.Builder();
        bClient.connectionPool(connectionPool);
        bClient.connectTimeout(NETWORK_CONNECT_TIMEOUT_VALUE, TimeUnit.SECONDS);
        bClient.readTimeout(NETWORK_READ_TIMEOUT_VALUE, TimeUnit.SECONDS);
    }

    public void setCommand(int command) {
        this.command = command;
    }

    /**
     * Adds "Authorization: Bearer <token>" to the pending headers and keeps the token for
     * getAccessToken.
     */
    public void setAccessToken(String token) {
        if (token != null) {
            mAccToken = token;
            mHeaders.add("Authorization", "Bearer " + mAccToken);
            LogUtil.e(2, "accessToken set");
        } else {
            LogUtil.e(2, "accessToken is NULL");
        }
    }

    public String getAccessToken() {
        return mAccToken;
    }

    /**
     * The first argument is the connect timeout and the second the read timeout, both in seconds.
     * Call it before the task runs, because doInBackground builds the client.
     */
    public void setTimeout(int second1, int second2) {
        LogUtil.e(2,"setTimeout");
        bClient.connectTimeout(second1, TimeUnit.SECONDS);
        bClient.readTimeout(second2,TimeUnit.SECONDS);
    }

    public void addHeader(String key, String value) {
        mHeaders.add(key,value);
    }

    /**
     * Entries are copied into the header builder at call time, so later changes to the map do not
     * reach the request.
     */
    public void addHeaders(HashMap<String, String> headers) {
        if(headers != null) {
            LogUtil.e(2,"addHeaders");
            mHeaderMap = headers;
            isAddHeader = true;
            for(Map.Entry<String,String> entry : mHeaderMap.entrySet()) {
                mHeaders.add(entry.getKey(),entry.getValue());
            }
        }
    }

    /**
     * Only fills the query map used for GET. Unlike addParams it does not touch the form body, so
     * for a POST command these values are not sent.
     */
    public void addParam(String key, String value) {
        isAddParams = true;
        if(mParamsMap == null) {
            mParamsMap = new HashMap<String, String>();
            mParamsMap.put(key,value);
        } else {
            mParamsMap.put(key,value);
        }
    }

    /**
     * Replaces the query map instead of merging: addParam("a","1") followed by addParams({b=2})
     * gives a GET query of only b=2. The entries also go into the form body, which POST sends when
     * no JSON or XML body is set.
     */
    public void addParams(HashMap<String, String> params) {
        if(params != null) {
            LogUtil.e(2,"addParams");
            isAddParams = true;
            mParamsMap = params;
            for(Map.Entry<String,String> entry : mParamsMap.entrySet()) {
                mFormBody.add(entry.getKey(),entry.getValue());
            }
        }
    }

    /**
     * An empty string leaves any earlier body in place. The argument must not be null, because
     * isEmpty is called on it directly.
     */
    public void addJsonBody(String jsonBody) {
        if(!jsonBody.isEmpty()) {
            LogUtil.e(2,"addJsonbody : " + jsonBody);
            isJsonBody = true;
            mJsonBody = RequestBody.create(JSON,jsonBody);
        }
    }

    /**
     * With isUrlEncoded the text is sent unchanged under the form-urlencoded type, so the caller
     * must pass an already encoded string such as a=1&b=2.
     */
    public void addJsonBody(String jsonBody, boolean isUrlEncoded) {
        if(jsonBody != null) {
            LogUtil.e(2, "addJsonbody : " + jsonBody);
            isJsonBody = true;
            if (isUrlEncoded) {
                mJsonBody = RequestBody.create(URLENCODED, jsonBody);
            } else {
                mJsonBody = RequestBody.create(JSON, jsonBody);
            }
        }
    }

    /**
     * Sets the same isJsonBody flag as the JSON methods, so onPreExecute posts this XML instead of
     * the form body.
     */
    public void addXMLBody(String xmlBody) {
        if(xmlBody != null) {
            Log.e(TAG, "addJsonbody : " + xmlBody);
            isJsonBody = true;
            mJsonBody = RequestBody.create(XML, xmlBody);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each instance serves one request; a second call
     * throws IllegalStateException.
     */
    public void requestURL(String url) {
        requestUrl = url;
        execute(mNetworkCallabck);
    }

    /**
     * Adds a multipart Content-Type header before running. The body still comes from whichever add
     * method was used.
     */
    public void requestURL(String url, Object object) {
        requestUrl = url;
        addHeader("Content-Type", "multipart/form-data");
        execute(mNetworkCallabck);
    }

    //==============================================================================================
    // AsyncTask
    //==============================================================================================

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The URL must already be set and be at least five characters long, or substring throws.
        // The prefix check ignores case, so "HTTPS" also gets TLS.
        if (requestUrl.substring(0, 5).equalsIgnoreCase("https")) {
            LogUtil.e(2, "OpenNetwork_https Connection");
            // Configures the builder in place. This has to happen here, before doInBackground
            // builds the client.
            setSSLConnection(bClient);
        }else{
            LogUtil.e(2, "OpenNetwork_http Connection");
        }
        /*
        TYPE_GET(100)보다 작으면 GET, 그렇지 않으면 POST 방식으로 구분
         */
        if(command < OpenRequestCommand.TYPE_GET) {
            LogUtil.e(2,"GET Connection");
            if(isAddParams) {
                // Example: requestUrl U with params a=1 and b="x y" becomes U?a=1&b=x+y. The count
                // check keeps an "&" off the last pair, and the pairs follow HashMap iteration
                // order, not insertion order.
                int count = 0;
                StringBuilder strBuilder = new StringBuilder();
                strBuilder.append(requestUrl);
                strBuilder.append("?");
                for(Map.Entry<String,String> entry : mParamsMap.entrySet()) {
                    strBuilder.append(encodeParam(entry.getKey()));
                    strBuilder.append("=");
                    strBuilder.append(encodeParam(entry.getValue()));
                    count++;
                    if(count < mParamsMap.size()) {
                        strBuilder.append("&");
                    }
                }
                requestUrl = strBuilder.toString();
                LogUtil.e(2,"Get URL : " + requestUrl);
            }

        } else {
            LogUtil.e(2,"POST Connection");

            // A body set by addJsonBody or addXMLBody takes priority over the form parameters;
            // only one of the two is sent.
            if(isJsonBody) {
                LogUtil.e(2, "post(JsonBody)");
                mReqBuilder.post(mJsonBody);
            } else {
                LogUtil.e(2, "post(param)");
                mReqBuilder.post(mFormBody.build());
            }

            LogUtil.e(2,"POST URL : " + requestUrl);
        }

        // Headers are fixed here. For POST, doInBackground sets them again from the same builder,
        // which picks up anything added in between.
        mReqBuilder.headers(mHeaders.build());
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Response doInBackground(IONetworkCallback... params) {
        Response response = null;

        try {
            // Both branches do the same steps, except that the GET branch does not set the headers
            // again.
            if(command < OpenRequestCommand.TYPE_GET) {
                LogUtil.e(2,"GET Connection-doIng");
                mReqBuilder.url(requestUrl);

                OkHttpClient client = bClient.build();
                Request request = mReqBuilder.build();
                response = client.newCall(request).execute();

                // Reading the body into a String here lets the finally block close it, while the
                // text stays available to onPostExecute on the main thread.
                resBody = response.body().string();

            } else {
                LogUtil.e(2,"POST Connection-doIng");
                mReqBuilder.url(requestUrl);
                mReqBuilder.headers(mHeaders.build());

                OkHttpClient client = bClient.build();
                Request request = mReqBuilder.build();
                response = client.newCall(request).execute();

                resBody = response.body().string();
            }
        } catch (SocketTimeoutException e) {
            timeoutMsg = e.toString();
        } catch (IOException e) {
            // Other I/O failures are only printed. If the call itself failed, the null response
            // becomes onHttpError with code -1 and no body.
            e.printStackTrace();
        } finally {
            if(response != null) response.body().close();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        isAddHeader = false;
        isAddParams = false;
        isJsonBody = false;
        // Null means no HTTP response was obtained at all.
        if(response == null) {
            LogUtil.e(2,"server response null!!!!!!!!!");
            if(timeoutMsg != null)
                mNetworkCallabck.onErrorMsg(timeoutMsg);
            mNetworkCallabck.onHttpError(command, -1, null);
        } else {
            LogUtil.e(2,"server response code : " + response.code() + ", resBody : " + resBody);

            // Only an exact 200 counts as success. Any other status, including other 2xx codes,
            // goes to onHttpError with the status and body text.
            if(response.code() == 200)
                mNetworkCallabck.onComplete(command, resBody);
            else
                mNetworkCallabck.onHttpError(command, response.code(), resBody);

            response.body().close();
        }
        // Example: a startTime of 1000 and a current time of 2234 give 1234 ms, logged as 1.234s.
        endTime = System.currentTimeMillis() - startTime;
        LogUtil.e(2,"PostExcute Delay : " + (float)endTime/1000f + "s");
    }

    //==============================================================================================
    // getter & settter
    //==============================================================================================
    public OkHttpClient.Builder getClient() {
        return bClient;
    }

    public Request.Builder getReqBuiler() {
        return mReqBuilder;
    }

    /**
     * Changes the target URL without starting the request.
     */
    public void setRequestUrl(String url) {
        requestUrl = url;
        LogUtil.e(2,"URL : " + requestUrl);
    }

    /**
     * String.valueOf turns null into the text "null", so a null key or value is sent as that word.
     * UTF-8 is required on every Java platform, so the catch is not expected to run.
     */
    private static String encodeParam(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    //==============================================================================================

    //==============================================================================================
    // Utilities
    //==============================================================================================

    /**
     * 시스템 기본 신뢰 저장소로 SSL 통신 설정
     */
    public static OkHttpClient.Builder setSSLConnection(OkHttpClient.Builder client) {
        // Initialising the factory with a null KeyStore selects the platform's default CA store.
        // The first X509TrustManager found backs a TLS context, and that context's socket factory
        // is set on the given builder, which is changed in place and returned. Any failure along
        // the way surfaces as a RuntimeException.
        try {
            // Use the platform's default trust manager
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            X509TrustManager trustManager = null;
            for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            // OkHttp's sslSocketFactory needs the X509TrustManager alongside the factory, so a
            // missing one stops here instead of failing later.
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustManager }, null);

            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext
                    .getSocketFactory();

            OkHttpClient.Builder builder = client;
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
