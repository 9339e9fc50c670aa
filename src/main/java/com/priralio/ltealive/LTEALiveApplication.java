package com.priralio.ltealive;

import android.app.Application;
import android.provider.Settings;

import com.priralio.ltealive.service.DeviceIdProvider;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;

/**
 * The application: keeps the instance and this device's UUID, which the call and push servers
 * know it by.
 */
public class LTEALiveApplication extends Application {
    public static String UUID;
    /** The signature permission that keeps the app's own broadcasts from other apps below API 33. */
    public static final String PERMISSION_APP_BROADCAST = "com.priralio.ltealive.permission.APP_BROADCAST";
    private static LTEALiveApplication instance;

    public static LTEALiveApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UUID = DeviceInfo2.getDeviceUuid(this);
        if (UUID == null || UUID.length() == 0) {
            // Without the phone's ids the UUID comes from ANDROID_ID alone, still the same each start.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID = java.util.UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
        }
        // The device id that the servers read as "pref_meid" (request header, call-server password).
        DeviceIdProvider.getInstance(this).getInfo(new DeviceIdProvider.ServiceProcess() {
            @Override
            public void onCompleted(String value) {
                PrefUtil.setString(LTEALiveApplication.this, "pref_meid", value);
            }
        }, true);
    }
}
