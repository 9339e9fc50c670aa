/*
 * Lets the user pick a paired set-top box or a remote buddy device, then go on to broadcast or
 * upload. onCreate reads the menuType and DEVICE_TYPE extras, sets the title and hosts a
 * PairingSelectFragment. The fragment reports each pick through onPairingItemClick or
 * onPairingRemoteItemClick, which store the chosen device and its list and turn the enter button
 * on or grey it out. Pressing enter then checks storage and opens RequestingActivity with the
 * remotes' VN list for the live menu, or turns the remote list into UserProfile objects for
 * GalleryDirActivity for the file menu. Helpers also probe the microphone with AudioRecord and
 * manage a sound-check file under the public DCIM folder.
 */
package com.priralio.ltealive;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priralio.ltealive.data.BuddyInfo;
import com.priralio.ltealive.data.PairingDeviceInfo;
import com.priralio.ltealive.gallery.GalleryDirActivity;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.PairingSelectFragment;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.DeviceInfo2;
import com.priralio.ltealive.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class PairingSelectActivity extends BaseActivity implements View.OnClickListener,
		PairingSelectFragment.OnPairingItemClickListener {

	private Button backButton = null;
	private TextView enterButton = null;
	/**
	 * Set only by onPairingItemClick; startRequestingUI and onActivityResult read its id, IP, SSID
	 * and name fields.
	 */
	private PairingDeviceInfo selectedDeviceInfo = null;
	/**
	 * Holds a remote only when its status is 1 and it is not marked portable "Y"; any other remote
	 * click sets it back to null.
	 */
	private BuddyInfo selectedRemote = null;
	/**
	 * Lists last reported by the fragment; a status-1 remote click replaces remoteList and sets
	 * stbList to null, so only remote picks are counted after that.
	 */
	private ArrayList<PairingDeviceInfo> stbList = null;
	private ArrayList<BuddyInfo> remoteList = null;
	private PairingSelectFragment pairingFragment = null;
	/**
	 * Chooses the branch in onClick; it stays live unless the launching intent asks for the file
	 * menu.
	 */
	private int menuType = MENU_TYPE_LIVE;
	private int deviceType = 0;
	boolean flag = false;

	public static final int MENU_TYPE_LIVE = 1;
	public static final int MENU_TYPE_FILE = 2;
	private static final int REQ_CODE_PICK_IMAGE = 1001;
	/**
	 * Stored by setPairingItemCnt.
	 */
	private int pairingItemCount = 0;
	Dialog popupDialog;

	/**
	 * Ignores the message contents and only logs whether Wi-Fi is currently on.
	 */
	private Handler wifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

			// WiFi Power On / Off
			if (wifiManager.isWifiEnabled()) {
				Logger.d(3, "Wifi Enable");
			} else {
				Logger.d(3, "Wifi Disable");
			}
		}
	}; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pairing_select);

		Logger.d(Logger.LOG_LEVEL_DEBUG,"onCreate");

		// Both extras fall back to defaults, so a plain launch without extras opens the live menu
		// with device type 0.
		menuType = getIntent().getIntExtra("menuType", MENU_TYPE_LIVE);
		deviceType = getIntent().getIntExtra("DEVICE_TYPE", 0);

		// Action bar Title Change
		final TextView title  = (TextView) findViewById(R.id.action_bar_title);
		if(menuType==MENU_TYPE_LIVE) {
			title.setText(getResources().getString(R.string.title_tvglist_broadcast));
		}
		else {
			title.setText(getResources().getString(R.string.title_tvglist_upload));
		}

		// Init Variable
		backButton = (Button) this.findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(this);

		enterButton = (TextView) this.findViewById(R.id.pairing_select_enter);
		enterButton.setOnClickListener(this);
		// Enter stays unclickable until a selection callback finds at least one device in the
		// lists.
		enterButton.setClickable(false);

		// The listener is attached before the transaction commits, so every pick made in the
		// fragment reaches this activity.
		pairingFragment = new PairingSelectFragment(0);	
		pairingFragment.setOnPairingItemClickListener(this);
		pairingFragment.setBroadcasterDeviceType(deviceType);
		pairingFragment.setMenuType(menuType);
		FragmentTransaction tr = getFragmentManager().beginTransaction();
		tr.replace(R.id.pairing_fragment, pairingFragment);
		tr.commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d(Logger.LOG_LEVEL_DEBUG,"onStart");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(Logger.LOG_LEVEL_DEBUG,"onResume");
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(
				PairingSelectActivity.class.getSimpleName(), this);

		// 방송 가능 장치가 없을 경우 검증
		enterButton.setTextColor(Color.parseColor("#c5c5c5"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(Logger.LOG_LEVEL_DEBUG,"onPause");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(Logger.LOG_LEVEL_DEBUG,"onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(Logger.LOG_LEVEL_DEBUG,"onDestroy");

	}

	/*
	 * STB와 동일 네트워크 내에 있는지 검사한다.
	 * 동일 네트워크가 아니면 STB 통신을 위한 화면 전환 동작을 시작한다.
	 */
	public void startRequestingUI() {
		// If the phone is on Wi-Fi with the same SSID stored for the chosen box, the screen just
		// closes; on another network or off Wi-Fi it opens RequestingActivity.
		WifiManager wifiManager2 = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE); 
		String currentNetwrokType = DeviceInfo2.getConnectedNetworkType(this); 
		if(currentNetwrokType!=null && currentNetwrokType.equals("WIFI")) {
			String ssid2 = wifiManager2.getConnectionInfo().getSSID().trim(); 
			if(selectedDeviceInfo.getmSSID().equals(ssid2)) {
				if(!isFinishing()) finish();
			} else {
				Intent intent = new Intent(PairingSelectActivity.this, RequestingActivity.class);
				intent.putExtra("STB_MAC", selectedDeviceInfo.getmId());
				intent.putExtra("STB_IP", selectedDeviceInfo.getmIp());
				if(selectedDeviceInfo.getmPlace()!=null && selectedDeviceInfo.getmPlace().length()>0) {
					String nickName = "";
					// On the Wi-Fi path the name is cut at the first colon, so "Living:1" is sent
					// as "Living"; a non-empty place with no colon leaves nickName as the empty
					// string.
					if(selectedDeviceInfo.getmPlace().contains(":")) {
						int pos = selectedDeviceInfo.getmPlace().indexOf(":");
						nickName = selectedDeviceInfo.getmPlace().substring(0, pos);
					}
					intent.putExtra("STB_NAME", nickName);		
				}
	    		else intent.putExtra("STB_NAME", selectedDeviceInfo.getmDeviceName());

				intent.putExtra("LIST", true);

				// The transition is set before startActivity, and finish() runs only if the
				// activity is not already closing.
				this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				startActivity(intent);
				if(!isFinishing()) finish();
			}

		} else {
			// Off Wi-Fi the full place string is sent, with any colon suffix kept, and the device
			// name is used only when place is null.
			Intent intent = new Intent(PairingSelectActivity.this, RequestingActivity.class);
			intent.putExtra("STB_MAC", selectedDeviceInfo.getmId());
			intent.putExtra("STB_IP", selectedDeviceInfo.getmIp());
			intent.putExtra("LIST", true);
			if(selectedDeviceInfo.getmPlace()!=null)
				intent.putExtra("STB_NAME", selectedDeviceInfo.getmPlace());
			else intent.putExtra("STB_NAME", selectedDeviceInfo.getmDeviceName());

			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			startActivity(intent);
			if(!isFinishing()) finish();
		}
	}

	@Override
	public void onClick(View v) {

		if(v==enterButton) {
			// Enter does nothing until the fragment has been created and either a box or a remote
			// has been picked.
			if(pairingFragment==null || (selectedDeviceInfo==null && selectedRemote==null)) {
				Logger.e(Logger.LOG_LEVEL_DEBUG, "not select device");

				return;

			} else {

				// 기존 동작 default 는 MENU_TYPE_LIVE 
				switch(menuType) {
				case MENU_TYPE_LIVE:

					// 저장 용량 체크 
					if(DeviceInfo2.getAvailableStorage() < 104857600L) { 
						showErrorPopup(  getString(R.string.popup_title_not_enough_memory)
								,getString(R.string.msg_popup_notsupport_notenough_memory));		
						return;
					}

					// You have to pass the receiver list to access next activity. 
					if( remoteList!=null && remoteList.size() > 0) {

						Intent intent = new Intent(PairingSelectActivity.this, RequestingActivity.class);
						ArrayList<String> vnList = new ArrayList<String>();
						boolean isCallAvailableRemote = false;
						for(int i=0;i<remoteList.size();i++) {
							vnList.add(remoteList.get(i).getVN());

							// The size<2 test means call availability is checked only when the
							// list holds exactly one remote; with two or more remotes,
							// CallAvailable is sent as false.
							if(remoteList!=null && remoteList.size()<2)
							{	
								if(remoteList.get(i).getCallAvailable()!= null) {
									if(remoteList.get(i).getCallAvailable().equalsIgnoreCase("Y")) { 
										Logger.d(3,"CallAvailable");
										isCallAvailableRemote = true;
									}
								}

							}
						}
						intent.putStringArrayListExtra("STB_VN", vnList );
						intent.putExtra("DEVICE_TYPE", deviceType);
						intent.putExtra("CallAvailable", isCallAvailableRemote);

						// The name shown on the next screen comes from selectedRemote, not from
						// the list, falling back to its device name when place is null.
						if(selectedRemote.getmPlace()!=null)
							intent.putExtra("STB_NAME", selectedRemote.getmPlace());
						else intent.putExtra("STB_NAME", selectedRemote.getmDeviceName());
												
						startActivity(intent);
						if(!isFinishing()) finish();
					}

					break;

				case MENU_TYPE_FILE:
					// The file menu ignores the storage check and hands the remote list to the
					// gallery screen.
					startUboxUserList();
					break;
				}
			}

		}	    
		else if(v==backButton) {
			finish();
		}

	}

	/**
	 * Stores the item count reported by the fragment.
	 */
	@Override
	public void setPairingItemCnt(int count) {
		pairingItemCount = count;
	}

	@Override
	public void onPairingRemoteItemClick(ArrayList<BuddyInfo> remoteList, BuddyInfo info, View v, boolean isChecked) {

		Logger.d(2,"onPairingRemoteItemClick remote pairing name :  " + info.getmPlace()); 	

		// Statuses 0, 2, 3 and 4 clear the selection and grey out enter. Status 1 is kept unless
		// the remote is portable "Y". Any other status changes neither the selection nor the
		// lists.
		switch(info.getStatus()) {
		case 0: // AM_EMPTY Empty Mode
		case 4://STB 재생 3개 이상 접속중인 상태
		case 3:
		case 2:
			selectedRemote = null;
			enterButton.setTextColor(Color.parseColor("#c5c5c5"));
			enterButton.setClickable(false);
			break; // 송출불가
		case 1:
			if(info.getPortable() != null && info.getPortable().equalsIgnoreCase("Y")) {
				selectedRemote = null;
				enterButton.setTextColor(Color.parseColor("#c5c5c5"));
				enterButton.setClickable(false);
			} else {
				selectedRemote = info;
			}

			// Only a status-1 click swaps in the new remote list and drops the box list, so enter
			// is then judged on remotes alone.
			if(this.remoteList!=null) this.remoteList.clear(); 
			this.remoteList = remoteList;
			this.stbList = null;

			break;		    		

		}

		// Enter is turned on whenever either list has entries, whether or not a device is
		// currently selected.
		if((stbList==null || stbList.size()<=0) && (this.remoteList==null || this.remoteList.size()<=0)) // 하나도 없음
		{
			enterButton.setTextColor(Color.parseColor("#c5c5c5"));
			enterButton.setClickable(false);

		} else { // 하나라도 있음..

			enterButton.setTextColor(Color.parseColor("#666666"));
			enterButton.setClickable(true);
		}



	}

	@Override
	public void onPairingItemClick(ArrayList<PairingDeviceInfo> pairingList, PairingDeviceInfo pairingSTB, View v, boolean isChecked)
	{
		Logger.d(2,"onPairingItemClick");

		// A null box is ignored, which keeps the earlier selection and the button state.
		if(pairingSTB==null) {
			return;
		}

		selectedDeviceInfo = pairingSTB;
		// remoteList is left as it was here, so earlier remote picks still count toward turning
		// enter on.
		this.stbList = pairingList;

		if((this.stbList==null || this.stbList.size()<=0) && (this.remoteList==null || this.remoteList.size()<=0)) // 하나도 없음
		{
			enterButton.setTextColor(Color.parseColor("#c5c5c5"));
			enterButton.setClickable(false);

		} else { // 하나라도 있음..

			enterButton.setTextColor(Color.parseColor("#666666"));
			enterButton.setClickable(true);
		}	

	}

	/**
	 * Maps each BuddyInfo to a UserProfile: VN as phone number, RegId in the gender field and
	 * remark "user". The nickname is place, or device name when place is null, cut at the first
	 * colon ("Kitchen:2" gives "Kitchen"). A null or empty list gives an empty result.
	 */
	public ArrayList<UserProfile> getUploadUserRemoteInfo(ArrayList<BuddyInfo> remoteList) {

		ArrayList<UserProfile> mlocalUboxUserlist = new ArrayList<UserProfile>();

		if(remoteList == null) return mlocalUboxUserlist;
		if(remoteList.size() > 0) {

			for(int i = 0; i < remoteList.size(); i++) {

				UserProfile myProfile = new UserProfile();

				String nickName = remoteList.get(i).getmPlace();
				if(nickName == null) nickName = remoteList.get(i).getmDeviceName();

				if(nickName.contains(":")){
					int pos = nickName.indexOf(":");
					nickName = nickName.substring(0,pos);
				}
				myProfile.phoneNumber = remoteList.get(i).getVN();
				myProfile.deviceId = remoteList.get(i).getmId();
				myProfile.userName = remoteList.get(i).getSaId();
				myProfile.mNickname = nickName;
				myProfile.gender = remoteList.get(i).getRegId();

				myProfile.remark = "user";
				mlocalUboxUserlist.add(myProfile);
			}
		}
		return mlocalUboxUserlist;

	}

	/**
	 * Same mapping as the remote version, but for paired boxes, with the phone number set to the
	 * fixed string "0000000" for every entry.
	 */
	public ArrayList<UserProfile> getUploadUserInfo(ArrayList<PairingDeviceInfo> pairindDevList) {

		ArrayList<UserProfile> mlocalUboxUserlist = new ArrayList<UserProfile>();
		if(pairindDevList == null) return mlocalUboxUserlist;		
		if(pairindDevList.size() > 0) {	

			for(int i = 0; i < pairindDevList.size(); i++) {

				UserProfile myProfile = new UserProfile();

				String nickName = pairindDevList.get(i).getmPlace();
				if(nickName == null) nickName = pairindDevList.get(i).getmDeviceName();

				if(nickName.contains(":")){
					int pos = nickName.indexOf(":");
					nickName = nickName.substring(0,pos);
				}
				myProfile.phoneNumber = "0000000";
				myProfile.deviceId = pairindDevList.get(i).getmId();
				myProfile.userName = pairindDevList.get(i).getSaId();
				myProfile.mNickname = nickName;
				myProfile.gender = pairindDevList.get(i).getRegId();

				myProfile.remark = "user";
				mlocalUboxUserlist.add(myProfile);
			}
		}

		return mlocalUboxUserlist;

	}

	/**
	 * Any earlier dialog is closed first, so popupDialog refers to one dialog at a time.
	 * Confirming closes this screen and opens LaunchActivity.
	 */
	private void showErrorPopup(String title, String message) {

		Logger.d(Logger.LOG_LEVEL_DEBUG,"showErrorPopup");
		CommonDialog.close(popupDialog);
		popupDialog = CommonDialog.show(PairingSelectActivity.this,title,message,"확인",new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				CommonDialog.close(popupDialog);
				if(!isFinishing()) finish();	

				Intent intent = new Intent(PairingSelectActivity.this,LaunchActivity.class);
				startActivity(intent);					

			} 
		}, false);
	}  

	/**
	 * Only remoteList is converted; when it is null, the gallery gets an empty list under
	 * UBOX_USER_LIST.
	 */
	private void startUboxUserList() {

		Intent intent = new Intent(PairingSelectActivity.this, GalleryDirActivity.class);

		ArrayList<UserProfile> someObjects = getUploadUserRemoteInfo(remoteList);
		intent.putExtra("UBOX_USER_LIST", someObjects);

		for(int i=0; i < someObjects.size(); i++) {
			Logger.d(Logger.LOG_LEVEL_DEBUG,"STB_NAME : "+someObjects.get(i).mNickname);
		}
		startActivity(intent);

	}

	// Android MIC 동작 여부를 점검한다.
	AudioRecord audioRecord = null;
	/**
	 * findAudioRecord tries these rates from highest to lowest and keeps the first one that sets
	 * up. The chosen rate and size are static, so every instance shares them.
	 */
	private static int[] sampleRates = { 48000 , 44100 , 22050, 11025, 8000 };

	private static int sampleSize = 0;
	private static int sampleRate =  sampleRates[0]; 

	/**
	 * Returns true when no recorder could be made, when a read fails (the microphone is held
	 * elsewhere) or when recording throws, and false only when a full buffer was read. The buffer
	 * is allocated after findAudioRecord so that sampleSize is already set. The recorder is always
	 * stopped and released, and the sound-check file deleted.
	 */
	private boolean startSoundCheck() {

		boolean ret = true;
		audioRecord = findAudioRecord();
		short[] audioBuffer = new short[sampleSize];
		Logger.d(Logger.LOG_LEVEL_DEBUG,"mSampeSize : "+sampleSize);

		if (audioRecord != null) {
			try {
				audioRecord.startRecording();


				// Enable - Try to read data 
				if(!readSamples(audioBuffer, 0, sampleSize)) {
					Logger.d(3,"Already Mic Resource.. Another APP");
					ret = true;

				} else {
					ret = false;
				}

			} catch (IllegalStateException e) {
				Logger.d(3,"IllegalStateException");
				e.printStackTrace();	
			} finally {
				Logger.d(3,"mAudioRecord release");
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;

				deleteSoundCheckFile();
			}
		}

		return ret;
	}

	private AudioRecord findAudioRecord() {

		Logger.d(Logger.LOG_LEVEL_DEBUG,"findAudioRecord");


		for (int rate : sampleRates) {
			try {
				// ERROR_BAD_VALUE marks a rate or format the device rejects; any exception during
				// the probe is logged and the next rate is tried.
				int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);

				if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
					// check if we can instantiate and have a success
					AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

					Logger.d(3,"STATE : "+recorder.getState());
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
						// The minimum size is in bytes and each 16-bit sample is two bytes, so
						// 3840 bytes gives 1920 shorts to read.
						sampleSize = bufferSize/2;
						sampleRate = rate;
						return recorder;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Creates the folder if it is missing and returns quietly when that fails; otherwise it
	 * removes soundcheck.mp4 if present.
	 */
	private void deleteSoundCheckFile() {

		File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "U+tv 가족방송");
		if(!baseDir.exists() && !baseDir.mkdirs()) {
			return;

		}

		File f = new File(baseDir.getAbsolutePath(), "soundcheck.mp4");

		if(f.exists())
			f.delete();

	}

	/**
	 * Returns the path only and does not create the file; returns null when the folder cannot be
	 * created.
	 */
	private File getSoundCheckFile() {

		Logger.d(Logger.LOG_LEVEL_DEBUG,"initFile");
		
		File baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "U+tv 가족방송");
		if(!baseDir.exists() && !baseDir.mkdirs()) {
			return null;
		}
		File f = new File(baseDir.getAbsolutePath(), "soundcheck.mp4");

		return f;   
	}

	/**
	 * read may return fewer samples than asked, so the loop moves the offset forward until all are
	 * read; for 1920 samples, reads of 1000 and then 920 succeed. A zero or negative result
	 * returns false at once.
	 */
	private boolean readSamples(short[] buffer, int offset, int numSamples) {
		
		int samplesToRead = numSamples;
		while(samplesToRead > 0) {
			int read = audioRecord.read(buffer, offset, samplesToRead); 
			
			if(read > 0) {
				samplesToRead -= read; 
				offset += read; 
			} else {
				return false; 
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) { 
		super.onActivityResult(requestCode, resultCode, returnIntent); 

		// For a picked image, reads the "_data" column of the first cursor row to get a file path,
		// then sends it with the selected box's MAC and STB_TYPE 0 to the SENDING_PIC_VIDEO
		// action.
		if ( requestCode == REQ_CODE_PICK_IMAGE  && resultCode == RESULT_OK) { 
			if(returnIntent != null) {
				Logger.d(3,"REQ_CODE_PICK_IMAGE : " + returnIntent.getData().toString());		

				Cursor cursor = getContentResolver().query(Uri.parse(returnIntent.getData().toString()),null, null, null, null);
				cursor.moveToNext();

				String path = cursor.getString(cursor.getColumnIndex("_data"));

				Uri originalUri = Uri.fromFile(new File(path));
				Logger.e(2, "FIlePath : " + originalUri.toString());

				cursor.close();

				String PAIRING_MAC = selectedDeviceInfo.getmId();
				Intent intent2 = new Intent();
				intent2.setAction("com.priralio.ltealive.action.SENDING_PIC_VIDEO");
				intent2.putExtra("STB_MAC", PAIRING_MAC);
				intent2.putExtra("STB_TYPE", 0);
				intent2.putExtra("VIDEO_URI", originalUri);
				startActivity(intent2);

			} 
		} 
	}

}
