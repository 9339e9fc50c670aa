/*
 * Posts a UTF-8 login request on a worker thread and passes the parsed token, or a failure, to a
 * ConnectionManager on the UI thread. doInBackground follows the same connect, header, write and
 * read steps as the call task, but only a 200 reply is read into retStr; every other outcome
 * returns false. onPostExecute always calls LoginApiToken once with the task's copy of the key,
 * passing a model and false on success or null and true on any failure.
 */
package com.priralio.wcp.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.priralio.wcp.common.model.LoginApiTokenModel;
import com.priralio.wcp.common.parser.JSONParser;
import com.priralio.wcp.common.provider.UrlConstants;
import com.priralio.wcp.common.util.CustomHttpUrlConnection;
import com.priralio.wcp.common.util.CustomHttpsUrlConnection;
import com.priralio.wcp.common.util.CustomUrlConnection;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.connection.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiTask extends AsyncTask<String, Integer, Boolean> {
    private Context mContext;
    private ConnectionManager mConnectionManager;
    /**
     * A private copy taken in the constructor, so changes the caller later makes to its array
     * don't reach the callback; a null key throws NullPointerException at construction.
     */
    private byte[] localKey;
    private String retStr;
    private CustomUrlConnection customConn;

    public LoginApiTask(Context context, ConnectionManager connectionManager, byte[] localKeyIn){
        mContext = context;
        mConnectionManager = connectionManager;
        localKey = Arrays.copyOf(localKeyIn, localKeyIn.length);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String url = params[0];
        String data = params[1];
        InputStream istr = null;
        ByteArrayOutputStream os;
        retStr = "";
        boolean retVal = true;

        OutputStream out;
        try {
            URL u = new URL(url);
            // https is tested first because https URLs also start with http.
            if(url.startsWith("https")) {
                customConn = new CustomHttpsUrlConnection();
                customConn.createConnection(u, "POST");
            } else if(url.startsWith("http")) {
                customConn = new CustomHttpUrlConnection();
                customConn.createConnection(u, "POST");
            }

            customConn.setConnectTimeout(30000);
            customConn.setReadTimeout(30000); //소켓타임

            UrlConstants.setRequestHeader(customConn);

            customConn.setDoInput(true);
            customConn.setDoOutput(true);

            out = customConn.getOutputStream();
            // Any exception while writing the body is dropped; the response code is still
            // requested.
            try{
                out.write(data.getBytes("UTF-8"));
                out.flush();
            }catch(Exception e) {

            }

            // Unlike the call task, a non-200 status is not read at all and makes the result
            // false.
            if(customConn.getResponseCode() == 200) {
                istr = customConn.getInputStream();

                os = null;
                try {
                    os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int i;
                    // Reads up to 1024 bytes per pass until read returns -1 at the end of the
                    // stream.
                    while ((i = istr.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, i);
                    }

                    byte bb[] = os.toByteArray();
                    retStr = new String(bb);
                } catch (IOException e) {
                    retVal = false;
                } finally {
                    try {
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                    }
                }
            } else {
                retVal = false;
            }
            customConn.disconnect();
        } catch (MalformedURLException x) {
            // Malformed URLs and connection errors both return false, which onPostExecute turns
            // into LoginApiToken(null, key, true).
            retVal = false;
        } catch (IOException e) {
            retVal = false;
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Log.d(getClass().getSimpleName(), "login api result : "+ aBoolean);
        if(aBoolean){
            JSONObject json = null;
            try {
                json = new JSONObject(retStr);
                LoginApiTokenModel model = JSONParser.parseLoginApiToken(json);
                // false as the third argument marks success.
                mConnectionManager.LoginApiToken(model, localKey, false);
            } catch (JSONException e) {
                // On unparseable JSON the ConnectionManager is told the request failed.
                Log.printStackTrace(e);
                mConnectionManager.LoginApiToken(null, localKey, true);
            }
        }else{
            mConnectionManager.LoginApiToken(null, localKey, true);
        }
    }
}
