package com.priralio.wcp.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priralio.wcp.call.AppRTCAudioManager;
import com.priralio.wcp.call.CallManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {


    public static final String[] BLACK_LIST_AEC = {
            "SHV-E300S", "SHV-E300K", "SHV-E300L",                          // Galaxy S3
            "LG-D820", "LG-D821",                                           // Nexus5
            "SHV-E330S", "SHV-E330K", "SHV-E330L",                          // Galaxy S4
            "SHV-E470S",                                                    // Galaxy S4 active
            "SM-N900S", "SM-N900K", "SM-N900L",                             // Galaxy Notes3
            "SM-N750S", "SM-N750K", "SM-N750L",                             // Galaxy Notes3 Neo
            "IM-A900S", "IM-A900K", "IM-A900L",                             // Vega no Fly
            "IM-A880S","IM-A920S",                      // Vega Note
            "LG-F320S", "LG-F320K", "LG-F320L",                             // G2
            "LG-F350S", "LG-F350K", "LG-F350L",                             // G3
            "LG-F340S", "LG-F340K", "LG-F340L",                             // G Flex
            "LG-F410S",                                                     // L5
            "IM-A890S", "IM-A890K", "IM-A890L",                             // Vega Sky
            "C6903",                                                        // Xperia Z1
            "LG-F300S", "LG-F300K", "LG-F300L",                             // L(F300)
            "SM-P605S", "SM-P605K", "SM-P605L",                             // Galaxy NotePro
            "LG-V940",                                                      // LG new V940
            "IM-A910S", "IM-A910K", "IM-A910L",                             // Vega Secret UP
            "SM-G900S", "SM-G900K", "SM-G900L",                             // Galaxy S5
            "LG-F400S", "LG-F400K", "LG-F400L",                             // G3 Stylus
            "SM-G850S",                                                     // Galaxy Alpha
            "TG-T800S",                                                     // TOUGH MAGNUS
            "SM-G906S", "SM-G906K", "SM-G906L",                             // Galaxy S5 특수모델
            "LG-F460S", "LG-F460K", "LG-F460L",                             // G4 Note
            "SM-N910S", "SM-N910K", "SM-N910L",                             // Galaxy Note 4
            "XT1100"                                                        // Motorola XT1100

    };

    /**
     * The set is a copy made at class load, so changing the public array later does not change it.
     * Lookups are exact, case-sensitive matches.
     */
    public static final Set<String> AEC_BLACK_LIST = new HashSet<String>(Arrays.asList(BLACK_LIST_AEC));


    /*******************************************************************************************************************************************************************
     Special Use Case list

     > WHITE_LIST_NS ( ON PARAM ):
     Specific devices want "noiseSuppression" options turned on without configuration.
     < Usage >
        device : 'device model' (ex SM-N910S)
        literal name : Utils.WHITE_LIST_NS

     > BLACK_LIST_NS ( OFF PARAM ):
     Specific devices want "noiseSuppression" options turned off without configuration.

     < Usage >
        device : 'device model' (ex SM-N910S)
        literal name : Utils.BLACK_LIST_NS
    *********************************************************************************************************************************************************************/

    public static final String WHITE_LIST_NS[] = {
            // Samsung Tab Note - Apply We Call
            // No Call - Apply
            "SM-N910S", "SM-N910K", "SM-N910L",                //  Galaxy Note 4
            "SM-N916S", "SM-N916K", "SM-N916L",                //  Galaxy Note 4 LTE_A
            "SM-N915S", "SM-N915K", "SM-N915L",                //  Galaxy Note Edge
            "SM-A800S", "SM-A800K", "SM-A800L",                //  Galaxy A
            "SM-T805S", "SM-T805K", "SM-T805L",                //  Galaxy Tab S 10.5
            "SM-T715", "SM-T719",                              //  Galaxy Tab S2 8.0 Wifi, LTE
            "SM-T815", "SM-T819",                              //  Galaxy Tab S2 9.7 Wifi, LTE

            // S6
            "SM-G920S", "SM-G920K", "SM-G920L",                //  Galaxy S6
            "SM-G925S", "SM-G925K", "SM-G925L",                //  Galaxy S6 Edge
            "SM-G928S", "SM-G928K", "SM-G928L",                //  Galaxy S6 Edge Plus

            // NOTE5
            "SM-N920S", "SM-N920K", "SM-N920L",                //  Galaxy Note 5

            // A8
            "SM-A810S", "SM-A810K", "SM-A810L",

            // J7
            "SM-J700S", "SM-J700K", "SM-J700L",

            "SM-G903F",

            "SM-T670",

            // GALAXY A5(2016)
            "SM-A510S", "SM-A510K", "SM-A510L",

            // GALAXY A7(2016)
            "SM-A710S", "SM-A710K", "SM-A710L",                

            // Apply Modified We Call
            // No Call - Apply
            "LG-D820", "LG-D821",                              // Nexus5
            "SHV-E330S", "SHV-E330K", "SHV-E330L",             // Galaxy S4
            "SHV-E470S",                                       // Galaxy S4 active
            "SM-N900S", "SM-N900K", "SM-N900L",                // Galaxy Notes3
            "SM-N750S", "SM-N750K", "SM-N750L",                // Galaxy Notes3 Neo
            "IM-A900S", "IM-A900K", "IM-A900L",                // Vega no Fly
            "IM-A880S","IM-A920S",                             // Vega Note
            "LG-F320S", "LG-F320K", "LG-F320L",                // G2
            "LG-F350S", "LG-F350K", "LG-F350L",                // G3
            "LG-F340S", "LG-F340K", "LG-F340L",                // G Flex
            "LG-F410S",                                        // L5
            "IM-A890S", "IM-A890K", "IM-A890L",                // Vega Sky
            "C6903",                                           // Xperia Z1
            "LG-F300S", "LG-F300K", "LG-F300L",                // L(F300)
            "SM-P605S", "SM-P605K", "SM-P605L",                // Galaxy NotePro
            "LG-V940"                                          // LG new V940
    };

    /**
     * Built once from WHITE_LIST_NS; later edits to the array are not reflected.
     */
    public static final Set<String> NS_WHITE_LIST = new HashSet<String>(Arrays.asList(WHITE_LIST_NS));

    /**
     * Every model here also appears in WHITE_LIST_NS, so a caller that checks both lists decides
     * which one wins.
     */
    public static final String BLACK_LIST_NS[] = {
                    // Apply Modified We Call
                    // No Call - NS not Apply
                    "LG-D820", "LG-D821",                              // Nexus5
                    "SHV-E330S", "SHV-E330K", "SHV-E330L",             // Galaxy S4
                    "SHV-E470S",                                       // Galaxy S4 active
                    "SM-N900S", "SM-N900K", "SM-N900L",                // Galaxy Notes3
                    "SM-N750S", "SM-N750K", "SM-N750L",                // Galaxy Notes3 Neo
                    "IM-A900S", "IM-A900K", "IM-A900L",                // Vega no Fly
                    "IM-A880S","IM-A920S",                             // Vega Note
                    "LG-F320S", "LG-F320K", "LG-F320L",                // G2
                    "LG-F350S", "LG-F350K", "LG-F350L",                // G3
                    "LG-F340S", "LG-F340K", "LG-F340L",                // G Flex
                    "LG-F410S",                                        // L5
                    "IM-A890S", "IM-A890K", "IM-A890L",                // Vega Sky
                    "C6903",                                           // Xperia Z1
                    "LG-F300S", "LG-F300K", "LG-F300L",                // L(F300)
                    "SM-P605S", "SM-P605K", "SM-P605L",                // Galaxy NotePro
                    "LG-V940"                                          // LG new V940
    };

    public static final Set<String> NS_BLACK_LIST = new HashSet<String>(Arrays.asList(BLACK_LIST_NS));

    /**
     * The audio flags are process-wide strings, normally "true" or "false". The setters store any
     * value unchecked. By default only echo cancellation is on.
     */
    private static String useAutoGainControl    = "false";

    private static String useNoiseSuppression   = "false";

    private static String useNoiseReduction     = "false";

    private static String useEchoCancellation   = "true";

    private static String useHighpassFilter     = "false";

    public static void setAutoGainControl(String status) {
        useAutoGainControl = status;
    }

    public static String getAutoGainControl() {
        return useAutoGainControl;
    }

    public static void setNoiseSuppression(String status) {
        useNoiseSuppression = status;
    }

    public static String getNoiseSuppression() {
        return useNoiseSuppression;
    }

    public static void setNoiseReduction(String status) {
        useNoiseReduction = status;
    }

    public static String getNoiseReduction() {
        return useNoiseReduction;
    }

    public static void setEchoCancellation(String status) {
        useEchoCancellation = status;
    }

    public static String getEchoCancellation() {
        return useEchoCancellation;
    }

    public static void setHighpassFilter(String status) {
        useHighpassFilter = status;
    }

    public static String getHighpassFilter() {
        return useHighpassFilter;
    }

    /**
     * A null callManager makes this a no-op.
     */
    public static void getStat(CallManager callManager) {
        if(callManager != null)
            callManager.onGetStat();
    }

    private static boolean _isSpeakerPhone = true;

    public static void setSpeakerPhone(CallManager callManager, boolean speakerPhoneOn) {
        // The flag is stored even when callManager is null, so isSpeakerPhone reflects the last
        // request.
        _isSpeakerPhone     = speakerPhoneOn;

        // true selects SPEAKER_PHONE and false selects EARPIECE.
        AppRTCAudioManager.AudioDevice device  = ( _isSpeakerPhone == true ) ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE;

        if(callManager != null)
            callManager.onSetAudioDevice(device);
    }

    public static boolean isSpeakerPhone() {
        return _isSpeakerPhone;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 네트워크 접속상태를 확인한다.
     * 
     * @param ctx
     *            : application context
     * @return network 접속상태
     */
    public static boolean isConnected(Context ctx) {
        boolean isNetwork = false;
        try {
            ConnectivityManager networkManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
            // getActiveNetworkInfo gives null when no network is active.
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetwork = true;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
            isNetwork = false;
        }

        return isNetwork;
    }

    /**
     * Get CTN
     * 
     * @param ctx
     *            : application context
     * @return string ctn
     */
    public static String getCTNNumber(Context ctx) {
        try {
            TelephonyManager telManmger = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            // Any exception, for example a missing permission, yields null here; getIMEINumber
            // yields "" instead.
            return telManmger.getLine1Number();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return null;
    }

    /**
     * 단말의 IMEI 값을 가져온다.
     * 
     * @param ctx
     * 
     * @return IMEI
     */
    public static String getIMEINumber(Context ctx) {
        try {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            // Exceptions yield an empty string, not null.
            return telManager.getDeviceId();
        } catch(Exception e) {
            Log.printStackTrace(e);
        }

        return "";
    }

    /**
     * 현재 네트워크 상태를 문자열로 반환함.
     * 리턴되는 결과는 다음 중 하나임. { "4G", "3G", "WIFI", "WIMAX", "NetworkTypeError" } "WIFI" : Wifi망에 접속된
     * 경우 "4G" : LTE망에 접속된 경우 "3G", : 그 외 mobile망에 접속된 경우 "WIMAX" : Wimax망에 접속된 경우
     * "NetworkTypeError" : 접속된 망이 없거나 오류가 발생한 경우
     * 
     * @param context
     *            : application context
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile  = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi    = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo wimax   = connectivityManager.getNetworkInfo(6);

            // Checks run in the order WIMAX, WIFI, mobile; the first connected type found is
            // returned.
            if (wimax != null) {
                if (wimax.isConnected()) {
                    return "WIMAX";
                }
            }

            if (wifi != null) {
                if (wifi.isConnected()) {
                    return "WIFI";
                }
            }

            if (mobile != null) {
                if (mobile.isConnected()) {
                    // Any mobile subtype other than "LTE" (compared case-insensitively) is
                    // reported as "3G".
                    if (mobile.getSubtypeName().equalsIgnoreCase("LTE")) {
                        return "4G";
                    } else {
                        return "3G";
                    }
                }
            }

        } catch(Exception e) {
            Log.printStackTrace(e);
        }

        // Reached when nothing is connected or any exception occurred.
        return "NetworkTypeError";
    }

    /*
     * 활성 네트워크가 연결되어 있거나 연결 중인지 확인한다.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Unlike isConnected, a network that is still connecting also counts. Exceptions are not
        // caught.
        return (info != null) && (info.isConnectedOrConnecting());
    }

    /**
     * 네트워크가 활성화 상태인지 확인하기 위해 각 네트워크 타입(mobile, wimax, wifi)별로 접속 상태를 확인한다.
     * if we use only single network interface on device and wants to know
     * current status of network on UI, when we toggle network setting, it is
     * not effect. so we need to check all network interface status.
     * 
     * @param context
     *            : Application context
     * @return 연결상태
     */
    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean gprsNetwork = false;
        if (mobile != null) {
            gprsNetwork = mobile.isConnected();
        }

        NetworkInfo wimax = cm.getNetworkInfo(6);

        boolean wimaxNetwork = false;
        if (wimax != null) {
            wimaxNetwork = wimax.isConnected();
        }

        boolean wifiNetwork = false;
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null) {
            wifiNetwork = wifi.isConnected();
        }
        // True if any of the three types is connected, whichever one is active.
        return (wifiNetwork || gprsNetwork || wimaxNetwork) ? true : false;
    }

    /**
     * 서버에 등록할 agent 명을 반환한다.
     * 
     * @param ctx
     *            : application context
     * @return agent name
     */
    public static String getMobileAgentResource(Context ctx) {
        // The result has the form "mb_<uuid>_agent".
        String agentName = "mb_" + getUUID(ctx) + "_agent";
        return agentName;
    }

    /**
     * 특정 목적에 한한 유니크해야할 특정 키값으로 사용
     * 
     * @param ctx
     * 
     * @return UUID (AndroidId 값 + DeviceId값 + SimSerial값 이용하여 유니크 값 생성)
     */
    public static String getUUID(Context ctx) {
        // Exceptions from the TelephonyManager calls are not caught here; they propagate to the
        // caller.
        final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice = "" + tm.getDeviceId(); // DeviceId
        final String tmSerial = "" + tm.getSimSerialNumber(); // SimSerial
        final String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The same AndroidId, DeviceId and SIM serial always give the same string. A null value
        // becomes the text "null" through the concatenation above, so hashing never fails on null.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }

    /**
     * Time Stamp값을 얻어 온다. 예 : 20140110142120
     * 
     * @return 현재시간 timestamp
     */
    public static String getTimeStamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. HH is
        // 24-hour and the device's default time zone applies.
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA); // 일정한 형식 설정
        Calendar today = Calendar.getInstance(); // 현재 시간을 얻어 온다.

        return dayTime.format(today.getTime()); // 설정한 형식으로 현재시간 반환
    }

    /**
     * base64 디코딩 메소드 (디코딩 후 URL 디코딩까지 수행)
     * 
     * @param value
     *            : 디코딩을 수행할 대상 문자열
     * @return 디코딩된 문자열
     */
    public static String Base64Dec(String value) {
        String decodedValue = null;
        try {
            byte[] byteArray = Base64.decode(value, Base64.DEFAULT);
            decodedValue = new String(byteArray, "UTF-8");
            // URL decoding runs after Base64 decoding, so "+" becomes a space. Any failure,
            // including a null value, bad Base64 or a malformed % escape, returns null.
            decodedValue = URLDecoder.decode(decodedValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedValue;
    }

    /**
     * Md5 해시 String 값을 리턴한다.
     * 
     * @param str
     *            : 해시할 문자열
     * @return 해시값의 hex 문자열
     */
    public static String encryptionMD5String(String str) {
        final String DIGEST_MD5 = "MD5";
        String mdString = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance(DIGEST_MD5);
            // A null str or a missing MD5 provider is caught below, and the method returns "".
            byte[] bytes = md5.digest(str.getBytes());

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF avoids sign extension. 0x0f becomes "f" and is padded to "0f",
                // giving 32 hex characters in total.
                String tempStr = "" + Integer.toHexString(0xFF & bytes[i]);

                if (tempStr.length() < 2)
                    tempStr = "0" + tempStr;
                mdString += tempStr;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return mdString;
    }

    /**
     * SHA-512 해시 String 값을 리턴한다.
     * 
     * @param str
     *            : 해시할 문자열
     * @return 해시값의 hex 문자열
     */
    public static String encryptionSHA512(String str) {
        final String DIGEST_SHA512 = "SHA-512";
        String shaString = "";

        try {
            MessageDigest sh = MessageDigest.getInstance(DIGEST_SHA512);
            // getBytes uses the platform default charset. A null str throws inside the try, so ""
            // is returned.
            sh.update(str.getBytes());

            byte byteData[] = sh.digest();

            for (int i = 0; i < byteData.length; i++) {
                Byte temp = byteData[i];
                // toHexString of a signed byte sign-extends, so -1 gives "ffffffff"; the substring
                // below keeps only "ff". The result is always 128 hex characters.
                String tempStr = Integer.toHexString(temp.byteValue());

                // Small values such as 10 give "a", which is padded to "0a".
                while (tempStr.length() < 2) {
                    tempStr = "0" + tempStr;
                }

                tempStr = tempStr.substring(tempStr.length() - 2);
                shaString += tempStr;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return shaString;
    }

    /**
     * to get random key bytes, seeded with the UUID value
     * 
     * @param rndUuid 
     *          : seed로 사용할 UUID (null이면 현재 시간 사용)
     * @param length 
     *          : 생성할 키의 길이
     * 
     * @return random key with length
     */
    public static byte[] generateRandomKey(UUID rndUuid, int length) {
        byte[] encKey;
        SecureRandom rnd = new SecureRandom();
        // Drawing a byte first makes the generator seed itself, so the setSeed calls below add to
        // that seed instead of becoming its only seed.
        rnd.nextBytes(new byte[1]);

        if (rndUuid == null) {
            rnd.setSeed(System.currentTimeMillis());
        } else {
            // Only the most significant 64 bits of the UUID are mixed in.
            rnd.setSeed(rndUuid.getMostSignificantBits());
        }

        // A length of zero gives an empty array; a negative length throws
        // NegativeArraySizeException.
        encKey = new byte[length];

        rnd.nextBytes(encKey);

        return encKey;
    }

    /**
     * byte 배열을 hexadecimal 스트링으로 전환하는 method
     * 
     * @param bytes
     *            hexadecimal로 전환할 byte 배열
     * 
     */
    public static String convertByteArrayToHexString(byte[] bytes) {
        // bytes must be not null
        if (bytes == null) {
            throw new IllegalArgumentException("Invalid byte array");
        }

        StringBuilder builder = new StringBuilder();

        for (byte b : bytes) {
            // The mask keeps the byte unsigned, so -1 prints as "ff". Every byte yields exactly
            // two lowercase digits.
            builder.append(String.format("%02x", b & 0xFF));
        }

        return builder.toString();
    }

    /**
     * hexadecimal로 이루어진 string을 byte 배열로 변환하는 method
     * 
     * @param hexString
     *            변환할 hexadecimal string, format {^[0-9a-f]+$}
     */
    public static byte[] convertHexStringToByteArray(String hexString) {
        // hexString must be not null and match regular expression
        if (hexString == null || hexString.matches("^[0-9a-f]+$") == false || (hexString.length() % 2) > 0) {
            // Only lowercase digits pass. Uppercase, an empty string and odd lengths are all
            // rejected here.
            throw new IllegalArgumentException("Invalid hex string");
        }

        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0; i < bytes.length; i++) {
            // Each pair forms one byte: "a3" gives (10 << 4) + 3 = 163, stored as -93.
            bytes[i] = (byte) ((Character.digit(hexString.charAt(i * 2), 16) << 4) + Character.digit(hexString.charAt(i * 2 + 1), 16));
        }

        return bytes;
    }

    /**
     * 두개의 key를 이용하여 절반씩 교환한 후 XOR 하여 한개의 key로 합치는 method
     * 
     * @param firstKey
     *            첫번째 key
     * @param secondKey
     *            두번째 key
     * 
     * @return 합쳐진 하나의 key
     */
    private static byte[] compoundKey(byte[] firstKey, byte[] secondKey) {
        // Both keys are cloned so the swap never alters the caller's arrays.
        byte[] baseKey = firstKey.clone();
        byte[] replaceTargetKey = secondKey.clone();

        // 절반씩 swapping
        byte[] temp = Arrays.copyOfRange(baseKey, 0, baseKey.length / 2);
        // Halves are swapped before the XOR. With first=[a,b,c,d] and second=[e,f,g,h], base
        // becomes [g,h,c,d] and target becomes [e,f,a,b]. The result is [g^e, h^f, c^a, d^b].
        System.arraycopy(replaceTargetKey, baseKey.length / 2, baseKey, 0, temp.length);
        System.arraycopy(temp, 0, replaceTargetKey, baseKey.length / 2, temp.length);

        byte[] compoundedKey = new byte[baseKey.length];

        // The loop reads replaceTargetKey up to baseKey.length, so secondKey must be at least as
        // long as firstKey or an ArrayIndexOutOfBoundsException is thrown.
        for (int t = 0; t < baseKey.length; t++) {
            compoundedKey[t] = (byte) (baseKey[t] ^ replaceTargetKey[t]);
        }

        return compoundedKey;
    }

    /**
     * 두개의 key를 이용하는 AES Decryption Method (2 key)
     * 
     * @param first_key
     *            1번째 key
     * @param second_key
     *            2번째 key
     * @param encryptedMessage
     *            암호화된 메시지 (hex string)
     * 
     * @return 복호화된 String
     * 
     * @throws GeneralSecurityException
     */
    public static String decrypt(byte[] first_key, byte[] second_key, String encryptedMessage) throws GeneralSecurityException, UnsupportedEncodingException {

        // 두개의 key를 합침
        byte[] compound_key = compoundKey(first_key, second_key);

        // 첫번째 key에서 iv 부분만 추출
        byte[] iv = Arrays.copyOfRange(first_key, 8, 8 + 16);

        // The compound key has firstKey's length. AES accepts only 16, 24 or 32 bytes; any other
        // length makes init throw InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(compound_key, "AES");
        // The IV is bytes 8 to 23 of first_key. A key shorter than 24 bytes does not supply all 16
        // IV bytes, and one shorter than 8 throws.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        // The message must be non-empty, even-length, lowercase hex. Otherwise an
        // IllegalArgumentException is thrown rather than a GeneralSecurityException.
        byte[] decryptedBytes = cipher.doFinal(convertHexStringToByteArray(encryptedMessage));

        // trim drops leading and trailing characters up to U+0020 from the plaintext.
        return new String(decryptedBytes, "UTF-8").trim();
    }
}
