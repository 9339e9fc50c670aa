/*
 * Drives the missed-call list the way a user reaches it. Missed calls are saved and the icon badge
 * is raised, then the list opens either from a restarted main screen or from the missed-call
 * notification posted when the main screen is destroyed. AppRun prepares a signed-up app before
 * each test and stops it afterwards. history holds the list activity, and open and openFrom
 * replace it. Rows are read as their joined texts. call(i) clicks a row's call button and idles
 * the main looper so the test can check popups and started activities.
 */
package com.priralio.ltealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.priralio.ltealive.call.MissedCallItem;
import com.priralio.ltealive.camera.CallCameraActivity;
import com.priralio.ltealive.data.ProfileInfo;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {
    /**
     * Fixed once per class, so each saved call time and its expected formatted time come from the
     * same base. For example, NOW - 3600000 is one hour earlier.
     */
    private static final long NOW = System.currentTimeMillis();
    private Application app;
    private CallHistoryActivity history;

    @Before
    public void setUp() throws Exception {
        app = AppRun.prepare();
        AppRun.signUp();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.stop();
    }

    /** A call the app let ring out, recorded and counted as its callers do. */
    private void missed(String vn, String nickname, long time, String vcall) {
        // The call time goes in as a decimal string of epoch milliseconds.
        LteAliveUtils.processSaveMissedCall(app, vn, nickname, Long.toString(time), vcall);
        // The raised badge is what makes the restarted main screen open the list in open().
        LteAliveUtils.updateIconBadge(app, 1);
    }

    /** The user starts the app again; with a missed-call badge the main screen opens the list. */
    private void open(int rows) throws Exception {
        LaunchActivity main = BuddyListTest.restart(null);
        // Waits until the main screen asks for another activity. The list is then built from that
        // intent so it gets the main screen's extras.
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        history = Robolectric.buildActivity(CallHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // rows is the number of list rows expected, not the number of saved calls, since old calls
        // are dropped when the list opens.
        AppRun.waitFor(() -> list().getChildCount() == rows);
    }

    private ListView list() {
        return history.findViewById(R.id.call_history_listview);
    }

    private String row(int i) {
        // Joins the row's texts and turns line breaks into spaces, so the name and time compare as
        // one string.
        return AppRun.texts(list().getChildAt(i)).trim().replace('\n', ' ');
    }

    private int calls() {
        // Counts the calls stored in the database, not the rows shown. Try-with-resources closes
        // the cursor.
        try (Cursor c = app.getContentResolver().query(CallDb.CONTENT_URI_CALLHISTORY, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The user leaves the app; the main screen's end posts the missed-call notification, which opens the list. */
    private Intent leaveForNotification() {
        // Destroying the main screen is what posts the notification. A null mainScreen then marks
        // that no main screen is open.
        AppRun.mainScreen.pause().stop().destroy();
        AppRun.mainScreen = null;
        Notification n = notification();
        // The text counts the missed calls, so each test that calls this saves exactly two.
        assertEquals("부재중 전화 2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent of the content PendingIntent lets a test open the list from the
        // notification more than once.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Notification notification() {
        // Returns null when nothing is posted under that id, which the first test uses to check
        // that the notification was cleared.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(LiveNotificationHelper.noti_id_new_ltelive);
    }

    private void openFrom(Intent notification) throws Exception {
        history = Robolectric.buildActivity(CallHistoryActivity.class, notification).setup().get();
        AppRun.waitFor(() -> list().getChildCount() == 2);
    }

    private void call(int row) {
        list().getChildAt(row).findViewById(R.id.call_history_callbtn).performClick();
        // Idling runs the click handler and anything it posts, such as dialogs or activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsMissedCallsNewestFirstWithNamesTimesAndPicturesAndClearsTheBadge() throws Exception {
        // The picture is a 40 by 40 JPEG named after the caller's VN in the app's files directory.
        File photo = new File(app.getFilesDir(), "07011112222.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileInfo profile = new ProfileInfo();
        profile.setVN("07011112222");
        profile.setImgPath(photo.getPath());
        // The profile ties the VN to the picture, and the list row takes its image path from this
        // profile.
        CallDb.insertProfileInfo(app, profile);
        missed("07011112222", "거실", NOW - 7200000, "Y");
        missed("07033334444", null, NOW - 3600000, "N");
        // 91 days old, one day past the 90-day cutoff, so this call is deleted when the list
        // opens.
        missed("07055556666", "할머니댁", NOW - 91L * 24 * 3600000, "N");

        open(2);
        // Newest first: the call one hour ago is row 0. It had no nickname, so it shows "이름없음".
        assertEquals("이름없음 " + TimeFormatUtil.parseDateMissedCall(NOW - 3600000), row(0));
        assertEquals("거실 " + TimeFormatUtil.parseDateMissedCall(NOW - 7200000), row(1));
        assertEquals("2 건", ((TextView) history.findViewById(R.id.callhistroy_count)).getText().toString());
        assertEquals(photo.getPath(), ((MissedCallItem) list().getItemAtPosition(1)).getImgPath());
        // Glide's request sits on the view; the host JVM can't finish its decode (java.io not opened).
        assertTrue(((ImageView) list().getChildAt(1).findViewById(R.id.call_history_profile)).getTag() instanceof Request);
        ImageView none = list().getChildAt(0).findViewById(R.id.call_history_profile);
        // A row whose caller has no profile picture shows the default TV image.
        assertEquals(R.drawable.list_img_default_tv, shadowOf(none.getDrawable()).getCreatedFromResId());
        // Calls older than 90 days are dropped when the list opens.
        assertEquals(2, calls());
        // Opening the list zeroes the badge and the stored last_badge, and removes the missed-call
        // notification.
        assertEquals(0, LteAliveUtils.getBadgeCount(app));
        assertEquals(0, PreferenceHelper.getDefaultSharedPreferences(app).getInt("last_badge", -1));
        assertNull(notification());
    }

    @Test
    public void callBackRingsAVideoTvFromTheVideoCallScreenAndOthersFromTheKidsCallCamera() throws Exception {
        missed("07011112222", "거실", NOW - 7200000, "Y");
        missed("07033334444", "안방", NOW - 3600000, "N");
        // Registers free space on the data directory. Without it the call back is refused with the
        // storage popup, as the next test shows.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Intent notification = leaveForNotification();

        openFrom(notification);
        // Abroad, the phone warns of roaming before it calls.
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        // Row 0 is the newer call, from 안방, saved with vcall "N".
        call(0);
        AppRun.tap(AppRun.waitForDialog(app.getString(R.string.popup_roaming_call_dialog_msg)), R.id.positive_btn);
        AppRun.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null);
        Intent camera = shadowOf(history).getNextStartedActivity();
        assertEquals(CallCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("CALL", camera.getStringExtra("CameraMode"));
        assertEquals("07033334444", camera.getStringExtra("VN"));
        assertEquals("안방", camera.getStringExtra("STB_NAME"));
        // A non-video call back goes to the camera screen as a kids call, and the list finishes
        // after starting it.
        assertTrue(camera.getBooleanExtra("IS_KIDS_CALL", false));
        assertTrue(history.isFinishing());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // With Wi-Fi connected, the video call in row 1 starts straight from the click with no
        // warning popup, even though roaming is still set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The previous list finished, so a new one is opened from the same notification intent.
        openFrom(notification);
        call(1);
        Intent video = shadowOf(history).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("MODE_CALLER", video.getStringExtra("CALL_MODE"));
        assertEquals("REQUESTING", video.getStringExtra("CALL_TYPE"));
        // Row 1 is the older call, from 거실, saved with vcall "Y", so it goes to the video call
        // screen as the caller.
        assertEquals("07011112222", video.getStringExtra("VN"));
        assertEquals("거실", video.getStringExtra("STB_NAME"));
    }

    @Test
    public void callBackNeedsFreeStorageTheCallPermissionsAndAnIdlePhone() throws Exception {
        missed("07011112222", "거실", NOW - 7200000, "Y");
        missed("07033334444", "안방", NOW - 3600000, "N");
        openFrom(leaveForNotification());

        // No storage stats are registered yet in this test, so the first click is refused with the
        // not-enough-memory popup.
        call(0);
        AppRun.tap(AppRun.waitForDialog(app.getString(R.string.msg_popup_notsupport_notenough_memory)), R.id.positive_btn);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        call(0);
        AppRun.tap(AppRun.waitForDialog("서비스 이용을 위해 다음 권한이 필요합니다."), R.id.positive_btn);
        // The app asks for only CAMERA, with request code 3, and keeps the list open.
        assertEquals(3, shadowOf(history).getLastRequestedPermission().requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(history).getLastRequestedPermission().requestedPermissions));
        assertFalse(history.isFinishing());

        // A phone call that starts while the 4G warning is open stops the call back with a popup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call(0);
        Dialog warning = AppRun.waitForDialog(app.getString(R.string.popup_4g_call_dialog_msg));
        // The call state changes after the 4G warning is shown but before it is accepted, so the
        // phone-call check runs when the user accepts.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppRun.tap(warning, R.id.positive_btn);
        AppRun.waitForDialog(app.getString(R.string.kids_call_exception_oemcall));
        assertFalse(history.isFinishing());
    }
}
