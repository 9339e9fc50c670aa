/*
 * Tests the call signalling path under Robolectric. CallController logs in through
 * ConnectionManager's websocket client to the Signalling server, which can make the TV call, hang
 * up or report busy. Every message CallController posts to the main looper is recorded in shown.
 * setUp resets static state, adds a front camera and waits for the stored MEID that login needs.
 * Each test ends with logOut so the connection and server session are closed before tearDown stops
 * Signalling.
 */
package com.priralio.wcp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.priralio.ltealive.AppRun;
import com.priralio.ltealive.call.CallController;
import com.priralio.ltealive.network.asmanager.AsProtocolConstants;
import com.priralio.ltealive.util.PrefUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import standin.Signalling;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private static final String TV = "07012345678";
    /** The call screen's messages: what, and obj. */
    private final Map<Integer, Object> shown = new LinkedHashMap<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppRun.prepare();
        Signalling.start();
        // As ASManager sets it from the stored server choice before any call.
        AsProtocolConstants.serverType = 0;
        // Static state outlives a test in the sandbox; each run starts as a new app process would.
        CallController.instance = null;
        // Registers a front-facing camera as id 0 so call code finds one through the shadowed
        // Camera API.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // ringing passes pref_meid to login, so setup waits until the app has stored it.
        AppRun.waitFor(() -> PrefUtil.getString(app, "pref_meid") != null);
    }

    @After
    public void tearDown() throws Exception {
        Signalling.stop();
        AppRun.stop();
    }

    /** Signs in as the app does while the TV is calling; returns once the call rings. */
    private CallController ringing() throws Exception {
        CallController calls = CallController.getInstance();
        // Returning true marks each message handled; a repeated what replaces its obj but keeps
        // its first position in the LinkedHashMap.
        calls.addHandler(new Handler(Looper.getMainLooper(), m -> {
            shown.put(m.what, m.obj);
            return true;
        }));
        calls.init(app);
        // The TV's call is placed before login, so it rings once the session opens.
        Signalling.tvCalls(AppRun.CTN, TV);
        calls.login(app, AppRun.CTN, PrefUtil.getString(app, "pref_meid"));
        AppRun.waitFor(() -> shown.containsKey(CallController.CALL_RING));
        return calls;
    }

    private void logOut(CallController calls) throws InterruptedException {
        calls.logout();
        // Waits until the client field is cleared and the server no longer lists the user, so no
        // connection survives into the next test.
        AppRun.waitFor(() -> ConnectionManager._webSocketClient == null && !Signalling.online(AppRun.CTN));
    }

    @Test
    public void tvCallRingsConnectsOnAcceptAndEndsWhenTheTvHangsUp() throws Exception {
        CallController calls = ringing();
        // The LinkedHashMap keeps arrival order, so login success must precede the ring.
        assertEquals(List.of(CallController.CALL_LOGIN_SUCCESS, CallController.CALL_RING), new ArrayList<>(shown.keySet()));

        assertTrue(calls.accept(false));
        AppRun.waitFor(() -> shown.containsKey(CallController.CALL_ACCEPT_SUCCESS));
        // Besides the app's own success message, the server must also see the call as answered.
        AppRun.waitFor(() -> "answered".equals(Signalling.callState(AppRun.CTN)));

        Signalling.tvHangsUp(AppRun.CTN);
        AppRun.waitFor(() -> shown.containsKey(CallController.CALL_LEAVE_CALL));
        // After the TV hangs up, the app must also send a session-terminate frame, searched for
        // among all frames the server received for this user.
        AppRun.waitFor(() -> Signalling.received(AppRun.CTN).stream().anyMatch(f -> f.contains("action=\"session-terminate\"")));

        logOut(calls);
    }

    @Test
    public void tvBusyInTheRoomFailsTheCallWithError902AndTheNextCallStillRings() throws Exception {
        CallController calls = ringing();
        Signalling.tvIsBusy(AppRun.CTN);
        AppRun.waitFor(() -> shown.containsKey(CallController.CALL_FAILED));
        // The failure message carries the error code and reason as one string in obj.
        assertEquals("error code : 902,user_status_error", shown.get(CallController.CALL_FAILED));

        // The TV's next call in the same session rings again.
        shown.remove(CallController.CALL_RING);
        // CALL_RING was removed just before this, since a put on an existing key leaves
        // containsKey true and the wait would pass at once.
        Signalling.tvCalls(AppRun.CTN, TV);
        AppRun.waitFor(() -> shown.containsKey(CallController.CALL_RING));
        logOut(calls);
    }
}
