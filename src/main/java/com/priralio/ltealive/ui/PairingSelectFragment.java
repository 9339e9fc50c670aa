/*
 * Shows the user's buddy list in a multiple-choice ListView and reports every selection change to
 * a host listener. In select mode the user can pick up to 50 rows that have status 1 and are not
 * portable. onResume asks ASManager for family app info and for the buddy list. Replies arrive in
 * onServerResponseData, which builds BuddyInfo rows, sorts them by name, installs a new
 * RemotePairingAdapter and then re-checks earlier picks by VN. Rendering counts pending rows, and
 * a Handler re-renders once a second while that count is above zero. A broadcast receiver either
 * reloads the list or marks one buddy rejected.
 */
package com.priralio.ltealive.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.priralio.ltealive.R;
import com.priralio.ltealive.AppConstants;
import com.priralio.ltealive.KidsBuddyAddActivity;
import com.priralio.ltealive.LTEALiveApplication;
import com.priralio.ltealive.LaunchActivity;
import com.priralio.ltealive.SettingTvListActivity;
import com.priralio.ltealive.data.BuddyInfo;
import com.priralio.ltealive.data.PairingDeviceInfo;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.asmanager.AsItem;
import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.push.PushRegistrar;
import com.priralio.ltealive.push.PushGateway;
import com.priralio.ltealive.util.ToastUtility;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as click listener for the search and all-check rows, item listener for the list and
 * response listener for its own ASManager. Every server reply for this screen therefore arrives in
 * onServerResponseData on this object.
 */
public class PairingSelectFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ServerResponseListener {

    /**
     * Container of the list, hidden when a list response is empty or fails and shown again after a
     * successful load.
     */
    private View pairingListParent = null;
    /**
     * Multiple-choice list whose checked state is kept by position. Any code that reorders or
     * replaces the adapter has to re-apply the checks.
     */
    private ListView pairingListView = null;
    private View searchView = null;
    /**
     * Replaced on each successful list response and set to null when the list is empty or the
     * request fails. Most callers null-check it for that reason.
     */
    private RemotePairingAdapter remoteAdapter = null;
    /**
     * All-check row, shown only in select mode when at least one selectable row exists.
     */
    private View allCheckParent = null;
    private ImageView allCheckImage = null;

    /**
     * Placeholder shown until a list has loaded and again whenever the loaded list is empty.
     */
    private View noPairingView = null;

    /**
     * Host activity, set in onCreateView. The receiver, the adapters and the dialogs use it, and
     * several places cast it to Activity, so none of them may run before onCreateView.
     */
    private Context context = null;

    /**
     * Select mode shows checkboxes, the all-check row and the allow/reject popup. Any other value,
     * such as PAIRING_EDIT, hides those controls.
     */
    public static final int PAIRING_SELECT = 0;
    public static final int PAIRING_EDIT = 1;
    private int pairingMode = PAIRING_SELECT;

    /**
     * Count of pending rows drawn since the last refresh tick. getView increments it and the
     * update handler reads it and resets it to zero.
     */
    private int pendingRequestCount = 0;
    /**
     * Created on first use by startListUpdate and reused for the life of the fragment.
     */
    private Handler updateHandler = null;
    /**
     * Upper bound on checked rows, enforced both by select-all and by single taps.
     */
    private final static int MAX_SELECT_BUDDY_CNT = 50;
    /**
     * Created in onCreateView with this fragment as response listener. The request methods do
     * nothing while it is null.
     */
    private ASManager serverManager = null;
    private AppErrorLogSender appErrorLogSender = null;
    /**
     * Time of the last server request, passed with every error log so each log carries when the
     * failed request was sent.
     */
    long lastRequestTime = 0L;
    /**
     * Single slot for the open popup. The allow/reject, retry, error and session popups close
     * whatever it holds before opening a new one.
     */
    private Dialog dialog = null;
    /**
     * True only after a successful, non-empty list response. updateEmptyView reads it once
     * buddyListLoaded is set.
     */
    private boolean hasBuddyList = false;
    /**
     * Set after the first list-command response, whether it succeeded or not, so the empty view
     * can tell "not loaded yet" from "loaded and empty".
     */
    private boolean buddyListLoaded = false;
    /**
     * Nickname stored by showRetryBuddy and used to word the failure notification when the add
     * request fails.
     */
    private String pendingBuddyName = null;
    private BrBuddyUpdate buddyUpdateReceiver = null;
    /**
     * Receives every selection change and the row count after each list load.
     */
    private OnPairingItemClickListener itemClickListener = null;
    /**
     * A value of 0, together with select mode and menuType 1, makes a second selection show the
     * not-supported toast.
     */
    private int broadcasterDeviceType = 0;
    /**
     * Chooses the failure text for portable rows (1 or 2). A value of 1 also enables the
     * not-supported toast.
     */
    private int menuType = 1;
    /**
     * Mirrors the all-check image. onClick toggles it, and onItemClick recomputes it from the
     * checked count.
     */
    private boolean allChecked = false;
    /**
     * Set after the not-supported toast first shows, so that toast appears at most once per
     * fragment instance.
     */
    private boolean mIsNotSupportedCall = false;
    /**
     * Buddies that were eligible and checked at the last onItemClick. restoreCheckedState uses it
     * to re-check rows by VN after the adapter changes.
     */
    private ArrayList<BuddyInfo> checkedBuddies = null;
    /**
     * True between onResume and onPause. Error and session popups are dropped while it is false.
     */
    boolean resumed = false;
    /**
     * Raw entries from the last successful list response, passed as they are to the add-buddy
     * screen.
     */
    ArrayList<AsEntry> buddyList;
    /**
     * Family app info from the last successful command-36 response. It is replaced only when that
     * response carries at least one item.
     */
    private ArrayList<AsItem> familyAppInfoList = null;

    /**
     * Callbacks the host implements to follow the selection.
     */
    public interface OnPairingItemClickListener {
        /**
         * Callback for PairingDeviceInfo selections; nothing in this fragment invokes it.
         */
        public void onPairingItemClick(ArrayList<PairingDeviceInfo> selectedList,
                PairingDeviceInfo info, View v, boolean isRemote);

        /**
         * Called from onItemClick with the eligible checked buddies and the row at the tapped or
         * restored position. The view is null when the call comes from select-all or from a
         * restore.
         */
        public void onPairingRemoteItemClick(ArrayList<BuddyInfo> selectedList,
                                             BuddyInfo info, View v, boolean isRemote);

        /**
         * Receives the total row count, including rows that cannot be selected, after every
         * list-command response.
         */
        public void setPairingItemCnt(int cnt);
    }

    /**
     * Keeps the chosen mode in a field rather than in arguments. When the framework recreates the
     * fragment it uses the no-argument constructor, so pairingMode falls back to PAIRING_SELECT.
     */
    @SuppressLint("ValidFragment")
    public PairingSelectFragment(int pairingMode) {
        this.pairingMode = pairingMode;
    }

    /**
     * Leaves pairingMode at PAIRING_SELECT.
     */
    public PairingSelectFragment() {

    }

    /**
     * Read on every onItemClick, so it must be set before the user starts selecting.
     */
    public void setBroadcasterDeviceType(int deviceType) {
        this.broadcasterDeviceType = deviceType;
    }

    /**
     * Used by onItemClick and by row rendering. Set it before the list loads so the first rows use
     * the right text.
     */
    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    /**
     * Without a listener, selections are still tracked but nobody is told, and the allow/reject
     * popup never opens.
     */
    public void setOnPairingItemClickListener(OnPairingItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Builds the views and the server manager, then registers the broadcast receiver. Requests are
     * not sent here; onResume sends them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_pairing_list, container, false);

        pairingListParent = (View) rootView.findViewById(R.id.external_pairing_list_parent);
        pairingListView = (ListView) rootView.findViewById(R.id.external_pairing_listview);
        // Multiple choice lets getCheckedItemPositions report every checked row to onItemClick.
        pairingListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        pairingListView.setOnItemClickListener(this);
        searchView = rootView.findViewById(R.id.external_pairing_search);
        searchView.setOnClickListener(this);

        allCheckParent = rootView.findViewById(R.id.all_check_parent);
        // Stays hidden until a list response shows that there is something to select.
        allCheckParent.setVisibility(View.GONE);
        allCheckParent.setOnClickListener(this);
        allCheckImage = (ImageView)rootView.findViewById(R.id.stb_all_check);

        noPairingView = rootView.findViewById(R.id.no_pairing_view3);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        LteAliveUtils.getCalculateRatioWidth(context, 360);

        // This fragment receives the responses, so it must be fully set up before onResume sends
        // the first request.
        serverManager = new ASManager(context);
        serverManager.setServerManagerInterface(this);
        appErrorLogSender = new AppErrorLogSender(context);

        // Needs context, which is why this call comes after it is set above.
        initBroadcastReceiver();

        return rootView;
    }

    /**
     * Drops any earlier receiver first, so calling this twice never leaves two registrations.
     */
    private void initBroadcastReceiver() {

        Logger.d(Logger.TAG, "initBR");

        // Unregisters and clears the old instance, so the null check below always creates a fresh
        // receiver.
        deinitBroadcastReceiver();

        if (buddyUpdateReceiver == null) {
            buddyUpdateReceiver = new BrBuddyUpdate();
            buddyUpdateReceiver.init();
        }
    }

    /**
     * Unregisters and clears the receiver. It does nothing if none is registered.
     */
    private void deinitBroadcastReceiver() {

        Logger.d(Logger.TAG, "deinitBR");

        if (buddyUpdateReceiver != null) {
            buddyUpdateReceiver.deinit();
            buddyUpdateReceiver = null;
        }
    }

    /**
     * Stops the refresh timer and marks the fragment as not resumed, so error popups stop showing
     * until onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        startListUpdate(false);
        resumed = false;
    }

    /**
     * Paired with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        deinitBroadcastReceiver();
    }

    /**
     * Restarts the refresh, re-applies saved checks to the current adapter and reloads both lists
     * from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(Logger.TAG, "onResume");

        startListUpdate(true);

        // Works on the adapter from before this reload. The list response calls it again once the
        // new adapter is in place.
        restoreCheckedState();

        // Family info is requested first so that, if its reply comes back first, the rows built
        // from the list reply can carry it.
        requestFamilyAppInfoList();
        requestRemotePairingList();
        // Set last, so popups raised while this method is still running are suppressed.
        resumed = true;

    }

    /**
     * The empty view shows when no list has loaded yet, or when a loaded list had no entries or
     * failed.
     */
    private void updateEmptyView() {

        if (buddyListLoaded) {
            if (hasBuddyList) {
                noPairingView.setVisibility(View.GONE);
            } else {
                noPairingView.setVisibility(View.VISIBLE);
            }
        } else {
            noPairingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In select mode, re-checks every row whose VN appears in checkedBuddies, then recomputes the
     * selection through onItemClick.
     */
    private void restoreCheckedState() {
        if (pairingMode != PairingSelectFragment.PAIRING_SELECT) {
            return;
        }

        if (remoteAdapter != null && checkedBuddies != null && checkedBuddies.size() > 0) {
            int remoteCount = remoteAdapter.getCount();

            int lastPos = 0;

            for (int i = 0; i < remoteCount; i++) {
                for (int j = 0; j < checkedBuddies.size(); j++) {
                    // Compares every row with every saved buddy, n times m checks in all. lastPos
                    // ends at the highest matching row index.
                    if (((BuddyInfo)remoteAdapter.getItem(i)).getVN().equals(checkedBuddies.get(j).getVN())) {
                        pairingListView.setItemChecked(i, true);
                        lastPos = i;
                    }
                }
            }

            // The null view lets onItemClick rebuild checkedBuddies and notify the listener
            // without opening the allow/reject popup. If no VN matched, position 0 is passed.
            onItemClick(pairingListView, null, lastPos, -1);
        }
    }

    /**
     * Sets the list height to fit every row, so the list does not scroll inside its parent.
     */
    private void adjustListViewHeight(ListView listView) {

        if (listView == null) { return; }

        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        int totalHeight = 0;

        int adapterCount = 0;
        if (listAdapter == null) {
            adapterCount = 0;
        } else {
            adapterCount = listAdapter.getCount();
        }

        // Every row is taken to have this fixed height.
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.common_100px);

        totalHeight += (itemHeight * adapterCount);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: with 3 rows, a row height of 100 px and a 2 px divider, the height is 300 + 2*2
        // = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapterCount - 1));

        listView.setLayoutParams(params);
    }

    /**
     * Returns true only when Play Services is available.
     */
    public boolean checkPlayServices() {

        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        Logger.d(Logger.TAG, "resultCode : " + resultCode);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A recoverable problem shows the Play Services error dialog. The method still
                // returns false.
                dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                // Closing that dialog, for any reason, finishes the host activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) context).finish();
                    }
                });
                dialog.show();
            } else {
                Logger.d(Logger.TAG, "This device is not supported.");
                return false;
            }

            return false;
        }

        return true;
    }

    /**
     * Records the request time so a failed reply can be logged with it.
     */
    public void requestRemotePairingList() {
        if (serverManager != null) {
            serverManager.requestBuddyList();
            lastRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * The reply arrives as command 36 and fills familyAppInfoList.
     */
    public void requestFamilyAppInfoList() {
        if (serverManager != null) {
            serverManager.requestFamilyPairingInfo();
        }
    }

    /**
     * The search row opens the add-buddy screen. The all-check row flips allChecked, updates its
     * image and re-applies it to every row.
     */
    @Override
    public void onClick(View v) {
        if (v == searchView) {
            showAddBuddy();
        } else if (v == allCheckParent) {
            allChecked = !allChecked;
            allCheckImage.setBackgroundResource(allChecked ? R.drawable.btn_check_p : R.drawable.btn_check_n);
            checkAllBuddies(true);
        }
    }

    /**
     * Applies allChecked to every row, then recomputes the selection through onItemClick with the
     * last checked position.
     */
    private void checkAllBuddies(boolean notify) {
        ArrayList<BuddyInfo> buddyList = remoteAdapter.getData();
        int totalSize = 0;

        if (buddyList != null) {
            totalSize = buddyList.size();
        } else {
            return;
        }

        int checkedCount = 0;
        int lastPos = 0;

        for (int i = 0; i < totalSize; i++) {
            BuddyInfo info = buddyList.get(i);

            // Selecting all checks only non-portable status-1 rows, up to 50 in list order, and
            // unchecks every other row; clearing all unchecks every row.
            if (allChecked) {
                if (info.getStatus() == 1 && !"Y".equalsIgnoreCase(info.getPortable()) && checkedCount < MAX_SELECT_BUDDY_CNT) {
                    checkedCount++;
                    pairingListView.setItemChecked(i, true);
                    // The toast compares the total row count, not the number of eligible rows,
                    // with 50. Example: 60 rows with 55 eligible shows it when the 50th row is
                    // checked.
                    if (checkedCount == MAX_SELECT_BUDDY_CNT && totalSize > MAX_SELECT_BUDDY_CNT && notify) {
                        ToastUtility.show(context,
                                "선택할 수 있는 개수를 초과하여, 최근 연결 순으로  선택 됩니다.",
                                Toast.LENGTH_SHORT);
                    }
                    lastPos = i;
                } else {
                    pairingListView.setItemChecked(i, false);
                }
            } else {
                pairingListView.setItemChecked(i, false);
            }
        }

        // Passing lastPos with a null view refreshes the listener and checkedBuddies without
        // opening the allow/reject popup.
        onItemClick(pairingListView, null, lastPos, -1);
    }

    /**
     * Rebuilds the eligible selection from the ListView's checked positions, enforces the 50-row
     * limit, updates the all-check image and notifies the listener. It runs for real taps, for
     * select-all and for restores.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps from any other AdapterView are ignored.
        if (pairingListView == parent) {

            ArrayList<BuddyInfo> checkedList = new ArrayList<BuddyInfo>();
            int checkedCount = 0;

            if (remoteAdapter != null && remoteAdapter.getCount() > 0) {
                // The array can hold positions that were checked and later unchecked, so valueAt
                // is tested below.
                SparseBooleanArray booleans = pairingListView.getCheckedItemPositions();
                int key;
                for (int i = 0; i < booleans.size(); i++) {
                    key = booleans.keyAt(i);
                    // Checked rows that are not status 1, or that are portable, stay checked in
                    // the ListView but are left out of checkedList and the count.
                    if (booleans.valueAt(i)) {
                        BuddyInfo info = (BuddyInfo) remoteAdapter.getItem(key);
                        boolean isPortable = (info.getPortable() != null && info.getPortable().equalsIgnoreCase("Y"));
                        if (info.getStatus() == 1 && !isPortable) {
                            Logger.d(3, "infoStatus : " + info.getStatus());
                            Logger.d(3, "infoVN : " + info.getVN());
                            // checkedCount keeps counting past MAX_SELECT_BUDDY_CNT so the overflow
                            // test below can see that the limit was crossed.
                            checkedList.add(info);
                            checkedCount++;
                        }
                    }
                }

                // With broadcaster type 0, select mode and menuType 1, a second eligible selection
                // shows the not-supported toast once.
                if (broadcasterDeviceType == 0 && checkedCount > 1 && !mIsNotSupportedCall &&
                        pairingMode == PAIRING_SELECT && menuType == 1) {

                    ToastUtility.show(context, getString(R.string.msg_popup_notsupport_call), Toast.LENGTH_SHORT);
                    mIsNotSupportedCall = true;
                }

                Logger.d(3, "check All test  getCheckedItemCount : " + checkedCount);

                // Example: 50 eligible rows are checked and the user taps a 51st. checkedCount
                // becomes 51, so the tapped row is unchecked, removed from the list and the count
                // is set back to 50.
                if (checkedCount > MAX_SELECT_BUDDY_CNT) {
                    pairingListView.setItemChecked(position, false);
                    checkedList.remove(remoteAdapter.getItem(position));
                    ToastUtility.show(context, "선택할 수 있는 개수를 초과하였습니다.",
                            Toast.LENGTH_SHORT);
                    checkedCount = MAX_SELECT_BUDDY_CNT;
                }

                int buddyCnt = 0;

                // buddyCnt is the number of status-1 rows capped at 50, so "all checked" means
                // every selectable row up to the cap. Portable rows are not counted, matching the
                // selection count above.
                for (int i = 0; i < remoteAdapter.getCount(); i++) {
                    BuddyInfo info = (BuddyInfo) remoteAdapter.getItem(i);

                    if ((info.getStatus() == 1) && !"Y".equalsIgnoreCase(info.getPortable()) && buddyCnt < MAX_SELECT_BUDDY_CNT) {
                        buddyCnt++;
                    }
                }

                Logger.d(3, "check All test  buddyCnt : " + buddyCnt + " checkCnt : " + checkedCount);

                // With no selectable rows, allChecked keeps its previous value. Example: 4
                // selectable rows with 4 checked gives true; with 70 selectable rows the cap makes
                // 50 checked count as all checked.
                if (buddyCnt > 0) {
                    allChecked = (buddyCnt == checkedCount);
                }

                allCheckImage.setBackgroundResource(allChecked ? R.drawable.btn_check_p : R.drawable.btn_check_n);
            }

            // Saved so that restoreCheckedState can re-apply these picks after the next reload.
            checkedBuddies = checkedList;

            if (remoteAdapter != null) {
                // The row at position, which is the tapped row or the lastPos passed by select-all
                // or a restore.
                final BuddyInfo info = (BuddyInfo) remoteAdapter.getItem(position);

                if (itemClickListener != null) {
                    // The listener is told of every change, with false as isRemote.
                    itemClickListener.onPairingRemoteItemClick(checkedList, info, view, false);

                    // Only a real tap in select mode on a row with requestType 1 and status 0
                    // opens the allow/reject popup.
                    if (pairingMode == PairingSelectFragment.PAIRING_SELECT && view != null && info.getReqestType() == 1 && info.getStatus() == 0) {
                        CommonDialogUtils.close(dialog);
                        dialog = CommonDialogUtils.showBuddyAllowRejectPopup((Activity) context, info.getmPlace(), info.getVN(),
                                new CommonDialogUtils.OnFinishDialogListener() {
                                    @Override
                                    public void onFinish(int result) {

                                        // 0: allow, 2: reject, 1: close
                                        if (result == 0) {
                                            if (serverManager != null) {
                                                // Allow sends "1" with the row's VN and service id,
                                                // and the popup closes.
                                                serverManager.requestKidsBuddyAllow(info.getVN(), "1", info.getServiceId());
                                                lastRequestTime = System.currentTimeMillis();
                                            }
                                            CommonDialogUtils.close(dialog);
                                        } else if (result == 2) {
                                            if (serverManager != null) {
                                                // Reject sends "2" for the same VN and service id.
                                                serverManager.requestKidsBuddyAllow(info.getVN(), "2", info.getServiceId());
                                                lastRequestTime = System.currentTimeMillis();
                                            }
                                            CommonDialogUtils.close(dialog);
                                        } else if (result == 1) {
                                            CommonDialogUtils.close(dialog);
                                        }
                                    }
                                });

                    } else {
                        Logger.d(3, "info : " + info.getReqestType());
                    }
                }
            }

        }
    }


    /**
     * Opens the add-buddy screen with empty number and nickname, type 2, and the raw entries of
     * the last list response.
     */
    private void showAddBuddy() {

        Logger.d(Logger.TAG, "showAddBuddy");

        Intent intent = new Intent(context, KidsBuddyAddActivity.class);
        intent.putExtra("tvGNum", "");
        intent.putExtra("title", getString(R.string.action_bar_title_vn_add));
        intent.putExtra("nickname", "");
        if (pairingMode == PAIRING_SELECT) {
            intent.putExtra("type", 2);
        } else {
            intent.putExtra("type", 2);
        }
        // This is null until the first successful list response.
        intent.putExtra("buddylist", buddyList);
        startActivity(intent);
    }

    /**
     * Asks the user to send the buddy request again for a row in reject or failed state.
     * Confirming sends an add request.
     */
    private void showRetryBuddy(BuddyInfo remoteItem) {

        Logger.d(Logger.TAG, "showRetryBuddy");
        if (null == remoteItem) {
            Logger.d(Logger.TAG, "RemoteDeviceInfo null");
            return;
        }

        final String name = remoteItem.getmPlace();
        final String vn = remoteItem.getVN();
        final String familyAppInfo = remoteItem.getFamilyAppInfo();

        // The message puts the nickname and the VN in parentheses, each on its own line, ahead of
        // the request text.
        String msg = name + "\n" + "(" + vn + ")" + "로\n" + getString(R.string.msg_request_tvnumber);

        // Stored before the dialog opens, so a failed add reply can name this buddy in its
        // notification.
        pendingBuddyName = name;

        CommonDialog.close(dialog);
        dialog = CommonDialog.show(getActivity(),
                getString(R.string.msg_request_tvnumber_title), msg, "요청",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                        // Sends the add request with the row's family app info; the reply comes
                        // back as command 5.
                        serverManager.requestBuddyAdd(name, vn, "N", familyAppInfo);
                        lastRequestTime = System.currentTimeMillis();
                    }
                }, "취소", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        CommonDialog.close(dialog);
                    }
                });
    }

    /**
     * True when any row has status 1 and the given VN. A null adapter or null VN gives false.
     */
    private boolean hasActiveBuddy(String vn) {

        if (remoteAdapter == null || vn == null) {
            return false;
        }

        ArrayList<BuddyInfo> buddyList = remoteAdapter.getData();

        if (buddyList != null) {
            int totalSize = buddyList.size();
            for (int i = 0; i < totalSize; i++) {
                BuddyInfo info = buddyList.get(i);
                if (info.getStatus() == 1 && info.getVN().equals(vn)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Turns a list reply into sorted BuddyInfo rows in a new adapter. Failed or empty replies
     * clear the adapter and hide the list.
     */
    private void handleBuddyListResponse(AsEnvelope parsedData) {
        // Replies that arrive after the fragment is detached are ignored, because the views and
        // resources below need an attached fragment.
        if (isAdded() == false) {
            return;
        }

        if (null == parsedData) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
            return;
        }
        // Only this code counts as success. Any other code takes the error branch at the end.
        if (parsedData.code.equals("22000000")) {
            Logger.d(Logger.TAG, "BuddyList Success");
            buddyList = parsedData.body.entries;

            if (buddyList == null || buddyList.size() == 0) {
                Logger.d(Logger.TAG, "BuddyList size = 0");
                hasBuddyList = false;
                // The null adapter makes getBuddyCount return 0 and makes restoreCheckedState skip
                // its work.
                remoteAdapter = null;
                pairingListParent.setVisibility(View.GONE);
                allCheckParent.setVisibility(View.GONE);
            }else{
                hasBuddyList = true;

                if(pairingMode == PairingSelectFragment.PAIRING_SELECT){
                    allCheckParent.setVisibility(View.VISIBLE);
                }else{
                    allCheckParent.setVisibility(View.GONE);
                }

                ArrayList<BuddyInfo> listForInfo = new ArrayList<BuddyInfo>();
                boolean hasRequesting = false;

                long currentTime = System.currentTimeMillis();
                long serverTime = 0;
                if (buddyList.get(0) != null) {
                    String firstRequestDate = buddyList.get(0).requestTime;
                }
                Logger.d(3, "serverTime  " + serverTime);
                Logger.d(3, "currentTime  " + currentTime);
                Logger.d(Logger.TAG, "gap : " + AppConstants.getASServerSyncTime());

                // Builds one BuddyInfo per entry, copying the entry's fields.
                for (AsEntry buddy : buddyList) {
                    BuddyInfo buddyInfo = new BuddyInfo();
                    buddyInfo.setmId(buddy.mac);
                    buddyInfo.setVN(buddy.vn);
                    buddyInfo.setmPlace(buddy.nickname);
                    // Integer.parseInt throws NumberFormatException for a null or non-numeric
                    // status or requestType, and nothing here catches it.
                    buddyInfo.setStatus(Integer.parseInt(buddy.status));
                    buddyInfo.setSaId(buddy.said);
                    buddyInfo.setRegId(buddy.regId);
                    buddyInfo.setRequestDate(buddy.requestTime);
                    buddyInfo.setRequestType(Integer.parseInt(buddy.requestType));
                    buddyInfo.setCallAvailable(buddy.callAvailable);
                    buddyInfo.setVCallAvailable(buddy.vcallAvailable);
                    buddyInfo.setServiceId(buddy.serviceId);
                    buddyInfo.setPortable(buddy.portable);

                    // The first family entry with the same VN supplies the info, and a miss leaves
                    // an empty string. Only a command-36 reply fills familyAppInfoList.
                    if (familyAppInfoList != null && familyAppInfoList.size() > 0) {
                        for (AsItem info : familyAppInfoList) {
                            if (info.vn.equals(buddyInfo.getVN())) {
                                buddyInfo.setFamilyAppInfo(info.familyAppInfo);
                                break;
                            } else {
                                buddyInfo.setFamilyAppInfo("");
                            }
                        }
                    } else {
                        buddyInfo.setFamilyAppInfo("");
                    }

                    // Marks that at least one row is status "1" and not portable, so at least one
                    // row can be checked.
                    boolean isPortable = (buddy.portable != null && buddy.portable.equalsIgnoreCase("Y"));
                    if (buddy.status != null && buddy.status.equalsIgnoreCase("1") && !isPortable){
                        hasRequesting = true;
                    }

                    listForInfo.add(buddyInfo);
                }

                // Replaces the visibility set above: the all-check row shows only in select mode
                // when a selectable row exists.
                if (hasRequesting && pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                    allCheckParent.setVisibility(View.VISIBLE);
                } else {
                    allCheckParent.setVisibility(View.GONE);
                }

                // Sorts by nickname with the default-locale Collator, so row positions differ from
                // server order. Checks are therefore restored by VN, not by position.
                Collections.sort(listForInfo, new Comparator<BuddyInfo>() {

                    private final Collator collator = Collator.getInstance();

                    @Override
                    public int compare(BuddyInfo remoteinfo1, BuddyInfo remoteinfo2) {
                        return collator.compare(remoteinfo1.getmPlace(), remoteinfo2.getmPlace());
                    }

                });

                // Created with checkable false, so getView always takes the status-driven branch
                // for these rows.
                remoteAdapter = new RemotePairingAdapter(listForInfo, false);

                // Setting an adapter clears the ListView's checked positions. restoreCheckedState
                // below puts them back.
                pairingListView.setAdapter(remoteAdapter);
                pairingListParent.setVisibility(View.VISIBLE);

                adjustListViewHeight(pairingListView);

                // Restarts the one-second refresh. pendingRequestCount fills again as the new rows
                // render.
                startListUpdate(true);

                restoreCheckedState();
            }
        } else {
            // Logs the failure with the request time, clears the list and shows the server's
            // message if the fragment is resumed.
            if (appErrorLogSender != null) {
                appErrorLogSender.sendAppErrorLog("MAS0004", "broadcast/buddy_get",
                        lastRequestTime, "10", parsedData.code);
            }

            hasBuddyList = false;
            remoteAdapter = null;
            pairingListParent.setVisibility(View.GONE);
            allCheckParent.setVisibility(View.GONE);
            showErrorPopup(getString(R.string.msg_popup_title_notice), parsedData.message);
        }
    }

    /**
     * On success, reloads family info and the list. Two codes show specific popups. Any other code
     * is logged and raises a system notification naming pendingBuddyName.
     */
    private void handleBuddyAddResponse(AsEnvelope parsedData) {

        if (isAdded() == false) {
            return;
        }

        if (null == parsedData) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
            return ;
        }

        if (parsedData.code.equals("22000000")) {
            Logger.d(Logger.TAG, "processBuddyAdd Success");

            // Reloading both lists lets the new buddy and its family info appear together.
            requestFamilyAppInfoList();
            requestRemotePairingList();
        } else if (parsedData.code.equals("22000010")) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.max_buddy));
        } else if (parsedData.code.equals("30000005")) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.invalid_vn));
        } else {
            if (appErrorLogSender != null) {
                appErrorLogSender.sendAppErrorLog("MAS0005", "broadcast/buddy_post",
                        lastRequestTime, "10", parsedData.code);
            }

            // The notification is built with SettingTvListActivity as its target class.
            String contentText = "'" + pendingBuddyName + "'"
                    + getResources().getString(R.string.noti_buddy_failed);

            LiveNotificationHelper notiHelper = new LiveNotificationHelper(context, SettingTvListActivity.class);
            notiHelper.showLTEALiveNoti(contentText, false);
        }
    }

    /**
     * Shown only while resumed. Its confirm button sends a login request, which is then handled as
     * command 0.
     */
    private void showSessionErrorPopup(String title, String msg) {

        if (resumed == false) {
            return;
        }

        Logger.d(Logger.TAG, "showSessionErrorPopup");
        CommonDialog.close(dialog);
        dialog = CommonDialog.show((Activity) context, title, msg, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                        if (serverManager != null) {
                            // The login reply goes through handleLoginResponse and then restarts
                            // the app at LaunchActivity.
                            serverManager.requestLoginUser();
                            lastRequestTime = System.currentTimeMillis();
                        }
                    }
                }, false);
    }

    /**
     * Parses every reply once and handles four result codes for any command before dispatching by
     * command number. Command numbers not listed below are ignored.
     */
    @Override
    public void onServerResponseData(int command, String data) {

        Logger.d(1, "command : " + command + " serverData : " + data);
        ResponseParser res = new ResponseParser();

        AsEnvelope parsedData = res.parseResponseData(data);

        // These checks run before the switch. A list reply carrying one of these codes never
        // reaches handleBuddyListResponse, so buddyListLoaded and the empty view stay as they
        // were.
        if (parsedData != null && parsedData.code.equals("30000004")) {
            showSessionErrorPopup(context.getString(R.string.popup_title_noservice),
                    parsedData.message);
            return;
        }
        if (parsedData != null && parsedData.code.equals("22000009")) {
            showErrorPopup(context.getString(R.string.popup_content_reject_title),
                    context.getString(R.string.popup_content_reject));
            return;
        }
        if (parsedData != null && parsedData.code.equals("22000010")) {
            showErrorPopup(context.getString(R.string.popup_title_notice),
                    context.getString(R.string.popup_content_s_max));
            return;
        }
        if (parsedData != null && parsedData.code.equals("22000011")) {
            showErrorPopup(context.getString(R.string.popup_title_notice),
                    context.getString(R.string.popup_content_r_max));
            return;
        }

        // The login (0), list (4) and add (5) handlers check parsedData for null themselves; the
        // other cases check it inline.
        switch (command) {
            // Login reply, sent after the session popup.
            case 0:
                handleLoginResponse(parsedData);

                ((Activity)context).finish();
                Intent intent = new Intent(context,LaunchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Logger.d(3, "LOGIN_ACTION");
                return;
            case 7:
                // On success, asks for a fresh list; on failure, logs the error. In both cases
                // this same reply then runs through the list handling below.
                if (parsedData != null && parsedData.code.equals("22000000")) {
                    if (serverManager != null) {
                        serverManager.requestBuddyList();
                    }
                } else if (parsedData != null) {
                    if (appErrorLogSender != null) {
                        appErrorLogSender.sendAppErrorLog("MAS0007", "broadcast/buddy_delete",
                                lastRequestTime, "10", parsedData.code);
                    }
                }
                // falls through to the buddy list handling
            case 4:
                // isExistReceivedBuddy decides from the reply whether isExistWaitingBuddy is set.
                // When it is false, received_buddy is cleared as well. Each write applies
                // asynchronously.
                if (LteAliveUtils.isExistReceivedBuddy(parsedData)) {
                    PreferenceHelper.getDefaultSharedPreferences(context).edit().putBoolean("isExistWaitingBuddy", true).apply();
                } else {
                    PreferenceHelper.getDefaultSharedPreferences(context).edit().putBoolean("isExistWaitingBuddy", false).apply();
                    PreferenceHelper.getDefaultSharedPreferences(context).edit().putBoolean("received_buddy", false).apply();
                }
                handleBuddyListResponse(parsedData);
                // Set after any reply here, good or bad, so from now on the empty view follows
                // hasBuddyList.
                buddyListLoaded = true;
                updateEmptyView();
                if (itemClickListener != null) {
                    // Sends the total row count, or 0 with no adapter.
                    itemClickListener.setPairingItemCnt(getBuddyCount());
                }
                return;
            case 5:
                handleBuddyAddResponse(parsedData);
                return;
            // On success, asks for the list again. Other results are dropped without a popup or a
            // log.
            case 28:
                if (parsedData != null && parsedData.code.equals("22000000")) {
                    if (serverManager != null) {
                        serverManager.requestBuddyList();
                    }
                }
                return ;
            // Keeps the family info for the next list build.
            case 36:
                if (parsedData != null && parsedData.code.equals("22000000")) {
                    ArrayList<AsItem> infoList = parsedData.body.items;

                    // A successful but empty reply keeps the previous family info.
                    if (infoList != null && infoList.size() > 0) {
                        familyAppInfoList = infoList;
                    }
                }
                return ;
        }
    }

    /**
     * On success, stores the session key and nickname, registers for push messages when needed and
     * saves the current CTN. A failure other than 22000017 is logged.
     */
    private void handleLoginResponse(AsEnvelope parsedData) {
        if (null == parsedData) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
            return;
        }

        if (parsedData != null && parsedData.code.equals("22000000")) {
            Logger.d(Logger.TAG, "Login Success");

            // Each value is saved only when present, so a missing field keeps the old stored
            // value.
            if (parsedData.body.sessionKey != null) {
                Logger.d(Logger.TAG, "Login Success : " + parsedData.body.sessionKey);
                PrefUtil.setString(context, "pref_sessionkey", parsedData.body.sessionKey);
            }
            if (parsedData.body.nickname != null) {
                Logger.d(Logger.TAG, "nickname : " + parsedData.body.nickname);
                PrefUtil.setString(context, "pref_nickname", parsedData.body.nickname);
            }

            // setRegID runs only when Play Services is available. Otherwise the error dialog may
            // show and nothing is registered.
            if (checkPlayServices()) {
                PushRegistrar.getInstance(context).setRegID();
            }

            String pushID = PrefUtil.getString(context, "registration_id");
            String pref_ctn = PrefUtil.getString(context, "pref_ctn");
            boolean isRegGW = PrefUtil.getBoolean(context, "PUSHGW_REG");

            // ctnChange stays true when no CTN is stored or when the stored one differs from
            // DeviceInfo2.getCTN. Only an equal stored CTN clears it.
            boolean ctnChange = true;

            if (pref_ctn == null) {
                Logger.d(Logger.TAG, "PREF CTN is NULL");
            } else if (pref_ctn != null && !pref_ctn.equals(DeviceInfo2.getCTN(context))) {
                Logger.d(Logger.TAG, "CTN is Change");
            } else {
                ctnChange = false;
            }

            if (pushID == null) {
                Logger.d(Logger.TAG, "RegId is Null ");
            } else if (pushID != null && (isRegGW == false || ctnChange == true)) {
                if (isRegGW == false) {
                    Logger.w(Logger.TAG, "Not Register PushGW...");

                }
                if (ctnChange) {
                    Logger.w(Logger.TAG, "CTN is Changed");
                }
                Logger.d(Logger.TAG, "Start regsterPushG/W");
                PushGateway.registerPushGW(context, pushID);
            } else {
                Logger.d(Logger.TAG, "Already regsterPushG/W");
            }
            // Saved after the comparison, so the next login compares against this device's current
            // CTN.
            PrefUtil.setString(context, "pref_ctn", DeviceInfo2.getCTN(context));
        } else if (parsedData != null && parsedData.code.equals("22000017")) {
            // no error log for this result code
        } else {
            // With a null body this branch can't be reached, because the null case returned above.
            if (appErrorLogSender != null) {
                appErrorLogSender.sendAppErrorLog("MAS0001", "broadcast/user_get",
                        lastRequestTime, "10", parsedData.code);
            }
        }
    }

    /**
     * Shows a one-button popup while resumed. While paused the message is dropped.
     */
    private void showErrorPopup(String title, String msg) {

        if (resumed == false) {
            return;
        }

        Logger.d(Logger.TAG, "showErrorPopup");
        CommonDialog.close(dialog);
        dialog = CommonDialog.show(getActivity(), title, msg, "확인",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog.close(dialog);
                    }
                }, false);
    }

    /**
     * Sets up the refresh timer on first use, clears any pending tick and, when on is true,
     * schedules the next tick in one second.
     */
    private void startListUpdate(boolean on){

        if (updateHandler == null) {
            // The handler sends messages to itself, so each tick decides whether to schedule the
            // next one.
            updateHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {

                    Logger.d(2, "remote listview update");

                    // Example: two pending rows are on screen. The tick resets the count to 0 and
                    // re-renders; getView counts 2 again, so another tick follows. The loop stops
                    // once no pending row is drawn.
                    if (remoteAdapter != null && remoteAdapter.getCount() > 0 && pendingRequestCount > 0) {
                        pendingRequestCount = 0;
                        remoteAdapter.notifyDataSetChanged();
                        updateHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        updateHandler.removeMessages(0);
                    }
                }
            };
        }
        // Clearing first keeps repeated calls from stacking several ticks.
        updateHandler.removeMessages(0);
        if (on) {
            updateHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Marks the first row with this VN as status 2, so it renders the reject text and its state
     * view opens the retry dialog. The list is not reloaded.
     */
    public void updateBuddyReject(String vn) {

        if (remoteAdapter == null || vn == null) {
            return;
        }

        ArrayList<BuddyInfo> listInfo = remoteAdapter.getData();
        if (listInfo != null) {
            int totalSize = listInfo.size();
            for (int i = 0; i < totalSize; i++) {
                BuddyInfo info = listInfo.get(i);
                if (info.getVN().equals(vn)) {
                    info.setStatus(2);
                    break;
                }
            }
            // Sets back the same list object; the change shows through notifyDataSetChanged.
            remoteAdapter.setData(listInfo);
            remoteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the app's buddy update broadcast while the fragment's views exist and turns it into
     * a reload or a local reject.
     */
    public class BrBuddyUpdate extends BroadcastReceiver {

        public static final String MyActionName = "com.priralio.ltealive.PairingSelectActivity.br.BrBuddyUpdate";
        public static final String MyActionType = "status_id";
        public static final String MyActionPort = "port_num";

        /**
         * Registers on the fragment's context, so it needs context to be set first.
         */
        public void init() {
            Logger.d(Logger.TAG, "init");
            IntentFilter intentFilter = new IntentFilter(BrBuddyUpdate.MyActionName);
            // From API 33 (TIRAMISU) the receiver is registered as not exported. Earlier versions
            // instead require senders to hold the app broadcast permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, intentFilter, LTEALiveApplication.PERMISSION_APP_BROADCAST, null);
            }
        }

        /**
         * Must match an earlier init, because unregisterReceiver rejects a receiver that was never
         * registered.
         */
        public void deinit() {

            Logger.d(Logger.TAG, "deinit");
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            Logger.d(Logger.TAG, "onReceive " + intent.getAction());

            // Broadcasts that arrive while the fragment is detached are ignored.
            if (isAdded() == false) {
                return;
            }

            // isAllow defaults to true, so a broadcast without that extra reloads both lists.
            boolean isAllow = intent.getBooleanExtra("isAllow", true);
            intent.getStringExtra("nickname");

            if (isAllow) {
                requestFamilyAppInfoList();
                requestRemotePairingList();
            } else {
                // A missing vn makes updateBuddyReject return without changes.
                String vn = intent.getStringExtra("vn");
                updateBuddyReject(vn);
            }
        }
    }

    /**
     * Counts every row, selectable or not, and gives 0 with no adapter.
     */
    private int getBuddyCount() {
        int count = 0;
        if (remoteAdapter != null) {
            count = remoteAdapter.getCount();
        }
        return count;
    }

    /**
     * Adapter for BuddyInfo rows. In the status-driven branch, getView also adds to
     * pendingRequestCount and can rewrite a row's status.
     */
    class RemotePairingAdapter extends BaseAdapter {
        ArrayList<BuddyInfo> items;

        /**
         * When true, each row shows only a name and, in select mode, a checkbox, ignoring status.
         */
        boolean checkable = true;

        public RemotePairingAdapter(ArrayList<BuddyInfo> items, boolean checkable) {
            this.items = items;
            this.checkable = checkable;
        }

        /**
         * Returns the live list, so callers that change its elements change the adapter's rows
         * directly.
         */
        public ArrayList<BuddyInfo> getData() {
            return items;
        }

        public void setData(ArrayList<BuddyInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list reads as empty, and getItem then returns null.
            if (items == null) {

                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return (BuddyInfo) items.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows, resets every subview, then shows a checkbox or status text from
         * request type, status, portable flag, mode and menuType.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;

            // A new row caches its subviews in a ViewHolder tag, and recycled rows read them back
            // from that tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.pairing_list_item, parent, false);
                holder = new ViewHolder();

                holder.checkView = (View) view.findViewById(R.id.stb_check);
                holder.settingView = (View) view.findViewById(R.id.stb_setting);
                holder.reqIconView = (View) view.findViewById(R.id.stb_req_icon);
                holder.reqStateView = (View) view.findViewById(R.id.stb_req_state);
                holder.reqTextView = (TextView) view.findViewById(R.id.stb_req_text);
                holder.nameView = (TextView) view.findViewById(R.id.stb_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // The cast needs every item to be a PairingDeviceInfo, and the status branch further
            // needs a BuddyInfo.
            PairingDeviceInfo deviceInfo = (PairingDeviceInfo) getItem(position);

            // Falls back to the device name when there is no nickname.
            String msg = deviceInfo.getmPlace();
            if (msg == null) {
                msg = deviceInfo.getmDeviceName();
            }
            // Cuts at the first colon, so "Living:TV1" shows as "Living". A name with no colon is
            // shown whole.
            if (msg != null && msg.length() > 0 && msg.contains(":")) {
                msg = msg.substring(0, msg.indexOf(":"));
            }

            holder.nameView.setText(msg);
            // Recycled views keep the previous row's state, so every subview is reset before this
            // row sets its own.
            holder.checkView.setVisibility(View.GONE);
            holder.settingView.setVisibility(View.GONE);
            holder.reqIconView.setVisibility(View.GONE);
            holder.reqStateView.setVisibility(View.GONE);
            holder.reqTextView.setText("");

            if (checkable) {
                if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.settingView.setVisibility(View.GONE);
                }
                holder.nameView.setText(msg);
            } else {
                BuddyInfo remoteInfo = (BuddyInfo) deviceInfo;

                // requestType 0 rows use the full set of status texts, 0 through 4.
                if (remoteInfo.getReqestType() == 0) {
                    int state = remoteInfo.getStatus();
                    switch (state) {
                        case 0:
                            if (remoteInfo.getRequestDate() != null) {
                                // getStateBuddy maps the numeric request date to a display state,
                                // and this code handles the results 0, 4 and 3. A non-numeric date
                                // makes parseLong throw NumberFormatException.
                                state = LteAliveUtils.getStateBuddy(Long.parseLong(remoteInfo.getRequestDate()), 0);
                            } else {
                                state = 0;
                            }
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            if (state == 0) {
                                // Only a row still in state 0 counts as pending, which keeps the
                                // refresh timer running.
                                pendingRequestCount++;
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_requesting));
                                holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            } else if (state == 4) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_wait));
                                holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            } else if (state == 3) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqIconView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_failed));
                                holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            }
                            // Writes the mapped state back to the row. Later renders then go
                            // straight to case 3 or 4, and the row stops counting as pending.
                            remoteInfo.setStatus(state);
                            break;

                        // In select mode, a portable row shows the failure text for menuType 1 or
                        // 2 instead of a checkbox. Other modes show neither.
                        case 1:
                            if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                                if (remoteInfo.getPortable() != null && remoteInfo.getPortable().equalsIgnoreCase("Y")) {
                                    holder.reqStateView.setVisibility(View.VISIBLE);
                                    holder.reqIconView.setVisibility(View.VISIBLE);
                                    if (menuType == 1) {
                                        holder.reqTextView.setText(getString(R.string.buddy_error_live_failed));
                                    } else if (menuType == 2) {
                                        holder.reqTextView.setText(getString(R.string.buddy_error_photo_failed));
                                    }
                                    holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                                } else {
                                    holder.checkView.setVisibility(View.VISIBLE);
                                    holder.reqStateView.setVisibility(View.GONE);
                                }
                            } else {
                                holder.settingView.setVisibility(View.GONE);
                                holder.reqStateView.setVisibility(View.GONE);
                            }
                            break;

                        // Status 2 is the state that updateBuddyReject sets.
                        case 2:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqIconView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_reject));
                            holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            break;

                        case 3:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqIconView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_failed));
                            holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            break;

                        case 4:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_wait));
                            holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            break;
                    }

                    // The tag carries the row's buddy to the shared click handler below.
                    holder.reqStateView.setTag(remoteInfo);

                    state = remoteInfo.getStatus();
                    // Rows in state 2 or 3 open the retry dialog for the buddy in the tag.
                    if ((state == 2) || (state == 3)) {
                        holder.reqStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuddyInfo remoteInfo = (BuddyInfo) v.getTag();
                                showRetryBuddy(remoteInfo);
                            }
                        });
                    }

                    holder.nameView.setText(msg);
                } else if (remoteInfo.getReqestType() == 1) {

                    int state = remoteInfo.getStatus();
                    switch (state) {
                        case 0:
                            // Status 0 shows a fixed green text and counts as pending. onItemClick
                            // opens the allow/reject popup for these rows.
                            pendingRequestCount++;
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText("수락 대기중");
                            holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            break;
                        case 1:
                            if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                                if (remoteInfo.getPortable() != null && remoteInfo.getPortable().equalsIgnoreCase("Y")) {
                                    holder.reqStateView.setVisibility(View.VISIBLE);
                                    holder.reqIconView.setVisibility(View.VISIBLE);
                                    if (menuType == 1) {
                                        holder.reqTextView.setText(getString(R.string.buddy_error_live_failed));
                                    } else if (menuType == 2) {
                                        holder.reqTextView.setText(getString(R.string.buddy_error_photo_failed));
                                    }
                                    holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                                } else {
                                    holder.checkView.setVisibility(View.VISIBLE);
                                    holder.reqStateView.setVisibility(View.GONE);
                                }
                            } else {
                                holder.settingView.setVisibility(View.GONE);
                                holder.reqStateView.setVisibility(View.GONE);
                            }
                            break;

                    }

                    holder.reqStateView.setTag(remoteInfo);

                    state = remoteInfo.getStatus();
                    if ((state == 2) || (state == 3)) {
                        holder.reqStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuddyInfo remoteInfo = (BuddyInfo) v.getTag();
                                showRetryBuddy(remoteInfo);
                            }
                        });
                    }

                    holder.nameView.setText(msg);
                }
            }

            return view;
        }

        /**
         * Holds the row's subviews so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            View checkView;
            View settingView;
            View reqIconView;
            View reqStateView;
            TextView reqTextView;
            TextView nameView;
        }
    }

    /**
     * Renders rows the same way as RemotePairingAdapter for a PairingDeviceInfo list. When not checkable
     * it checks portable before pairing mode, so a portable buddy shows the failure text even in
     * edit mode.
     */
    class PairingAdapter extends BaseAdapter {
        /**
         * The list is kept as passed; getData returns the same object.
         */
        ArrayList<PairingDeviceInfo> items;
        boolean checkable = true;

        public PairingAdapter(ArrayList<PairingDeviceInfo> items, boolean checkable) {
            this.items = items;
            this.checkable = checkable;
        }

        public ArrayList<PairingDeviceInfo> getData() {
            return items;
        }

        public void setData(ArrayList<PairingDeviceInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Same reset-then-render steps as RemotePairingAdapter.getView, with the pending counter
         * and state write-back shared with the fragment.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.pairing_list_item, parent, false);

                holder = new ViewHolder();

                holder.checkView = (View) view.findViewById(R.id.stb_check);
                holder.settingView = (View) view.findViewById(R.id.stb_setting);
                holder.reqIconView = (View) view.findViewById(R.id.stb_req_icon);
                holder.reqStateView = (View) view.findViewById(R.id.stb_req_state);
                holder.reqTextView = (TextView) view.findViewById(R.id.stb_req_text);
                holder.nameView = (TextView) view.findViewById(R.id.stb_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            PairingDeviceInfo deviceInfo = (PairingDeviceInfo) getItem(position);

            String msg = deviceInfo.getmPlace();
            if (msg == null) {
                msg = deviceInfo.getmDeviceName();
            }
            if (msg != null && msg.length() > 0 && msg.contains(":")) {
                msg = msg.substring(0, msg.indexOf(":"));
            }

            holder.nameView.setText(msg);
            holder.checkView.setVisibility(View.GONE);
            holder.settingView.setVisibility(View.GONE);
            holder.reqIconView.setVisibility(View.GONE);
            holder.reqStateView.setVisibility(View.GONE);
            holder.reqTextView.setText("");

            if (checkable) {
                if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.settingView.setVisibility(View.GONE);
                }
                holder.nameView.setText(msg);
            } else {
                // The non-checkable branch needs every item to be a BuddyInfo, or this cast throws
                // ClassCastException.
                BuddyInfo remoteInfo = (BuddyInfo) deviceInfo;

                if (remoteInfo.getReqestType() == 0) {
                    int state = remoteInfo.getStatus();
                    switch (state) {
                        case 0:
                            if (remoteInfo.getRequestDate() != null) {
                                state = LteAliveUtils.getStateBuddy(Long.parseLong(remoteInfo.getRequestDate()), 0);
                            } else {
                                state = 0;
                            }
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            if (state == 0) {
                                pendingRequestCount++;
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_requesting));
                                holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            } else if (state == 4) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_wait));
                                holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            } else if (state == 3) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqIconView.setVisibility(View.VISIBLE);
                                holder.reqTextView.setText(getString(R.string.buddy_error_failed));
                                holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            }
                            remoteInfo.setStatus(state);
                            break;

                        case 2:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqIconView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_reject));
                            holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            break;

                        case 3:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqIconView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_failed));
                            holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            break;

                        case 4:
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText(getString(R.string.buddy_error_wait));
                            holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            break;

                        // Portable is tested before mode, so a portable row shows the failure text
                        // in every mode.
                        case 1:
                            if (remoteInfo.getPortable() != null && remoteInfo.getPortable().equalsIgnoreCase("Y")) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqIconView.setVisibility(View.VISIBLE);
                                if (menuType == 1) {
                                    holder.reqTextView.setText(getString(R.string.buddy_error_live_failed));
                                } else if (menuType == 2) {
                                    holder.reqTextView.setText(getString(R.string.buddy_error_photo_failed));
                                }
                                holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            } else if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                                holder.checkView.setVisibility(View.VISIBLE);
                                holder.reqStateView.setVisibility(View.GONE);
                            } else {
                                holder.settingView.setVisibility(View.GONE);
                                holder.reqStateView.setVisibility(View.GONE);
                            }
                            break;
                    }

                    holder.reqStateView.setTag(remoteInfo);

                    state = remoteInfo.getStatus();
                    if ((state == 2) || (state == 3)) {
                        holder.reqStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuddyInfo remoteInfo = (BuddyInfo) v.getTag();
                                showRetryBuddy(remoteInfo);
                            }
                        });
                    }

                    holder.nameView.setText(msg);
                } else if (remoteInfo.getReqestType() == 1) {
                    // Status 0 counts as pending, the same as in RemotePairingAdapter.
                    int state = remoteInfo.getStatus();
                    switch (state) {
                        case 0:

                            pendingRequestCount++;
                            holder.reqStateView.setVisibility(View.VISIBLE);
                            holder.reqTextView.setText("수락 대기중");
                            holder.reqTextView.setTextColor(Color.parseColor("#52da6b"));
                            break;

                        case 1:
                            if (remoteInfo.getPortable() != null && remoteInfo.getPortable().equalsIgnoreCase("Y")) {
                                holder.reqStateView.setVisibility(View.VISIBLE);
                                holder.reqIconView.setVisibility(View.VISIBLE);
                                if (menuType == 1) {
                                    holder.reqTextView.setText(getString(R.string.buddy_error_live_failed));
                                } else if (menuType == 2) {
                                    holder.reqTextView.setText(getString(R.string.buddy_error_photo_failed));
                                }
                                holder.reqTextView.setTextColor(Color.parseColor("#f67b76"));
                            } else if (pairingMode == PairingSelectFragment.PAIRING_SELECT) {
                                holder.checkView.setVisibility(View.VISIBLE);
                                holder.reqStateView.setVisibility(View.GONE);
                            } else {
                                holder.settingView.setVisibility(View.GONE);
                                holder.reqStateView.setVisibility(View.GONE);
                            }
                            break;
                    }

                    holder.reqStateView.setTag(remoteInfo);

                    state = remoteInfo.getStatus();
                    if ((state == 2) || (state == 3)) {
                        holder.reqStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BuddyInfo remoteInfo = (BuddyInfo) v.getTag();
                                showRetryBuddy(remoteInfo);
                            }
                        });
                    }

                    holder.nameView.setText(msg);
                }
            }

            return view;
        }

        /**
         * Holds the same subviews as RemotePairingAdapter's holder, for rows inflated from the
         * same layout.
         */
        class ViewHolder {
            View checkView;
            View settingView;
            View reqIconView;
            View reqStateView;
            TextView reqTextView;
            TextView nameView;
        }
    }
}
