/*
 * Finds the device's location through the GPS and network providers, reverse-geocodes it to an
 * Address in the Korean locale, and keeps a short address string in preferences under
 * PREF_ADDRESS. The object is one shared instance, and init must run before getLocation or
 * updateLocationAddress because init creates the LocationManager and reads which providers are
 * enabled. startUpdateGPS starts a looper thread that runs updateLocationAddress once and then
 * keeps looping until stopUpdateGPS quits it. currentAddress is the baseline that each new geocode
 * is compared against. When a change is detected and a camera activity is in front, a location
 * update is sent to the server, and the reply comes back through onServerResponseData, which may
 * show a popup.
 */
package com.priralio.ltealive.network.gps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.priralio.ltealive.R;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class LocationHelper implements ServerResponseListener {
    /**
     * Minimum interval for requestLocationUpdates in milliseconds: 1000 * 60 = 60000, one minute.
     */
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * Minimum distance in metres between updates passed to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static LocationHelper instance = null;
    public static final String PREF_ADDRESS = "pref_address";
    /**
     * Every getInstance call replaces this, so all methods use the context from the latest caller;
     * the popup methods cast it to Activity.
     */
    private static Context appContext;
    /**
     * Created and started by startUpdateGPS; stopUpdateGPS sets it to null so that the next start
     * builds a fresh thread.
     */
    UpdateLocationThread updateThread = null;
    private LocationManager locationManager = null;
    private Location lastLocation = null;
    /**
     * Both provider flags are read only in init, so a provider switched on or off later is not
     * seen until init runs again.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean updateRunning = false;
    /**
     * latitude and longitude keep the last non-null fix across calls and are left unchanged when
     * no provider returns one.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Baseline for change detection: set by the first non-null geocode and replaced only when
     * updateLocationAddress decides the location changed.
     */
    private Address currentAddress = null;
    /**
     * Snapshot of the stored address taken in init; writes made in updateLocationAddress don't
     * refresh it, so the branches for an empty prefAddress keep being chosen until init runs
     * again.
     */
    private String prefAddress = null;
    /**
     * The one popup shown at a time; each show method closes the previous one first.
     */
    Dialog popupDialog = null;
    /**
     * Set to null by stopUpdateGPS, which stops server updates from updateLocationAddress until
     * init creates a new one.
     */
    ASManager asRequester = null;
    /**
     * Time of the last location request sent to the server; passed on to the error log when the
     * server rejects it.
     */
    long lastUpdateTime = 0;
    long lastErrorTime = 0;
    AppErrorLogSender errorLogSender;

    /**
     * The instance is created lazily on the first call, but appContext is overwritten on every
     * call, even when the instance already exists.
     */
    public static LocationHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Fields that already exist are kept, so calling init again only refreshes the provider flags
     * and prefAddress.
     */
    public void init() {
        if (locationManager == null)
            locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (asRequester == null) {
            asRequester = new ASManager(appContext);
            // Registers this object so that server replies reach onServerResponseData.
            asRequester.setServerManagerInterface(this);
        }

        if (errorLogSender == null) {
            errorLogSender = new AppErrorLogSender(appContext);
        }

        prefAddress = PrefUtil.getString(appContext, PREF_ADDRESS);
        Logger.d(Logger.TAG, "prefAddress : " + prefAddress);
    }

    /**
     * True when at least one provider was enabled at the last init.
     */
    public boolean isGetLocation() {
        boolean result = false;
        if (gpsEnabled || networkEnabled) {
            result = true;
        }
        return result;
    }

    /**
     * Both listeners only log; they exist because requestLocationUpdates needs one, and
     * getLocation removes them before it returns, so fixes come only from getLastKnownLocation.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.d(Logger.TAG, "onLocationChanged");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(Logger.TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Logger.d(Logger.TAG, "onLocationChanged");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.d(Logger.TAG, "onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Returns null without fine-location permission. Each call reads the providers afresh; a
     * network fix, when there is one, replaces the GPS fix.
     */
    public Location getLocation() {
        Logger.d(Logger.TAG, "getLocation");
        try {
            if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return null;

            // Cleared first so that a call in which no provider has a fix returns null rather than
            // an earlier Location.
            lastLocation = null;
            // gps
            if (gpsEnabled) {
                // This overload of requestLocationUpdates needs a Looper on the calling thread;
                // without one it throws, and the catch below leaves lastLocation as it is at that
                // point.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, gpsListener);
                Logger.d(Logger.TAG, "GPS Enabled");

                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
            // network
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, networkListener);
                if (locationManager != null) {
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Logger.d(Logger.TAG, "Network Enabled");

                    // The network fix is read second and overwrites the GPS one: with both
                    // available, the network Location is returned and its coordinates are kept.
                    if (networkLocation != null) {
                        lastLocation = networkLocation;
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
            Logger.d(Logger.TAG, "mLatitude : " + latitude + " mLongitude : " + longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both success and a caught exception, so the listeners never stay
        // registered past this call; the early return for missing permission skips this step.
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
        return lastLocation;
    }

    /**
     * True only when the admin area exactly equals one of seven string resources; a null address
     * or a null admin area gives false.
     */
    public boolean isMajorCity(Address address) {

        if (address != null && address.getAdminArea() != null) {

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_seoul)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_busan)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_daegu)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_daejun)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_inchon)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_kwangju)))
                return true;

            if (address.getAdminArea().equals(appContext.getResources().getString(R.string.city_ulsan)))
                return true;

            return false;
        } else
            return false;
    }

    /**
     * A thread is created only when none is held and started only when it isn't already running;
     * updateRunning is set in either case.
     */
    public void startUpdateGPS() {
        if (updateThread == null) {
            updateThread = new UpdateLocationThread();
        }

        if (!updateThread.isAlive())
            updateThread.start();
        updateRunning = true;
    }

    /**
     * Interrupting the thread and quitting its looper makes Looper.loop return, so run ends;
     * asRequester is cleared too, so init must run again before server updates resume.
     */
    public void stopUpdateGPS() {
        if (updateThread != null && updateThread.isAlive()) {
            updateThread.interrupt();
            // looper is set inside run and is volatile; if stop comes before the thread has
            // prepared its looper, it is still null and only the interrupt happens.
            if (updateThread.looper != null) updateThread.looper.quit();
            updateThread = null;
        }
        updateRunning = false;
        asRequester = null;
    }

    public class UpdateLocationThread extends Thread implements Runnable {
        volatile Looper looper;

        public void run() {
            // The thread is built without a Runnable, so super.run does nothing here.
            super.run();

            // The thread needs a Looper because location updates are requested from it; loop keeps
            // it running until stopUpdateGPS quits it.
            Looper.prepare();
            looper = Looper.myLooper();

            Logger.d(3, "UpdateLocationThread start UpdateLocationAddress");
            updateLocationAddress();

            Looper.loop();
        }

    }

    /**
     * Picks one of four paths: no admin area, a major city, another city with full details, or
     * another city without them. Each path may write PREF_ADDRESS and sets isValid when the
     * location counts as unchanged. When it does not, the baseline is replaced and the server may
     * be notified.
     */
    public void updateLocationAddress() {
        Logger.d(Logger.TAG, "UpdateLocationAddress");

        Location location = getLocation();
        Address address = null;

        // With no fix or a failed geocode, address stays null, so nothing is stored, compared or
        // sent.
        if (location != null)
            address = geocodeLocation(location.getLatitude(), location.getLongitude());

        boolean isValid = false;
        if (address != null) {
            // The first geocode becomes the baseline, so in that call the new address is compared
            // with itself; for a major city, a matching admin area and (sub)locality then mark it
            // unchanged and no server request is made.
            if (currentAddress == null) {
                currentAddress = address;
            }

            // With no admin area the stored string is built from the address line or the country
            // name.
            if (address.getAdminArea() == null) {
                String newAddress = " ";
                if (address.getCountryName() != null) {
                    if (address.getCountryName().equals("대한민국")) {
                        String addrString = address.getAddressLine(0);

                        if (addrString != null) {
                            // Only tokens 1 and 2 are kept, after the leading space: a line "A B C
                            // D" gives " B C", and a line with a single token leaves just " ".
                            StringTokenizer st = new StringTokenizer(addrString);

                            int index = 0;

                            while (st.hasMoreTokens()) {

                                if (index == 1) {
                                    newAddress += st.nextToken() + " ";
                                } else if (index == 2) {
                                    newAddress += st.nextToken();
                                } else {
                                    st.nextToken();
                                }

                                index++;
                            }
                        }
                    } else {
                        // In another country the address counts as unchanged when the country
                        // matches the baseline's, and the stored string becomes the country name.
                        if (currentAddress.getCountryName() != null && address.getCountryName().equals(currentAddress.getCountryName())) {
                            isValid = true;
                        }
                        newAddress = address.getCountryName();
                    }
                }
                // The address also counts as unchanged when the stored string already equals the
                // new one; either way the new string is written.
                String oldAddress = PrefUtil.getString(appContext, PREF_ADDRESS);
                if (oldAddress != null && oldAddress.equals(newAddress))
                    isValid = true;

                Logger.d(Logger.TAG, "updateLocationAddress : " + newAddress);
                PrefUtil.setString(appContext, PREF_ADDRESS, newAddress);
            } else {
                String newAddress;
                if (currentAddress == null) {
                    Logger.d(Logger.TAG, "mCurrentAddress is Null");
                    return;
                }
                if (isMajorCity(currentAddress)) {
                    // unchanged only when both the admin area and the (sub)locality match
                    if (currentAddress.getAdminArea() != null && currentAddress.getAdminArea().equals(address.getAdminArea())) {
                        // Below API 28 the locality is compared, and from API 28 on the
                        // sub-locality; the branches that follow make the same split.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            if (currentAddress.getLocality() != null && currentAddress.getLocality().equals(address.getLocality()))
                                isValid = true;
                        } else {
                            if (currentAddress.getSubLocality() != null && currentAddress.getSubLocality().equals(address.getSubLocality()))
                                isValid = true;
                        }
                    }

                    newAddress = "";

                    // Only parts that match the baseline are added: with the same admin area X and
                    // locality Y this gives "X Y", and with only the locality matching it gives "
                    // Y".
                    if (prefAddress == null || prefAddress.length() == 0) {

                        if (currentAddress.getAdminArea() != null && currentAddress.getAdminArea().equals(address.getAdminArea()))
                            newAddress += address.getAdminArea();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            if (currentAddress.getLocality() != null && currentAddress.getLocality().equals(address.getLocality()))
                                newAddress += " " + address.getLocality();
                        } else {
                            if (currentAddress.getSubLocality() != null && currentAddress.getSubLocality().equals(address.getSubLocality()))
                                newAddress += " " + address.getSubLocality();
                        }

                        Logger.d(Logger.TAG, "updateLocationAddress : " + newAddress);
                        PrefUtil.setString(appContext, PREF_ADDRESS, newAddress);
                    } else {
                        // When the (sub)locality is null, newAddress stays "", and that empty
                        // string is written because it differs from the non-empty prefAddress.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            if (address.getLocality() != null)
                                newAddress = address.getAdminArea() + " " + address.getLocality();
                        } else {
                            if (address.getSubLocality() != null)
                                newAddress = address.getAdminArea() + " " + address.getSubLocality();
                        }

                        // prefAddress is known to be non-empty here; the new area is written
                        // when it differs.
                        if (!prefAddress.equals(newAddress)) {
                            PrefUtil.setString(appContext, PREF_ADDRESS, newAddress);
                        }
                    }

                } else {
                    // The detailed comparison runs only when all six fields are present; note that
                    // the baseline's feature name is checked, not its thoroughfare.
                    boolean needUpdate = true;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        if (currentAddress.getAdminArea() == null ||
                                address.getAdminArea() == null ||
                                currentAddress.getLocality() == null ||
                                address.getLocality() == null ||
                                currentAddress.getFeatureName() == null ||
                                address.getThoroughfare() == null) {
                            needUpdate = false;
                        }
                    } else {
                        if (currentAddress.getAdminArea() == null ||
                                address.getAdminArea() == null ||
                                currentAddress.getSubLocality() == null ||
                                address.getSubLocality() == null ||
                                currentAddress.getFeatureName() == null ||
                                address.getThoroughfare() == null) {
                            needUpdate = false;
                        }
                    }
                    if (needUpdate) {
                        String emsAddress = PrefUtil.getString(appContext, PREF_ADDRESS);

                        String compareEmsAddress;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            // Key form "admin locality thoroughfare"; a stored value equal to it
                            // means unchanged, otherwise the stored value is overwritten, and if
                            // nothing is stored neither happens.
                            compareEmsAddress = address.getAdminArea() + " " + address.getLocality() + " " + address.getThoroughfare();
                        } else {
                            compareEmsAddress = address.getAdminArea() + " " + address.getSubLocality() + " " + address.getThoroughfare();
                        }

                        if (emsAddress != null) {
                            if (emsAddress.equals(compareEmsAddress))
                                isValid = true;
                            else {
                                Logger.d(Logger.TAG, "updateLocationAddress : " + compareEmsAddress);
                                PrefUtil.setString(appContext, PREF_ADDRESS, compareEmsAddress);
                            }
                        }

                        // This write comes after the one above, so when prefAddress is empty it
                        // wins: with matching admin area X, locality Y and a feature name that
                        // differs from the thoroughfare, the stored value is "X Y".
                        if (prefAddress == null || prefAddress.length() == 0) {

                            newAddress = "";

                            // The needUpdate checks guarantee that both admin areas and the
                            // baseline's feature name are non-null, so these equals calls can't
                            // hit null.
                            if (currentAddress.getAdminArea().equals(address.getAdminArea()))
                                newAddress += address.getAdminArea();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                newAddress += " " + address.getLocality();
                            } else {
                                newAddress += " " + address.getSubLocality();
                            }

                            if (currentAddress.getFeatureName().equals(address.getThoroughfare()))
                                newAddress += " " + address.getThoroughfare();

                            Logger.d(Logger.TAG, "updateLocationAddress : " + newAddress);
                            PrefUtil.setString(appContext, PREF_ADDRESS, newAddress);
                        }
                    } else {
                        if (currentAddress != null)
                            currentAddress.getAddressLine(0);
                        Logger.d(Logger.TAG, "updateLocationAddress : " + address.getAddressLine(0));
                        // extractShortAddress returns null for a missing or empty line or a Korean
                        // line with fewer than four tokens; that null is never stored.
                        String address2 = extractShortAddress(address.getAddressLine(0));

                        String oldAddress = PrefUtil.getString(appContext, PREF_ADDRESS);
                        if (oldAddress != null && oldAddress.equals(address2))
                            isValid = true;

                        if (address2 != null)
                            PrefUtil.setString(appContext, PREF_ADDRESS, address2);
                    }
                }
            }

            // isValid means unchanged; otherwise the new address becomes the baseline even when no
            // server request follows.
            if (isValid) {
                Logger.d(Logger.TAG, "GPS Information is not update");
            } else {
                Logger.d(Logger.TAG, "GPS Information is updated !!! ");

                currentAddress = address;

                // The request goes out only while asRequester exists and the tracked current
                // activity's simple name matches one of the two camera activity names, ignoring
                // case.
                if (asRequester != null && CurrentActivityTracker.getInstance(appContext).getCurrentActivity().getSimpleName() != null) {
                    if ((CurrentActivityTracker.getInstance(appContext).getCurrentActivity().getSimpleName().equalsIgnoreCase("LiveCameraActivity")
                            || CurrentActivityTracker.getInstance(appContext).getCurrentActivity().getSimpleName().equalsIgnoreCase("LTEALiveNOSCameraActivity"))) {

                        Logger.d(Logger.TAG, "Update Location AS Server ");
                        asRequester.requestUpdateLocation();
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Splits the line on whitespace, treating null as an empty line. A Korean-country line keeps
     * tokens 1 to 3, so "C A B D E" with C as the country gives "A B D"; any other line is
     * returned whole; an empty line gives null.
     */
    private String extractShortAddress(String address) {
        String shortAddr = null;

        StringTokenizer stk = new StringTokenizer(address == null ? "" : address);
        ArrayList<String> addrList = new ArrayList<String>();

        while (stk.hasMoreTokens()) {
            addrList.add(stk.nextToken());
        }

        if (addrList.size() > 0) {
            if (addrList.get(0) != null && addrList.get(0).equals("대한민국")) {
                if (addrList.size() > 3 && addrList.get(1) != null && addrList.get(2) != null && addrList.get(3) != null) {
                    shortAddr = addrList.get(1) + " " + addrList.get(2) + " " + addrList.get(3);
                }
            } else {
                shortAddr = address;
            }
            Logger.d(Logger.TAG, "addr : " + shortAddr);
        }

        return shortAddr;
    }

    /**
     * Asks for at most one result in the Korean locale; an IOException or an empty list gives
     * null.
     */
    private Address geocodeLocation(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(appContext, Locale.KOREA);
        Address result = null;
        try {

            List<Address> resultAddr = geocoder.getFromLocation(latitude, longitude, 1);
            if (resultAddr != null && resultAddr.size() > 0) {
                result = resultAddr.get(0);
                Logger.d(3, "result : " + result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Both popup methods cast appContext to Activity, so they need getInstance to have been called
     * last with an Activity.
     */
    private void showSessionErrorPopup(String title, String param) {
        Logger.d(Logger.TAG, "showSessionErrorPopup");
        CommonDialog.close(popupDialog);

        popupDialog = CommonDialog.show((Activity) appContext, title, param, "확인",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(popupDialog);
                        Intent intent = new Intent("com.priralio.ltealive.loginaction");
                        intent.setClass(appContext, LaunchActivity.class);
                        // CLEAR_TOP removes the activities above LaunchActivity if it is already
                        // in the task; the current activity is also finished after the start.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            appContext.startActivity(intent);
                            ((Activity) appContext).finish();
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                }, false);
    }

    /**
     * Its only button closes the dialog, with no navigation.
     */
    private void showErrorPopup(String title, String param) {
        Logger.d(Logger.TAG, "showErrorPopup");
        CommonDialog.close(popupDialog);

        popupDialog = CommonDialog.show((Activity) appContext, title, param, "확인",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(popupDialog);
                    }
                }, false);
    }

    /**
     * The session-error code is checked first, for every request type; a reply that can't be
     * parsed shows the network error popup; only reqType 3 is checked further, and other types
     * with other codes are ignored.
     */
    @Override
    public void onServerResponseData(int reqType, String resultStr) {
        AsEnvelope responseEnv = null;
        Logger.d(1, "command : " + reqType + " serverData : " + resultStr);
        ResponseParser responseParser = new ResponseParser();
        responseEnv = responseParser.parseResponseData(resultStr);
        if (responseEnv != null && responseEnv.code.equals("30000004")) {
            showSessionErrorPopup(appContext.getString(R.string.popup_title_noservice), responseEnv.message);
        } else if (responseEnv == null) {
            showErrorPopup(appContext.getString(R.string.msg_popup_title_notice), appContext.getString(R.string.nw_err));
        } else {
            if (reqType == 3) {
                if (responseEnv.code.equals("22000000")) {
                    Logger.d(Logger.TAG, "Success");
                } else {
                    if (errorLogSender != null) {
                        // The error log is given the code the server returned and the time of the
                        // last location request.
                        errorLogSender.sendAppErrorLog("MAS0011", "broadcast/live/location", lastUpdateTime, "2", responseEnv.code);
                    }
                    Logger.d(Logger.TAG, "Error : " + responseEnv.code);
                    showErrorPopup(appContext.getString(R.string.msg_popup_title_notice),
                            responseEnv.message);
                }
            }
        }
    }
}
