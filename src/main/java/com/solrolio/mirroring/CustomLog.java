/*
 * Forwards tagged messages to android.util.Log only while the public static LOG_ENABLE flag is
 * true, so setting it false silences every call.
 */
package com.solrolio.mirroring;

import android.util.Log;

public class CustomLog {
    public static boolean LOG_ENABLE = true;

    public static void v(String tag, String msg)
    {
        if( LOG_ENABLE )
            Log.e(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        if ( LOG_ENABLE )
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        if ( LOG_ENABLE )
            Log.e(tag, msg);
    }
}
