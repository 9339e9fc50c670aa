/*
 * Shows the locally stored missed-call list and lets the user call a caller back from it. On each
 * resume, old entries are purged through CallDb with the activity's UIHandler. That handler reacts
 * to message 0 by loading the full history and to message 1 by taking the list, updating the count
 * and rebinding the ListView adapter. Tapping a row or its button runs processCall (storage and
 * permission checks), then checkNetworkAndCall (call-state and network checks, with warning
 * dialogs off Wi-Fi), and finally starts VideoCallActivity or CallCameraActivity. Every popup
 * shares the single dialog field, and the resumed flag keeps the network warning dialogs from
 * opening while the activity is paused.
 */
package com.priralio.ltealive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrolio.mirroring.Mirroring;
import com.priralio.ltealive.call.MissedCallItem;
import com.priralio.ltealive.camera.CallCameraActivity;
import com.priralio.ltealive.db.CallDb;
import com.priralio.ltealive.engine.LiveNotificationHelper;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.AsItem;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.GlideBitmapPool;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.DummyFileUtility;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CallHistoryActivity
	extends BaseActivity
	implements View.OnClickListener, ServerResponseListener{

	private ListView				listView						= null;
	private Button					backButton						= null;		// 백버튼
	private TextView				actionBarTitle					= null;		// 액션바 타이틀
	private RelativeLayout callHistoryTitle = null;
	private RelativeLayout emptyLayout = null;

	private TextView				countText						= null;
	/**
	 * Backing list for the adapter; UIHandler replaces it wholesale with the list delivered in
	 * message 1, so the adapter and processCall always read the latest delivered list.
	 */
	private ArrayList<MissedCallItem> callHistoryList = null;
	/**
	 * Handler created in onCreate, so its messages and posted runnables run on the main thread; it
	 * is passed to CallDb so database results come back through it.
	 */
	private UIHandler uiHandler = null;
	private Context context = null;
	private ASManager serverManager = null;

	/**
	 * Holds at most one visible popup; every show method closes the previous one before assigning
	 * a new one, and onDestroy closes whatever is left.
	 */
	private Dialog dialog = null;

	/**
	 * True only between onResume and onPause; the roaming and network warning dialogs return early
	 * when it is false.
	 */
	boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		Logger.d(3, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callhistory);
		uiHandler = new UIHandler();
		context = this;

		backButton = (Button)findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(this);

		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.action_bar_title_missedcall));

		listView = (ListView)findViewById(R.id.call_history_listview);

		callHistoryList = new ArrayList<MissedCallItem>();

		emptyLayout = (RelativeLayout)findViewById(R.id.histroy_empty_string);
 
		countText =  (TextView)findViewById(R.id.callhistroy_count);
		callHistoryTitle = (RelativeLayout)findViewById(R.id.callhistory_title);

		serverManager = new ASManager(this);
		serverManager.setServerManagerInterface(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		Logger.d(3, "onPause");
		resumed = false;
	}

	@Override
	protected void onResume(){
		super.onResume();
		Logger.d(3, "onResume");
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(
			CallHistoryActivity.class.getSimpleName(), this);
		resumed = true;

		// Starts the refresh chain: the handler passed here drives the history load in UIHandler,
		// so the list is rebuilt on every resume, not only in onCreate.
		CallDb.deleteOldMissedCalls(this, uiHandler);

		LteAliveUtils.updateIconBadge(this, 3);

		// A helper built with a null target class is used only to cancel the pending notification.
		LiveNotificationHelper noti = new LiveNotificationHelper(getApplicationContext(), null);
		noti.cancelNewLTEALiveNoti();


		// Both counters come from default shared preferences and read 0 when unset; only
		// buddy_count affects what happens next.
		int max_recent_call = PreferenceHelper.getDefaultSharedPreferences(context).getInt("missed_call_count", 0);
		int max_notification = PreferenceHelper.getDefaultSharedPreferences(context).getInt("buddy_count", 0);
		Logger.d(Logger.LEVEL_ERROR, "Cancel Noti " + max_recent_call + max_notification);
		// After the cancel above, the notification is shown again with LaunchActivity as its
		// target when buddy_count is positive, e.g. a stored 2 re-posts it with that count.
		if(max_notification > 0) {
			noti = new LiveNotificationHelper(getApplicationContext(), LaunchActivity.class);
			noti.showNewLTEALiveNoti(0, max_notification, false);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Logger.d(3, "onDestroy");
		
		CommonDialog.close(dialog);
	}

	/**
	 * A new adapter is set on every call so the ListView reads the current callHistoryList; with a
	 * size of 0 the header is hidden and the empty layout is shown instead.
	 */
	private void updateList(){
		int count = callHistoryList.size();
		listView.setAdapter(new CallHistoryAdapter());

		if(count > 0){
			callHistoryTitle.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else{
			callHistoryTitle.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v){

		int id = v.getId();

		if(id == R.id.title_back_btn){
			Logger.d(3, "onclick back");
			finish();
		}
		
	}

	/**
	 * Single-button popup whose confirm only dismisses it; it replaces any popup already open.
	 */
	private void showErrorPopup(String title, String msg){

		Logger.d(Logger.LEVEL_ERROR, "showErrorPopup");
		CommonDialog.close(dialog);

		String confirm = "확인";
		dialog = CommonDialog.show(this, title, msg, confirm, new View.OnClickListener(){

			@Override
			public void onClick(View arg0){
				CommonDialog.close(dialog);
			}
		}, false);
	}

	/**
	 * Popup for session or network failure; confirming sends the user back to LaunchActivity with
	 * the login action.
	 */
	private void showSessionErrorPopup(String title, String msg){

		Logger.d(Logger.LEVEL_ERROR, "showSessionErrorPopup");
		CommonDialog.close(dialog);

		String confirm = "확인";
		dialog = CommonDialog.show(this, title, msg, confirm, new View.OnClickListener(){

			@Override
			public void onClick(View arg0){
				CommonDialog.close(dialog);
				Intent intent = new Intent("com.priralio.ltealive.loginaction");
				intent.setClass(CallHistoryActivity.this, LaunchActivity.class);
				// NEW_TASK with CLEAR_TOP clears the activities above an existing LaunchActivity,
				// and finish() removes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, false);
	}

	/**
	 * Parses the raw server reply into an envelope before looking at the command number.
	 */
	@Override
	public void onServerResponseData(int command, String data){

		Logger.d(1, "command : " + command + " serverData : " + data);
		ResponseParser rp = new ResponseParser();
		AsEnvelope ae = rp.parseResponseData(data);

		// A reply that cannot be parsed is reported as a network error through the session popup,
		// so confirming leads to LaunchActivity.
		if(ae == null){

			showSessionErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));

		}else if(ae != null && ae.code.equals("30000004")){

			// Server code "30000004" shows the server's own message through the session popup,
			// which also returns to LaunchActivity.
			showSessionErrorPopup(getString(R.string.msg_popup_title_notice), (ae.message));
		}else{
			// Only command 4 is matched here; it reads the body items into a local variable.
			switch(command){
			case 4:
				ArrayList<AsItem> callHistory = ae.body.items;
				break;

			default:
				break;
			}
		}
	}

	private void processKidsCall(String vn , String nickName){
		// Below API 23, a device without Camera2 support uses CallCameraActivity. Every other device
		// goes through CallCameraActivity, but only after the OEM and voice call checks. The
		// legacy path skips those checks here, so it relies on checkNetworkAndCall having run
		// them.
		if(Build.VERSION.SDK_INT < 23 && Mirroring.supportCamera2() == false){

			Intent intent = new Intent(getApplicationContext(), CallCameraActivity.class);
			intent.putExtra("CameraMode", "CALL");
			intent.putExtra("MuteMode", true);
			intent.putExtra("STB_NAME", nickName);
			intent.putExtra("VN", vn);
			intent.putExtra("DEVICE_TYPE", 0); 
			intent.putExtra("STB_COUNT", 1); 
			intent.putExtra("CALL_AVAILABLE", true);  
			intent.putExtra("IS_KIDS_CALL", true); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add flags
			startActivity(intent);
			// Skipping finish() when the activity is already finishing avoids a second finish call
			// on the same activity.
			if(!isFinishing()){
				finish();
			}
		}else{
			if(DeviceInfo2.isOEMCall(CallHistoryActivity.this)){
				showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
				return;
			}

			if(DeviceInfo2.isVoiceCall(CallHistoryActivity.this)){
				showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
				return;
			}
			Intent intent = new Intent(getApplicationContext(), CallCameraActivity.class);
			intent.putExtra("CameraMode", "CALL");
			intent.putExtra("MuteMode", true);
			intent.putExtra("STB_NAME", nickName);
			intent.putExtra("VN", vn);
			intent.putExtra("CALL_AVAILABLE", true);  
			intent.putExtra("DEVICE_TYPE", 0);
			intent.putExtra("STB_COUNT", 1);
			intent.putExtra("IS_KIDS_CALL", true); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add flags
			startActivity(intent);
			if(!isFinishing()){
				finish();
			}
		}
	}

	/**
	 * Checks run in a fixed order: an OEM call, then a voice call (each shows an error and stops),
	 * then the network type. vcall chooses VideoCallActivity over the kids-call path.
	 */
	private void checkNetworkAndCall(final String vn, final String nickName, final boolean vcall){

		if(DeviceInfo2.isOEMCall(CallHistoryActivity.this)){
			showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
			return;
		}

		if(DeviceInfo2.isVoiceCall(CallHistoryActivity.this)){
			showErrorPopup(getString(R.string.kids_call_exception_title), getString(R.string.kids_call_exception_oemcall));
			return;
		}

		// A null result is not treated as Wi-Fi; it falls through to the roaming check and then
		// the mobile-data warning.
		String connectedType = DeviceInfo2.getConnectedNetworkType(CallHistoryActivity.this);

		// Only the exact string "WIFI" starts the call at once without a warning.
		if(connectedType != null && connectedType.equals("WIFI")){
			if(vcall){
				Intent intent = new Intent(getApplicationContext(), VideoCallActivity.class);
				intent.putExtra("CALL_MODE", "MODE_CALLER");
				intent.putExtra("VN", vn);
				intent.putExtra("STB_NAME", nickName);
				intent.putExtra("CALL_TYPE", "REQUESTING");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add flags
				startActivity(intent);
				if(!isFinishing()){
					finish();
				}
			}else
			{
				processKidsCall(vn , nickName);
			}
		}else if(DeviceInfo2.getIsRoaming()){
			// On roaming the user must confirm the roaming warning before the call starts.
			String title = getString(R.string.popup_warning_title);
			String desc = getString(R.string.popup_roaming_call_dialog_msg);
			showRoamingWarningDialog(title, desc, vn, nickName,  vcall);
		}else{
			// Any other network, including an unknown one, shows the mobile-data warning first.
			String title = getString(R.string.popup_warning_title);
			String desc = getString(R.string.popup_4g_call_dialog_msg);
			showChangingWarningDialog(title, desc, vn, nickName, vcall);
		}
	}

	/**
	 * Asks the user to accept roaming charges before calling. The listener's confirm value 0
	 * starts the call, 2 closes the dialog and leaves this screen, and any other value is ignored.
	 */
	private void showRoamingWarningDialog(final String title, final String desc, final String vn, final String nickName, final boolean vcall){
		
		Logger.d(Logger.LEVEL_ERROR, "showRoamingWarningDialog");
		// Returns without any dialog while paused, so a call request made then is dropped.
		if(resumed ==  false)return;
		
		CommonDialogUtils.close(dialog);

		dialog = CommonDialogUtils.showRequestingDialog(CallHistoryActivity.this, title, desc, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener(){
			@Override
			public void onFinish(int confirm){

				if(confirm == 0){

					// The call is posted to the main thread, and the dialog is closed before the
					// posted call runs.
					uiHandler.post(new Runnable(){

						@Override
						public void run(){

							if(vcall){
								Intent intent = new Intent(getApplicationContext(), VideoCallActivity.class);
								intent.putExtra("CALL_MODE", "MODE_CALLER");
								intent.putExtra("STB_NAME", nickName);
								intent.putExtra("VN", vn);
								intent.putExtra("CALL_TYPE", "REQUESTING");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add flags
								startActivity(intent);
								if(!isFinishing()){
									finish();
								}
							}else
							{
								processKidsCall(vn , nickName);
							}

						}
					});
					CommonDialogUtils.close(dialog);

				}else if(confirm == 2){
					CommonDialogUtils.close(dialog);
					finish();
				}
			}
		});
	}

	/**
	 * Same flow as the roaming dialog but with the mobile-data message: 0 starts the call through
	 * the main-thread handler, 2 closes the dialog and finishes, and other values do nothing.
	 */
	private void showChangingWarningDialog(final String title, final String desc, final String vn,  final String nickName, final boolean vcall){

		Logger.d(Logger.LEVEL_ERROR, "showChangingWarningDialog");
		if(resumed ==  false)return;
		
		CommonDialogUtils.close(dialog);

		dialog = CommonDialogUtils.showRequestingDialog(CallHistoryActivity.this, title, desc, "확인", "취소", new CommonDialogUtils.OnFinishDialogListener(){
			@Override
			public void onFinish(int confirm){

				if(confirm == 0){
					uiHandler.post(new Runnable(){

						@Override
						public void run(){

							if(vcall){
								Intent intent = new Intent(getApplicationContext(), VideoCallActivity.class);
								intent.putExtra("CALL_MODE", "MODE_CALLER");
								intent.putExtra("STB_NAME", nickName);
								intent.putExtra("VN", vn);
								intent.putExtra("CALL_TYPE", "REQUESTING");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Add flags
								startActivity(intent);
								if(!isFinishing()){
									finish();
								}
							}else
							{
								processKidsCall(vn , nickName);
							}
						}
					});
					CommonDialogUtils.close(dialog);

				}else if(confirm == 2){
					CommonDialogUtils.close(dialog);
					finish();
				}
			}
		});
	}


	/**
	 * Entry point for both tap targets in a row; pos indexes callHistoryList. The free-storage
	 * check runs before anything else, and the permission check comes next.
	 */
	private void processCall(View v, final int pos){

		long aviMemory = DeviceInfo2.getAvailableStorage();
		// at least 100 MB of free storage is needed for a call
		if(aviMemory < 104857600L){
			showErrorPopup(getString(R.string.popup_title_not_enough_memory), getString(R.string.msg_popup_notsupport_notenough_memory));
			return;
		}

		// Permission group 3 must be granted before any network or call-state check runs.
		if(PermissionManager.getInstance(this).isPermissionGrantedType(3)){
		
			// Only the exact value "Y" selects a video call; null or any other value takes the
			// kids-call path.
			if(((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable() != null &&((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable().equals("Y")){
				checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), true);
			}else{
				checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), false);
			}
		}else{
			// When the stored permission_call flag is false and group 3 is not fully granted, an
			// explanation dialog is shown first and the method returns early.
			boolean micGrantedShowNeverAskAgain = PrefUtil.getBooleanDefault(this, "permission_call");
			if(!micGrantedShowNeverAskAgain && PermissionManager.getInstance(this).isAllGrantedType(3) == false){
				CommonDialog.close(dialog);
				dialog = CommonDialogUtils.showSelectionPermissionConfirm(CallHistoryActivity.this, 3, new CommonDialogUtils.OnFinishDialogListener(){
					@Override
					public void onFinish(int confirm){
						if(confirm == 0){
							CommonDialog.close(dialog);
							// After the explanation is confirmed, the call continues only when
							// showPermissionPopup returns true; otherwise nothing else happens on
							// this tap.
							if(PermissionManager.getInstance(CallHistoryActivity.this).showPermissionPopup(CallHistoryActivity.this, 3)){
								if(((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable() != null &&((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable().equals("Y")){
									checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), true);
								}else{
									checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), false);
								}
							}
						}else if(confirm == 2){
							CommonDialog.close(dialog);
						}
					}
				});
				return;		
			}else{
				// When no explanation is needed, the permission popup is requested directly, and a
				// true result goes straight on to the call.
				if(PermissionManager.getInstance(this).showPermissionPopup(this, 3)){
					if(((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable() != null &&((MissedCallItem)callHistoryList.get(pos)).getVCallAvailable().equals("Y")){
						checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), true);
					}else{
						checkNetworkAndCall(((MissedCallItem)callHistoryList.get(pos)).getVN(), ((MissedCallItem)callHistoryList.get(pos)).getNickName(), false);
					}
				}
			}
		}
	}
	
	/**
	 * Receives CallDb results on the main thread and turns them into screen updates.
	 */
	public class UIHandler extends Handler{

		@Override
		public void handleMessage(Message msg){

			super.handleMessage(msg);

			switch(msg.what){

			// Message 0 requests the full history and passes this same handler, which expects the
			// result back as message 1.
			case 0:

				CallDb.selectAllCallHistory(CallHistoryActivity.this, uiHandler);

				break;

			// Message 1 carries the list in msg.obj; the cast is unchecked.
			case 1:

				callHistoryList = (ArrayList<MissedCallItem>)msg.obj;
				if(callHistoryList != null){

					StringBuilder sb = new StringBuilder();
					int count = callHistoryList.size();
					// Builds the count label, e.g. 3 entries gives "3 건".
					sb.append(count);
					sb.append(" 건");
					String countstr = sb.toString();
					countText.setText(countstr);

					updateList();

				}else{

					// A null list only shows the empty layout; the count text and the adapter keep
					// their earlier state.
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;

			}
		}
	}

	/**
	 * Reads the outer activity's callHistoryList directly, so after UIHandler replaces the list,
	 * updateList must set a new adapter for the rows to change.
	 */
	public class CallHistoryAdapter
		extends BaseAdapter{

		@Override
		public int getCount(){
			// A null list is reported as zero rows instead of throwing.
			return callHistoryList == null ? 0 : callHistoryList.size();
		}

		@Override
		public Object getItem(int position){
			return callHistoryList == null ? 0 : callHistoryList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		/**
		 * Binds one row: thumbnail, nickname, missed-call time and two click targets.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){

			ViewHolder holder = null;
			// Rows are recycled; a new layout is inflated only when no convertView is supplied,
			// and its view lookups are cached in a ViewHolder stored as the view's tag.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.callhistory_item, parent, false);

				holder = new ViewHolder();

				holder.nicknameText = convertView.findViewById(R.id.call_history_nickname);
				holder.timeText = convertView.findViewById(R.id.call_history_time);

				holder.profileImage = convertView.findViewById(R.id.call_history_profile);

				holder.btnCall = convertView.findViewById(R.id.call_history_callbtn);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.call_history_layout);
				convertView.setTag(holder);

			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			String thumbnailPath = ((MissedCallItem)callHistoryList.get(position)).getImgPath();

			// When the image file is missing, the default drawable is set, which also clears any
			// image left over from the recycled row.
			if(!DummyFileUtility.isExistFile(thumbnailPath)){
				holder.profileImage.setImageResource(R.drawable.list_img_default_tv);
			}else{
				// Glide loads the file with both the disk and memory caches skipped and crops it
				// into a circle.
				Glide.with(CallHistoryActivity.this)
				.load(thumbnailPath)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
				.into(holder.profileImage);
			}

			String nickName= ((MissedCallItem)callHistoryList.get(position)).getNickName();
			// A null nickname shows the fixed placeholder "이름없음".
			if(nickName != null){
				holder.nicknameText.setText(nickName);
			}else{
				holder.nicknameText.setText("이름없음");
			}

			// Listeners are set again on every bind because recycled views would otherwise keep
			// the position of the row they showed before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					processCall(v, position);
				}
			});

			holder.btnCall.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					processCall(v, position);

				}
			});

			// A null ringing time stays 0, so the formatter receives 0. A non-null value must be a
			// decimal long, e.g. "1500" becomes 1500L.
			long time = 0;
			String riningTime = ((MissedCallItem)callHistoryList.get(position)).getRiningTime();
			if(riningTime != null){
				time = Long.parseLong(riningTime);
			}

			String dateTime = TimeFormatUtil.parseDateMissedCall(time);

			holder.timeText.setText(dateTime);

			return convertView;
		}

		/**
		 * Caches the row's child views so each recycled row skips the findViewById lookups.
		 */
		class ViewHolder{

			TextView nicknameText;
			TextView timeText;

			ImageView profileImage;
			ImageButton btnCall;
			RelativeLayout itemLayout;
		}
	}
}
