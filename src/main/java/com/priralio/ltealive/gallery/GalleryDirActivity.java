/*
 * Lists the device's media folders (MediaStore buckets) so the user can pick one, then opens
 * GalleryActivity for the chosen folder. onCreate reads selection limits and profile mode from the
 * launching intent, binds the views and starts loadMediaDirList, which queries image buckets and
 * then video buckets (skipped in profile mode) on a background thread. The thread builds dirList,
 * one ContentsDataset per bucket with a prepended "all" entry, and dirCountMap of per-bucket item
 * counts, then sets loaded and posts a message. The handler binds or refreshes the adapter on the
 * UI thread. Item clicks forward the limits onward, and in profile mode the picked result is
 * relayed back to this activity's caller.
 */
package com.priralio.ltealive.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.ltealive.BaseActivity;
import com.priralio.ltealive.R;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.TimeFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GalleryDirActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Message code posted by the loading thread once dirList and dirCountMap are filled;
	 * handleMessage reacts only to this value.
	 */
	public static final int			MSG_COMPLETE_RECEIVE_CONTENTS_DATA		= 100;
	
	/**
	 * Keys used both to read this activity's own intent and to forward the same values to
	 * GalleryActivity.
	 */
	public static final String	EXTRA_DIR_INFO							= "EXTRA_DIR_INFO";
	public static final String	EXTRA_MAX_SELECT_SIZE					= "EXTRA_MAX_SELECT_SIZE";
	public static final String	EXTRA_MAX_SELECT_COUNT					= "EXTRA_MAX_SELECT_COUNT";
	public static final String	EXTRA_SELECTED_LIST						= "EXTRA_SELECTED_LIST";
	public static final String	EXTRA_PROFILE							= "EXTRA_PROFILE";
	

	public static final int		REQUEST_CODE_GALLERY_FILE				= 1000;

	/**
	 * Used for maxSelectCount when the launching intent carries no count extra.
	 */
	public static final int		DEFAULT_MAX_SELECT_COUNT				= 100;

	public static final int		TYPE_IMAGE								= 1;
	public static final int		TYPE_VIDEO								= 2;
	
	// / select option
	private long				maxSelectSize							= -1;
	/**
	 * Both start at -1 and onCreate overwrites them; size stays -1 when no extra is given, count
	 * becomes 100.
	 */
	private int					maxSelectCount							= -1;

	private TextView			titleView								= null;
	private TextView			noDataView								= null;
	private ListView			listView								= null;
	private Button				backButton								= null;

	/**
	 * When true, only image buckets are listed and GalleryActivity is started for a result that
	 * this activity passes back.
	 */
	boolean						profileMode								= false;

	// / contents lists
	private ArrayList<ContentsDataset>		dirList								= null;

	// / adapter
	private LTEGalleryDirListAdapter		adapter								= null;

	/**
	 * Last clicked row, sent to GalleryActivity as EXTRA_DIR_INFO.
	 */
	private ContentsDataset		selectedDir								= null;


	/**
	 * Read from the "UBOX_USER_LIST" extra and forwarded unchanged to GalleryActivity.
	 */
	private ArrayList<UserProfile> userList = null; //유저 프로파일
	

	// / directory info
	HashMap<String, Integer>	dirCountMap						= new HashMap<String, Integer>();

	/**
	 * False while the thread rebuilds the lists; onItemClick ignores clicks until it turns true.
	 */
	boolean						loaded									= false;

	/**
	 * Built during field initialisation with no looper argument, so it is bound to the thread
	 * creating the activity, and its UI work runs there.
	 */
	private Handler				handler									= new Handler() {

																	@Override
																	public void handleMessage(Message msg) {
																		switch (msg.what) {
																		case MSG_COMPLETE_RECEIVE_CONTENTS_DATA:
																			
																			if (dirList.size() > 0) {
																				// / no data view visibility gone
																				if(adapter == null){
																					// The adapter is built only on the first load; later
																					// loads reuse it with the new list.
																					adapter = new LTEGalleryDirListAdapter(GalleryDirActivity.this, dirList);
																					// Gives the adapter the per-bucket counts keyed by
																					// bucket name.
																					adapter.setDirInfo(dirCountMap);
																					listView.setOnItemClickListener(GalleryDirActivity.this);
																					listView.setAdapter(adapter);
																					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
																				}else{
																					adapter.setContentsList(dirList);
																					adapter.notifyDataSetChanged();
																				}

																				noDataView.setVisibility(View.GONE);
																			} else {
																				// / no data view visibility visible
																				listView.setVisibility(View.GONE);

																				noDataView.setText(R.string.gallery_dir_no_data);
																			}
																			// Keeps a checked position above 0, otherwise checks
																			// row 0; e.g. with nothing checked the position is
																			// -1, so row 0 (the "all" entry when data exists)
																			// becomes checked.
																			int chIdx = listView.getCheckedItemPosition();
																			if (chIdx > 0) listView.setItemChecked(chIdx, true);
																			else listView.setItemChecked(0, true);
																			break;
																		}
																		super.handleMessage(msg);
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		Logger.d(Logger.TAG, "onCreate");
		maxSelectSize = getIntent().getLongExtra(EXTRA_MAX_SELECT_SIZE, -1);
		maxSelectCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, DEFAULT_MAX_SELECT_COUNT);
		profileMode = getIntent().getBooleanExtra(EXTRA_PROFILE, false);
		// Unchecked cast; null when the extra is absent, and forwarded as is.
		userList = (ArrayList<UserProfile>)getIntent().getSerializableExtra("UBOX_USER_LIST");
	
		setContentView(R.layout.gallery_dir_layout);

		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText(R.string.action_bar_title_gallery_dir);
		noDataView = (TextView)findViewById(R.id.no_data_tv);
		listView = (ListView)findViewById(R.id.content_list_view);
		backButton = (Button)findViewById(R.id.title_back_btn);
		backButton.setOnClickListener(this);

		super.onCreate(savedInstanceState);

		// Loading is asynchronous, so the list stays empty until the handler gets the completion
		// message.
		loadMediaDirList();
		
	}

	@Override
	protected void onStart() {
		Logger.d(Logger.TAG, "onStart");
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(Logger.TAG, "onResume");
		// Registers this instance with the tracker under its simple class name each time it comes
		// to the foreground.
		CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(GalleryDirActivity.class.getSimpleName(), this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(Logger.TAG, "onPause");
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(Logger.TAG, "onDestroy");
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (loaded == false) return;
		if (dirList != null && dirList.size() > 0) {
			// The click position indexes dirList directly, so row 0 selects the "all" entry and
			// other rows map one-to-one to buckets.
			selectedDir = dirList.get(position);
			Logger.d(Logger.TAG, "onItemClick : " + position);
			
			if(adapter != null && adapter.getCount() > 0){
				// Re-checks the row the ListView reports as checked so the single-choice highlight
				// stays set.
				int chIdx = listView.getCheckedItemPosition();
				Logger.d(Logger.TAG, "chIdx : " + chIdx);
				if (chIdx >= 0)	listView.setItemChecked(chIdx, true);				
			}
						
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra(EXTRA_DIR_INFO, selectedDir);
			intent.putExtra(EXTRA_MAX_SELECT_SIZE, maxSelectSize);
			intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
			intent.putExtra(EXTRA_MAX_SELECT_COUNT, maxSelectCount);
			intent.putExtra("UBOX_USER_LIST", userList);
			
			// Request code 1 here is the value onActivityResult matches.
			if (profileMode){
				intent.putExtra(EXTRA_PROFILE, true);
				startActivityForResult(intent, 1);
			}
			else
				startActivity(intent);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes GalleryActivity's result intent, including PROFILE_PATH, straight back to this
		// activity's caller and closes, so the profile pick skips this folder list.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Logger.d(3, "data : " + data.getStringExtra("PROFILE_PATH"));
			setResult(RESULT_OK, data);
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_btn:
			finish();
			break;
		}
	}

	
	/** ********************* Media Content - Start ********************** */
	private void loadMediaDirList() {
		Logger.d(Logger.TAG, "loadMeidaDirList");

		// MediaStore queries run off the UI thread; results reach the UI only through handler.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Resets state before rebuilding; dirList is replaced by a new list rather than
				// cleared.
				loaded = false;
				if(dirCountMap != null) dirCountMap.clear();
				dirList = new ArrayList<ContentsDataset>();

				int count_img = 0;
				// Fetches only bucket names, one row per image, so the same name repeats once per
				// image in that folder.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();					
					do {						
						String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						// The flag is set when a bucket with this name is already in dirList, so
						// each bucket is queried once; e.g. three rows named "Camera" trigger one
						// per-bucket query.
						boolean bNew = false;						
						if (dirList != null) {
							for(int i=0; i<dirList.size(); i++){
								if (dirList.get(i).getContentsName().equals(name)){
									bNew = true;
								}
							}
						}
						if (bNew == false) {
							Logger.d(Logger.TAG, "loadMeidaDirList name : " + name);
							// Sorted by DATE_MODIFIED descending, so the first row is the folder's
							// most recently modified image, which becomes its cover entry.
							Cursor cursor_dir = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
									new String[] {
										MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
										MediaStore.Images.Media.ORIENTATION,
										MediaStore.Images.Media.DATE_ADDED }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { String.valueOf(name) },
										MediaStore.Images.Media.DATE_MODIFIED + " desc");
							if (cursor_dir != null && cursor_dir.getCount() > 0) {
								cursor_dir.moveToFirst();
								// Running total of all listed items, later used as the count of
								// the "all" entry.
								count_img += cursor_dir.getCount();
								
								// Reads the cover file's last-modified time in milliseconds from
								// the file system, 0 if the file is missing; this value decides
								// which entry is newest.
								String filePath = cursor_dir.getString(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATA));
								File dir = new File(filePath);
								long lastModified = 0;
								if (dir != null && dir.exists()) {
									lastModified = dir.lastModified();
								}
								
								// Name is passed twice, as contents name and display name; the
								// last argument is the bucket's item count.
								dirList.add(new ContentsDataset(cursor_dir.getLong(cursor_dir.getColumnIndex(MediaStore.Images.Media._ID)), 
										filePath, name, name, cursor_dir.getLong(cursor_dir.getColumnIndex(MediaStore.Images.Media.SIZE)), cursor_dir.getInt(cursor_dir.getColumnIndex(MediaStore.Images.Media.ORIENTATION)), 
										cursor_dir.getLong(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)), lastModified , cursor_dir.getCount()));								
							}
							// Count map is keyed by bucket name, the same key the adapter
							// receives.
							dirCountMap.put(name, cursor_dir.getCount());
							Logger.d(3, "name : " + name + " count : " + cursor_dir.getCount());
							cursor_dir.close();
						}
						
					} while (cursor.moveToNext());
				}
				cursor.close();
				
				
				if (profileMode == false) {
				// Each video bucket is queried only once even though the cursor returns one row per video.
				HashSet<String> videoNames = new HashSet<String>();
				// Image column constants are used against the video URI; they name the shared
				// media columns.
				cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					do {
						
						String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						if (!videoNames.add(name)) continue;
						Cursor cursor_dir = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
									MediaStore.Images.Media.DATE_ADDED }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[] { String.valueOf(name) }, 
									MediaStore.Video.Media.DATE_MODIFIED + " desc");
						Logger.d(3, "count video name : " + name);
						if (cursor_dir != null && cursor_dir.getCount() > 0) {
							
							cursor_dir.moveToFirst();
							// Video items add to the same total as images.
							count_img += cursor_dir.getCount();
							
							String filePath = cursor_dir.getString(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATA));
							File dir = new File(filePath);
							long lastModified = 0;
							if (dir != null && dir.exists()) {
								lastModified = dir.lastModified();
							}
							// If an image bucket with this name exists, its cover fields are
							// replaced by the newest video only when that video is newer; e.g.
							// image cover time 1000 and video time 2000 make the video the cover,
							// with orientation set to -1.
							boolean exist = false;
							for(int i=0; i<dirList.size(); i++){
								if(name.equals(dirList.get(i).getContentsName())) {
									exist = true;
									if(dirList.get(i).getContentsModifyTime() < lastModified){
										Logger.d(Logger.TAG, "lastModified");
										dirList.get(i).setContentsId(cursor_dir.getInt(cursor_dir.getColumnIndex(MediaStore.Images.Media._ID)));
										dirList.get(i).setContentsPath(cursor_dir.getString(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATA)));
										dirList.get(i).setContentsName(name);
										dirList.get(i).setContentsDisplayName(name);
										dirList.get(i).setContentsOrientation(-1);
										dirList.get(i).setContentsSize(cursor_dir.getLong(cursor_dir.getColumnIndex(MediaStore.Images.Media.SIZE)));
										dirList.get(i).setContentsCreateTime(cursor_dir.getInt(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
										dirList.get(i).setContentsModifyTime(lastModified);
									}
									break;
								}
							}
							// For a merged bucket the video count is added to the image count (5
							// images + 2 videos gives 7), no new entry is made, and continue skips
							// the later put that would overwrite the sum with the video count
							// alone.
							if(exist == true){
								Logger.d(3, "name : " + name + " count : " + cursor_dir.getCount());
								if (dirCountMap.containsKey(name)) {
									int nCount = dirCountMap.get(name) + cursor_dir.getCount();
									dirCountMap.put(name, nCount);
									Logger.d(3, "Total Name : " + name + "Count" + (nCount ));
								}
								cursor_dir.close();
								continue;
							}
							// Bucket holding only videos gets its own entry with orientation -1.
							dirList.add(new ContentsDataset(cursor_dir.getInt(cursor_dir.getColumnIndex(MediaStore.Images.Media._ID)), 
									cursor_dir.getString(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATA)), name, name, cursor_dir.getLong(cursor_dir.getColumnIndex(MediaStore.Images.Media.SIZE)), 
									-1, cursor_dir.getInt(cursor_dir.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)), lastModified, cursor_dir.getCount()));
						}
						// Reached for buckets newly added by this loop, setting their count to the
						// video count.
						dirCountMap.put(name, cursor_dir.getCount());
						Logger.d(3, "name : " + name + " count : " + cursor_dir.getCount());
						cursor_dir.close();	
						
					} while (cursor.moveToNext());
				}
				cursor.close();
				}
				// Picks the entry with the largest modify time; the strict comparison keeps the
				// first on ties, e.g. times 300, 900, 900 give index 1.
				if (dirList.size() > 0) {
					long lastModified = dirList.get(0).getContentsModifyTime() ;
					int index = 0 ;
					for(int i=0; i<dirList.size(); i++){
						if (lastModified < dirList.get(i).getContentsModifyTime() ) {
							lastModified = dirList.get(i).getContentsModifyTime();
							index = i;
						}
					}
						
					// Prepends the "all" entry, which copies the newest bucket's cover fields, has
					// a null contents name, takes its display text from resources and counts every
					// item.
					dirList.add(0, new ContentsDataset(dirList.get(index).getContentsId(), dirList.get(index).getContentsPath(), null, 
							getResources().getString(R.string.gallery_dir_allselect), dirList.get(index).getContentsSize(), 
							dirList.get(index).getContentsOrientation(), dirList.get(index).getContentsCreateTime(), 
							dirList.get(index).getContentsModifyTime(), count_img));
					// Fixed key under which the adapter can look up the total for the "all" row.
					dirCountMap.put("\uc804\uccb4\ubcf4\uae30", count_img);
				}

				// Set before the message is sent, so clicks are accepted as soon as the handler
				// binds the list.
				loaded = true;
				handler.sendEmptyMessage(MSG_COMPLETE_RECEIVE_CONTENTS_DATA);
			}
		});
		t.start();

	}

	/**
	 * Logs every field of each dirList entry, formatting both time values through TimeFormatUtil.
	 */
	public void printDirList() {
		if (dirList != null) {
			for (ContentsDataset d : dirList) {
				Logger.d(Logger.TAG, "id : " + d.getContentsId());
				Logger.d(Logger.TAG, "path : " + d.getContentsPath());
				Logger.d(Logger.TAG, "name : " + d.getContentsName());
				Logger.d(Logger.TAG, "displayname : " + d.getContentsDisplayName());
				Logger.d(Logger.TAG, "size : " + d.getContentsSize());
				Logger.d(Logger.TAG, "orientation : " + d.getContentsOrientation());
				Logger.d(Logger.TAG, "createtime : " + d.getContentsCreateTime() + " - " + TimeFormatUtil.millToTimeFormatFull(d.getContentsCreateTime()));
				Logger.d(Logger.TAG, "modifytime : " + d.getContentsModifyTime() + " - " + TimeFormatUtil.millToTimeFormatFull(d.getContentsModifyTime()));
				Logger.d(Logger.TAG, "--------------------------------------------------");
			}
		}
	}
	/** ********************* Media Content - End ************************ */

}
