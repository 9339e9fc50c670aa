/*
 * Checks and requests Android runtime permissions for six numbered feature groups and for
 * READ_PHONE_STATE, through one shared instance from getInstance. getInstance stores the caller's
 * context in a static field, and every checkSelfPermission call reads that field, so it must be
 * called with a current context before any other method. showPermissionPopup requests the first
 * missing permission of a group on first use, as recorded by PrefUtil flags. On later attempts it
 * defers to isPermissionDeniedForever, which opens a settings dialog through
 * showPermissionSettingPopup when the system prompt is suppressed. setPermissionView and
 * setLollipopPermissionView build a full-screen gate, and all dialogs share one field so each new
 * one closes the previous.
 */
package com.priralio.ltealive.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priralio.ltealive.R;
import com.priralio.ltealive.ReceiveCallActivity;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;

/**
 * 권한처리 관리자
 *
 * 권한 종류: 1 전체, 2 사진 전송, 3 통화, 4 설정, 5 수신 통화, 6 프로필 편집
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionManager {
    public static final String PREF_FIRST_ENTER = "FIRST_ENTER";
    public static final String PREF_FIRST_ENTER_GPS = "FIRST_ENTER_GPS";
    /**
     * The single shared object, created lazily by getInstance and never replaced afterwards.
     */
    static PermissionManager	instance;
    /**
     * Static and overwritten on every getInstance call; every permission check in this class and
     * the refusal path of setPermissionView read it, so it always reflects the most recent caller.
     */
    static Context 			context;
    /**
     * The gate view most recently inflated by setPermissionView or setLollipopPermissionView; each
     * call replaces it.
     */
    RelativeLayout permissionView = null;
    /**
     * Points at the next button of the latest gate only; earlier gates keep their own listeners
     * but are no longer referenced here.
     */
    Button nextButton;
    Button exitButton;
    /**
     * Set by both gate builders and read inside their click listeners, so a later call with
     * another activity redirects clicks from views built earlier too.
     */
    Activity activity = null;
    /**
     * Holds whichever confirm dialog was shown last, from either setPermissionView or
     * showPermissionSettingPopup; each path closes it before storing a new one, so at most one
     * stays referenced.
     */
    Dialog dialog = null;

    /**
     * Builds the instance only on the first call; the class lock keeps two concurrent first calls
     * from creating two objects. Every caller then shares the same activity, dialog and view
     * fields.
     */
    public static synchronized PermissionManager getInstance(Context call_context) {
        if( instance == null ){
            instance = new PermissionManager();
        }
        // Runs on every call, not just the first, so the context passed most recently is the one
        // later checks use; the static field keeps that context referenced until the next call
        // replaces it.
        context = call_context;

        return instance;
    }

    /**
     * Closes whatever is stored in the shared dialog field, whether it came from the phone-state
     * refusal dialog or from showPermissionSettingPopup.
     */
    public void closeDialog () {
        CommonDialog.close( dialog );
    }

    /**
     * Builds the phone-state gate and wires its two buttons; nothing is requested until the user
     * presses next. The activity argument becomes the field that both listeners read.
     */
    public void setPermissionView (ViewGroup container, final Activity activity ) {
        Logger.d(3, "setPermissionView");
        this.activity = activity;

        // Gets the inflater from the static context set by getInstance, not from the activity
        // argument.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        permissionView = (RelativeLayout) li.inflate(R.layout.essential_permission_check, null);

        // With a null container the view is still inflated and its buttons wired, but it is
        // attached nowhere and so never seen.
        if( container != null ) {
            // Clearing first leaves the gate as the container's only child; a second call on the
            // same container replaces the earlier gate instead of stacking a second one.
            container.removeAllViews();
            container.addView( permissionView );
        }

        // The buttons are looked up in the inflated layout, whether or not it was added to a
        // container. They come from essential_permission_check.
        nextButton = (Button) permissionView.findViewById( R.id.permission_next );
        // Pressing next does one of three things when the permission is missing: a first request,
        // a settings dialog, or a repeated request. The choice rests on a stored flag and the
        // system rationale answer.
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logger.d(3, "Next");
                // If READ_PHONE_STATE is already granted nothing is requested and the click only
                // sets the flag below; the caller must notice the grant itself, for example
                // through isEssentialPermissionGranted.
                if ( ContextCompat.checkSelfPermission( context, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
                    // The permission_essential flag separates the first attempt from later ones.
                    // shouldShowRequestPermissionRationale also returns false before any request
                    // has been made, so without the flag a first-time user would be sent to the
                    // settings dialog.
                    if ( !PrefUtil.getBooleanDefault( context, "permission_essential" ) ) {
                        // 최초 접속하는 경우
                        Logger.d(3, "최초접속인경우");
                        // Request code 0 comes back to this activity's onRequestPermissionsResult;
                        // the answer is not handled in this class.
                        ActivityCompat.requestPermissions( PermissionManager.this.activity, new String[] { Manifest.permission.READ_PHONE_STATE }, 0 );
                    } else if ( !ActivityCompat.shouldShowRequestPermissionRationale( activity, Manifest.permission.READ_PHONE_STATE ) ) {
                        // 다시보지않기로 거부한 경우
                        Logger.d(3, "사용자가 다시보지않기로 거부한경우");
                        // Closes a dialog left open by an earlier click or by
                        // showPermissionSettingPopup before the new one takes its place in the
                        // field.
                        CommonDialog.close( dialog );
                        // Button index 0 is handled as yes and 2 as no; any other index matches
                        // neither test and nothing happens in this listener.
                        dialog = CommonDialogUtils.showPermissionConfirm (PermissionManager.this.activity, PermissionManager.this.activity.getString (R.string.permission_phone), new CommonDialogUtils.OnFinishDialogListener() {
                            @Override
                            public void onFinish( int selected_btn ) {
                                if ( selected_btn == 0 ) {
                                    // Yes
                                    CommonDialog.close( dialog );
                                    // Opens the system app-details page for this package, where a
                                    // suppressed permission can still be switched on; the gate
                                    // stays in place underneath for when the user returns.
                                    PermissionManager.this.activity.startActivity( new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + PermissionManager.this.activity.getPackageName() ) ) );
                                } else if ( selected_btn == 2 ) {
                                    // No
                                    CommonDialog.close( dialog );
                                    ((Activity) PermissionManager.context).finish();
                                    // Finishes the activity held in the static context, which must
                                    // be an Activity here or the cast throws ClassCastException.
                                    // It then ends the whole process with status 0 rather than
                                    // only closing the screen.
                                    System.exit( 0 );
                                }
                            }
                        } );
                    } else {
                        // 최초접속은 아니지만 거절한경우
                        Logger.d(3, "최초접속은 아니지만 거절한경우");
                        // Reached when the flag is set and the system would still show its prompt,
                        // meaning an earlier refusal did not suppress it, so asking again is
                        // allowed.
                        ActivityCompat.requestPermissions( PermissionManager.this.activity, new String[] { Manifest.permission.READ_PHONE_STATE }, 0 );
                    }
                }

                // Written after every click, whether a request went out, a dialog was shown or the
                // permission was already granted. From the second press on, the first-attempt
                // branch above is never taken.
                PrefUtil.setBooleanDefault( context, "permission_essential", true );
            }
        });

        // The exit button ignores permission state entirely and always leads to shutdown.
        exitButton = (Button) permissionView.findViewById( R.id.permission_exit );
        exitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logger.d(3, "Exit");
                // The isFinishing test keeps a repeated press during shutdown from calling finish
                // and exit again.
                if ( !PermissionManager.this.activity.isFinishing() ) {
                    PermissionManager.this.activity.finish();
                    // Terminates the process right after finishing, so nothing else of the app
                    // keeps running after the user chooses to leave.
                    System.exit( 0 );
                }
            }
        });
    }

    /**
     * Shows the same gate layout without any runtime request: next only records consent and
     * notifies the handler, while exit behaves as in setPermissionView.
     */
    public void setLollipopPermissionView (ViewGroup container, final Activity activity, final Handler handler ) {
        Logger.d(3, "setLollipopPermissionView");
        this.activity = activity;

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh copy, so state from an earlier gate is not carried over.
        permissionView = (RelativeLayout) li.inflate(R.layout.essential_permission_check, null);

        if( container != null ) {
            container.removeAllViews();
            container.addView( permissionView );
        }

        nextButton = (Button) permissionView.findViewById( R.id.permission_next );
        // Replaces the layout's own label for this variant only; setPermissionView keeps whatever
        // text the layout defines.
        nextButton.setText( "허용" );
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logger.d(3, "Next");
                // The flag is stored before the message is sent, so code woken by the message
                // already reads permission_lollipop_essential as true.
                PrefUtil.setBooleanDefault( context, "permission_lollipop_essential", true );
                // A null handler is accepted: the flag is still stored, but nothing is told that
                // next was pressed.
                if ( handler != null ) {
                    // What value 0 is the only signal sent; the handler's owner decides what
                    // follows.
                    handler.sendEmptyMessage( 0 );
                }
            }
        });

        exitButton = (Button) permissionView.findViewById( R.id.permission_exit );
        exitButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Logger.d(3, "Exit");
                // Same shutdown as the phone-state gate: finish once, then end the process.
                if ( !PermissionManager.this.activity.isFinishing() ) {
                    PermissionManager.this.activity.finish();
                    System.exit( 0 );
                }
            }
        });
    }

    /**
     * Checks only READ_PHONE_STATE, the permission the phone-state gate asks for, and logs when it
     * is missing; it never requests anything.
     */
    public boolean isEssentialPermissionGranted () {
        boolean essentail_permission_granted = true;
        // Uses the static context, so the answer is for the app as a whole rather than for any one
        // screen.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            essentail_permission_granted = false;
            Logger.d(3, "READ_PHONE_STATE DENIED");
        }

        return essentail_permission_granted;
    }

    /**
     * {@link Manifest.permission.CAMERA}
     * <p>Allows access to the device's camera.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_EXTERNAL_STORAGE}
     * <p>Allows an application to write to external storage.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.RECORD_AUDIO}
     * <p>Allows an application to record audio.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.ACCESS_FINE_LOCATION}
     * <p>Allows an app to access precise location.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.READ_CONTACTS}
     * <p>Allows an application to read the user's contacts data.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_CONTACTS}
     * <p>Allows an application to write the user's contacts data.
     * <p>Protection level: dangerous
     * */
    public boolean isPermissionGrantedType (int permission_type ) {
        // Starts true and is only ever cleared, so a type with no case, such as 0 or 7, reports
        // every permission as granted.
        boolean permission_granted = true;

        // Groups per type: 1 contacts, camera, storage, audio and location; 2 contacts and
        // storage; 3 and 5 camera, audio and storage; 4 contacts and location; 6 camera and
        // storage. Tests are not chained, so every missing permission is logged.
        switch ( permission_type ) {
            case 1: // all
            {
                // The contacts pair counts as one unit: if either READ_CONTACTS or WRITE_CONTACTS
                // is missing, the whole group fails.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION DENIED");
                }
            }
            break;

            // Type 4 needs only the contacts pair and precise location.
            case 4: // setting
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION DENIED");
                }
            }
            break;

            // Example: for type 3 with CAMERA and RECORD_AUDIO granted but storage denied, only
            // the third test clears the result, one line is logged, and false is returned.
            case 3: // call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE DENIED");
                }
            }
            break;

            // Type 6 needs camera and storage but not audio.
            case 6: // edit profile
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE DENIED");
                }
            }
            break;

            // Type 5 checks the same three permissions as type 3.
            case 5: // receive call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE DENIED");
                }
            }
            break;

            // Type 2 needs the contacts pair and storage, with no camera.
            case 2: // send picture
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT DENIED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE DENIED");
                }
            }
            break;

        }

        // The success line is also logged for unrecognised types, since they leave the result
        // true.
        if( permission_granted ) {
            Logger.d(3, "All Permission Granted");
        }

        return permission_granted;

    }

    /**
     * {@link Manifest.permission.CAMERA}
     * <p>Allows access to the device's camera.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_EXTERNAL_STORAGE}
     * <p>Allows an application to write to external storage.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.RECORD_AUDIO}
     * <p>Allows an application to record audio.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.ACCESS_FINE_LOCATION}
     * <p>Allows an app to access precise location.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.READ_CONTACTS}
     * <p>Allows an application to read the user's contacts data.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_CONTACTS}
     * <p>Allows an application to write the user's contacts data.
     * <p>Protection level: dangerous
     * */
    public boolean showPermissionPopup (Activity activity, int requested_permission ) {
        // Each case walks its group in a fixed order and acts on the first missing permission
        // only, requesting it with the type number as request code. A caller must therefore call
        // again after each result to move on to the next missing one. Returns true only when the
        // whole group is already granted; after starting a request or a settings dialog, and for
        // an unknown type, it returns false.
        switch ( requested_permission ) {
            case 1: // all
            {
                // Entered only when neither contacts permission is granted; with exactly one of
                // the two granted, the chain moves on to the camera test.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)  != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // Per-permission flags such as permission_contract are shared by all types, so
                    // a first request made under type 2 sends type 1 straight to the
                    // isPermissionDeniedForever path.
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_contract") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
                        // The flag is written as soon as the request starts, before any answer, so
                        // a prompt the user dismisses still counts as the first attempt.
                        PrefUtil.setBooleanDefault(activity, "permission_contract", true);
                    } else {
                        // isPermissionDeniedForever shows the settings popup itself when it
                        // returns true. In that case no new request is made here. Type 2 checks
                        // contacts first, matching this branch.
                        if ( !isPermissionDeniedForever( activity, 2 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    // Reached once contacts no longer trigger the first branch; camera comes next
                    // in this group's order.
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_camera") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                        PrefUtil.setBooleanDefault(activity, "permission_camera", true);
                    } else {
                        // For type 1, isPermissionDeniedForever checks camera, audio, contacts,
                        // storage and location in that order and reports on the first missing one.
                        // A true result means the settings dialog is already open, so no request
                        // is repeated.
                        if ( !isPermissionDeniedForever( activity, 1 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Storage is tested before audio here, although isPermissionDeniedForever
                    // tests audio first for the same type.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_storage") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        PrefUtil.setBooleanDefault(activity, "permission_storage", true);
                    } else {
                        if (!isPermissionDeniedForever(activity, 1)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    // Audio is asked for only once contacts, camera and storage are all granted.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_audio") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        PrefUtil.setBooleanDefault(activity, "permission_audio", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 1 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    // Location is the last permission of the full group; once it is granted the
                    // next call returns true.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_location") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        PrefUtil.setBooleanDefault(activity, "permission_location", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 1 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }
                } else {
                    // Every permission of the group is granted: return at once without touching
                    // the group flag below.
                    return true;
                }

                // Marks that the full-group flow has been tried; it is set whether a request went
                // out or the settings dialog was shown.
                PrefUtil.setBooleanDefault(activity, "permission_live", true);
            }
            break;

            case 2: // send picture
            {
                // Entered when either contacts permission is missing; both are then requested
                // together under code 2.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    // Shares permission_contract with types 1 and 4, so whichever type asks first
                    // uses up the first-attempt path for all three.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_contract") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2);
                        PrefUtil.setBooleanDefault(activity, "permission_contract", true);
                    } else {
                        // With type 2 isPermissionDeniedForever checks contacts before storage,
                        // the same order as this chain.
                        if ( !isPermissionDeniedForever( activity, 2 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Reached only with both contacts permissions granted.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_storage") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        PrefUtil.setBooleanDefault(activity, "permission_storage", true);
                    } else {
                        if (!isPermissionDeniedForever(activity, 2)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    }
                } else {
                    // Contacts and storage are both granted, so the picture-sending group is
                    // complete.
                    return true;
                }

                // Set only after a request or a settings dialog, never when the group was already
                // complete.
                PrefUtil.setBooleanDefault(activity, "permission_send_picture", true);
            }
            break;

            case 3: // call
            {
                // Example: camera granted, RECORD_AUDIO missing and permission_audio still false.
                // The first test fails, the second requests RECORD_AUDIO with code 3, sets
                // permission_audio and permission_call, and the method returns false.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_camera") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
                        PrefUtil.setBooleanDefault(activity, "permission_camera", true);
                    } else {
                        // Camera was already requested once, under this or another type; a true
                        // result means the settings dialog is showing instead of a new request.
                        if ( !isPermissionDeniedForever( activity, 3 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    // Audio is the second step for type 3 and is reached only once CAMERA is
                    // granted.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_audio") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        PrefUtil.setBooleanDefault(activity, "permission_audio", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 3 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Storage is the last step of the call group.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_storage") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        PrefUtil.setBooleanDefault(activity, "permission_storage", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 3 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    }
                } else {
                    return true;
                }

                // Written after either path that left something pending, never when all three were
                // granted.
                PrefUtil.setBooleanDefault(activity, "permission_call", true);
            }
            break;

            case 4: // setting
            {
                // Either contacts permission missing is enough to enter; both are requested
                // together under code 4.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)  != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_contract") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 4);
                        PrefUtil.setBooleanDefault(activity, "permission_contract", true);
                    } else {
                        // Type 4 makes isPermissionDeniedForever look at contacts before location,
                        // matching this chain.
                        if ( !isPermissionDeniedForever( activity, 4 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 4);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    Logger.d(3, "위치");
                    // Shares permission_location with type 1, so a first location request made
                    // there sends this branch to the denied-forever check.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_location") ) {
                        // 최초 접속하는 경우
                        Logger.d(3, "위치 최초");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                        PrefUtil.setBooleanDefault(activity, "permission_location", true);
                    } else {
                        Logger.d(3, "위치 최초 아님");
                        // A true answer here means the settings dialog has already been shown for
                        // whichever permission of group 4 is missing first.
                        if ( !isPermissionDeniedForever( activity, 4 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
                        }
                    }
                } else {
                    // Contacts and location are both granted, so the settings group is complete.
                    return true;
                }

                // Written after both the request path and the settings-dialog path, never when the
                // group was already complete.
                PrefUtil.setBooleanDefault( activity, "permission_setting", true );
            }
            break;

            case 5: // receive call
            {
                // Type 5 walks the same three permissions in the same order as type 3, but answers
                // arrive with request code 5 and the flag written is permission_receive_call.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_camera") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 5);
                        PrefUtil.setBooleanDefault(activity, "permission_camera", true);
                    } else {
                        // With type 5 the settings dialog's refusal button also finishes the
                        // screen when it is a ReceiveCallActivity, through
                        // showPermissionSettingPopup.
                        if ( !isPermissionDeniedForever( activity, 5 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 5);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_audio") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 5);
                        PrefUtil.setBooleanDefault(activity, "permission_audio", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 5 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 5);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Storage is the last step for type 5.
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_storage") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        PrefUtil.setBooleanDefault(activity, "permission_storage", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 5 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        }
                    }
                } else {
                    return true;
                }

                // Set only after a request or the settings dialog, never when the group was
                // already complete.
                PrefUtil.setBooleanDefault(activity, "permission_receive_call", true);
            }
            break;

            case 6: // edit profile
            {
                // Type 6 covers only camera and storage; the storage step is reached once CAMERA
                // is granted.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault( activity, "permission_camera" ) ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                        PrefUtil.setBooleanDefault(activity, "permission_camera", true);
                    } else {
                        // Uses type 6, so isPermissionDeniedForever also checks camera before
                        // storage.
                        if ( !isPermissionDeniedForever( activity, 6 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 6);
                        }
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !PrefUtil.getBooleanDefault(activity, "permission_storage") ) {
                        // 최초 접속하는 경우
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                        PrefUtil.setBooleanDefault(activity, "permission_storage", true);
                    } else {
                        if ( !isPermissionDeniedForever( activity, 6 ) ) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                        }
                    }
                } else {
                    // Camera and storage both granted, so the profile-editing group is complete.
                    return true;
                }

                PrefUtil.setBooleanDefault( activity, "permission_edit_profile", true );
            }
            break;

        }

        // Reached after any request or settings dialog was started, and directly for a type with
        // no case, so false does not tell these apart.
        return false;
    }

    /**
     * Same groups and the same all-granted test as isPermissionGrantedType, without the final log
     * line; an unknown type also yields true.
     */
    public boolean isAllGrantedType ( int permission_type ) {
        boolean permission_granted = true;

        switch ( permission_type ) {
            case 1: // all
            {
                // Either contacts permission missing clears the result, as in
                // isPermissionGrantedType.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION GRANTED");
                }
            }
            break;

            // Type 4 needs the contacts pair and precise location only.
            case 4: // setting
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION GRANTED");
                }
            }
            break;

            // Types 3 and 5 check the same three permissions.
            case 3: // call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            case 6: // edit profile
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            case 5: // receive call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            // Type 2 needs the contacts pair and storage.
            case 2: // send picture
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    permission_granted = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

        }

        // True only when every permission tested for the type is granted, or when the type had no
        // case.
        return permission_granted;
    }

    /**
     * {@link Manifest.permission.CAMERA}
     * <p>Allows access to the device's camera.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_EXTERNAL_STORAGE}
     * <p>Allows an application to write to external storage.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.RECORD_AUDIO}
     * <p>Allows an application to record audio.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.ACCESS_FINE_LOCATION}
     * <p>Allows an app to access precise location.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.READ_CONTACTS}
     * <p>Allows an application to read the user's contacts data.
     * <p>Protection level: dangerous
     *
     * {@link Manifest.permission.WRITE_CONTACTS}
     * <p>Allows an application to write the user's contacts data.
     * <p>Protection level: dangerous
     * */
    public boolean isAllGrantedDeniedType ( int permission_type ) {
        // Reverse of isAllGrantedType: it starts true and is cleared when any permission of the
        // group is granted, so true means nothing in the group has been granted yet. Unknown types
        // leave it true.
        boolean permission_granted_deny = true;

        switch ( permission_type ) {
            case 1: // all
            {
                // For type 1 the contacts pair clears the result only when both are granted; types
                // 2 and 4 below clear it when either one is.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION GRANTED");
                }
            }
            break;

            // Here a single granted contacts permission is enough to clear the result.
            case 4: // setting
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "ACCESS_FINE_LOCATION GRANTED");
                }
            }
            break;

            case 3: // call
            {
                // Example: type 3 with CAMERA granted and the other two denied clears the result
                // here, so false is returned even though two permissions are still missing.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            // Type 6 checks only camera and storage.
            case 6: // edit profile
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            case 5: // receive call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CAMERA GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "RECORD_AUDIO GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

            // Either contacts permission granted clears the result, as in type 4.
            case 2: // send picture
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "CONTRACT GRANTED");
                }

                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                    permission_granted_deny = false;
                    Logger.d(3, "WRITE STORAGE GRANTED");
                }
            }
            break;

        }

        // Every test only clears the flag, so the outcome does not depend on the order of the
        // checks.
        return permission_granted_deny;
    }

    /**
     * Shows a confirm dialog whose message comes from stringResId and stores it in the shared
     * field, so closeDialog or the next dialog can dismiss it.
     */
    public void showPermissionSettingPopup (final Activity activity, int stringResId) {
        Logger.d(3, "사용자가 다시보지않기로 거부한경우");
        // Closes a dialog still open from an earlier call or from the phone-state gate, so only
        // one confirm dialog is tracked at a time.
        CommonDialog.close( dialog );
        dialog = CommonDialogUtils.showPermissionConfirm (activity, activity.getString (stringResId), new CommonDialogUtils.OnFinishDialogListener() {
            @Override
            public void onFinish( int selected_btn ) {
                // Index 0 opens the app's settings page and 2 closes the dialog; any other index
                // does nothing here.
                if ( selected_btn == 0 ) {
                    // Yes
                    CommonDialog.close(dialog);
                    // The app-details page for this package is where a permission whose prompt is
                    // suppressed can still be switched on.
                    activity.startActivity( new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + activity.getPackageName() ) ) );
                } else if ( selected_btn == 2 ) {
                    // No - 수신전화화면인경우 화면 종료
                    CommonDialog.close(dialog);
                    // Only a ReceiveCallActivity is finished on refusal; any other screen stays
                    // open behind the closed dialog.
                    if (activity instanceof ReceiveCallActivity) {
                        activity.finish();
                    }
                }
            }
        } );
    }

    /**
     * Returns true only after it has opened the settings dialog for the first missing permission
     * of the group whose system prompt is suppressed. False means either nothing is missing or the
     * system would still show its prompt. Callers use it only once their pref flag records an
     * earlier request, because shouldShowRequestPermissionRationale is also false before the first
     * request.
     */
    public boolean isPermissionDeniedForever ( final Activity activity, int permission_type ) {
        switch( permission_type ) {
            case 1: // all
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    // A missing permission with a false rationale answer is taken to mean the
                    // prompt is suppressed, so the settings dialog is the only way forward
                    // offered.
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.CAMERA) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_camera);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.RECORD_AUDIO) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_audio);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    // For the contacts pair only READ_CONTACTS's rationale answer is consulted.
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.READ_CONTACTS) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_CONTACTS) ) {
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        showPermissionSettingPopup (activity, R.string.permission_storage);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.ACCESS_FINE_LOCATION) ) {
                        showPermissionSettingPopup (activity, R.string.permission_location);
                    } else {
                        return false;
                    }
                } else {
                    // Nothing in the group is missing, so there is nothing to redirect and the
                    // caller may go on.
                    return false;
                }
            }
            // Only branches that opened the settings dialog reach this break, which leads to the
            // true return at the end.
            break;

            case 3: // call
            {
                // Type 3 order: camera, then audio, then storage, the same order
                // showPermissionPopup uses for this type.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.CAMERA) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_camera);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.RECORD_AUDIO) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_audio);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        showPermissionSettingPopup (activity, R.string.permission_storage);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            break;

            // Same order and outcome as type 3, without the log lines.
            case 5: // receive call
            {
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.CAMERA) ) {
                        showPermissionSettingPopup (activity, R.string.permission_camera);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.RECORD_AUDIO) ) {
                        showPermissionSettingPopup (activity, R.string.permission_audio);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        showPermissionSettingPopup (activity, R.string.permission_storage);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            break;

            case 6: // edit profile
            {
                // Type 6 looks only at camera, then storage.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.CAMERA) ) {
                        Logger.d(3, "다시보지않기");
                        showPermissionSettingPopup (activity, R.string.permission_camera);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        showPermissionSettingPopup (activity, R.string.permission_storage);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            break;

            case 4: // setting
            {
                // Type 4 looks at the contacts pair, then location, the same order
                // showPermissionPopup uses.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.READ_CONTACTS) ) {
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_CONTACTS) ) {
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.ACCESS_FINE_LOCATION) ) {
                        showPermissionSettingPopup (activity, R.string.permission_location);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            break;

            case 2: // send picture
            {
                // Type 2 looks at the contacts pair, then storage.
                if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.READ_CONTACTS) ) {
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_CONTACTS) ) {
                        showPermissionSettingPopup (activity, R.string.permission_contract);
                    } else {
                        return false;
                    }
                } else if ( ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        showPermissionSettingPopup (activity, R.string.permission_storage);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            break;

            // Any other type, including 0, shows nothing and returns false.
            default:
                return false;
        }

        // Reached only through a break, meaning showPermissionSettingPopup has just been called
        // for the first missing permission.
        return true;
    }
}
