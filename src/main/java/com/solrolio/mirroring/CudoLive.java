/*
 * Reports support only when Build.BOARD is non-null and the device runs an API level above
 * JELLY_BEAN, that is 17 or later.
 */
package com.solrolio.mirroring;

import android.content.Context;
import android.os.Build;

public class CudoLive {
    public static boolean isSupport(Context context) {
        if ( null == Build.BOARD )
        {
            return false;
        } else if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ) {
            return true;
        }
        return false;
    }
}
