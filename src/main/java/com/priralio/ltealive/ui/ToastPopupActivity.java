/*
 * Shows one alert dialog described by the launching Intent's extras and reports the pressed button
 * by broadcasting to the action string the caller supplied. onCreate reads the id, title, message
 * and button labels into fields. It then calls showDialog(toastId), which makes the framework call
 * onCreateDialog to build the dialog from those fields. Each button sends its result code and then
 * finishes the activity.
 */
package com.priralio.ltealive.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.priralio.ltealive.BaseActivity;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

public class ToastPopupActivity extends BaseActivity {

    private static final String mTAG = "ToastMgrPopupActivity";

    private String action = null;
    /**
     * Overwritten in onCreate; a missing toast_id extra yields 0.
     */
    private int toastId = -1;
    private String title = null;
    private String message = null;
    private String positiveText = null;
    private String negativeText = null;
    private String neutralText = null;
    private String[] buttonNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(Logger.TAG, "onCreate");
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        if (action != null) {
            Logger.d(Logger.TAG, "action : " + action);
        }

        toastId = intent.getIntExtra("toast_id", 0);
        Logger.d(Logger.TAG, "action id : " + toastId);

        title = intent.getStringExtra("toast_title");
        // A missing title or message falls back to fixed text, so the null checks in
        // onCreateDialog pass once onCreate has run.
        if (title == null) {
            title = "popup";
        } else {
            Logger.d(Logger.TAG, "title : " + title);
        }

        message = intent.getStringExtra("toast_message");
        if (message == null) {
            message = "hello dual screen!!";
        } else {
            Logger.d(Logger.TAG, "message : " + message);
        }

        // Null entries are skipped, and the first, second and third non-null labels fill positive,
        // negative and neutral in that order. For example, {null, "Yes", null, "No"} gives
        // positive "Yes" and negative "No"; labels past the third are ignored.
        buttonNames = intent.getStringArrayExtra("btn_name");
        if (buttonNames != null) {
            int index = 0;
            for (int i = 0; i < buttonNames.length; i++) {
                if (buttonNames[i] != null) {
                    index++;
                    switch (index) {
                        case 1:
                            positiveText = buttonNames[i];
                            break;

                        case 2:
                            negativeText = buttonNames[i];
                            break;

                        case 3:
                            neutralText = buttonNames[i];
                            break;
                    }
                }
            }
        }

        // Runs only after every field is set, because onCreateDialog builds from them and checks
        // this id against toastId.
        showDialog(toastId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance with the tracker under its simple class name each time the
        // activity comes to the front.
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(ToastPopupActivity.class.getSimpleName(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than toastId yields no dialog.
        if (title == null || message == null || id != toastId) {
            Logger.e(Logger.TAG, "invalid param!!");
            return null;
        }

        // Not cancelable, so the dialog closes only through its buttons, and each button also
        // finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);

        builder.setTitle(title);
        builder.setMessage(message);

        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 팝업 클릭 콜백
                    sendResult(1);
                    finish();
                }
            });
        }

        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Result codes are 1 for positive, 2 for negative and 3 for neutral, matching
                    // the order in which the labels were taken from btn_name.
                    sendResult(2);

                    finish();
                }
            });
        }

        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(3);

                    finish();
                }
            });
        }
        return builder.create();
    }

    /**
     * Broadcasts an Intent whose action is the launcher's action string and which carries toast_id
     * and result, so a receiver can match the answer to its request. Without an action nothing is
     * sent, but the button still finishes the activity.
     */
    private void sendResult(int result) {
        if (action == null) {
            //Activity가 액션으로 시작하지 않은 경우
            return;
        }

        Intent intent = new Intent(action);
        intent.putExtra("toast_id", toastId);
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }

    /**
     * Logs the parsed extras; each button label is printed only when it is set.
     */
    private void dumpIntent() {
        Logger.d(Logger.TAG, "Dump Intent");
        Logger.d(Logger.TAG, "user action\t: " + action);
        Logger.d(Logger.TAG, "user id\t\t: " + toastId);
        Logger.d(Logger.TAG, "title\t\t\t: " + title);
        Logger.d(Logger.TAG, "message\t\t: " + message);

        if (positiveText != null) {
            Logger.d(Logger.TAG, "btn1\t\t\t: " + positiveText);
        }
        if (negativeText != null) {
            Logger.d(Logger.TAG, "btn2\t\t\t: " + negativeText);
        }
        if (neutralText != null) {
            Logger.d(Logger.TAG, "btn3\t\t\t: " + neutralText);
        }
    }
}
