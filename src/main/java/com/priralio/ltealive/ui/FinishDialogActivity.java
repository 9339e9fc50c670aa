/*
 * Shows an end-of-session popup chosen by extras of the launching intent, then closes itself when
 * the user answers. onCreate and onNewIntent both pass the intent to handleIntent. handleIntent
 * reads the popup type, mode and success/failed lists into fields, sets the broadcast flag from
 * the mode, and picks one of three dialog helpers. Broadcast and received-call popups take their
 * text from getExitMessage, which picks broadcast or record wording by that flag, so the flag must
 * be set before the message is built. Dialog listeners finish the activity, and the received-call
 * dialog can also open pairing selection.
 */
package com.priralio.ltealive.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.priralio.ltealive.R;
import com.priralio.ltealive.BaseActivity;
import com.priralio.ltealive.PairingSelectActivity;
import com.priralio.ltealive.util.Logger;

import java.util.ArrayList;

/**
 * 녹화 방송 종료 팝업
 */
public class FinishDialogActivity extends BaseActivity {
    /**
     * Popup type codes read from the INTENT_POPUP_TYPE extra; any code other than 9 to 12 takes
     * its dialog text from getExitMessage.
     */
    public static final int POPUP_QUIT = 0;
    public static final int POPUP_SDCARD_FULL = 1;
    public static final int POPUP_TIMEOUT_60SEC = 2;
    public static final int POPUP_NETWORK_CHANGE = 3;
    public static final int POPUP_NETWORK_ERROR = 4;
    public static final int POPUP_RECEIVCED_CALL = 5;
    public static final int POPUP_LAST_VIEWER_FINISHED = 6;
    public static final int POPUP_LOW_BATTERY = 7;
    public static final int POPUP_CAN_NOT_SAVE_SDCARD = 8;

    /**
     * Codes 9 to 12 each show a call-failed popup with a shared title and a body string for that
     * reason, not an exit message.
     */
    public static final int POPUP_REJECT_CALL = 9;
    public static final int POPUP_TIMEOUT_CALL = 10;
    public static final int POPUP_NETWORK_POOR_CALL = 11;
    public static final int POPUP_BUSY_CALL = 12;

    FrameLayout dialogLayout;
    /**
     * Holds the call-failed dialog so it can be closed before a new one replaces it and again in
     * onDestroy; the other two dialog kinds are not kept here.
     */
    Dialog dialog;

    // constants
    public static final String INTENT_MODE = "MODE";
    /**
     * Values read from the MODE extra; only BROADCAST and RECORD change the broadcast flag, and
     * any other value or no value leaves it as it was.
     */
    public static final String INTENT_MODE_BROADCAST = "BROADCAST";
    public static final String INTENT_MODE_RECORD = "RECORD";
    public static final String INTENT_MODE_REMOTE_DEVICE = "REMOTE_DEVICE";
    /**
     * Extra keys for the string lists handed to the finish dialogs, and for the popup type code.
     */
    public static final String INTENT_RECEVED_SUCCESS_LIST = "SUCCESS_LIST";
    public static final String INTENT_RECEVED_FAILED_LIST = "FAILED_LIST";
    public static final String INTENT_POPUP_TYPE = "POPUP_TYPE";

    private String mode;
    private ArrayList<String> successList = null;
    private ArrayList<String> failedList = null;
    private int popupType = POPUP_QUIT;
    /**
     * Chooses broadcast or record wording; it starts true, so a missing or unknown mode gives
     * broadcast wording unless an earlier intent to this instance set RECORD.
     */
    private boolean broadcast = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(3, "onCreate");

        setContentView(R.layout.activity_finish_dialog);
        dialogLayout = (FrameLayout) findViewById(R.id.finish_dialog_layout);

        // default portrait
        try {
            // The exception is only printed, so the popup still shows if the orientation request
            // is refused.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Both lists are replaced in handleIntent by whatever the intent carries, which is null
        // when that extra is absent.
        successList = new ArrayList<String>();
        failedList = new ArrayList<String>();
        Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent delivered to a running instance goes through the same handling, replacing the
        // popup type, mode and lists and showing a new popup.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.d(3, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(3, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.d(3, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.d(3, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.d(3, "onDestroy");

        // Closes the stored call-failed dialog when the activity goes away.
        CommonDialogUtils.close(dialog);
    }

    private void handleIntent(Intent intent) {
        // With no intent, all fields and any shown dialog stay as they were.
        if (intent == null) return;

        successList = intent.getStringArrayListExtra(INTENT_RECEVED_SUCCESS_LIST);
        failedList = intent.getStringArrayListExtra(INTENT_RECEVED_FAILED_LIST);
        // A missing type falls back to POPUP_QUIT, which shows the generic exit message.
        popupType = intent.getIntExtra(INTENT_POPUP_TYPE, POPUP_QUIT);
        mode = intent.getStringExtra(INTENT_MODE);

        Logger.d(3, "PopupType : "+ popupType + " mMode :" + mode + " mSuccessList : " + successList + " mFailedList : " + failedList );

        // For example, mode RECORD sets broadcast to false, so a later
        // getExitMessage(POPUP_LOW_BATTERY) returns the record low-battery string.
        if(mode != null && mode.equals(INTENT_MODE_BROADCAST)){
            broadcast = true;
        } else if(mode != null && mode.equals(INTENT_MODE_RECORD)){
            broadcast = false;
        }

        // Each call-failure branch closes any dialog left from an earlier intent, shows the new
        // one and keeps it in dialog so its listener can dismiss it.
        if(popupType == POPUP_TIMEOUT_CALL) {
            CommonDialog.close(dialog);
            dialog = CommonDialogUtils.showCallFailedPopup(this, getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_noanswer), new CommonDialogUtils.OnFinishDialogListener() {
                @Override
                public void onFinish(int type) {
                    // Only listener type 0 dismisses and finishes; any other type leaves the popup
                    // open.
                    if(type == 0) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        } else if(popupType == POPUP_REJECT_CALL) {
            CommonDialog.close(dialog);
            dialog = CommonDialogUtils.showCallFailedPopup(this, getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_reject), new CommonDialogUtils.OnFinishDialogListener() {
                @Override
                public void onFinish(int type) {
                    if(type == 0) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        } else if(popupType == POPUP_BUSY_CALL) {
            CommonDialog.close(dialog);
            dialog = CommonDialogUtils.showCallFailedPopup(this, getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_busy), new CommonDialogUtils.OnFinishDialogListener() {
                @Override
                public void onFinish(int type) {
                    if(type == 0) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        } else if(popupType == POPUP_NETWORK_POOR_CALL) {
            CommonDialog.close(dialog);
            dialog = CommonDialogUtils.showCallFailedPopup(this, getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_disconnect), new CommonDialogUtils.OnFinishDialogListener() {
                @Override
                public void onFinish(int type) {
                    if(type == 0) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        } else if(popupType == POPUP_RECEIVCED_CALL) {
            // The received-call dialog tells its buttons apart: type 0 only finishes, type 2 opens
            // pairing selection, and any other type does nothing.
            CommonDialogUtils.showBroadcastReceivedCallFinishDialog(this, getExitMessage(
                    popupType), successList, failedList, broadcast,
                    new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int type) {
                            if(type == 0) {
                                finish();
                            } else if(type == 2) {
                                // Opens pairing selection with DEVICE_TYPE 0 and menuType 1, then
                                // finishes so this popup does not stay under it.
                                Intent intent = new Intent(FinishDialogActivity.this, PairingSelectActivity.class);
                                intent.putExtra("DEVICE_TYPE", 0);
                                intent.putExtra("menuType", 1);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        } else {
            // Every other code, including POPUP_QUIT and unknown values, uses the plain finish
            // dialog, whose listener finishes the activity for any type it reports.
            CommonDialogUtils.showBroadcastFinishDialog(this, getExitMessage(
                    popupType), successList, failedList, broadcast,
                    new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int isFinish) {
                            finish();
                        }
                    });
        }

    }

    /**
     * Maps a popup type to an exit message in the wording picked by the broadcast field, with
     * unlisted codes falling to the generic contents string. The record branch has no last-viewer
     * or received-call case, so with broadcast false, code 5 returns the generic record text.
     */
    private String getExitMessage(int popupType) {
        String msg = "";
        if (broadcast) {
            switch (popupType) {
                case POPUP_NETWORK_ERROR:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_network_error);
                    break;
                case POPUP_NETWORK_CHANGE:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_network_change);
                    break;
                case POPUP_SDCARD_FULL:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_notenough);
                    break;
                case POPUP_TIMEOUT_60SEC:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_timeout_60sec);
                    break;
                case POPUP_CAN_NOT_SAVE_SDCARD:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_sdcard_cannot_save);
                    break;
                case POPUP_LAST_VIEWER_FINISHED:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_lastviewer_finished);
                    break;
                case POPUP_LOW_BATTERY:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_low_battery);
                    break;
                case POPUP_RECEIVCED_CALL:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_received_call);
                    break;
                case POPUP_QUIT:
                default:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_contents);
            }
        } else {
            switch (popupType) {
                case POPUP_NETWORK_ERROR:
                    msg = getResources().getString(R.string.popup_record_alert_exit_network_error);
                    break;
                case POPUP_NETWORK_CHANGE:
                    msg = getResources().getString(R.string.popup_record_alert_exit_network_change);
                    break;
                case POPUP_SDCARD_FULL:
                    msg = getResources().getString(R.string.popup_record_alert_exit_notenough);
                    break;
                case POPUP_TIMEOUT_60SEC:
                    msg = getResources().getString(R.string.popup_record_alert_exit_timeout_60sec);
                    break;
                case POPUP_CAN_NOT_SAVE_SDCARD:
                    msg = getResources().getString(R.string.popup_broadcast_alert_exit_sdcard_cannot_save);
                    break;
                case POPUP_LOW_BATTERY:
                    msg = getResources().getString(R.string.popup_record_alert_exit_low_battery);
                    break;
                case POPUP_QUIT:
                default:
                    msg = getResources().getString(R.string.popup_record_alert_exit_contents);
            }
        }
        return msg;
    }
}
