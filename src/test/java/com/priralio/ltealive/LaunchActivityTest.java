/*
 * Exercises the app's start screen against BackEnd, which records each request as "METHOD url" and
 * holds the server-side state the tests set: whether the service is active, the latest version,
 * expired sessions, buddy requests, push tokens and error logs. AppRun prepares the app before
 * each test and stops it afterwards. launch closes any earlier main screen before starting a new
 * one, so activity always points at the screen now open. Tests wait for dialogs or views and then
 * tap them as a user would. tearDown turns off the static Logger.logEnabled, which the hidden-menu
 * test switches on.
 */
package com.priralio.ltealive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsProtocolConstants;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.net.ServerSocket;
import java.util.Map;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
    }

    @After
    public void tearDown() throws Exception {
        Logger.logEnabled = false;
        AppRun.stop();
    }

    /** Starts the app; a main screen left from an earlier start is closed first, as when the user left it. */
    private LaunchActivity launch(Intent extras) throws Exception {
        // Running pause, stop and destroy on the old screen acts out the user leaving it before
        // the app starts again.
        if (AppRun.mainScreen != null) AppRun.mainScreen.pause().stop().destroy();
        AppRun.mainScreen = AppRun.launch(extras);
        return activity = AppRun.mainScreen.get();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private String text(int id) {
        // Expected texts are read from the app's own resources, so they follow its strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void signUp() throws Exception {
        activity = AppRun.signUp();
    }

    private String started() {
        // Returns null when nothing was started. Each call uses up one started intent, so checks
        // must follow the order of the clicks.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstSignInRegistersTheUserAndShowsTheMainScreen() throws Exception {
        signUp();

        // Sign-up both registers the user and posts the privacy agreement.
        assertTrue(BackEnd.requests().stream().anyMatch(r -> r.startsWith("POST http://203.0.113.162/ltelive/broadcaster/user")));
        assertTrue(BackEnd.requests().stream().anyMatch(r -> r.startsWith("POST http://203.0.113.162/ltelive/broadcaster/privacy-agree")));
        assertEquals("엄마", PrefUtil.getString(activity, "pref_nickname"));
        assertFalse(PrefUtil.getString(activity, "pref_sessionkey").isEmpty());
        assertTrue(shown(R.id.main_setting));
        assertFalse(shown(R.id.start_profile));
        // The call server sign-up is tried; the push token reaches the push gateway.
        AppRun.waitFor(() -> BackEnd.requests().stream().anyMatch(r -> r.contains("/wcp/user/logining")));
        // Push registration finishes on its own schedule, so the test waits until the token for
        // this CTN arrives.
        AppRun.waitFor(() -> BackEnd.pushTokens().get(AppRun.CTN) != null);
        assertEquals(PrefUtil.getString(activity, "registration_id"), BackEnd.pushTokens().get(AppRun.CTN));
    }

    @Test
    public void secondStartOfTheSameUserGoesStraightToTheMainScreen() throws Exception {
        signUp();
        // Counted before the second start, so any repeat registration would show as a higher count
        // at the end.
        int registrations = (int) BackEnd.requests().stream().filter(r -> r.startsWith("POST http://203.0.113.162/ltelive/broadcaster/user")).count();

        launch(null);
        AppRun.waitFor(() -> shown(R.id.start_service));

        // A known user returning gets no dialog at all.
        assertNull(AppRun.shownDialog());
        assertEquals(registrations, BackEnd.requests().stream().filter(r -> r.startsWith("POST http://203.0.113.162/ltelive/broadcaster/user")).count());
    }

    @Test
    public void stoppedServiceShowsTheUnavailablePopupAndExits() throws Exception {
        // The service is turned off before the very first launch.
        BackEnd.setServiceActive(false);
        launch(null);

        Dialog popup = AppRun.waitForDialog(text(R.string.popup_content_noservice));
        AppRun.tap(popup, R.id.positive_btn);

        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The app stops before it asks for the user.
        assertFalse(BackEnd.requests().stream().anyMatch(r -> r.startsWith("GET http://203.0.113.162/ltelive/broadcaster/user")));
    }

    @Test
    public void newerVersionShowsTheUpdatePopup() throws Exception {
        signUp();
        // The backend now reports a newer version than the app's own.
        BackEnd.setLatestVersion("01.04.04");
        launch(null);

        AppRun.waitForDialog(text(R.string.popup_content_appupdate));
        // Both the AS version check and the update policy ask.
        assertTrue(BackEnd.requests().stream().anyMatch(r -> r.startsWith("GET http://api.example/fa_api/service")));
    }

    @Test
    public void emptyNicknameIsNotSent() throws Exception {
        launch(null);
        // Row 0 of the consent dialog accepts. Row 2 refuses, as the next test shows.
        AppRun.chooseRow(AppRun.waitForDialog("동의"), 0);
        AppRun.waitFor(() -> shown(R.id.start_profile));
        activity.findViewById(R.id.start_profile).performClick();
        Dialog nickname = AppRun.shownDialog();
        ((EditText) nickname.findViewById(R.id.popup_edit)).setText("");
        AppRun.tap(nickname, R.id.btn_ok);

        // With an empty nickname, the dialog stays open and no registration request is sent.
        assertTrue(nickname.isShowing());
        assertFalse(BackEnd.requests().stream().anyMatch(r -> r.startsWith("POST http://203.0.113.162/ltelive/broadcaster/user")));
    }

    @Test
    public void refusedConsentEndsTheApp() throws Exception {
        launch(null);
        Dialog consent = AppRun.waitForDialog("동의");
        // The app's exit now throws ExitException, so the test keeps running and can check state
        // after it.
        AppRun.trapExit();
        try {
            AppRun.chooseRow(consent, 2);
            fail("the app goes on");
        } catch (AppRun.ExitException exited) {
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void expiredSessionShowsTheSessionPopupAndEndsTheApp() throws Exception {
        signUp();
        BackEnd.expireSessions();
        // Status 3, sent to the start screen's receiver action while sessions are expired, brings
        // up the session popup.
        activity.sendBroadcast(new Intent(LaunchActivity.BrControlLaunchActivity.MyActionName).putExtra("status_id", 3));

        Dialog popup = AppRun.waitForDialog("세션");
        AppRun.trapExit();
        try {
            AppRun.tap(popup, R.id.positive_btn);
            fail("the app goes on");
        } catch (AppRun.ExitException exited) {
            // Ending on the session popup clears the stored session key to "".
            assertEquals("", PrefUtil.getString(activity, "pref_sessionkey"));
        }
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        // The socket is bound and closed again, leaving a port with no listener. Pointing the
        // proxy there makes every request fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        launch(null);

        AppRun.waitForDialog(text(R.string.nw_err));
    }

    @Test
    public void mainScreenButtonsOpenTheirScreens() throws Exception {
        signUp();

        activity.findViewById(R.id.main_info).performClick();
        assertEquals(InformationActivity.class.getName(), started());
        InformationActivity info = Robolectric.setupActivity(InformationActivity.class);
        info.findViewById(R.id.open_license_text).performClick();
        assertEquals(OpenLicenseActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        OpenLicenseActivity license = Robolectric.setupActivity(OpenLicenseActivity.class);
        // The license screen loads its page from the app's assets.
        assertEquals("file:///android_asset/openlicense.html", shadowOf((WebView) license.findViewById(R.id.web_view)).getLastLoadedUrl());

        activity.findViewById(R.id.main_setting).performClick();
        assertEquals(SettingActivity.class.getName(), started());

        activity.findViewById(R.id.start_service).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(PairingSelectActivity.class.getName(), live.getComponent().getClassName());
        // The live button passes menuType 1 and the send-media button passes 2, each to the
        // pairing screen.
        assertEquals(1, live.getIntExtra("menuType", 0));

        activity.findViewById(R.id.start_sendMedia).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("menuType", 0));
    }

    @Test
    public void notificationTargetOpensTheTvListAfterSignIn() throws Exception {
        signUp();

        // NOTI_MOVE_ACTIVITY 0 sends the user on to the TV list once sign-in is done.
        launch(new Intent().putExtra("NOTI_MOVE_ACTIVITY", 0));
        AppRun.waitFor(() -> shown(R.id.start_service));

        assertEquals(SettingTvListActivity.class.getName(), started());
    }

    @Test
    public void incomingBuddyRequestShowsTheReceivedBuddyPopup() throws Exception {
        signUp();
        // A TV with number 07012345678 asks to become a buddy of this user's CTN.
        BackEnd.tvRequestsBuddy(AppRun.CTN, "07012345678", "거실 TV", "1");

        launch(null);
        Dialog popup = AppRun.waitForDialog(text(R.string.popup_received_buddy_title));
        AppRun.tap(popup, R.id.positive_btn);

        assertEquals(PairingSelectActivity.class.getName(), started());
        // The new-buddy mark stays on the main screen after the popup.
        assertTrue(shown(R.id.new_icon));
    }

    @Test
    public void hiddenMenuChoosesTheServerThatRequestsGoTo() throws Exception {
        signUp();
        Logger.logEnabled = true;
        // With logging enabled, the volume-key sequence "UUUDDD" opens the voice options and
        // "UDUUD" opens the server menu.
        volumeKeys("UUUDDD");
        AlertDialog voice = (AlertDialog) AppRun.shownDialog();
        voice.findViewById(R.id.option_echocancel_check).performClick();
        voice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ticking echo cancel and pressing OK stores option4 as true.
        AppRun.waitFor(() -> PrefUtil.getBooleanDefault(activity, "option4"));

        volumeKeys("UDUUD");
        AlertDialog menu = (AlertDialog) AppRun.shownDialog();
        menu.findViewById(R.id.button_certify1).performClick();
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> activity.isFinishing());

        // Choosing the server stores label 1. A new ASManager then sends its version check to that
        // server, so requests made later read the choice.
        assertEquals(1, PrefUtil.getInt(activity, AsProtocolConstants.asServerLabel));
        new ASManager(activity).requestAPPUpdate();
        AppRun.waitFor(() -> BackEnd.requests().stream().anyMatch(r -> r.startsWith("GET http://203.0.113.235/ltelive/broadcaster/version")));
    }

    private void volumeKeys(String code) {
        for (char c : code.toCharArray()) {
            // Only key-down events are sent. Any character other than 'U' counts as volume down.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == 'U' ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN));
        }
    }

    @Test
    public void errorReportReachesTheErrorLogServer() throws Exception {
        // Sends an error code, an API name, the current time, "2" and a reserved value straight to
        // the error log server.
        new AppErrorLogSender(RuntimeEnvironment.getApplication()).sendAppErrorLog("MAS0001", "broadcast/user_get",
                System.currentTimeMillis(), "2", "30000003");

        AppRun.waitFor(() -> !BackEnd.errorLogs().isEmpty());
        Map<String, String> report = BackEnd.errorLogs().get(0);
        assertEquals("MAS0001", report.get("ERROR_CODE"));
        // The report's SID is this user's CTN, and the last argument comes back as RESERVED1.
        assertEquals(AppRun.CTN, report.get("SID"));
        assertEquals("30000003", report.get("RESERVED1"));
        assertNotNull(report.get("APP_VER"));
    }
}
