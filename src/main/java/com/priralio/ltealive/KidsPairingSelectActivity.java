/*
 * Shows the user's paired devices as fetched from the server, lets the user add, retry, accept,
 * reject or delete a pairing, and starts a voice or video call to a device whose pairing is
 * complete. onResume loads local profile images from CallDb and asks ASManager for family pairing
 * info and the buddy list. Replies come back through onServerResponseData, which stores pairing
 * info in asItemList and passes the list to handleBuddyListResponse; that method builds sorted
 * BuddyInfo rows for KidsPairingAdapter. A row tap goes to onBuddySelected and a call-button tap
 * goes to processCall. Both choose among startVideoCallFlow, processBuddyCall and the roaming or
 * mobile-data warning dialogs, sharing selectedBuddy, popupDialog and lastRequestTime, while a
 * broadcast receiver and a one-second handler loop keep the list current.
 */
package com.priralio.ltealive;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrolio.mirroring.Mirroring;
import com.priralio.ltealive.camera.CallCameraActivity;
import com.priralio.ltealive.data.BuddyInfo;
import com.priralio.ltealive.data.ProfileInfo;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.asmanager.AsEntry;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.AsItem;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.GlideBitmapPool;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.DummyFileUtility;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.ToastUtility;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class KidsPairingSelectActivity extends BaseActivity implements ServerResponseListener{

	/**
	 * Set true in onResume and false in onPause. The roaming and mobile-data warning dialogs
	 * return without showing anything while it is false.
	 */
	private boolean isResumed = false;
	/**
	 * Read only when a server reply cannot be parsed. While it is false, such a reply is dropped
	 * without a popup.
	 */
	private boolean isErrorPopupEnabled = false;
	/**
	 * Set to System.currentTimeMillis() right after each request sent through serverManager. It is
	 * passed to AppErrorLogSender, so an error log carries the time of the latest request.
	 */
	private long lastRequestTime = 0;
	/**
	 * Raised by the adapter's getView once for each row it binds in the still-requesting state,
	 * and reset by the list update handler. That handler keeps refreshing every second as long as
	 * the count was above zero.
	 */
	private int pendingBuddyCount = 0;

	/**
	 * Filled asynchronously by CallDb.selectAllProfileInfo in onResume. Until that callback runs
	 * it stays null, and no row gets a profile image path.
	 */
	private ArrayList<ProfileInfo> profileList = null;
	/**
	 * Raw server entries from the last buddy list reply, passed unchanged to KidsBuddyAddActivity.
	 * It is null until the first reply arrives.
	 */
	private ArrayList<AsEntry> buddyList = null;
	private Handler listUpdateHandler = null;
	/**
	 * The buddy last tapped or chosen for a call. It must be set before a permission request,
	 * because onRequestPermissionsResult reads it to resume the call. The type 7 reply also uses
	 * its VN to clear local call history and profile data.
	 */
	private BuddyInfo selectedBuddy = null;

	private ListView buddyListView = null;
	private LinearLayout vnInputLayout = null;
	private LinearLayout noCallLayout = null;
	private KidsPairingAdapter adapter = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts also trigger list
	 * reloads while the screen is paused.
	 */
	private BrKidsBuddyUpdate buddyUpdateReceiver = null;

	private ASManager serverManager = null;
	private AppErrorLogSender appErrorLogSender = null;
	private Dialog popupDialog = null;

	private ImageView kidsInfoLogo = null;

	private Button backButton = null;
	private TextView titleText = null;

	/**
	 * Family app link records from the type 36 reply, matched by VN in handleBuddyListResponse.
	 * They are replaced only when a reply with code 22000000 carries at least one item, so an
	 * empty reply keeps the previous records.
	 */
	private ArrayList<AsItem> asItemList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kids_pairing_select);

		Logger.d(3, "onCreate");

		initBroadcastReceiver();

		noCallLayout = (LinearLayout) findViewById(R.id.no_tv_call_available_layout);;
		kidsInfoLogo = (ImageView) findViewById(R.id.kids_info_logo);

        // The logo is sized in code. Its width is the raw display width in pixels, read from the
        // default display's metrics, and its height comes from the width ratio helper;
        // requestLayout then applies both.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        float ratio = LteAliveUtils.getCalculateRatioWidth(this, 360);
        kidsInfoLogo.getLayoutParams().width = metrics.widthPixels;
        kidsInfoLogo.getLayoutParams().height = (int)ratio * 239;
        kidsInfoLogo.requestLayout();

        // actionbar
		titleText = (TextView) findViewById(R.id.action_bar_title);
		titleText.setText(getString(R.string.action_bar_title_calllist));
		backButton = (Button) findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vnInputLayout = (LinearLayout) findViewById(R.id.kids_pairing_vn_input);
		// Opens the add screen with an empty number and nickname and type 0. The current buddyList
		// goes along as well, and it is null if no list reply has arrived yet.
		vnInputLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KidsPairingSelectActivity.this, KidsBuddyAddActivity.class);
                intent.putExtra("tvGNum", "");
                intent.putExtra("nickname", "");
                intent.putExtra("type", 0);
				intent.putExtra("buddylist", buddyList);
				startActivity(intent);
			}
		});

		// listview
		buddyListView = (ListView) findViewById(R.id.kids_pairing_listview);
		// Row taps go through onItemClickListener. The call button inside each row has its own
		// listener, set in getView, which goes to processCall instead.
		buddyListView.setOnItemClickListener(onItemClickListener);

		LteAliveUtils.updateIconBadge(KidsPairingSelectActivity.this, 2);
		// serverManager delivers every reply to onServerResponseData on this activity. It is
		// created here, before onResume sends the first requests.
		serverManager = new ASManager(this);
		serverManager.setServerManagerInterface(this);

		appErrorLogSender = new AppErrorLogSender(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonDialog.close(popupDialog);
		// Unregisters the receiver registered in onCreate. deinit catches the exception that
		// unregisterReceiver throws for a receiver that is not registered.
		deinitBroadcastReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(KidsPairingSelectActivity.class.getSimpleName(), this);
		LteAliveUtils.updateIconBadge(KidsPairingSelectActivity.this, 2);
		// The new-content notification is cancelled on every entry. If the stored missed-call
		// count is above zero, it is shown again, built with CallHistoryActivity and that count.
		LiveNotificationHelper m = new LiveNotificationHelper(getApplicationContext(), null);
		m.cancelNewLTEALiveNoti();
		int count = PreferenceHelper.getDefaultSharedPreferences(KidsPairingSelectActivity.this).getInt("missed_call_count", 0);

		int countOfBuddy = PreferenceHelper.getDefaultSharedPreferences(KidsPairingSelectActivity.this).getInt("buddy_count", 0);
		Logger.d(Logger.levelDebug, "Cancel Noti " + count + countOfBuddy);
		if (count > 0) {
			m = new LiveNotificationHelper(getApplicationContext(), CallHistoryActivity.class);
			m.showNewLTEALiveNoti(1, count, false);
		}
		// Profile rows arrive on a handler callback. If the buddy list reply is handled first, its
		// rows are built without image paths until the next list reply.
		CallDb.selectAllProfileInfo(KidsPairingSelectActivity.this, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg == null)return;

				profileList = (ArrayList<ProfileInfo>) msg.obj;
				Logger.d(3, "Profile Size = "+profileList.size());
			}

		});

		// Both requests are sent on every resume. Family app info is attached to rows only if the
		// type 36 reply was handled before the type 4 one.
		serverManager.requestFamilyPairingInfo();
		serverManager.requestBuddyList();
		lastRequestTime = System.currentTimeMillis();
	}

    @Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		// Drops any queued list refresh. The loop starts again with the next buddy list reply.
		scheduleListUpdate(false);
	}

	/**
	 * Stores the tapped row's BuddyInfo in selectedBuddy before handling it. A later type 7 reply
	 * then clears local data for that buddy's VN.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (adapter != null){
				ArrayList<BuddyInfo> bList = adapter.getData();
				selectedBuddy = bList.get(position);
				if (bList != null){
                    onBuddySelected(bList.get(position));
				}
			}
		}
	};

	/**
	 * Turns a buddy list envelope into BuddyInfo rows and a new adapter. Only result code 22000000
	 * updates the screen. Any other code is reported through AppErrorLogSender with the last
	 * request time, and the list already shown stays as it is.
	 */
	private void handleBuddyListResponse(AsEnvelope envelope) {

		if (envelope == null){
			return;
		}

		if (envelope.code.equals("22000000")){
			Logger.d(Logger.levelDebug, "BuddyList Success");

            ArrayList<AsEntry> asBuddies = envelope.body.entries;
            buddyList = asBuddies;

			// An empty or absent list shows the empty layout and logo and hides the list, but
			// still restarts the refresh handler. The previous adapter stays set on the hidden
			// list.
			if (asBuddies== null || asBuddies.size() == 0){
				Logger.d(Logger.levelDebug, "BuddyList size = 0");
				noCallLayout.setVisibility(View.VISIBLE);
				kidsInfoLogo.setVisibility(View.VISIBLE);
				buddyListView.setVisibility(View.GONE);
				scheduleListUpdate(true);
				return;
			}

			ArrayList<BuddyInfo> items = new ArrayList<BuddyInfo>();

            long currentTime = System.currentTimeMillis();
            long serverTime = 0;
            if(asBuddies.get(0) != null) {
                String requestDate = asBuddies.get(0).requestTime;
            }

			Logger.d(3, "serverTime  " + serverTime);
			Logger.d(3, "currentTime  " + currentTime);
			Logger.d(Logger.levelDebug, "gap : " + AppConstants.getASServerSyncTime());

            // Each entry is copied field by field into a BuddyInfo. The nickname becomes mPlace,
            // which is both the row label and the sort key.
            for (AsEntry asBuddy : asBuddies) {

                BuddyInfo buddy = new BuddyInfo();
                buddy.setmId(asBuddy.mac);
                buddy.setVN(asBuddy.vn);
                buddy.setmPlace(asBuddy.nickname); // 기기별칭 nickname
                // Integer.parseInt throws if the server sends a non-numeric or null status. requestType
                // below is guarded against null, but this field is not.
                buddy.setStatus(Integer.parseInt(asBuddy.status)); // 상태값
                buddy.setSaId(asBuddy.said);
                buddy.setRegId(asBuddy.regId);
                buddy.setRequestDate(asBuddy.requestTime);// 요청시간 requestTime
                buddy.setCallAvailable(asBuddy.callAvailable);
                buddy.setVCallAvailable(asBuddy.vcallAvailable);
                buddy.setServiceId(asBuddy.serviceId);
                buddy.setPortable(asBuddy.portable);

                // Family app info comes from the first asItemList record whose vn equals the
                // buddy's VN. Each record checked before it sets an empty string, and with no
                // match or no list the value stays empty. Example: records for VNs A and B and a
                // buddy with VN B end with B's familyAppInfo.
                if (asItemList != null && asItemList.size() > 0){
                    for (AsItem item: asItemList){
                        if (item.vn.equals(buddy.getVN())){
                            buddy.setFamilyAppInfo(item.familyAppInfo);
                            Logger.i(Logger.levelHigh, "[dev1@] 패밀리 앱 연결 이력이 있는 VN " + buddy.getVN() + " : " + buddy.getFamilyAppInfo());
                            break;
                        } else {
                            buddy.setFamilyAppInfo("");
                        }
                    }
                } else {
                    buddy.setFamilyAppInfo("");
                }
                Logger.i(Logger.levelHigh, "[dev2@] " + buddy.getCallAvailable() + " : " + buddy.getServiceId());

                // requestType is parsed only when present. Otherwise the BuddyInfo keeps its
                // initial value, and onBuddySelected and getView branch on that.
                if (asBuddy.requestType != null){
                    buddy.setRequestType(Integer.parseInt(asBuddy.requestType));
                }

                // The profile loop does not stop at the first match. If two profiles share a VN,
                // the image path of the later one is kept.
                if (profileList != null){
                    for (int i = 0; i < profileList.size();i++){
                        if (asBuddy.vn.equals(profileList.get(i).getVN())){
                            buddy.setProfileImgPath(profileList.get(i).getImgPath());
                            Logger.d(3, "info : " + buddy.getProfileImgPath() );
                        }
                    }
                }
                items.add(buddy);
            }

			// Rows are ordered by nickname with a Collator for the default locale, so order
			// follows locale rules rather than raw character codes. The Comparator is raw, so the
			// Object overload casts both arguments and delegates to the typed overload.
			Collections.sort(items ,new Comparator(){

				private final Collator collator = Collator.getInstance();

				@Override
				public int compare(Object lhs, Object rhs) {
					return compare((BuddyInfo) lhs, (BuddyInfo) rhs);
				}

				public int compare(BuddyInfo lhs, BuddyInfo rhs){
					return collator.compare(lhs.getmPlace(), rhs.getmPlace());
				}
			});

			// A new adapter replaces the old one on each reply with code 22000000. Its list is the
			// same ArrayList built above, so status changes made in getView land in these
			// BuddyInfo objects.
			adapter = new KidsPairingAdapter(items, false);
			buddyListView.setAdapter(adapter);
			if (adapter == null || adapter.getCount() <= 0){
				noCallLayout.setVisibility(View.VISIBLE);
				kidsInfoLogo.setVisibility(View.VISIBLE);
				buddyListView.setVisibility(View.GONE);

			} else {
				noCallLayout.setVisibility(View.GONE);
				kidsInfoLogo.setVisibility(View.GONE);
				buddyListView.setVisibility(View.VISIBLE);
			}
            // Starts the one-second refresh loop. The loop redraws the rows only if getView has
            // counted pending rows by the time it fires.
            scheduleListUpdate(true);

		} else {
			if (appErrorLogSender != null)
			 appErrorLogSender.sendAppErrorLog("MAS0004", "broadcast/buddy_get", lastRequestTime, "18", envelope.code);
		}

	}

	/**
	 * deinit runs first, so repeated calls never leave two registered receivers from this method.
	 * A new receiver is then created and registered.
	 */
	private void initBroadcastReceiver(){

		Logger.d(Logger.levelDebug, "initBR");

		deinitBroadcastReceiver();

		if (buddyUpdateReceiver == null) {
			buddyUpdateReceiver = new BrKidsBuddyUpdate();
			buddyUpdateReceiver.init();
		}

	}

	private void deinitBroadcastReceiver(){

		Logger.d(Logger.levelDebug, "deinitBR");

		if (buddyUpdateReceiver != null){
			buddyUpdateReceiver.deinit();
			buddyUpdateReceiver = null;
		}
	}

	/**
	 * Any broadcast with action MyActionName makes the screen request the buddy list again. The
	 * intent's extras are not read here.
	 */
	public class BrKidsBuddyUpdate extends BroadcastReceiver {

        public final static String MyActionName = "com.priralio.ltealive.PairingSelectActivity.br.BrKidsBuddyUpdate";
        public final static String MyActionType = "status_id";
        public final static String MyActionPort = "port_num";

        /**
         * From Android 13 (TIRAMISU) the receiver is registered as not exported. On older
         * versions, senders must hold the app's broadcast permission instead.
         */
        public void init() {
        	Logger.d(Logger.levelDebug, "init");
            IntentFilter intentFilter = new IntentFilter(MyActionName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this, intentFilter, LTEALiveApplication.PERMISSION_APP_BROADCAST, null);
            }
        }

        public void deinit() {
        	Logger.d(Logger.levelDebug, "deinit");
            try{
                unregisterReceiver(this);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null){
				return;
			}

			Logger.d(Logger.levelDebug, "onReceive " + intent.getAction());

			// Without serverManager the broadcast is ignored. Otherwise each broadcast sends a new
			// list request and stamps lastRequestTime.
			if (serverManager != null){
				serverManager.requestBuddyList();
				lastRequestTime = System.currentTimeMillis();
			}
		}

	};

	/**
	 * Holds at most one queued refresh. removeMessages clears any earlier one; a new message is
	 * then queued one second out when isDelayed is true, and nothing is queued when it is false.
	 */
	private void scheduleListUpdate(boolean isDelayed) {

		if (listUpdateHandler == null){
			listUpdateHandler = new Handler() {

				@Override
				public void dispatchMessage(Message msg) {
					Logger.d(2, "remote listview update");
					if (adapter == null || adapter.getCount() <= 0){

					} else if (pendingBuddyCount > 0){
						pendingBuddyCount = 0;
						adapter.notifyDataSetChanged();
						listUpdateHandler.sendEmptyMessageDelayed(0, 1000);
						return;
					}
					listUpdateHandler.removeMessages(0);
				}

			};
		}

		listUpdateHandler.removeMessages(0);
		if (isDelayed) {
			listUpdateHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Places a voice call only for a status 1 buddy whose call availability is "Y", and only when
	 * the device is in neither an OEM call nor a voice call. CallCameraActivity then starts in a
	 * new task and this screen finishes. A status 1 buddy with any other availability produces no
	 * action, and any other status shows a toast.
	 */
	private void processBuddyCall(BuddyInfo buddy){
		if(buddy.getStatus() == 1) {	// 등록완료
			ArrayList<String> vnList = new ArrayList<String>();
			vnList.add(buddy.getVN());

			// Devices below Android M that also lack Camera2 support get CallCameraActivity. All
			// other devices get CallCameraActivity. Both receive the same extras.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !Mirroring.supportCamera2()) {
				if (buddy.getCallAvailable() != null && buddy.getCallAvailable().equals("Y")) {
					if(DeviceInfo2.isOEMCall(this)) { // 음성통화 중일 경우 예외처리
						showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
					} else {
						if(DeviceInfo2.isVoiceCall(this)) {
							showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
							return;
						}

						Intent iCall = new Intent(KidsPairingSelectActivity.this.getApplicationContext(), CallCameraActivity.class);
						iCall.putExtra("CameraMode", "CALL");
						iCall.putExtra("MuteMode", true);
						iCall.putExtra("STB_NAME", buddy.getmPlace());
						iCall.putExtra("VN", buddy.getVN());
						iCall.putExtra("DEVICE_TYPE", 0);
						iCall.putExtra("STB_COUNT", 1);
						iCall.putExtra("CALL_AVAILABLE", true);
						iCall.putExtra("IS_KIDS_CALL", true);
						iCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(iCall);
						if (!isFinishing()){
							finish();
						}
					}
				}
			} else {
				if (buddy.getCallAvailable() != null && buddy.getCallAvailable().equals("Y")) {
					if(DeviceInfo2.isOEMCall(this)) { // 음성통화 중일 경우 예외처리
						showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
					} else {
						if(DeviceInfo2.isVoiceCall(this)) {
							showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
							return;
						}

						Intent iCall = new Intent(KidsPairingSelectActivity.this.getApplicationContext(), CallCameraActivity.class);
						iCall.putExtra("CameraMode", "CALL");
						iCall.putExtra("MuteMode", true);
						iCall.putExtra("STB_NAME", buddy.getmPlace());
						iCall.putExtra("VN", buddy.getVN());
						iCall.putExtra("DEVICE_TYPE", 0);
						iCall.putExtra("STB_COUNT", 1);
						iCall.putExtra("CALL_AVAILABLE", true);
						iCall.putExtra("IS_KIDS_CALL", true);
						iCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(iCall);
						if (!isFinishing()) {
							finish();
						}
					}
				}
			}
		} else {
			ToastUtility.show(this, getString(R.string.kids_buddy_exception1), Toast.LENGTH_SHORT);
		}
	}

    /**
     * Applies the same status and ongoing-call checks as processBuddyCall, then splits by network.
     * On WIFI it opens VideoCallActivity as caller if video is available, and does nothing
     * otherwise. On any other network, or when the network type is null, it first asks through the
     * roaming or mobile-data warning dialog.
     */
    private void startVideoCallFlow(BuddyInfo buddy) {

        if(buddy.getStatus() == 1) {	// 등록완료
            ArrayList<String> vnList = new ArrayList<String>();
            vnList.add(buddy.getVN());
            if(DeviceInfo2.isOEMCall(this)) { // 음성통화 중일 경우 예외처리
                showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
                return;
            }
            if(DeviceInfo2.isVoiceCall(this)) {
                showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
                return;
            }

            // 화상통화 : WIFI 일때 바로 호출, LTE 일때 예외 처리 필요
            String network = DeviceInfo2.getConnectedNetworkType(this);
            if(network != null && network.equals("WIFI")){
                if(buddy.getVCallAvailable() != null && buddy.getVCallAvailable().equals("Y")) {
                    Intent iVCall = new Intent(getApplicationContext(), VideoCallActivity.class);
                    iVCall.putExtra("CALL_MODE", "MODE_CALLER");
                    iVCall.putExtra("STB_NAME", buddy.getmPlace());
                    iVCall.putExtra("CALL_TYPE", "REQUESTING");
                    iVCall.putExtra("VN", buddy.getVN());
                    iVCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iVCall);
                    if(!isFinishing()) {
                        finish();
                    }
                }
            } else {
                if(DeviceInfo2.getIsRoaming()) {//roaming
                    showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), buddy);
                } else { //LTE call alert
                    showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), buddy);
                }
            }

        } else {
            ToastUtility.show(this, getString(R.string.kids_buddy_exception1), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a confirm/cancel dialog only while the screen is resumed, replacing any open popup.
     * The posted confirm task opens VideoCallActivity when video is available. Otherwise it falls
     * back to processBuddyCall, which still does nothing if voice calling is not available.
     */
    private void showRoamingWarningDialog(String title, String message, final BuddyInfo info) {

        Logger.d(Logger.levelDebug, "showRoamingWarningDialog");

        if(!isResumed) return;

        CommonDialogUtils.close(popupDialog);
        popupDialog = CommonDialogUtils.showRequestingDialog(KidsPairingSelectActivity.this, title, message, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener(){
            @Override
            public void onFinish(int buttonId) {
                if(buttonId == 0){
                    //확인
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (info.getVCallAvailable() != null && info.getVCallAvailable().equals("Y")) {
                                Intent iVCall = new Intent(KidsPairingSelectActivity.this.getApplicationContext(), VideoCallActivity.class);
                                iVCall.putExtra("CALL_MODE", "MODE_CALLER");
                                iVCall.putExtra("STB_NAME", info.getmPlace());
                                iVCall.putExtra("VN", info.getVN());
                                iVCall.putExtra("CALL_TYPE", "REQUESTING");
                                iVCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(iVCall);
                                if(!isFinishing()) {
                                    finish();
                                }
                            } else {
                                processBuddyCall(info);
                            }
                        }
                    });
                    // The call is posted to the main thread, and the dialog is closed before the
                    // posted call runs. Cancel (button 2) also finishes the activity, unlike the
                    // error popup.
                    CommonDialogUtils.close(popupDialog);
                }else if(buttonId == 2){
                    //취소
                    CommonDialogUtils.close(popupDialog);
                    finish();
                }
            }
        });
    }

    /**
     * Same body as showRoamingWarningDialog. Callers choose which of the two to show by roaming
     * state and pass the matching message.
     */
    private void showChangingWarningDialog(String title, String message, final BuddyInfo info) {

        Logger.d(Logger.levelDebug, "showChangingWarningDialog");

        if(!isResumed) return;

        CommonDialogUtils.close(popupDialog);
        popupDialog = CommonDialogUtils.showRequestingDialog(KidsPairingSelectActivity.this, title, message, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener(){
            @Override
            public void onFinish(int buttonId) {
                if (buttonId == 0){
                    //확인
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (info.getVCallAvailable() != null && info.getVCallAvailable().equals("Y")) {
                                Intent iVCall = new Intent(KidsPairingSelectActivity.this.getApplicationContext(), VideoCallActivity.class);
                                iVCall.putExtra("CALL_MODE", "MODE_CALLER");
                                iVCall.putExtra("STB_NAME", info.getmPlace());
                                iVCall.putExtra("VN", info.getVN());
                                iVCall.putExtra("CALL_TYPE", "REQUESTING");
                                iVCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(iVCall);
                                if(!isFinishing()) {
                                    finish();
                                }
                            } else {
                                processBuddyCall(info);
                            }
                        }
                    });
                    CommonDialogUtils.close(popupDialog);
                } else if(buttonId == 2) {
                    //취소
                    CommonDialogUtils.close(popupDialog);
                    finish();
                }
            }
        });
    }

    /**
     * Entry point for a row's call button. A null buddy is ignored. Otherwise the buddy is stored
     * in selectedBuddy, and free storage is checked against 100 × 1024 × 1024 = 104,857,600.
     * Permission type 3 then decides the path. If granted, the call is routed at once. If not
     * granted but the "permission_call" preference is true or isAllGrantedType(3) holds, the call
     * is routed only when showPermissionPopup returns true. Otherwise an explanation dialog comes
     * first.
     */
    private void processCall(BuddyInfo buddy) {
		if(buddy == null) {
			return;
		}
		selectedBuddy = buddy;

        if(DeviceInfo2.getAvailableStorage() < (1024 * 1024 * 100)) {
            showErrorPopup(getString(R.string.popup_title_not_enough_memory), getString(R.string.msg_popup_notsupport_notenough_memory));
            return;
        }

        // This routing also appears in onBuddySelected and onRequestPermissionsResult.
        // Video-capable buddies go to startVideoCallFlow, others call directly on WIFI, and on any
        // other network the roaming or mobile-data warning is shown first.
        if(PermissionManager.getInstance(KidsPairingSelectActivity.this).isPermissionGrantedType(3)) {
            if(selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
                startVideoCallFlow(selectedBuddy);
            } else {
                String network = DeviceInfo2.getConnectedNetworkType(this);
                if(network != null && network.equals("WIFI")){
                    processBuddyCall(selectedBuddy);
                } else {
                    if(DeviceInfo2.getIsRoaming()) {//roaming
                        showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
                    } else { //LTE call alert
                        showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
                    }
                }
            }
        } else {
			if(PrefUtil.getBooleanDefault(this, "permission_call")
					|| PermissionManager.getInstance(KidsPairingSelectActivity.this).isAllGrantedType(3)) {
				// When showPermissionPopup returns false, no call is placed here. The call can
				// still resume in onRequestPermissionsResult for request code 3, which routes
				// selectedBuddy.
				if(PermissionManager.getInstance(KidsPairingSelectActivity.this).showPermissionPopup(KidsPairingSelectActivity.this, 3)) {
					if(selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
						startVideoCallFlow(selectedBuddy);
					} else {
						String network = DeviceInfo2.getConnectedNetworkType(this);
						if(network != null && network.equals("WIFI")){
							processBuddyCall(selectedBuddy);
						} else {
							if(DeviceInfo2.getIsRoaming()) {//roaming
								showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
							} else { //LTE call alert
								showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
							}
						}
					}
				}
			} else {
				CommonDialog.close(popupDialog);
				// Button 0 closes the explanation and retries showPermissionPopup, routing the
				// call when it returns true. Button 2 only closes the dialog.
				popupDialog = CommonDialogUtils.showSelectionPermissionConfirm(this, 3,
						new CommonDialogUtils.OnFinishDialogListener(){
					@Override
					public void onFinish(int buttonId) {
						if(buttonId == 0){
							CommonDialog.close(popupDialog);
							if(PermissionManager.getInstance(KidsPairingSelectActivity.this).showPermissionPopup(KidsPairingSelectActivity.this, 3))	{
								if(selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
									startVideoCallFlow(selectedBuddy);
								} else {
									String network = DeviceInfo2.getConnectedNetworkType(KidsPairingSelectActivity.this);
									if(network != null && network.equals("WIFI")){
										processBuddyCall(selectedBuddy);
									} else {
										if(DeviceInfo2.getIsRoaming()) {//roaming
											showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
										} else { //LTE call alert
											showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
										}
									}
								}
							}
						}else if(buttonId == 2){
							CommonDialog.close(popupDialog);
						}
					}
				});
			}
		}
	}

	/**
	 * Replaces any open popup with a single-button dialog whose button only closes it. The screen
	 * stays open.
	 */
	private void showErrorPopup(String title, String message){
		Logger.d(Logger.levelDebug, "showErrorPopup");
		CommonDialog.close(popupDialog);
		popupDialog = CommonDialog.show(KidsPairingSelectActivity.this, title, message, "확인", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonDialog.close(popupDialog);
			}
		}, false);
	}

	/**
	 * Handles a row tap by request type and status. The status may already have been rewritten by
	 * getView, which stores the computed state of a requesting row back into the same BuddyInfo.
	 * So a row shown as failed (3) opens the rejected-request dialog here. Request types other
	 * than 0 and 1, and statuses without a case, do nothing.
	 */
	private void onBuddySelected (BuddyInfo buddy) {
		Logger.d(3, "processBuddyPopupActivity");

		if(buddy.getReqestType() == 0){
			switch (buddy.getStatus()){
                case 0:
				case 4:{
					CommonDialogUtils.close(popupDialog);
					// Button 0 sends the add request again with "Y" and the stored family app
					// info, button 2 deletes the pairing, and button 1 only closes the dialog.
					popupDialog = CommonDialogUtils.showBuddyRetry(this, buddy.getmPlace(), buddy.getVN(), new CommonDialogUtils.OnFinishDialogListener(){
						@Override
						public void onFinish(int buttonId) {
							if (buttonId == 0){
								CommonDialogUtils.close(popupDialog);

								if (buddy.getRequestDate() != null){
									// The request date is read as epoch milliseconds, and within
									// 60000 ms of it a new request is refused. Example: a request
									// 45,000 ms ago gives a gap of 45,000, which is below 60,000,
									// so only the toast shows; at 61,000 ms the add request is
									// sent.
									long gap = System.currentTimeMillis() - Long.parseLong(buddy.getRequestDate());
									if (gap < 60000){
										ToastUtility.show(KidsPairingSelectActivity.this, "요청중입니다. 다시 재요청은 60초후에 가능합니다.", Toast.LENGTH_SHORT);
										return;
									}
								}

			        	            	if (serverManager != null){
			        	            		serverManager.requestBuddyAdd(buddy.getmPlace(), buddy.getVN(), "Y", buddy.getFamilyAppInfo());
											lastRequestTime = System.currentTimeMillis();
										}

							} else if (buttonId == 2){
								if (serverManager != null){
									if (serverManager != null){
										serverManager.requestBuddyDelete(buddy.getVN());
										lastRequestTime = System.currentTimeMillis();
									}
								}
								CommonDialogUtils.close(popupDialog);

							} else if (buttonId == 1){
								CommonDialogUtils.close(popupDialog);
							}
						}

					});
					break;
				}
                case 2:
				case 3: {
					CommonDialogUtils.close(popupDialog);
					// Rejected or failed rows can be requested again at once. Unlike the status 0
					// and 4 dialog, this one has no 60-second check.
					popupDialog = CommonDialogUtils.showBuddyRetryRejectedBuddy(this, buddy.getmPlace(), buddy.getVN(), new CommonDialogUtils.OnFinishDialogListener(){
						@Override
						public void onFinish(int buttonId) {
							if (buttonId == 0){
								CommonDialogUtils.close(popupDialog);
								// 재요청
								if (serverManager != null){
									serverManager.requestBuddyAdd(buddy.getmPlace(), buddy.getVN(), "Y", buddy.getFamilyAppInfo());
									lastRequestTime = System.currentTimeMillis();
								}
								CommonDialogUtils.close(popupDialog);
							} else if(buttonId == 2) {
								if (serverManager != null){
									// 삭제
									serverManager.requestBuddyDelete(buddy.getVN());
									lastRequestTime = System.currentTimeMillis();
								}
								CommonDialogUtils.close(popupDialog);
							} else if(buttonId == 1) {
								// 취소
								CommonDialogUtils.close(popupDialog);
							}
						}
					});
					break;
				}
                case 1: {
                    // Completed pairing: the same routing as processCall, but without the storage
                    // and permission checks.
                    selectedBuddy = buddy;
                    if(selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
                        startVideoCallFlow(selectedBuddy);
                    } else {
                        String network = DeviceInfo2.getConnectedNetworkType(this);
                        if(network != null && network.equals("WIFI")){
                            processBuddyCall(selectedBuddy);
                        } else {
                            if(DeviceInfo2.getIsRoaming()) {
                                showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
                            } else {
                                showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
			}
		} else if (buddy.getReqestType() == 1) {

			if (buddy.getStatus() == 0){
				CommonDialogUtils.close(popupDialog);
				// Answers an incoming request. Button 0 sends "1" and button 2 sends "2" to
				// requestKidsBuddyAllow, together with the buddy's service id.
				popupDialog = CommonDialogUtils.showBuddyAllowRejectPopup(this, buddy.getmPlace(), buddy.getVN(), new CommonDialogUtils.OnFinishDialogListener(){
					@Override
					public void onFinish(int buttonId) {
						if (buttonId == 0){
							if (serverManager != null){
								serverManager.requestKidsBuddyAllow(buddy.getVN(), "1", buddy.getServiceId());
								lastRequestTime = System.currentTimeMillis();
							}
							CommonDialogUtils.close(popupDialog);

						} else if (buttonId == 2){
							if (serverManager != null){
								serverManager.requestKidsBuddyAllow(buddy.getVN(), "2", buddy.getServiceId());
								lastRequestTime = System.currentTimeMillis();
							}
							CommonDialogUtils.close(popupDialog);

						} else if (buttonId == 1){
							CommonDialogUtils.close(popupDialog);
						}
					}

				});

			} else if (buddy.getStatus() == 1) {
				selectedBuddy = buddy;
                if(selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
                    startVideoCallFlow(selectedBuddy);
                } else {
                    String network = DeviceInfo2.getConnectedNetworkType(this);
                    if(network != null && network.equals("WIFI")){
                        processBuddyCall(selectedBuddy);
                    } else {
                        if(DeviceInfo2.getIsRoaming()) {
                            showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
                        } else {
                            showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
                        }
                    }
                }
			}
		}
	}

	@Override
	public void onServerResponseData(int type, String result) {

		Logger.d(3, "onServerResponseData : " + result);

		ResponseParser parser = new ResponseParser();
		AsEnvelope envelope = parser.parseResponseData(result);

		// An unparseable reply is ignored unless isErrorPopupEnabled is true. In that case,
		// confirming the network error dialog finishes the screen and ends the process through
		// System.exit(0).
		if (envelope == null){
			if (!isErrorPopupEnabled) return;

			Logger.e(Logger.levelDebug, "Response NULL");

			CommonDialog.close(popupDialog);
			popupDialog = CommonDialog.show(KidsPairingSelectActivity.this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err), "확인", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonDialog.close(popupDialog);
			            finish();
			            System.exit(0);
					}
				}, false);

			return;

		}

		// This result code shows the server's message and, on confirm, restarts
		// LaunchActivity with the login action, using CLEAR_TOP to drop the activities above it.
		// It is checked before the per-type switch, so it overrides every request type.
		if (envelope != null
				&& envelope.code.equals("30000004")) {
			Logger.d(Logger.levelDebug, "showSessionErrorPopup");

			CommonDialog.close(popupDialog);
			popupDialog = CommonDialog.show(KidsPairingSelectActivity.this, getString(R.string.msg_popup_title_notice), envelope.message, "확인", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonDialog.close(popupDialog);
					Intent i = new Intent("com.priralio.ltealive.loginaction");
					i.setClass(KidsPairingSelectActivity.this, LaunchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}, false);

			return;

		}

        // Types 5, 7, 28 and 36 act only on code 22000000. For types 5, 7 and 28, any other code
        // is reported to AppErrorLogSender with the last request time.
        switch (type){
            // The waiting-buddy flags are written from the envelope before its code is checked;
            // handleBuddyListResponse then checks the code itself. This case only clears
            // "received_buddy" and never sets it.
            case 4: {
                if (LteAliveUtils.isExistReceivedBuddy(envelope)){
                    PreferenceHelper.getDefaultSharedPreferences(this).edit().putBoolean("isExistWaitingBuddy", true).apply();
                } else {
                    PreferenceHelper.getDefaultSharedPreferences(this).edit().putBoolean("isExistWaitingBuddy", false).apply();
                    PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("received_buddy", false).apply();
                }
                handleBuddyListResponse(envelope);
                break;
            }
			// Types 5 and 28 reload the buddy list on code 22000000. Type 7 first deletes local
			// call history and profile data for selectedBuddy's VN, then reloads.
			case 5:
				if (envelope.code.equals("22000000")){
					 if (serverManager != null){
		            		serverManager.requestBuddyList();
		            		lastRequestTime = System.currentTimeMillis();
		            	}
				} else {
					if(appErrorLogSender != null)	appErrorLogSender.sendAppErrorLog("MAS0005", "broadcast/buddy_post", lastRequestTime, "18", envelope.code);
				}
				break;
			case 7:
				if (envelope.code.equals("22000000")){

					if (selectedBuddy != null){
						CallDb.deleteCallHistoryDataByVN(this, selectedBuddy.getVN());
						CallDb.deleteProfileDataByVN(this, selectedBuddy.getVN());
					}

					if (serverManager != null){
		            		serverManager.requestBuddyList();
		            		lastRequestTime = System.currentTimeMillis();
		            	}
				} else {
					if(appErrorLogSender != null)	appErrorLogSender.sendAppErrorLog("MAS0007", "broadcast/buddy_delete", lastRequestTime, "18", envelope.code);
				}
				break;
			case 28:

				if (envelope.code.equals("22000000")){

					if (serverManager != null){
	            		serverManager.requestBuddyList();
	            		lastRequestTime = System.currentTimeMillis();
	            	}

				} else {
					if(appErrorLogSender != null)	appErrorLogSender.sendAppErrorLog("MAS0019", "broadcast/kids/buddy/allowed", lastRequestTime, "18", envelope.code);
				}
				break;
			// Type 36 only stores the items. Rows already built keep their family app info until
			// the next list reply rebuilds them.
			case 36:{
				if (envelope.code.equals("22000000")){
					if (envelope.body.items != null && envelope.body.items.size()> 0) {
						asItemList = envelope.body.items;
					}
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Resumes a call that waited on the permission prompt. Only request code 3 with its first
	 * result granted continues. Routing of selectedBuddy, the same as in processCall, still needs
	 * showPermissionPopup to return true.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.d(3, "onRequestPermissionsResult permissions : " + permissions + " grantResults : " + grantResults);

		// 전화 권한 승인/거절에 따른 처리.
		switch (requestCode) {

			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (PermissionManager.getInstance(this).showPermissionPopup(this, 3)) {
						if (selectedBuddy.getVCallAvailable() != null && selectedBuddy.getVCallAvailable().equals("Y")) {
							startVideoCallFlow(selectedBuddy);
						} else {
							String network = DeviceInfo2.getConnectedNetworkType(this);
							if (network != null && network.equals("WIFI")) {
								processBuddyCall(selectedBuddy);
							} else {
								if (DeviceInfo2.getIsRoaming()) {//roaming
									showRoamingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_roaming_call_dialog_msg), selectedBuddy);
								} else { //LTE call alert
									showChangingWarningDialog(getString(R.string.popup_warning_title), getString(R.string.popup_4g_call_dialog_msg), selectedBuddy);
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Binds BuddyInfo rows to kids_pairing_item views. The list is held by reference, so getView's
	 * status updates land in the same objects that onItemClickListener later reads through
	 * getData.
	 */
	class KidsPairingAdapter extends BaseAdapter {

		ArrayList<BuddyInfo> buddyItems;
		boolean allowCall = true;

		public KidsPairingAdapter(
				ArrayList<BuddyInfo> items, boolean isCallAvailable) {
			buddyItems = items;
            allowCall = isCallAvailable;
		}

		public ArrayList<BuddyInfo> getData() {
			return buddyItems;
		}

		public void setData(ArrayList<BuddyInfo> items) {
			buddyItems = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty. The refresh handler treats that as nothing to redraw.
			if (buddyItems == null){
				return 0;
			}
			return buddyItems.size();
		}

		@Override
		public Object getItem(int position) {
			if (buddyItems == null) {
				return null;
			}
			return buddyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder when given; otherwise it inflates a new row and
		 * stores a holder as its tag. The call button's tag carries the row's BuddyInfo, and its
		 * listener reads that tag at click time and passes it to processCall.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = null;
			ViewHolder holder = null;

			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.kids_pairing_item, parent, false);

				holder = new ViewHolder();
				holder.statusText = (TextView) v.findViewById(R.id.kids_pairing_status_text);
				holder.statusLayout = (LinearLayout) v.findViewById(R.id.kids_pairing_status);
				holder.nicknameText = (TextView) v.findViewById(R.id.kids_pairing_nickname);
				holder.requestTimeText = (TextView) v.findViewById(R.id.kids_pairing_request_time);
				holder.profileImage = (ImageView) v.findViewById(R.id.kids_pairing_profile);
				holder.callButton = (ImageView) v.findViewById(R.id.kids_pairing_callbtn);
				holder.statusArrow = (ImageView) v.findViewById(R.id.kids_pairing_status_arrow);
				holder.notAvailableIcon = (ImageView) v.findViewById(R.id.kids_pairing_notavailable);
				holder.itemLayout = (RelativeLayout) v.findViewById(R.id.kids_pairing_layout);
				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			BuddyInfo data = (BuddyInfo) getItem(position);

			holder.requestTimeText.setVisibility(View.GONE);
			holder.nicknameText.setText(data.getmPlace());
			holder.callButton.setTag(data);
			holder.itemLayout.setTag(data);
			holder.callButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.d(3, "onClick");

					BuddyInfo buddy = null;
					if(v.getTag() != null){
						buddy = (BuddyInfo) v.getTag();
					}
					processCall(buddy);

				}
			});

			// A profile image loads only when a file exists at the stored path. Disk and memory
			// caching are turned off so each bind reads the file again, and the image is cropped
			// to a circle. Otherwise the default image is set.
			if (DummyFileUtility.isExistFile(data.getProfileImgPath())) {
				Logger.d(3, "remoteInfo : " + data.getProfileImgPath() + " position : " + position);
				Glide.with(KidsPairingSelectActivity.this).load(data.getProfileImgPath())
						.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
						.bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
						.into(holder.profileImage);
			} else {
				Logger.d(3, "remoteInfo : " + data.getProfileImgPath() + " position : " + position);
				holder.profileImage.setImageResource(R.drawable.list_img_default_tv);
			}

			// For request type 0, a call availability of "N" overrides every status and shows the
			// unavailable text and icon with no call button.
			if(data.getReqestType() == 0) {
				if(data.getCallAvailable() != null && data.getCallAvailable().equals("N")) {
					holder.statusText.setText(getString(R.string.kids_call_available_no));
					holder.statusText.setTextColor(Color.parseColor("#f67b76"));
					holder.statusLayout.setVisibility(View.VISIBLE);
					holder.callButton.setVisibility(View.GONE);
					holder.statusArrow.setVisibility(View.GONE);
					holder.notAvailableIcon.setVisibility(View.VISIBLE);
				} else {
					int status = data.getStatus();

					switch (status){
						case 0:

                            // A status 0 row is re-evaluated from its request time by
                            // getStateBuddy. Only results 0, 4 and 3 change the views, but any
                            // result is stored as the new status, so later binds and taps use the
                            // computed state. Result 0 also raises pendingBuddyCount, which keeps
                            // the refresh loop running. With no request date, the result is 0.
                            int detailStatus = 0;
							if (data.getRequestDate() != null){
								detailStatus = LteAliveUtils.getStateBuddy(Long.parseLong(data.getRequestDate()), 0);
							}

							if (detailStatus == 0){
								pendingBuddyCount++;
								holder.statusLayout.setVisibility(View.VISIBLE);
								holder.statusText.setText("요청중");
								holder.callButton.setVisibility(View.GONE);
								holder.statusText.setTextColor(Color.parseColor("#52da6b"));
								holder.statusArrow.setVisibility(View.VISIBLE);

							} else if (detailStatus == 4){
								holder.statusLayout.setVisibility(View.VISIBLE);
								holder.statusText.setText("요청대기중");
								holder.statusArrow.setVisibility(View.VISIBLE);
								holder.statusText.setTextColor(Color.parseColor("#52da6b"));
								holder.callButton.setVisibility(View.GONE);

							} else if (detailStatus == 3){
								holder.statusLayout.setVisibility(View.VISIBLE);
								holder.statusText.setText("요청실패");
								holder.statusArrow.setVisibility(View.VISIBLE);
								holder.statusText.setTextColor(Color.parseColor("#f67b76"));
								holder.callButton.setVisibility(View.GONE);
								holder.notAvailableIcon.setVisibility(View.VISIBLE);
							}
                            data.setStatus(detailStatus);
							break;
						case 1:
							holder.statusLayout.setVisibility(View.GONE);
							holder.callButton.setVisibility(View.VISIBLE);
							holder.callButton.setClickable(true);
							holder.callButton.setBackgroundResource(R.drawable.btn_call_n);
							break;
						case 2:
							holder.statusLayout.setVisibility(View.VISIBLE);
							holder.statusText.setText("요청거절");
							holder.statusArrow.setVisibility(View.VISIBLE);
							holder.statusText.setTextColor(Color.parseColor("#f67b76"));
							holder.callButton.setVisibility(View.GONE);
							holder.notAvailableIcon.setVisibility(View.VISIBLE);
							break;
						case 3:
							holder.statusLayout.setVisibility(View.VISIBLE);
							holder.statusText.setText("요청실패");
							holder.statusArrow.setVisibility(View.VISIBLE);
							holder.statusText.setTextColor(Color.parseColor("#52da6b"));
							holder.callButton.setVisibility(View.GONE);
							holder.notAvailableIcon.setVisibility(View.VISIBLE);
							break;
						case 4:
							holder.statusLayout.setVisibility(View.VISIBLE);
							holder.statusText.setText("요청대기중");
							holder.statusArrow.setVisibility(View.VISIBLE);
							holder.statusText.setTextColor(Color.parseColor("#52da6b"));
							holder.callButton.setVisibility(View.GONE);
							break;

						default:
							break;
					}

				}

			} else if(data.getReqestType() == 1) {

				// Request type 1 has no status 4 case and no call-availability check.
				switch (data.getStatus()){
					case 0: {
						holder.statusLayout.setVisibility(View.VISIBLE);
						holder.statusText.setText("수락대기중");
						holder.requestTimeText.setVisibility(View.VISIBLE);
						// Elapsed time since the request goes to TimeFormatUtil in milliseconds,
						// or 0 when no date is stored. A request made ten minutes ago passes
						// 600,000.
						String requestTimeFormat = TimeFormatUtil.getRequestTimeFormat(data.getRequestDate() != null
								? System.currentTimeMillis() - Long.parseLong(data.getRequestDate()) : 0L);
						String requestText = data.getVN() + " 에서 요청 (" + requestTimeFormat + ")";
						holder.requestTimeText.setText(requestText);
						holder.statusArrow.setVisibility(View.VISIBLE);
						holder.statusText.setTextColor(Color.parseColor("#52da6b"));
						holder.callButton.setVisibility(View.GONE);
						break;
					}
					case 1:
						holder.statusLayout.setVisibility(View.GONE);
						holder.callButton.setVisibility(View.VISIBLE);
						holder.callButton.setClickable(true);
						holder.callButton.setBackgroundResource(R.drawable.btn_call_n);
						break;
					case 2:
						holder.statusLayout.setVisibility(View.VISIBLE);
						holder.statusText.setText("요청거절");
						holder.statusArrow.setVisibility(View.VISIBLE);
						holder.statusText.setTextColor(Color.parseColor("#f67b76"));
						holder.callButton.setVisibility(View.GONE);
						holder.notAvailableIcon.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.statusLayout.setVisibility(View.VISIBLE);
						holder.statusText.setText("요청실패");
						holder.statusArrow.setVisibility(View.VISIBLE);
						holder.statusText.setTextColor(Color.parseColor("#52da6b"));
						holder.callButton.setVisibility(View.GONE);
						holder.notAvailableIcon.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}

			return v;
		}

        /**
         * Holds the row's child views so a recycled row skips findViewById. Each inflated row gets
         * one holder, stored as its tag.
         */
        class ViewHolder {
            TextView statusText;
            LinearLayout statusLayout;
            TextView nicknameText;
            TextView requestTimeText;
            ImageView profileImage;
            ImageView callButton;
            ImageView statusArrow;
            ImageView notAvailableIcon;
            RelativeLayout itemLayout;
        }
    }
}
