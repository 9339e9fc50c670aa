package com.lantalia.mirroring;

import android.content.Context;
import android.os.Build;

/**
 * The class with the function that the user can check if LTEALive functionality is available on the device.
 *
 */
public class LTEALive {

    /**
     * Returns whether LTEALive functionality is supported on current device or not.
     * @param context The context of application.
     * @return This device doesn't support LTEALive functionality: false, or support: true.
     */
    public static boolean isSupport(Context context) {
        // The device counts as supported when a board name exists and the API level is above 16,
        // that is, 17 or later.
        if( Build.BOARD == null )
            return false;
        // API 16 and below are never supported.
        if( Build.VERSION.SDK_INT <= 16 )
            return false;
        return true;

    }
}
