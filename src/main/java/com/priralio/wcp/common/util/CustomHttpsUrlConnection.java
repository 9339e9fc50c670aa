/*
 * Adapts javax.net.ssl.HttpsURLConnection to the CustomUrlConnection API, mirroring the HTTP
 * wrapper but adding TLS setup. connectionInit builds an SSLContext from the system trust store
 * and installs its socket factory as the process-wide default. setToConnection attaches the shared
 * host name verifier and the request method to each connection. The forwarding members turn
 * IOExceptions into -1 or null and skip work when no connection is stored.
 */
package com.priralio.wcp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class CustomHttpsUrlConnection extends CustomUrlConnection {
    private HttpsURLConnection httpsConn;

    @Override
    protected void connectionInit() {
        // setDefaultSSLSocketFactory is static, so this affects every HttpsURLConnection created
        // afterwards in the process, not only this wrapper's.
        installDefaultTrust();
    }

    @Override
    protected URLConnection setToConnection(URLConnection conn, String type) {
        httpsConn = (HttpsURLConnection) conn;
        try {
            // If setting the verifier throws, the method is not set either, and the exception is
            // dropped.
            httpsConn.setHostnameVerifier(DO_NOT_VERIFY);
            httpsConn.setRequestMethod(type);
        } catch (Exception e) {
        }
        return httpsConn;
    }

    /**
     * One instance is shared by all connections; it looks up the default verifier on every call,
     * so a default installed later through setDefaultHostnameVerifier is the one used.
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to the platform's standard host name check
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private void installDefaultTrust() {
        // Uses the system trust store for certificate chain validation
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers let init fall back to the provider's default; the trust managers
            // come from the factory above.
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            // Reached only if every step above succeeded; otherwise the catch drops the exception
            // and the earlier default factory stays.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    @Override
    public int getResponseCode() {
        try {
            return httpsConn.getResponseCode();
        } catch (IOException e) {
            // A failed status request, such as a read timeout, returns -1.
            return -1;
        }
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if(httpsConn!= null){
            return httpsConn.getHeaderFields();
        }
        return null;
    }

    @Override
    public String getHeaderField(String key) {
        if(httpsConn!= null){
            return httpsConn.getHeaderField(key);
        }
        return "";
    }

    @Override
    public void disconnect() {
        if(httpsConn!= null){
            httpsConn.disconnect();
        }
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if(httpsConn!= null){
            httpsConn.setConnectTimeout(timeoutMillis);
        }
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if(httpsConn!= null){
            httpsConn.setReadTimeout(timeoutMillis);
        }
    }

    @Override
    public void setDoOutput(boolean newValue) {
        if(httpsConn!= null){
            httpsConn.setDoOutput(newValue);
        }
    }

    @Override
    public void setDoInput(boolean newValue) {
        if(httpsConn!= null){
            httpsConn.setDoInput(newValue);
        }
    }

    @Override
    public void setUseCaches(boolean newValue) {
        if(httpsConn!= null){
            httpsConn.setUseCaches(newValue);
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if(httpsConn!= null){
            httpsConn.setRequestProperty(key, value);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return httpsConn.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return httpsConn.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getErrorStream() {
        return httpsConn.getErrorStream();
    }

    @Override
    public int getContentLength() {
        // -1 when the length is unknown or no connection is stored.
        return httpsConn != null? httpsConn.getContentLength() : -1;
    }

}
