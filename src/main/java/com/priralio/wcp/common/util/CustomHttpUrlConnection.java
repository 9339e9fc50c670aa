/*
 * Adapts java.net.HttpURLConnection to the CustomUrlConnection API used by the tasks:
 * setToConnection stores the connection and sets its method, and the other members forward to it.
 * Failures become sentinel values instead of exceptions: -1 for the response code, null for the
 * streams.
 */
package com.priralio.wcp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class CustomHttpUrlConnection extends CustomUrlConnection {
    /**
     * Null until setToConnection runs; most forwarding methods check it and return null, an empty
     * string or -1, or do nothing.
     */
    HttpURLConnection httpConn = null;
    @Override
    protected URLConnection setToConnection(URLConnection conn, String type) {
        // The cast throws ClassCastException for a non-HTTP connection; an exception from
        // setRequestMethod, such as an unknown method name, is dropped and the connection keeps
        // its default method.
        httpConn = (HttpURLConnection) conn;
        try {
            httpConn.setRequestMethod(type);
        } catch (Exception e) {
        }
        return httpConn;
    }

    @Override
    public int getResponseCode() {
        try {
            // An IOException, such as a timeout, returns -1, which CallApiTask then reports as its
            // status.
            return httpConn.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public OutputStream getOutputStream(){
        try {
            return httpConn.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return httpConn.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream getErrorStream() {
        // Null when the server sent no error body; CallApiTask checks for that.
        return httpConn.getErrorStream();
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if(httpConn!= null){
            return httpConn.getHeaderFields();
        }
        return null;
    }

    @Override
    public String getHeaderField(String key) {
        if(httpConn!= null){
            return httpConn.getHeaderField(key);
        }
        return "";
    }

    @Override
    public void disconnect() {
        if(httpConn!= null){
            httpConn.disconnect();
        }
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if(httpConn!= null){
            httpConn.setConnectTimeout(timeoutMillis);
        }
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if(httpConn!= null){
            httpConn.setReadTimeout(timeoutMillis);
        }
    }

    @Override
    public void setDoOutput(boolean newValue) {
        if(httpConn!= null){
            httpConn.setDoOutput(newValue);
        }
    }

    @Override
    public void setDoInput(boolean newValue) {
        if(httpConn!= null){
            httpConn.setDoInput(newValue);
        }
    }

    @Override
    public void setUseCaches(boolean newValue) {
        if(httpConn!= null){
            httpConn.setUseCaches(newValue);
        }
    }

    @Override
    public void setRequestProperty(String key, String value) {
        if(httpConn!= null){
            httpConn.setRequestProperty(key, value);
        }
    }

    @Override
    public int getContentLength() {
        // -1 means the length is unknown or no connection is set yet.
        return httpConn != null? httpConn.getContentLength() : -1;
    }

    @Override
    protected void connectionInit() {
    }
}
