/*
 * Forwards debug and error messages to android.util.Log while the public LOG_ENABLE flag is true;
 * v also writes at error level.
 */
package com.lantalia.mirroring;

import android.util.Log;

public class CustomLog {
       public static boolean LOG_ENABLE = true;
    public static void d(String tag, String msg) {
        if(LOG_ENABLE) Log.d(tag, msg);
    }
    public static void e(String tag, String msg) {
        if(LOG_ENABLE)
            Log.e(tag, msg);
    }
    public static void v(String tag, String msg) {
        if(LOG_ENABLE)
            Log.e(tag, msg);
    }
}
