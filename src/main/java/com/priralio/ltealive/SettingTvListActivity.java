/*
 * Shows the paired TVs and buddies through a PairingSelectFragment and lets the user modify,
 * delete, or answer buddy requests. A tap in the fragment arrives at onPairingItemClick or
 * onPairingRemoteItemClick. These store the entry in mSelectedInfo and open either a list menu or
 * an allow/reject popup. Menu choices and dialog buttons call ASManager and stamp requestTime.
 * ASManager answers through onServerResponseData, which parses the reply, handles a parse failure
 * and code 30000004 first, then dispatches on the command number to a handler that reloads the
 * fragment lists or shows an error. mDialog holds the single dialog on screen, and each new dialog
 * closes the previous one first.
 */
package com.priralio.ltealive;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.ltealive.data.BuddyInfo;
import com.priralio.ltealive.data.PairingDeviceInfo;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.PairingSelectFragment;
import com.priralio.ltealive.util.DummyFileUtility;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PrefUtil;

import java.io.File;
import java.util.ArrayList;

public class SettingTvListActivity extends BaseActivity implements PairingSelectFragment.OnPairingItemClickListener, ServerResponseListener {

    /**
     * Created in onCreate and used only when a buddy delete (command 7) or an allow/reject
     * (command 28) reply carries a code other than 22000000.
     */
    AppErrorLogSender appErrorLogSender;

    private Button backButton = null;
    private PairingSelectFragment pairingFragment = null;
    private Context mContext = null;

    private TextView mNickname = null;

    /**
     * Entry last tapped in the fragment. The edit menu reads it when an item is chosen, so it must
     * still point at that entry while the menu is open.
     */
    private PairingDeviceInfo mSelectedInfo = null;

    /**
     * Stored under pref_nickname and shown only when it is neither null nor empty and a command 2
     * reply reports success.
     */
    private String mChangeNickname = null;

    /**
     * True between onResume and onPause. A reply that fails to parse produces a dialog only while
     * this is true.
     */
    boolean isResumed = false;

    /**
     * Every request from this screen goes through here, and because this activity is the
     * registered listener, every reply comes back to onServerResponseData.
     */
    ASManager mAsManager = null;

    private Dialog mDialog = null;

    // 삭제 요청 중인 버디의 이름과 VN
    private String mPreviousNickname = null;
    /**
     * Set together with mPreviousNickname when a delete or reject confirmation opens.
     * handleBuddyDeleteResponse uses it to remove call and profile rows and the photo named after
     * the VN.
     */
    private String mPendingVn = null;

    private TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_tvglist);

        mContext = this;
        appErrorLogSender = new AppErrorLogSender(this);

        backButton = (Button) findViewById(R.id.title_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.action_bar_title_select_tv));

        pairingFragment = new PairingSelectFragment(1);
        pairingFragment.setOnPairingItemClickListener(this);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container, so only this instance, the one
        // carrying this activity's click listener, stays attached.
        fragmentTransaction.replace(R.id.pairing_fragment, pairingFragment);
        fragmentTransaction.commit();

        //서버 인터페이스 클래스 생성
        mAsManager = new ASManager(mContext);

        // Registering here means replies to requests made anywhere on this screen reach
        // onServerResponseData.
        mAsManager.setServerManagerInterface(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(SettingTvListActivity.class.getSimpleName(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any dialog still showing so it does not outlive the activity.
        CommonDialog.close(mDialog);
    }

    /**
     * Handles command 2. On 22000000 it saves and displays mChangeNickname when that is non-empty.
     * On 30000004 it asks ASManager to log in again and restamps requestTime. Any other code shows
     * the server message. A null response or code is only logged.
     */
    private void handleModifyNicknameResponse(AsEnvelope response) {
        if (response == null || response.code == null) {
            Logger.e(Logger.TAG, "response == null || response.mCode == null");
            return;
        }

        if (response.code.equals("22000000")) {
            Logger.d(Logger.TAG, "UserModify Success : " + mChangeNickname);
            if (mChangeNickname != null && mChangeNickname.equals("") == false) {
                PrefUtil.setString(SettingTvListActivity.this, "pref_nickname", mChangeNickname);
                mNickname.setText(mChangeNickname);
            }
        } else if (response.code.equals("30000004")) {
            if (mAsManager != null) {
                mAsManager.requestLoginUser();
                requestTime = System.currentTimeMillis();
            }
        } else {
            showErrorPopup(getString(R.string.msg_popup_title_notice), response.message);
        }
    }

    /**
     * Handles command 6. On success it asks the fragment to reload both the family app info list
     * and the remote pairing list so the modified entry shows. Otherwise it shows the server
     * message.
     */
    private void handleBuddyModifyResponse(AsEnvelope response) {
        if (response == null || response.code == null) {
            Logger.e(Logger.TAG, "response == null || response.mCode == null");
            return;
        }

        if (response.code.equals("22000000")) {
            Logger.d(Logger.TAG, "BuddyModify Success");

            if (pairingFragment != null) {
                pairingFragment.requestFamilyAppInfoList();
                pairingFragment.requestRemotePairingList();
            }
        } else {
            showErrorPopup(getString(R.string.msg_popup_title_notice), response.message);
        }
    }

    /**
     * Handles command 7, the reply to requestBuddyDelete. On success it reloads both lists,
     * relabels upload history for the old nickname, removes the call and profile rows for
     * mPendingVn on a worker thread, and deletes that VN's photo. On failure it sends an error log
     * and shows a popup that restarts this screen.
     */
    private void handleBuddyDeleteResponse(AsEnvelope response) {
        if (response == null || response.code == null) {
            Logger.e(Logger.TAG, "response == null || response.mCode == null");
            return;
        }

        if (response.code.equals("22000000")) {
            Logger.d(Logger.TAG, "BuddyDelete Success");

            if (pairingFragment != null) {
                pairingFragment.requestFamilyAppInfoList();
                pairingFragment.requestRemotePairingList();
            }

            // Copied to a final local because the field is set to null at the end of this method,
            // possibly before the thread runs.
            final String previousNickname = mPreviousNickname;
            // Database work runs on a new thread so the UI thread is not blocked. Nothing waits
            // for it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //호출이력리스트도 다 주소록 정보 업데이트를 한번씩 해준다.
                    UploadHistoryDao uboxDb = new UploadHistoryDao(SettingTvListActivity.this);
                    uboxDb.updateUserNameHistoryData(previousNickname, "알수 없음");

                    CallDb.deleteCallHistoryDataByVN(SettingTvListActivity.this, mPendingVn);
                    //지우므로 비워줌.
                    CallDb.deleteProfileDataByVN(SettingTvListActivity.this, mPendingVn);
                }
            }).start();

            //삭제되는 사용자의 프로필이미지도 삭제해준다.
            Context context = this;
            // The photo lives in the app files directory under the VN: for VN "abc" the path is
            // <filesDir>/abc.jpg.
            String photoPath = context.getFilesDir().getAbsolutePath() + "/" + mPendingVn + ".jpg";
            if (DummyFileUtility.isExistFile(photoPath)) {
                Logger.d(Logger.TAG, "[jdoe@] 해당 VN의 프로필 이미지 삭제");
                File pathFile = new File(photoPath);
                pathFile.delete();
            }
        } else {

            // requestTime was stamped when the delete was sent, so the log carries that request's
            // send time.
            if (appErrorLogSender != null) { appErrorLogSender.sendAppErrorLog("MAS0007", "broadcast/buddy_delete", requestTime, "7",  response.code); }

            CommonDialog.close(mDialog);
            mDialog = CommonDialog.show(this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err),
                    "확인", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonDialog.close(mDialog);
                            finish();
                            // Finishing and then starting getIntent() relaunches this screen, so
                            // both lists load again from scratch.
                            startActivity(getIntent());
                        }
                    }, false);
        }

        // Reset after every reply with a code, success or failure, so a later reply cannot pick up
        // this name.
        mPreviousNickname = null;
    }

    /**
     * Opens KidsBuddyAddActivity with type 3, passing the buddy's VN, place name and family app
     * info as extras.
     */
    private void startModifyBuddyActivity(BuddyInfo buddyInfo) {
        Logger.d(Logger.TAG, "showModifyBuddy");
        Intent intent = new Intent(SettingTvListActivity.this, KidsBuddyAddActivity.class);
        intent.putExtra("tvGNum", buddyInfo.getVN());
        intent.putExtra("nickname", buddyInfo.getmPlace());
        intent.putExtra("familyAppInfo", buddyInfo.getFamilyAppInfo());
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    /**
     * The confirm button sends requestBuddyDelete(vn) and stamps requestTime, and the reply comes
     * back as command 7. The cancel button clears mPreviousNickname. A back-press cancel only
     * closes the dialog.
     */
    private void showDeleteBuddyDialog(String title, String message, final String vn, final String tvGServiceID) {
        Logger.d(Logger.TAG, "showDeleteBuddy");

        CommonDialog.close(mDialog);
        mDialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAsManager != null) {
                            mAsManager.requestBuddyDelete(vn);
                            requestTime = System.currentTimeMillis();
                        }
                        CommonDialog.close(mDialog);
                    }
                }, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreviousNickname = null;
                        CommonDialog.close(mDialog);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommonDialog.close(mDialog);
                    }
                });
    }

    /**
     * Same layout as showDeleteBuddyDialog, but confirm sends requestKidsBuddyAllow with "2", the
     * same value the allow/reject popup sends for its reject choice. That reply goes to the
     * command 28 case, which only reloads the lists and runs no delete cleanup.
     */
    private void showRejectBuddyDialog(String title, String message, final String vn, final String tvGServiceID) {
        Logger.d(Logger.TAG, "showRejectBuddy");

        CommonDialog.close(mDialog);
        mDialog = CommonDialog.show(SettingTvListActivity.this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAsManager != null) {
                            mAsManager.requestKidsBuddyAllow(vn, "2", tvGServiceID);
                            requestTime = System.currentTimeMillis();
                        }
                        CommonDialog.close(mDialog);
                    }
                }, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPreviousNickname = null;
                        CommonDialog.close(mDialog);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CommonDialog.close(mDialog);
                    }
                });
    }

    @Override
    public void onPairingItemClick(ArrayList<PairingDeviceInfo> infoList, PairingDeviceInfo info, View v, boolean isOwner) {
        mSelectedInfo = info;

        String title = info.getmPlace();
        if (title == null) {
            title = info.getmDeviceName();
        }

        if (title != null && title.length() > 0) {
            if (title.contains(":") == true) {
                title = title.substring(0, title.indexOf(":"));
            }
        }

        showBuddyEditMenu(title, isOwner);
    }

    @Override
    public void onPairingRemoteItemClick(ArrayList<BuddyInfo> infoList, final BuddyInfo info, View v, boolean isOwner) {

        mSelectedInfo = info;

        String title = info.getmPlace();
        if (title == null) {
            title = info.getmDeviceName();
        }

        if (title != null && title.length() > 0) {
            if (title.contains(":") == true) {
                title = title.substring(0, title.indexOf(":"));
            }
        }

        //가디언쪽에서 받은 요청인 경우
        if (info.getReqestType() == 1 && info.getStatus() == 0) {
            CommonDialogUtils.close(mDialog);
            mDialog = CommonDialogUtils.showBuddyAllowRejectPopup(this, info.getmPlace(), info.getVN(),
                    new CommonDialogUtils.OnFinishDialogListener() {
                        @Override
                        public void onFinish(int isOK) {

                            // The popup returns 0, 1 or 2. 0 sends requestKidsBuddyAllow with "1",
                            // 2 sends it with "2", and 1 only closes. Both requests stamp
                            // requestTime, and the reply is handled in the command 28 case.
                            if (isOK == 0) {
                                if (mAsManager != null) {
                                    mAsManager.requestKidsBuddyAllow(info.getVN(), "1", info.getServiceId());
                                    requestTime = System.currentTimeMillis();
                                }
                                CommonDialogUtils.close(mDialog);
                            } else if (isOK == 2) {
                                if (mAsManager != null) {
                                    mAsManager.requestKidsBuddyAllow(info.getVN(), "2", info.getServiceId());
                                    requestTime = System.currentTimeMillis();
                                }
                                CommonDialogUtils.close(mDialog);
                            } else if (isOK == 1) {
                                CommonDialogUtils.close(mDialog);
                            }
                        }
                    });
        } else {
            showBuddyEditMenu(title, isOwner);
        }

    }

    /**
     * Owners get only the modify item, others get modify and delete. Modify is at position 0 in
     * both arrays, so position 0 always means modify and position 1 delete. The delete item's text
     * becomes the confirmation title.
     */
    private void showBuddyEditMenu(String title, boolean isOwner) {
        Logger.d(Logger.TAG, "showBuddyEditSelect");

        final String[] localDatas = {getString(R.string.tvg_menu_modify)};
        final String[] remoteDatas = {getString(R.string.tvg_menu_modify), getString(R.string.tvg_menu_delete)};

        CommonDialog.close(mDialog);
        mDialog = CommonDialog.showListDialog(this, title, isOwner == true ? localDatas : remoteDatas, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0: {//수정
                        BuddyInfo info = (BuddyInfo) mSelectedInfo;

                        // With no tapped entry the click does nothing and the menu stays open.
                        if (info == null) break;

                        CommonDialog.close(mDialog);
                        // The menu is closed before the new activity starts so it is not left
                        // behind this screen.
                        startModifyBuddyActivity(info);
                    }
                    break;

                    case 1: {//삭제
                        BuddyInfo info = (BuddyInfo) mSelectedInfo;

                        if (info == null) break;

                        // Request type 1 with any status other than 1 gets the reject dialog.
                        // Every other entry gets a plain delete.
                        if (info.getReqestType() == 1 && info.getStatus() != 1) {
                            //가디언쪽에서 받은 요청인 경우
                            showRejectBuddyDialog(remoteDatas[position], getString(R.string.popup_buddy_delete_msg), info.getVN(),
                                    info.getServiceId());
                            // Stored right after the dialog opens but before any of its buttons
                            // can be pressed, so the reply handler finds the name and VN already
                            // set.
                            mPreviousNickname = info.getmPlace();
                            mPendingVn = info.getVN();
                        } else {//가디언이 아니면...
                            showDeleteBuddyDialog(remoteDatas[position], getString(R.string.popup_buddy_delete_msg), info.getVN(),
                                    info.getServiceId());
                            mPreviousNickname = info.getmPlace();
                            mPendingVn = info.getVN();
                        }
                    }
                    break;
                }
            }
        }, true);
    }

    /**
     * Listener callback left empty because this screen shows no item count.
     */
    @Override
    public void setPairingItemCnt(int cnt) {

    }

    /**
     * Set to the current time each time a request is sent. The error logs for commands 7 and 28
     * pass it along.
     */
    long requestTime = 0;

    @Override
    public void onServerResponseData(int command, String data) {
        Logger.d(1, "command : " + command + " serverData : " + data);

        // Checks run in this order: parse failure, code 30000004, then the handler for the command
        // number. The later handlers can therefore assume a parsed response.
        AsEnvelope response = (new ResponseParser()).parseResponseData(data);

        if (response == null) {

            // While paused, a reply that cannot be parsed is dropped without a dialog, so nothing
            // appears over another screen.
            if (isResumed == false)
                return;

            Logger.e(Logger.TAG, "Response NULL");
            CommonDialog.close(mDialog);
            mDialog = CommonDialog.show(this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err),
                    "확인", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonDialog.close(mDialog);
                            finish();
                            // The button ends the whole process, not just this screen.
                            System.exit(0);
                        }
                    }, false);
            return;
        }

        // Checked before the command switch, so code 30000004 never reaches a command handler. The
        // button clears the task back to LaunchActivity with the login action.
        if (response != null && "30000004".equals(response.code)) {
            Logger.d(Logger.TAG, "showSessionErrorPopup");
            CommonDialog.close(mDialog);
            mDialog = CommonDialog.show(this, "안내",
                    response.message, "확인", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonDialog.close(mDialog);
                            Intent intent = new Intent("com.priralio.ltealive.loginaction");
                            intent.setClass(SettingTvListActivity.this, LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }, false);
            return;
        }


        // Command numbers without a case here are ignored once the checks above pass.
        switch (command) {
            case 2:
                handleModifyNicknameResponse(response);
                break;

            case 6:
                handleBuddyModifyResponse(response);
                break;

            case 7:
                handleBuddyDeleteResponse(response);
                break;

            case 28:
                if (response == null || response.code == null) {
                    Logger.e(Logger.TAG, "response == null || response.mCode == null");
                    return;
                }

                // Success is handled the same way as command 6: both fragment lists reload.
                if (response.code.equals("22000000")) {
                    Logger.d(Logger.TAG, "BuddyModify Success");

                    if (pairingFragment != null) {
                        pairingFragment.requestFamilyAppInfoList();
                        pairingFragment.requestRemotePairingList();
                    }
                } else {

                    if (appErrorLogSender != null) { appErrorLogSender.sendAppErrorLog("MAS0019", "broadcast/kids/buddy/allowed", requestTime, "7",  response.code); }

                    showErrorPopup(getString(R.string.msg_popup_title_notice), response.message);
                }
                break;
        }
    }

    /**
     * Replaces any open dialog with a notice whose single button just closes it, leaving the
     * screen as it was.
     */
    private void showErrorPopup(String title, String message) {
        Logger.d(Logger.TAG, "showErrorPopup");
        CommonDialog.close(mDialog);
        mDialog = CommonDialog.show(this, title, message, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(mDialog);
                    }
                }, false);
    }
}
