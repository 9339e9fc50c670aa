/*
 * Static helpers that read device, SIM, cell, network, storage and advertising-ID state from
 * Android system services and return them as strings, numbers or flags. Nearly every method takes
 * a Context and looks up the system service it needs on each call, so no service handle is cached.
 * getMCC and getMNC also run the cell lookups for their logging, getCarrirType builds on getMNC,
 * and the encoded MAC helpers wrap the raw MAC readers. fetchGaid is asynchronous and fills the
 * private static gaid field later, so gaid holds its default null until that background lookup
 * delivers a value.
 */
package com.priralio.ltealive.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.priralio.ltealive.LTEALiveApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

/**
 * Every member is static except isMobileAvailable, which needs an instance to be called.
 */
public class DeviceInfo2 {
    /**
     * Returns null when Wi-Fi is switched off. Otherwise it returns the SSID as WifiInfo reports
     * it, which the platform wraps in double quotes when it decodes as UTF-8; trim removes only
     * whitespace, not those quotes.
     */
    public static String getSSIDWIfi(Context mContext){
        String ssid = null;

        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager.isWifiEnabled()){
            ssid = wifiManager.getConnectionInfo().getSSID().trim();
        }
        return ssid;
    }

    /**
     * Builds a UUID from hashCodes. The ANDROID_ID hash fills the high 64 bits, and the low 64
     * bits are the device-id hash shifted left 32 and OR'd with the SIM serial hash. Any
     * exception, such as a SecurityException when phone-state permission is not granted, is caught
     * and the result becomes "".
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUuid(Context mContext) {
        String deviceUUID = null;

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        try{
            // Concatenating with "" turns a null return into the text "null", so each of these
            // three strings is non-null before the hash step.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();
            String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (tmDevice != null && tmSerial != null && androidId != null) {
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                Logger.d(Logger.levelMedium, "deviceUUID : " + deviceUuid.toString());
                deviceUUID = deviceUuid.toString();
            }
        }catch(Exception e){
            Logger.d(Logger.levelHigh, "[jdoe@] UUID get failed.");
            deviceUUID = "";
        }

        return deviceUUID;
    }

    /**
     * Keeps at most the last ten characters of the line number and prefixes "0". For example,
     * "+15551234567" has length 12, so substring(2) gives "5551234567" and the result is
     * "05551234567". A null or empty number is returned unchanged.
     */
    @SuppressLint("MissingPermission")
    public static String getCTN(Context mContext){
        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = telephonyManager.getLine1Number();
        if(phone != null && phone.length() > 0){
            phone = "0" + phone.substring(Math.max(0, phone.length() - 10), phone.length());
        }

        Logger.d(Logger.levelMedium, "getCTN : " + phone);
        return phone;
    }

    /**
     * Formats the current moment with the default locale and time zone. The pattern goes straight
     * to SimpleDateFormat, so an invalid pattern throws IllegalArgumentException; "yyyyMMdd", for
     * instance, yields eight digits.
     */
    public static String getCurrentTime(String pattern){
        Calendar cal = Calendar.getInstance();
        String dataFormat = pattern;
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        String nDate = sdf.format(cal.getTime());
        Logger.d(Logger.levelLow, "getCurrentTime : " + nDate);
        return nDate;
    }

    /**
     * True for any call state other than IDLE, which covers both ringing and off-hook. The state
     * is read twice, once for the log and once for the test.
     */
    public static boolean isOEMCall(Context ctx) {
        TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        Logger.d(3, "isOEMCall State : " + manager.getCallState());

        boolean ret = false;

        if(manager.getCallState()!=TelephonyManager.CALL_STATE_IDLE) {
            ret = true;
        }

        Logger.d(3, "isOEMCall : " + ret);
        return ret;
    }
    /**
     * Returns false without touching audio when RECORD_AUDIO is not granted. The &&
     * short-circuits, so LteAliveUtils.checkMicAvailable runs only while the audio mode is
     * MODE_IN_COMMUNICATION.
     */
    public static boolean isVoiceCall(Context ctx) {
        int permissionCheck = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.RECORD_AUDIO);
        if(permissionCheck!=PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        boolean ret = false;

        AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

        if(audioManager.getMode()==AudioManager.MODE_IN_COMMUNICATION && LteAliveUtils.checkMicAvailable()) {
            ret = true;
        }

        Logger.d(3, "isVoiceCall : " + ret + " mode : " + audioManager.getMode());
        return ret;
    }

    /**
     * Reads one named setting from another app's settings content provider. A null cursor, meaning
     * the provider could not be queried, gives false. No matching row counts as "0". Any stored
     * value other than "0" gives true, and an exception (including a null value reaching equals)
     * is caught and gives false.
     */
    public static boolean isUseSeeingCall(Context ctx) {
        try {
            String results = null;
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse("content://com.uplus.ipagent.SettingsProvider/system");

            // ContentProvider 쿼리
            Cursor cursor = cr.query(uri, new String[]{"value"}, "name=?", new String[]{"setting_use_seeingcall"}, null);

            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    do {
                        // Each pass overwrites results, so if several rows match, the last row
                        // decides.
                        results = cursor.getString(cursor.getColumnIndex("value"));
                    } while(cursor.moveToNext());
                } else {
                    results = "0";
                }

                if(cursor != null) {
                    cursor.close();
                }

                // For example, a stored "1" returns true and "0" returns false.
                if(!results.equals("0")) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The network operator string is the three-digit MCC followed by the MNC, so the first three
     * characters are parsed. For example, "310260" gives 310. An empty or null operator string
     * leaves 0, and the method returns "0".
     */
    public static String getMCC(Context mContext){
        TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        int mcc = 0;
        if(networkOperator!=null&&networkOperator.length()>0)
            mcc = Integer.parseInt(networkOperator.substring(0, 3));

        Logger.d(Logger.levelMedium, "getMCC : " + mcc);

        // The cell ID is fetched only for its log line; its return value is discarded.
        getCellID(mContext);

        return String.valueOf(mcc);
    }

    /**
     * Reads the Global airplane-mode key through Settings.System, defaulting to 0 (off) when the
     * value is absent.
     */
    public static boolean isAirPlaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

    }

    /**
     * Result codes: 0 while airplane mode is on, -1 when fine-location permission is missing on
     * API 23+ or when the lookup throws, otherwise the GSM cell ID. The lookup throws, for
     * example, when getCellLocation returns null or a non-GSM location fails the cast. Below API
     * 23 there is no runtime permission check, because permissions are granted at install time
     * there.
     */
    public static int getCellID(Context mContext) {
        int cellID = 0;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionCheck==PackageManager.PERMISSION_GRANTED) {
                if(isAirPlaneModeOn(mContext)) {
                    cellID = 0;
                } else {
                    try{
                        TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        GsmCellLocation gs = (GsmCellLocation)tel.getCellLocation();
                        cellID = gs.getCid();
                    } catch(Exception e) {
                        e.printStackTrace();
                        cellID = -1;
                    }
                }
            } else {
                cellID = -1;
            }
        } else {
            if(isAirPlaneModeOn(mContext)) {
                cellID = 0;
            } else {
                try{
                    TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    GsmCellLocation gs = (GsmCellLocation)tel.getCellLocation();
                    cellID = gs.getCid();
                } catch(Exception e) {
                    cellID = -1;
                }
            }
        }

        Logger.d(Logger.levelMedium, "getCellID : " + cellID);
        return cellID;
    }

    /**
     * Follows the same pattern as getCellID but has no airplane-mode branch, so in airplane mode
     * it attempts the lookup instead of returning 0. The result is -1 on a missing permission or
     * any exception.
     */
    public static int getLac(Context mContext) {
        int lac = 0;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if(permissionCheck==PackageManager.PERMISSION_GRANTED) {
                try{
                    TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    GsmCellLocation gs = (GsmCellLocation)tel.getCellLocation();
                    lac = gs.getLac();
                } catch(Exception e) {
                    e.printStackTrace();
                    lac = -1;
                }
            } else {
                lac = -1;
            }
        } else {
            try{
                TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                GsmCellLocation gs = (GsmCellLocation)tel.getCellLocation();
                lac = gs.getLac();
            } catch(Exception e) {
                e.printStackTrace();
                lac = -1;
            }
        }

        Logger.d(Logger.levelLow, "getLac : " + lac);
        return lac;
    }

    /**
     * Uses the application singleton instead of a Context argument, so
     * LTEALiveApplication.getInstance() must already return the running application.
     */
    public static boolean getIsRoaming(){
        TelephonyManager tel = (TelephonyManager) LTEALiveApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = tel.isNetworkRoaming();
        Logger.d(Logger.levelLow, "getIsRoaming : " + result);
        return result;
    }

    /**
     * Everything after the three-digit MCC is taken as the MNC. The regex strips one or two
     * leading zeros only when a digit follows, and parseInt then yields the number. For example,
     * "45005" gives "05", then "5"; "310260" gives 260. An unknown operator yields "0".
     */
    public static String getMNC(Context mContext){
        TelephonyManager tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();

        int mnc = 0;
        if(networkOperator!=null&&networkOperator.length()>0)
            mnc = Integer.parseInt(networkOperator.substring(3).replaceFirst("^0{1,2}(?=\\d)", ""));
        Logger.d(Logger.levelMedium, "getMNC : " + mnc);

        // Both cell lookups run only for logging; their results are discarded.
        getCellID(mContext);
        getLac(mContext);

        return String.valueOf(mnc);
    }

    /**
     * Written only by fetchGaid's onNext on the main thread. It receives the encrypted ID, or ""
     * if encryption threw.
     */
    private static String gaid;

    /**
     * Tests the decimal MNC text for the digits 5, 6 and 8, in that order. So "5" gives "S", "6"
     * gives "L", and "56" also gives "S" because 5 is checked first. No match, including "0" from
     * an unknown operator, gives "E". The call also triggers getMNC's cell and LAC lookups.
     */
    public static String getCarrirType(Context mContext){
        String mnc = getMNC(mContext);
        if(mnc.contains("5")){
            return "S";
        }else if(mnc.contains("6")){
            return "L";
        }else if(mnc.contains("8")){
            return "K";
        }

        return "E";
    }

    /**
     * Falls back to ANDROID_ID when the device ID is null or empty. Any exception yields "", and a
     * null TelephonyManager leaves the result null.
     */
    @SuppressLint("MissingPermission")
    public static String getMEID(Context mContext){
        TelephonyManager tel = null;
        String meid = null;

        tel = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            try {
                meid = tel.getDeviceId();

                if (meid == null || meid.length() == 0) {
                    meid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                Logger.d(Logger.levelMedium, "getMEID : " + meid);
            } catch (Exception e) {
                Logger.d(Logger.levelHigh, "[asmith@] MEID get failed.");
                meid = "";
            }
        }

        return meid;
    }

    /**
     * Only the CONNECTED state counts, so a network that is still CONNECTING gives false, as does
     * having no active network.
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null)
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED);
        }

        return false;
    }

    /**
     * True only when all three hold: the Wi-Fi NetworkInfo reports connected, Wi-Fi is enabled,
     * and the SSID is non-null. Failing any one gives false.
     */
    public static boolean isWifiConnected(Context context){
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();

        boolean res = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiCheck =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiCheck != null && wifiCheck.isConnected() && wm.isWifiEnabled()&&wi.getSSID()!=null) {
            Logger.d(3, "wifi is Enabled + " + wifiCheck.isConnected());
            Logger.d(3, "SSID : " + wi.getSSID());
        } else {
            Logger.d(3, "wifi is disabled");
            Logger.d(3, "SSID : " + wi.getSSID());
            res = false;
        }

        return res;
    }



    /**
     * Free bytes for apps on the data partition. Both factors are held as long before multiplying,
     * so large partitions do not overflow int. For example, 1,000,000 blocks × 4096 gives
     * 4,096,000,000, which exceeds the int range.
     */
    public static long getAvailableStorage(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        long realSize = blockSize*availableBlocks;
        Logger.d(3, "Available Sizee : " + realSize);
        return realSize;
    }

    /**
     * Looks only at the interface named p2p0, matched case-insensitively. It returns "" when there
     * is no such interface, when it has no hardware address, or when enumeration throws.
     */
    public static String getP2pMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("p2p0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    return "";

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // With a Byte argument, %02X prints the unsigned value, so -1 becomes "FF".
                    // The trailing colon is removed below, giving a form such as
                    // "02:1A:2B:3C:4D:5E".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0)
                    res1.deleteCharAt(res1.length() - 1);
                return res1.toString();
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Returns the first interface, in enumeration order, that has a hardware address, and skips
     * those that have none.
     */
    public static String getMacAddress()
    {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all)
            {
                byte[] macBytes = nif.getHardwareAddress();

                if (macBytes == null)
                    Logger.d(3, "[asmith@] " + nif.getName()+" : macBytes is NULL.");

                else
                {
                    StringBuilder res1 = new StringBuilder();
                    // The interface name is prepended with no separator, for example "wlan0"
                    // followed by "AA:BB:CC:DD:EE:FF" gives "wlan0AA:BB:CC:DD:EE:FF".
                    res1.append(nif.getName());
                    for (byte b : macBytes)
                    {
                        res1.append(String.format("%02X:",b));
                    }

                    if (res1.length() > 0)
                    {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        }
        catch (Exception ex)
        {

        }
        return "";
    }

    /**
     * Maps a connected active network to a label: every mobile connection reads "4G" whatever its
     * radio generation, Wi-Fi reads "WIFI", and anything else, including no connection (-1), reads
     * "ETC". A null ConnectivityManager yields null.
     */
    public static String getConnectedNetworkType(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String res = null;
        if (cm != null)
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            int networkType = -1;

            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                networkType = netInfo.getType();
            }

            switch (networkType)
            {
                case ConnectivityManager.TYPE_MOBILE:
                    res = "4G";
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    res = "WIFI";
                    break;

                default:
                    res = "ETC";
                    break;
            }
        }

        Logger.d(Logger.levelHigh, "Current Network : " + res);

        return res;
    }

    public static String getWifiIP(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff,
                ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);

        Logger.d(3, "IP : " + ip);
        return ip;
    }

    /**
     * On Wi-Fi it decodes WifiInfo's address exactly as getWifiIP does. Otherwise it scans every
     * interface's addresses, and returns "unknown" when nothing qualifies or the scan throws a
     * SocketException.
     */
    public static String getIpAddress2(Context context) {
        String ip = null;

        String mWifi = getConnectedNetworkType(context);
        if(mWifi.equals("WIFI")){
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wm.getConnectionInfo().getIpAddress();
            ip = String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff,
                    ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);

            Logger.d(3, "IP : " + ip);
            return ip;
        }else{
            try{
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface networkInterface : interfaces) {
                    Enumeration<InetAddress> inetAddresses =  networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress.getHostAddress() != null) {
                                Logger.d(3, "address : " + inetAddress.getHostAddress());

                                // Only IPv4-length addresses are kept
                                if(inetAddress.getHostAddress().length() <= 15) {
                                    ip = inetAddress.getHostAddress();
                                }
                            }
                        }
                    }
                }
            }catch(SocketException e){

            }
        }

        if (ip == null) {
            ip = new String("unknown");
        }

        return ip;
    }

    public static boolean isMobileDataEnabled(Context ctx) {
        boolean _mobileDataOnOffState;
        try {
            TelephonyManager telephonyService = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDataEnabled;
            // getDeclaredMethod searches only the runtime class's own declarations. When the
            // method is absent it throws NoSuchMethodException, which the catch below turns into
            // false.
            getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if(getDataEnabled == null){
                return false;
            }
            _mobileDataOnOffState = (Boolean) getDataEnabled.invoke(telephonyService);
            Logger.d(3, "_mobileDataOnOffState : " +_mobileDataOnOffState);
            if(_mobileDataOnOffState) {
                return true;
            }else{
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True only when the active network is mobile and reports both available and
     * connected-or-connecting. No active network throws inside the try, which is caught and leaves
     * false.
     */
    public boolean isMobileAvailable(Context ctx) {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isAvailable = false;
            boolean isConnectedOrConnecting = false;

            if (connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                Logger.d(3, "[NetworkCheck]NetworkType is TYPE_MOBILE");
                isAvailable = connManager.getActiveNetworkInfo().isAvailable();
                isConnectedOrConnecting = connManager.getActiveNetworkInfo().isConnectedOrConnecting();
            }

            if(isAvailable && isConnectedOrConnecting){
                Logger.d(3, "[NetworkCheck]Network is available");
                result = true;
            }else{
                Logger.d(3, "[NetworkCheck]Network is NOT available");
                result = false;
            }
        } catch (Exception e) {
            Logger.e(3,"Exception e = " + e.getMessage());
        }

        return result;
    }

    /**
     * Like isMobileAvailable but for Wi-Fi, and it checks availability only, not the connection
     * state.
     */
    public static boolean isWifiAvailable(Context ctx) {
        boolean result = false;
        try{
            ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isAvailable = false;

            if (connManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                Logger.d(3,"[NetworkCheck]NetworkType is TYPE_WIFI");
                isAvailable = connManager.getActiveNetworkInfo().isAvailable();
            }

            if (isAvailable) {
                Logger.d(3,"[NetworkCheck]Network is available");
                result = true;
            } else {
                Logger.d(3,"[NetworkCheck]Network is NOT available");
                result = false;
            }

        } catch(Exception e) {
            Logger.e(3, "Exception e = " + e.getMessage());
        }

        return result;
    }

    /**
     * Strips the colons, takes the UTF-8 bytes and Base64-encodes them. NO_WRAP (noTrim true)
     * gives no line break, while DEFAULT appends a trailing newline. A 12-character hex MAC
     * becomes 16 Base64 characters.
     */
    public static String getEncodedP2pMacAddress(boolean noTrim){
        String result = getP2pMacAddress();

        try {
            result = result.replaceAll(":", "");
            byte[] data = result.getBytes("UTF-8");

            if(!noTrim) {
                result = Base64.encodeToString(data, Base64.DEFAULT);
            } else {
                result = Base64.encodeToString(data, Base64.NO_WRAP);
            }

            Logger.d(Logger.levelMedium, "getP2p : " + result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            Logger.e(Logger.levelMedium, "getP2p() Error");
        }
        return result;
    }

    /**
     * Applies the same encoding to getMacAddress's output, so the interface-name prefix is encoded
     * too. If the encoding step throws, the colon-stripped string is returned as is.
     */
    public static String getEncodedMacAddress(boolean noTrim){
        String result = getMacAddress();

        try {
            result = result.replaceAll(":", "");
            byte[] data = result.getBytes("UTF-8");

            if(!noTrim) {
                result = Base64.encodeToString(data, Base64.DEFAULT);
            } else {
                result = Base64.encodeToString(data, Base64.NO_WRAP);
            }

            Logger.d(Logger.levelMedium, "getMakeMEID : " + result);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at once: the blocking advertising-ID lookup runs on the io scheduler and the result
     * is handled on the main thread. The emitter never completes, and onError is empty, so a
     * failed lookup leaves gaid unchanged.
     */
    public static void fetchGaid(final Context context) {
        Observable.create(new ObservableOnSubscribe<AdvertisingIdClient.Info>() {
            @Override
            public void subscribe(ObservableEmitter<AdvertisingIdClient.Info> emitter) throws Exception {
                emitter.onNext(AdvertisingIdClient.getAdvertisingIdInfo(context));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AdvertisingIdClient.Info>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(AdvertisingIdClient.Info info) {
                        String temp = info.getId();

                        // Key, value and IV are built from the parts of the advertising ID
                        String[] uuidSplit = temp.split("-");
                        // For the usual 8-4-4-4-12 ID layout, the key is 8+8 = 16 characters, the
                        // value is 4+4+4 = 12 characters, and the IV is 4+12 = 16 characters.
                        String key = uuidSplit[0] + "LivELeSs";
                        String value = uuidSplit[1]+uuidSplit[2]+uuidSplit[3];
                        String iv = "LteA" + uuidSplit[4];

                        String result = "";
                        try {
                            // If encryption throws, result stays "" and that empty string is what
                            // gaid receives.
                            result = CryptoUtil.encryptAESWithIv(value, key, iv);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        Logger.d(Logger.levelMedium, "getGAID : " + result);
                        gaid = result;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
