/*
 * Shows the details of one transfer history entry, in one of two modes chosen in onCreate. When
 * the intent carries no NoticeItem, or one with code 3, UploadHistoryTask reads per-file rows from
 * UploadHistoryDao off the UI thread and groups them by nickname into userFileMap, userList and
 * myUser. Its onPostExecute then fills the summary texts, the failed-file list and the
 * per-recipient list. Otherwise an AsGroup from the intent is shown by bindLiveHistory with a
 * status per buddy. Both modes size the ListView through adjustListViewHeight, and the retry view
 * passes the failed file paths the task gathered to RetryGalleryFileActivity.
 */
package com.priralio.ltealive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priralio.ltealive.gallery.RetryGalleryFileActivity;
import com.priralio.ltealive.memo.MemoHolder;
import com.priralio.ltealive.network.asmanager.AsGroup;
import com.priralio.ltealive.network.asmanager.BuddyInfo;
import com.priralio.ltealive.ubox.data.UserData;
import com.priralio.ltealive.ubox.data.NoticeItem;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext = null;
	private TextView titleText;
	private Button backButton;
	private TextView typeText;
	private TextView dateText;
	private TextView fileCountText;
	private TextView userCountInfo;
	private View retryView;

	private LinearLayout nameContainer;
	private ListView historyListView;

	private View uploadFailParentView;
	private TextView failFileText;

	/**
	 * Set only in the live branch of onCreate, and read only by bindLiveHistory.
	 */
	private AsGroup liveData = null;
	/**
	 * May be null; every reader except onClick checks for that first. Its url is the key for the
	 * database query and the GROUP_KEY sent on retry, and its title holds epoch milliseconds as
	 * text.
	 */
	private NoticeItem historyData = null;

	/**
	 * Profiles whose remark is "user", one per distinct nickname, in the order of their first row.
	 * They are filled in doInBackground and read on the UI thread only after the task has
	 * finished.
	 */
	private ArrayList<UserProfile> userList = new ArrayList<UserProfile>();
	/**
	 * The serviceName of each file whose serviceRegion is not "true", taken from the list that
	 * onPostExecute totals; it is sent on retry.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>();
	/**
	 * Maps a nickname to all its UserData rows, kept in query order. Both the recipient adapter
	 * and the summary counts look files up here by mNickname.
	 */
	private HashMap<String, ArrayList<UserData>> userFileMap = new HashMap<String,ArrayList<UserData>>();
	/**
	 * The profile whose remark is not "user". If more than one nickname has such a remark, the
	 * last one wins.
	 */
	private UserProfile myUser = null;
	private ScrollView detailScroll;
 	/**
 	 * Its background must be an AnimationDrawable, because UploadHistoryTask casts it to one.
 	 */
 	private ImageView loadingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);

		mContext = this;


		// ActionBar customize.
		titleText = (TextView) findViewById(R.id.action_bar_title);
		backButton = (Button) findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(this);

		typeText = (TextView) findViewById(R.id.history_type_text);
		dateText = (TextView) findViewById(R.id.history_date);
		fileCountText = (TextView) findViewById(R.id.history_file_cnt);
		userCountInfo = (TextView) findViewById(R.id.user_count_info);

		retryView = findViewById(R.id.file_retry);
		retryView.setOnClickListener(this);

		uploadFailParentView = findViewById(R.id.upload_fail_parent_view);
		failFileText = (TextView) findViewById(R.id.detail_fail_file_text);
		detailScroll = (ScrollView) findViewById(R.id.detail_scroll);
		historyListView = (ListView) findViewById(R.id.history_listview);

		// Decides the mode below: null or code 3 loads file history from the database, and
		// anything else shows live data.
		historyData = (NoticeItem)getIntent().getSerializableExtra("HISTORY_LIST_DATA");

		updateTitle();

 		loadingView = (ImageView) findViewById(R.id.loading_view);
		if (historyData == null || historyData.code == 3) {
			// SERIAL_EXECUTOR runs this task after any others queued on the same executor. Until
			// onPostExecute runs, the detail scroll stays hidden behind the loading animation.
			new UploadHistoryTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			liveData = (AsGroup)getIntent().getSerializableExtra("HISTORY_LIVE_DATA");

			// Live history has no failed file paths, so the fail panel and retry entry are hidden.
			uploadFailParentView.setVisibility(View.GONE);
			retryView.setVisibility(View.GONE);

			bindLiveHistory();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.d(3, "onWindowFocusChanged");
	}

	@Override
	protected void onResume() {
		super.onResume();
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(HistoryDetailActivity.class.getSimpleName(),this);
	}

	private void updateTitle() {

		// Set Title and Total count information.
		if (historyData != null && historyData.title != null
				&& historyData.title.length() != 0) {
			// title is parsed as epoch milliseconds, so a non-numeric, non-empty title throws
			// NumberFormatException.
			titleText.setText(TimeFormatUtil.formatKoreanDate(Long
					.parseLong(historyData.title)) + " 전송내역");
		} else {
			titleText.setText("전송내역");
		}
	}

	private void bindLiveHistory() {

		// Set Title and Total count information.
		if (liveData.startTime != null && liveData.endTime != null) {
			// title and endTime are epoch milliseconds, and the duration is their difference. For
			// example 1000 and 61000 give 60000 ms. A non-numeric value throws
			// NumberFormatException here.
			long startTime = Long.parseLong(liveData.startTime) ;
			long endTime = Long.parseLong(liveData.endTime);
			String formatedDuration = TimeFormatUtil.formatDurationKorean(endTime-startTime);
			dateText.setText(TimeFormatUtil.millToTimeFormatDotDateFull(startTime)+ " "
					  + TimeFormatUtil.formatTimeAmPm(startTime)+"~" + TimeFormatUtil.formatTimeAmPm(endTime) );
			fileCountText.setText("( 총 "+ formatedDuration+" )");
		} else {
			dateText.setText("");
			fileCountText.setText("");
		}

		// Create list of live history.
		int size = liveData.tags.size();
		typeText.setText("방송 정보");
		int successFlag = 0;
		int failFlag = 0;
		for (int i = 0; i < size; i++) {
			BuddyInfo tag = liveData.tags.get(i);
			if ("0".equals(tag.buddyKey) && !"0".equals(tag.buddyMac)) {
				// Success
				successFlag++;
			} else if (!"0".equals(tag.buddyKey) || !"0".equals(tag.buddyMac)) {
				// Failed
				failFlag++;
			}
		}
		userCountInfo.setText("( " + successFlag + "명 완료, " + failFlag + "명 실패 )");

		historyListView.setAdapter(new UserAdapterLiveHistory(liveData.tags));
		adjustListViewHeight(historyListView, getResources()
				.getDimensionPixelSize(R.dimen.common_100px));
	}

	/**
	 * Appends one grey row per name, with a fixed height and a bottom margin, to nameContainer.
	 */
	public void addUserName(String name) {
		TextView nameText = new TextView(this);
		nameText.setTextColor(Color.parseColor("#666666"));
		nameText
				.setTextSize(0, getResources().getDimension(R.dimen.common_30px));
		nameText.setText(name);
		LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.common_42px));
		margins.setMargins(0, 0, 0, getResources()
				.getDimensionPixelSize(R.dimen.common_8px));
		nameContainer.addView(nameText, margins);
	}

	/**
	 * Sets the list's height to fit every row, so the whole list lays out inside the outer
	 * ScrollView. For example, 3 rows of 100px with a 2px divider give 3*100 + 2*2 = 304.
	 */
	private void adjustListViewHeight(ListView listview, int height) {

		if (listview == null)
			return;

		BaseAdapter listAdapter = (BaseAdapter) listview.getAdapter();
		int count = 0;
		if (listAdapter != null) {
			count = listAdapter.getCount();
		}

		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			totalHeight += height;
		}

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (count - 1));

		listview.setLayoutParams(params);
		// Changing the list height can move the scroll position, so the view is put back at the
		// top.
		detailScroll.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {

		// Only backButton and retryView register this listener, so the else branch is the retry
		// tap.
		if (v == backButton) {
			finish();
		} else {
			Intent intent = new Intent(this, RetryGalleryFileActivity.class);

			intent.putExtra("UBOX_USER_LIST", userList);
			intent.putStringArrayListExtra("UBOX_FILE_PATH_LIST", filePathList);
			intent.putExtra("FROM_ACTIVITY", HistoryDetailActivity.class.getName());
			// historyData is dereferenced here. The retry view is shown only by onPostExecute,
			// which runs only in the database mode.
			intent.putExtra("GROUP_KEY", historyData.url);
			intent.putExtra("HISTORY_LIST_DATA",  historyData);
			startActivity(intent);
			// Finishing here keeps this screen out of the back stack once the retry screen opens.
			finish();
		}
	}

	private class UploadHistoryTask extends AsyncTask<Void, Void, Boolean> {

		AnimationDrawable animation = null;
 		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detailScroll.setVisibility( View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			typeText.setText("전송 정보");

			animation = (AnimationDrawable) loadingView.getBackground();
			animation.start();

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// A row's nickname is the grouping key. Only the first row seen for a nickname fills
			// in profile fields and decides between userList and myUser, so later rows with the
			// same nickname share that first profile's treatment.
			UploadHistoryDao ubdb = new UploadHistoryDao(mContext);
			ArrayList<UserData> dataList = (historyData == null) ? new ArrayList<UserData>() : ubdb.queryHistoryDetailData( historyData.url);
			int size = dataList.size();

			// List에 유저마다의 ArrayList에 파일들을 넣어 놓을 것이다.
			// HashMap에는 key를 유저 이름으로 해. // 같은 유저에 대한 순서는 리스트에 들어간 순서대로 그대로 유지 되겠지!!
			for(int i = 0; i < size; i++){
				UserData item = dataList.get(i);
				String key  = item.profile.mNickname;
				ArrayList<UserData> list = userFileMap.get(key);
				if (list == null) {
					list = new  ArrayList<UserData>();
					userFileMap.put(key, list);
					// 복호화는 유저마다 처음 한 번만.
					if (item.profile.email != null) {
						// Each of the three fields is decoded with the row's own sessionId and
						// written into a different profile field; for example, email becomes
						// phoneNumber.
						item.profile.phoneNumber = ubdb.decryptAES(item.sessionId, item.profile.email);
					}

					// User Name
					if (item.profile.encryptedUserName != null) {
						item.profile.userName = ubdb.decryptAES(item.sessionId,  item.profile.encryptedUserName);
					}

					// address
					if (item.profile.address != null) {
						item.profile.deviceId = ubdb.decryptAES(item.sessionId,  item.profile.address);
					}

					// remark must be non-null here. Any value other than "user" makes this profile
					// myUser.
					if(item.profile.remark.equals("user" )){
						userList.add(item.profile);
					}else{
						myUser = item.profile;
					}
				}
				list.add(item);
			}


			// The result is always false and onPostExecute ignores it; the real output is the
			// shared fields.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			ArrayList<String>  failFileList = new ArrayList<String>();
			int size = userList.size();
 			int successCount = 0;
 			long totalCount = 0; 
			 

			ArrayList<UserData> list =  null;
			// With exactly one recipient, the file totals come from that recipient's list.
			// Otherwise they come from the sender's own list, which is empty when no sender was found.
			if(size ==1){
				list =  userFileMap.get(userList.get(0).mNickname);
			}else {
				list =  (myUser == null) ? new ArrayList<UserData>() : userFileMap.get(myUser.mNickname);
			}
			int totalCountOfFiles = list.size();
  			for (int j = 0; j < list.size(); j++) {
 				// serviceType is summed as a byte count. Rows whose serviceRegion is not "true",
 				// including "none", are collected as failed.
 				totalCount+= Long.parseLong(list.get(j).serviceInfo.serviceType);
 				if (list.get(j).serviceInfo.serviceRegion
						.equalsIgnoreCase("true")) {
					successCount++;
				} else {
					filePathList.add(list.get(j).serviceInfo.serviceName);
					failFileList.add(list.get(j).serviceInfo.fileName);
				}
			}

 			// An empty list also takes this branch, since 0 == 0.
 			if(list.size() == successCount){// 하나도 실패 한  파일이 없으면...
 				uploadFailParentView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);

 			}else{
 				// 하나라도 실패 한경우...
 				uploadFailParentView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);

				StringBuilder failFileBuilder = new StringBuilder();
				// The names are joined with "\n" between them and no trailing newline, so
				// ["a","b"] becomes "a\nb".
				for (int j = 0; j < failFileList.size(); j++) {
					if (j == failFileList.size() - 1) {
						failFileBuilder.append(failFileList.get(j));
					} else {
						failFileBuilder.append(failFileList.get(j) + "\n");
					}
				}
 
				try{
					Logger.i(Logger.levelHigh, "[devuser@] " +userList.get(0).gender);
					Gson gson = new Gson();
				    // The first recipient's gender field holds JSON for a MemoHolder. If it fails
				    // to parse, the memo is null, or userList is empty, the catch skips the memo
				    // and keeps the file list.
				    MemoHolder holder = gson.fromJson(userList.get(0).gender, MemoHolder.class);
					if(holder.memo.equalsIgnoreCase("true"))
						failFileBuilder.append( "\n메모 : " + holder.content +"\n");
				}catch(Exception e){
					Logger.d(Logger.levelHigh, "[devuser@] 잘못된 인서트..");
				}
 				failFileText.setText(failFileBuilder.toString());
 			}

			if (historyData != null && historyData.title != null && historyData.title.length() != 0) {
				long time = Long.parseLong(historyData.title);
				dateText.setText(TimeFormatUtil.parseTimeFull(time));
			}
 			// Bytes are shown as megabytes with two decimals; for example, 3145728 / 1024 / 1024
 			// gives "3.00".
 			String formatedString = String.format("%.2f", ((float) totalCount / 1024 / 1024));
			fileCountText.setText("( " + successCount + "/" + totalCountOfFiles + " 개,  용량 " + formatedString + " MB )");

			// With no failures the fail panel is hidden, so the memo is appended to the count text
			// instead.
			if(failFileList.size() == 0){
				try{
					String text= fileCountText.getText().toString();
					Gson gson = new Gson();
					MemoHolder holder = gson.fromJson(userList.get(0).gender, MemoHolder.class);
					if(holder.memo.equalsIgnoreCase("true")) {
						 text+= "\n메모 : " + holder.content ;
						 fileCountText.setText(text);
					}
				}catch(Exception e){
					Logger.d(Logger.levelHigh, "[devuser@] 잘못된 인서트..");
				}
			}
 			int successUserCount = 0;
			int failUserCount = 0;
			// Each recipient is classed by the first "false" or "none" file in order, whichever
			// comes first. "none" users go into successUserCount, and they are subtracted together
			// with failures. So users [true,false], [none] and [true] show 1 complete and 1
			// failed.
			for (int i = 0; i < size; i++) {
				ArrayList<UserData> userFileList = userFileMap.get(userList.get(i).mNickname);
				for (int j = 0; j < userFileList.size(); j++) {
					if(userFileList.get(j).serviceInfo.serviceRegion.equalsIgnoreCase("false")){
						failUserCount++;
						break;
					}

					if(userFileList.get(j).serviceInfo.serviceRegion.equalsIgnoreCase("none")){
						successUserCount++;
						break;
					}
				}
 
			}

			userCountInfo.setText("( " + (size - failUserCount - successUserCount ) + "명 완료, " + failUserCount + "명 실패 )");
 			historyListView.setAdapter(new UserAdapterFileHistory());
			adjustListViewHeight(historyListView, getResources().getDimensionPixelSize(R.dimen.common_100px));

			// The animation is stopped and the views swapped only after the adapter is set, so the
			// content appears already sized.
			if (null != animation) {
				animation.stop(); // 애니메이션 종료
			}

			detailScroll.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}

	}

	private class UserAdapterFileHistory extends BaseAdapter {

		@Override
		public int getCount() {
			return (userList == null) ? 0 : userList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return (userList == null) ? null : userList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

 			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.history_detail_live_user, parent, false);
				holder = new ViewHolder();

			 	holder.name = (TextView) convertView.findViewById(R.id.receiver_user_name);
				holder.messageText = (TextView) convertView.findViewById(R.id.receiver_msg);
				holder.resultSuccText = (TextView) convertView.findViewById(R.id.receiver_result_succ);
				holder.resultFailText = (TextView) convertView.findViewById(R.id.receiver_result_fail);
  				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserProfile user = (UserProfile)getItem(position);
			holder.name.setText(user.mNickname);
			// Every userList entry has an entry in userFileMap, because doInBackground adds both
			// for the same first row.
			ArrayList<UserData> fileList = userFileMap.get(user.mNickname);
 			int failCount = 0;
			int successCount = 0;
			String lastError = "";
			int progressCount = 0;

			// The loop stops at the first "none" file, so counts after it are ignored and the row
			// shows in progress. lastError ends up as the error of the last failing file.
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).serviceInfo.serviceRegion.equalsIgnoreCase("none")) {
					progressCount ++;
					break;
				} else if (fileList.get(i).serviceInfo.serviceRegion .equalsIgnoreCase("false")) {
					failCount ++;
					lastError = fileList.get(i).lastError;
				} else { // true
					successCount  ++;
				}
			}

			if (progressCount  > 0) {
				holder.messageText.setVisibility(View.GONE);
				holder.resultSuccText.setText("전송중");
			} else if (failCount> 0) {// 하나라도 fail 이면..
				holder.messageText.setText(lastError);
				holder.messageText.setVisibility(View.VISIBLE);
				// When only failures exist, the success text is hidden and the fail count stands
				// alone.
				if (successCount > 0) {
					holder.resultSuccText.setText("성공(" + successCount + ")");
					holder.resultFailText.setText("실패(" + failCount + ")");
				} else {
					holder.resultSuccText.setText("");
					holder.resultSuccText.setVisibility(View.GONE);
					holder.resultFailText.setText("실패("+failCount+")");
				}

			} else {// 모두 성공 한경우.
				holder.messageText.setVisibility(View.GONE);
				holder.resultSuccText.setText("완료");

			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
 			TextView messageText;
			TextView resultSuccText;
			TextView resultFailText;
		}
	}

	private class UserAdapterLiveHistory extends BaseAdapter {

		ArrayList<BuddyInfo> itemList = null;

		public UserAdapterLiveHistory(ArrayList<BuddyInfo> itemList) {
			this.itemList = itemList;
		}

		@Override
		public int getCount() {
			return (itemList == null) ? 0 : itemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return (itemList == null) ? null : itemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.history_detail_live_user, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.receiver_user_name);
				holder.messageText = (TextView) convertView.findViewById(R.id.receiver_msg);
				holder.resultSuccText = (TextView) convertView.findViewById(R.id.receiver_result_succ);
				holder.resultFailText = (TextView) convertView.findViewById(R.id.receiver_result_fail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BuddyInfo tag = (BuddyInfo)getItem(position);

			// Writes the placeholder back into the shared BuddyInfo, so later binds and other
			// readers of liveData.tags see it.
			if (tag.mNickname == null || tag.mNickname.equals("")) {
				tag.mNickname = "알수 없음";
			}

			holder.name.setText(tag.mNickname);

			String code = getResultMessage(tag.recordCode);
			if (code.equals("")) {
				holder.messageText.setVisibility(View.GONE);
			} else {
				holder.messageText.setText(code);
				holder.messageText.setVisibility(View.VISIBLE);
			}

			// In this adapter buddyMac is shown as the success count and buddyKey as the fail
			// count. Both "0" means in progress, and a zero mac means failures only.
			if (!tag.buddyMac.equals("0") && tag.buddyKey.equals("0")) {
				// Success
				holder.resultSuccText.setText("완료");
			} else if (tag.buddyMac.equals("0") && tag.buddyKey.equals("0")) {
				// In progress
				holder.resultSuccText.setText("전송중");
			} else if (tag.buddyMac.equals("0")) {
				holder.resultFailText.setText("실패 " + tag.buddyKey);
			} else {
				holder.resultSuccText.setText("성공(" + tag.buddyMac + ")");
				holder.resultFailText.setText("실패(" + tag.buddyKey + ")");
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView messageText;
			TextView resultSuccText;
			TextView resultFailText;
		}

	}

	/**
	 * Matches on substrings in a fixed order, and the first hit wins. Any code containing "30001"
	 * maps to its text even with other characters around it, and a null or unmatched code gives
	 * "", which hides the message view.
	 */
	private String getResultMessage(String code) {
		String msg = "";
		if (code != null) {
			if (code.contains("20001")) {
				msg = "서버 처리실패";
			} else if (code.contains("29999")) {
				msg = "정의되지 않은 시스템오류(녹화서버)";
			} else if (code.contains("30001")) {
				msg = "ImoryId로 조회시 회원 정보 없을 경우";
			} else if (code.contains("30002")) {
				msg = "사용 가능 용량 초과";
			} else if (code.contains("30003")) {
				msg = "서버응답 지연";
			} else if (code.contains("30004")) {
				msg = "서버응답 없음";
			} else if (code.contains("30005")) {
				msg = "서버응답 실패";
			} else if (code.contains("30006")) {
				msg = "서비스가 정상적이지 않음";
			} else if (code.contains("30007")) {
				msg = "서비스가 보안에 취약";
			} else if (code.contains("39998")) {
				msg = "처리실패(오류발생)";
			} else if (code.contains("39999")) {
				msg = "정의되지 않은 시스템오류(U+Box서버)";
			}
		}
		return msg;
	}
}
