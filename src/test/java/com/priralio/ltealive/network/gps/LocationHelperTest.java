/*
 * Checks how LocationHelper reads last-known fixes, how it stores a place name under PREF_ADDRESS,
 * and that its update thread ends once updates stop. Geocoder is replaced by the Geocoding shadow,
 * which returns whatever address the test puts in its static field, so each step sets that address
 * before asking the helper to update. start() clears the helper's static instance so each call
 * acts like a new process, then runs init. Before every test, fine location is granted and the
 * network provider is enabled.
 */
package com.priralio.ltealive.network.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.priralio.ltealive.AppRun;
import com.priralio.ltealive.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.Geocoding.class)
public class LocationHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager lm;

    /** The phone's geocoder: the address of wherever the phone is now. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * volatile because the helper's update thread can read it, not only the test thread.
         */
        static volatile Address here;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns exactly one address. here must be
            // set first, since List.of rejects null.
            return List.of(here);
        }
    }

    private static Address address(String adminArea, String subLocality, String line) {
        Address a = new Address(Locale.KOREA);
        a.setCountryName("대한민국");
        a.setAdminArea(adminArea);
        a.setSubLocality(subLocality);
        // The feature name equals the sub-locality. An address line is added only when one is
        // given.
        a.setFeatureName(subLocality);
        if (line != null) a.setAddressLine(0, line);
        return a;
    }

    private static Location at(String provider, double latitude) {
        Location here = new Location(provider);
        here.setLatitude(latitude);
        // Longitude is fixed, so the tests tell fixes apart by latitude alone.
        here.setLongitude(127.11);
        return here;
    }

    /** A new process's helper, set up as the app's start does. */
    private LocationHelper start() {
        // Clears the singleton by reflection so getInstance builds a new helper.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        LocationHelper helper = LocationHelper.getInstance(app);
        helper.init();
        return helper;
    }

    private String stored() {
        return PrefUtil.getString(app, LocationHelper.PREF_ADDRESS);
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void eachReadTakesTheNewestGpsFixWhenTheNetworkHasNone() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS has a fix while the enabled network provider has none.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 37.36));
        LocationHelper helper = start();
        assertEquals(37.36, helper.getLocation().getLatitude(), 0);

        // A newer GPS fix is returned on the next read without restarting, so the helper does not
        // keep the first fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 37.37));
        assertEquals(37.37, helper.getLocation().getLatitude(), 0);
    }

    @Test
    public void aMoveStoresTheNewPlace() {
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 37.5));

        // In a major city, with the place stored at the last start: another district.
        PrefUtil.setString(app, LocationHelper.PREF_ADDRESS, "서울특별시 강남구");
        Geocoding.here = address("서울특별시", "강남구", null);
        LocationHelper helper = start();
        helper.updateLocationAddress();
        assertEquals("서울특별시 강남구", stored());
        Geocoding.here = address("서울특별시", "서초구", null);
        helper.updateLocationAddress();
        assertEquals("서울특별시 서초구", stored());

        // Elsewhere, with no street known: the address line of the new place, or none.
        Geocoding.here = address("경기도", "분당구", "대한민국 경기도 성남시 분당구 정자동");
        helper = start();
        helper.updateLocationAddress();
        assertEquals("경기도 성남시 분당구", stored());
        Geocoding.here = address("경기도", "수지구", "대한민국 경기도 용인시 수지구 풍덕천동");
        helper.updateLocationAddress();
        assertEquals("경기도 용인시 수지구", stored());
        // A place with no address line leaves the stored value unchanged.
        Geocoding.here = address("경기도", "기흥구", null);
        helper.updateLocationAddress();
        assertEquals("경기도 용인시 수지구", stored());
    }

    @Test
    public void stoppedUpdatesEndTheirThread() throws Exception {
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 37.5));
        Geocoding.here = address("경기도", "분당구", "대한민국 경기도 성남시 분당구 정자동");
        LocationHelper helper = start();
        helper.startUpdateGPS();
        // Taken before stopping, because the field may change once updates stop.
        Thread thread = helper.updateThread;
        AppRun.waitFor(() -> "경기도 성남시 분당구".equals(stored()));

        helper.stopUpdateGPS();
        // The join is bounded at five seconds so a thread that never ends fails the test instead
        // of hanging it.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
