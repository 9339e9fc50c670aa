/*
 * Posts a UTF-8 body to a URL on a worker thread and reports the reply to a CallManager on the UI
 * thread. doInBackground picks the HTTPS or HTTP wrapper by URL prefix, sets timeouts and shared
 * headers, writes the body, then reads the normal or error stream into retStr and the status into
 * httpStatus. onPostExecute uses those fields: a read body goes through JSONParser to CallApiTrue,
 * unparseable JSON goes to CallApiTrueJSONExecption, and every other outcome goes to CallApiFalse
 * with the status.
 */
package com.priralio.wcp.common.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.priralio.wcp.call.CallManager;
import com.priralio.wcp.common.model.CallAPIModel;
import com.priralio.wcp.common.parser.JSONParser;
import com.priralio.wcp.common.provider.UrlConstants;
import com.priralio.wcp.common.util.CustomHttpUrlConnection;
import com.priralio.wcp.common.util.CustomHttpsUrlConnection;
import com.priralio.wcp.common.util.CustomUrlConnection;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CallApiTask extends AsyncTask<String, Integer, Boolean> {
    private Context mContext;
    private CallManager mCallManager;
    private String retStr;
    /**
     * Stays -1 when no status was obtained; the wrappers also map an IOException from
     * getResponseCode to -1.
     */
    private int httpStatus = -1;
    private CustomUrlConnection customConn;

    public CallApiTask(Context context, CallManager callManager){
        this.mContext = context;
        this.mCallManager = callManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if(!Utils.isNetworkConnected(mContext)){
                Toast.makeText(mContext, "네트워크 연결 상태를 확인해주세요~~~", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL and params[1] the body.
        String url = params[0];
        String data = params[1];
        InputStream istr = null;
        ByteArrayOutputStream os;
        retStr = "";
        boolean retVal = true;

        try {
            URL u = new URL(url);
            OutputStream out;
            // https is tested first because every https URL also starts with http.
            if(url.startsWith("https")) {
                customConn = new CustomHttpsUrlConnection();
                customConn.createConnection(u, "POST");
            } else if(url.startsWith("http")) {
                customConn = new CustomHttpUrlConnection();
                customConn.createConnection(u, "POST");
            }

            // 30000 ms gives 30 seconds each for connecting and for waiting on data.
            customConn.setConnectTimeout(30000);
            customConn.setReadTimeout(30000); //소켓타임

            UrlConstants.setRequestHeader(customConn);

            customConn.setDoInput(true);
            customConn.setDoOutput(true);

            out = customConn.getOutputStream();
            // Write failures are only logged; the response code is still requested afterwards.
            try{
                out.write(data.getBytes("UTF-8"));
                out.flush();
            }catch(UnsupportedEncodingException e) {
                Log.e(getClass().getSimpleName(), "UnsupportedEncodingException Error");
                e.printStackTrace();
            }catch(IOException e) {
                Log.e(getClass().getSimpleName(), "IOException Error");
                e.printStackTrace();
            }catch(Exception e) {
                Log.e(getClass().getSimpleName(), "Exception Error");
                e.printStackTrace();
            }

            httpStatus = customConn.getResponseCode();
            os = null;
            try {
                // Any status other than 200 reads the error stream instead and clears the 200 flag
                // in UrlConstants.
                if(httpStatus == 200) {
                    istr = customConn.getInputStream();
                    UrlConstants.setHttpStatus200(true);
                } else {
                    istr = customConn.getErrorStream();
                    UrlConstants.setHttpStatus200(false);
                    // A non-200 reply without a body makes retVal false, so CallApiFalse receives
                    // this status.
                    if(istr == null)
                        throw new IOException("No response body");
                }

                os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int i;
                // Copies up to 1024 bytes per pass; a 2500-byte body arrives as 1024, 1024 and
                // 452.
                while((i = istr.read(buffer, 0, buffer .length)) != -1) {
                    os.write(buffer, 0, i);
                }

                // retVal stays true on a non-200 reply whose error body was read, so onPostExecute
                // parses that body too.
                byte bb[] = os.toByteArray();
                retStr = new String(bb);
            } catch (IOException e) {
                retVal = false;
                Log.e(getClass().getSimpleName(), " : IOException");
                e.printStackTrace();
            } finally {
                try {
                    if(os != null)
                        os.close();
                } catch(IOException e) { };
            }

            customConn.disconnect();
        } catch (MalformedURLException x) {
            // Both outer failures return false, with httpStatus left at -1 or at the last code
            // read.
            retVal = false;
        } catch (IOException e) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Log.d(getClass().getSimpleName(), "call api result : "+ aBoolean);
        // True means a body was read, not that the status was 200.
        if(aBoolean){

            try {
                JSONObject json = new JSONObject(retStr);
                CallAPIModel model = JSONParser.parseCallApi(json);
                mCallManager.CallApiTrue(model);
            } catch (JSONException e) {
                mCallManager.CallApiTrueJSONExecption();
                Log.e(getClass().getSimpleName(), " : JSONException");
                e.printStackTrace();
            }
        }else{
            mCallManager.CallApiFalse(httpStatus);
        }
    }
}
