/*
 * Wraps android.util.Log with static switches that decide which messages reach logcat. Debug
 * output passes when debuggable is set or when TAG_LOGGABLE is loggable at DEBUG. Errors depend
 * only on TAG_LOGGABLE's level, while info, verbose and warn need both debuggable and that level.
 * Every call returns the android.util.Log result, or -1 when suppressed.
 */
package com.priralio.wcp.common.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;

import org.webrtc.Logging;

// 로그 출력
@SuppressLint("LogTagMismatch")
public class Log {
    /**
     * Default tag for the one-argument overloads.
     */
    private static String LOG_TAG = "AGENT";
    private static boolean debuggable = false;
    /**
     * Only this tag's level, not each message's own tag, is checked with isLoggable.
     */
    private static String TAG_LOGGABLE = "DKI";
    private static boolean fileWritable = false;
    private static String file_prefix = "WCPChatPhoneAgent_";
    private static File outputFile;
    private static FileOutputStream fos;

    public static void setDebuggable(boolean f) {
        debuggable = f;
    }

    public static boolean isDebuggable() { return debuggable; }

    public static void setLoggable(String flag) {
        TAG_LOGGABLE = flag;
    }

    public static void setFileWritable(boolean fileFlag) {
        fileWritable = fileFlag;
    }
    public static void setLogTag(String tag) {LOG_TAG = tag; }

    public static int d(String tag, String msg) {
        int retVal = -1;
        if(debuggable) {
            retVal = android.util.Log.d(tag, msg);
            if(fileWritable) writeFile(android.util.Log.DEBUG, "<" + tag + "> " + msg);
        } else {
            // isLoggable uses a tag's default level, INFO, unless it is set otherwise, so with
            // debuggable false and default levels d drops its output while e still logs.
            if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.DEBUG)) {
                retVal = android.util.Log.d(tag, msg);
            }
        }
        return retVal;
    }

    public static int d(String msg) {
        return d(LOG_TAG, msg);
    }


    public static int e(String tag, String msg) {

        int retVal = -1;
        if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.ERROR)) {
            retVal = android.util.Log.e(tag, msg);
            if(fileWritable) writeFile(android.util.Log.DEBUG, "<" + tag + "> " + msg);
        }
        return retVal;
    }

    public static int e(String msg) {
        return e(LOG_TAG, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return e(tag, msg);
    }

    public static int e(String msg, Throwable tr) {
        return e(LOG_TAG, msg, tr);
    }

    public static int i(String tag, String msg) {
        // Returns before checking the level, so info logs nothing unless debuggable is set.
        if(!debuggable) return -1;

        int retVal = -1;
        if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.INFO))
            retVal = android.util.Log.i(tag, msg);
        return retVal;
    }

    public static int i(String msg) {
        return i(LOG_TAG, msg);
    }

    public static int v(String tag, String msg) {
        // VERBOSE is below INFO, so even when debuggable, v prints only if the tag's level was
        // lowered.
        if(!debuggable)return -1;
        int retVal = -1;
        if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.VERBOSE))
            retVal = android.util.Log.v(tag, msg);
        return retVal;
    }

    public static int v(String msg) {
        return v(LOG_TAG, msg);
    }

    public static int w(String tag, String msg) {
        if(!debuggable)return -1;
        int retVal = -1;
        if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.WARN))
            retVal = android.util.Log.w(tag, msg);
        return retVal;
    }

    public static int w(String msg) {
        return w(LOG_TAG, msg);
    }

    public static void printStackTrace(Throwable e) {
        // Prints to standard error through Throwable.printStackTrace, gated like e on TAG_LOGGABLE
        // at ERROR.
        if(android.util.Log.isLoggable(TAG_LOGGABLE, android.util.Log.ERROR))	e.printStackTrace();
    }

    public static void setDebuggableTrue() {
        debuggable = true;
        // Also opens WebRTC's own logging at every level; setDebuggable alone does not.
        Logging.setLevel(Level.ALL);
    }

    @Deprecated
    public static void writeFile(int type, String msg) {
    }
}
