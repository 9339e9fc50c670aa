/*
 * Shows a newest-first list of broadcast history that merges locally stored entries with live
 * groups fetched from the server. Loading runs as a chain: onCreate starts a thread that deletes
 * history data through UploadHistoryDao and posts message 0. UIHandler then starts a thread that
 * queries stored items into historyList and posts message 1, and that message sends the
 * live-history request. onServerResponseData turns the returned groups into NoticeItem rows
 * appended to the same historyList, then refreshHistoryView sorts it and attaches HistoryAdapter.
 * Tapping a row opens HistoryDetailActivity with the item and, for codes other than 3, its
 * matching group.
 */
package com.priralio.ltealive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.asmanager.AsEnvelope;
import com.priralio.ltealive.network.asmanager.AsGroup;
import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.json.ResponseParser;
import com.priralio.ltealive.ubox.data.NoticeItem;
import com.priralio.ltealive.ubox.db.UploadHistoryDao;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.CurrentActivityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryActivity extends BaseActivity
        implements ServerResponseListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These values match NoticeItem.code: server rows get 1 or 2, and onItemClick treats 3 as a
     * row that needs no live group.
     */
    public static final int HISTORY_TYPE_LIVE = 1;
    public static final int HISTORY_TYPE_RECORD = 2;
    public static final int HISTORY_TYPE_UPLOAD = 3;
    AppErrorLogSender appErrorLogSender;
    UIHandler uiHandler;
    private ArrayList<NoticeItem> historyList;
    private ListView historyListView;
    private Button backButton;
    private TextView titleView;
    private TextView countView;
    /**
     * Holds the groups from the last successful response; findLiveData searches it to pair a
     * tapped row with its group.
     */
    private ArrayList<AsGroup> liveDataList;
    private ASManager serverManager = null;
    private Context context = null;
    private Dialog dialog = null;
    boolean paused = false;
    private UploadHistoryDao historyDb = null;
    private RelativeLayout emptyLayout = null;
    private RelativeLayout titleLayout = null;
    /**
     * Starts false and decides whether an unparsable response shows a dialog or is dropped without
     * one.
     */
    boolean errorPopupEnabled = false;
    /**
     * Set when the live-history request is sent, and passed to the error log when the server
     * answers with an unexpected code.
     */
    long lastRequestTime = 0;
    /**
     * Orders newest first by parsing each title as a long and comparing the second item against
     * the first; titles 100 and 200 give Long.compare(200, 100) = 1, so 200 sorts ahead. A title
     * that is not a decimal long throws NumberFormatException.
     */
    private Comparator<NoticeItem> timeComparator = new Comparator<NoticeItem>() {
        @Override
        public int compare(NoticeItem object1, NoticeItem object2) {
            return Long.compare(Long.valueOf(object2.title).longValue(), Long.valueOf(object1.title).longValue());
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(3, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        this.context = this;
        this.uiHandler = new UIHandler();
        this.backButton = (Button) findViewById(R.id.title_back_btn);
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView) findViewById(R.id.action_bar_title);
        this.titleView.setText(getString(R.string.action_bar_title_histroy));
        this.countView = (TextView) findViewById(R.id.history_cnt_txt);
        this.historyListView = (ListView) findViewById(R.id.history_listview);
        this.historyListView.setOnItemClickListener(this);
        this.titleLayout = (RelativeLayout) findViewById(R.id.history_title);
        this.historyList = new ArrayList<>();
        this.emptyLayout = (RelativeLayout) findViewById(R.id.histroy_empty_string);
        // Starts the delete, load, request chain. serverManager is created below, yet message 1
        // cannot be handled before onCreate returns because UIHandler runs on this main thread, so
        // requestLiveHistory always sees it set.
        deleteHistoryAsync(this.uiHandler);
        this.serverManager = new ASManager(this.context);
        this.serverManager.setServerManagerInterface(this);
        this.appErrorLogSender = new AppErrorLogSender(this);
    }

    protected void onPause() {
        super.onPause();
        Logger.d(3, "onPause");
        this.paused = true;
    }

    protected void onResume() {
        super.onResume();
        Logger.d(3, "onResume");
        this.paused = true;
        // Registers this activity under its simple class name with the tracker each time it comes
        // to the front.
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(HistoryActivity.class.getSimpleName(), this);
    }

    protected void onDestroy() {
        super.onDestroy();
        Logger.d(3, "onDestroy");
        // Closes whichever dialog is still held, including one left open by the session-error
        // path, which finishes the activity while its dialog is showing.
        CommonDialog.close(this.dialog);
    }

    private void deleteHistoryAsync(final Handler uiHandler) {
        new Thread(new Runnable() {
            public void run() {
                // The DAO is created lazily on the worker thread; because message 0 is sent only
                // after this assignment, loadHistoryAsync finds it already set.
                if (HistoryActivity.this.historyDb == null) {
                    HistoryActivity.this.historyDb = new UploadHistoryDao(HistoryActivity.this);
                }
                HistoryActivity.this.historyDb.deleteHistoryData();
                if (uiHandler != null) {
                    // Message 0 makes UIHandler start loadHistoryAsync, so loading never overlaps
                    // the delete.
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void loadHistoryAsync(final Handler uiHandler) {
        new Thread(new Runnable() {
            public void run() {
                if (HistoryActivity.this.historyDb == null) {
                    HistoryActivity.this.historyDb = new UploadHistoryDao(HistoryActivity.this);
                }
                ArrayList<NoticeItem> data = HistoryActivity.this.historyDb.queryHistoryData();
                if (data != null) {
                    // Appends without clearing, so stored items share the list that server rows
                    // are later appended to; nothing is shown until refreshHistoryView runs.
                    HistoryActivity.this.historyList.addAll(data);
                }
                if (uiHandler != null) {
                    // Message 1 triggers the server request; the screen is refreshed only when the
                    // response arrives.
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void refreshHistoryView() {
        int historyCount = this.historyList.size();
        if (historyCount > 0) {
            // sortByTime sorts in place and returns the same list, so the adapter and onItemClick
            // index one ordering; its null return for an empty list cannot happen here because the
            // count is above zero.
            this.historyList = sortByTime(this.historyList);
            // Visibility 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE: a non-empty list shows
            // the count, list and header and hides the empty layout.
            this.countView.setVisibility(0);
            // Three rows produce the text "3 건".
            this.countView.setText(historyCount + " 건");
            this.historyListView.setVisibility(0);
            this.historyListView.setAdapter(new HistoryAdapter());
            this.emptyLayout.setVisibility(8);
            this.titleLayout.setVisibility(0);
            return;
        }
        // With no rows the count keeps its space but is invisible, while the list and header
        // collapse and the empty layout appears.
        this.historyListView.setVisibility(8);
        this.countView.setVisibility(4);
        this.titleLayout.setVisibility(8);
        this.emptyLayout.setVisibility(0);
    }

    private ArrayList<NoticeItem> sortByTime(ArrayList<NoticeItem> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        Collections.sort(items, this.timeComparator);
        return items;
    }

    public void onServerResponseData(int responseCode, String responseData) {
        AsEnvelope responseDataModel = new ResponseParser().parseResponseData(responseData);
        // An unparsable response shows a dialog only when errorPopupEnabled is true, and its
        // button ends the whole process; either way this path returns before refreshHistoryView,
        // so stored items stay hidden.
        if (responseDataModel == null) {
            if (this.errorPopupEnabled) {
                Logger.e(Logger.TAG, "Response NULL");
                CommonDialog.close(this.dialog);
                this.dialog = CommonDialog.show(this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err), "확인", new View.OnClickListener() {
                    public void onClick(View v) {
                        CommonDialog.close(HistoryActivity.this.dialog);
                        HistoryActivity.this.finish();
                        System.exit(0);
                    }
                }, false);
            }
            return;
        } else if (responseDataModel == null || !responseDataModel.code.equals("30000004")) {
            if (responseDataModel.code.equals("22000000")) {
                // Replaces the previous groups, so findLiveData only matches rows built from the
                // latest response.
                this.liveDataList = responseDataModel.body.groups;
                if (this.liveDataList != null) {
                    int liveHistoryCount = this.liveDataList.size();
                    if (liveHistoryCount > 0) {
                        int i = 0;
                        while (i < liveHistoryCount) {
                            NoticeItem historyItem = new NoticeItem();
                            // Groups with null tags are logged and skipped; groups with an empty
                            // tag list are skipped without a log.
                            if (this.liveDataList.get(i).tags != null) {
                                // The group's startTime becomes the row title, which the
                                // comparator and getView parse as a long and findLiveData matches
                                // again on tap.
                                historyItem.title = this.liveDataList.get(i).startTime;
                                if (this.liveDataList.get(i).tags != null && this.liveDataList.get(i).tags.size() > 0) {
                                    boolean recSign = false;
                                    int receiverCount = this.liveDataList.get(i).tags.size();
                                    // The first receiver's nickname and the receiver count feed
                                    // the label in getView; for three receivers the row reads that
                                    // nickname followed by 외 2명.
                                    historyItem.content = this.liveDataList.get(i).tags.get(0).mNickname;
                                    historyItem.count = this.liveDataList.get(i).tags.size();
                                    int j = 0;
                                    while (j < receiverCount) {
                                        // The scan stops at the first receiver whose buddyRegId is
                                        // the string "1"; a null buddyRegId simply fails the
                                        // equals test.
                                        if ("1".equals(this.liveDataList.get(i).tags.get(j).buddyRegId)) {
                                            recSign = true;
                                            break;
                                        }
                                        j++;
                                    }
                                    // A receiver flagged "1" marks the entry as type 1, otherwise it is type 2
                                    if (recSign) {
                                        historyItem.code = 1;
                                    } else {
                                        historyItem.code = 2;
                                    }
                                    this.historyList.add(historyItem);
                                }
                            } else {
                                Logger.e(Logger.TAG, "mLiveHistoryDataList mReceiverList size = 0");
                            }
                            i++;
                        }
                    }
                } else {
                    Logger.e(Logger.TAG, "mLiveHistoryDataList null");
                }
            } else {
                if (appErrorLogSender != null) {
                    // Reports the unexpected code with the request time recorded in UIHandler,
                    // then shows the server message; refreshHistoryView still runs afterwards, so
                    // stored items appear behind the dialog.
                    appErrorLogSender.sendAppErrorLog("MAS0014", "broadcast/history", lastRequestTime, "8", responseDataModel.code);
                }
                showNotice(getString(R.string.msg_popup_title_notice), responseDataModel.message);
            }
            refreshHistoryView();
        } else {
            Logger.d(Logger.TAG, "showSessionErrorPopup");
            CommonDialog.close(this.dialog);
            this.dialog = CommonDialog.show(this, getString(R.string.msg_popup_title_notice), responseDataModel.message, "확인", new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i;
                    CommonDialog.close(HistoryActivity.this.dialog);
                    i = new Intent("com.priralio.ltealive.loginaction");
                    i.setClass(HistoryActivity.this, LaunchActivity.class);
                    i.setFlags(335544320);
                    HistoryActivity.this.startActivity(i);
                    HistoryActivity.this.finish();
                }
            }, false);
            // The redirect to LaunchActivity runs at once rather than waiting for the dialog
            // button, so the activity finishes while the dialog is open and onDestroy closes it.
            Intent it = new Intent("com.priralio.ltealive.loginaction");
            it.setClass(this, LaunchActivity.class);
            it.setFlags(335544320);
            startActivity(it);
            finish();
        }
    }

    private void showNotice(String title, String body) {
        Logger.d(Logger.TAG, "showNotice");
        // Any earlier dialog is closed first so the dialog field holds only the one now shown.
        CommonDialog.close(this.dialog);
        this.dialog = CommonDialog.show(this, title, body, "확인", new View.OnClickListener() {
            public void onClick(View v) {
                CommonDialog.close(HistoryActivity.this.dialog);
                // Confirming ends this screen and reopens LaunchActivity with the login action.
                HistoryActivity.this.finish();
                Intent i = new Intent(HistoryActivity.this, LaunchActivity.class);
                i.setAction("com.priralio.ltealive.loginaction");
                i.setFlags(335544320);
                HistoryActivity.this.startActivity(i);
                Logger.d(3, "LOGIN_ACTION");
            }
        }, false);
    }

    public void onClick(View view2) {
        // Only the back button registers this listener, so any click closes the screen.
        finish();
    }

    public void onItemClick(AdapterView<?> adapterView, View view2, int position, long id) {
        Intent intent = new Intent(this, HistoryDetailActivity.class);
        // position indexes historyList directly, which matches the row because the adapter reads
        // the same sorted list.
        NoticeItem data = this.historyList.get(position);
        intent.putExtra("HISTORY_LIST_DATA", data);
        // Server rows have code 1 or 2, so they always get a lookup; a code of 3 skips it, and a
        // row with no matching group is sent with a null extra.
        if (data.code != 3) {
            intent.putExtra("HISTORY_LIVE_DATA", findLiveData(data.title));
        }
        startActivity(intent);
    }

    /**
     * Matches on the exact time string, which is the same value copied into NoticeItem.title when
     * the item was built. The first match wins, and null is returned if there is none.
     */
    private AsGroup findLiveData(String date) {
        if (this.liveDataList == null || this.liveDataList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < this.liveDataList.size(); i++) {
            if (this.liveDataList.get(i).startTime.equals(date)) {
                return this.liveDataList.get(i);
            }
        }
        return null;
    }

    public class HistoryAdapter extends BaseAdapter {
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are not asked for any
            // position.
            return HistoryActivity.this.historyList == null ? 0 : HistoryActivity.this.historyList.size();
        }

        public Object getItem(int position) {
            // getView casts the result to NoticeItem, so the Integer fallback here is never
            // expected while rows exist.
            return HistoryActivity.this.historyList == null ? Integer.valueOf(0) : (NoticeItem) HistoryActivity.this.historyList.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when no recycled view is given; otherwise the recycled
                // view is refilled for this position.
                convertView = ((LayoutInflater) HistoryActivity.this.context.getSystemService("layout_inflater")).inflate(R.layout.history_item, parent, false);
            }
            TextView historyName = (TextView) convertView.findViewById(R.id.history_item_name);
            TextView historyTime=(TextView) convertView.findViewById(R.id.history_item_time);
            NoticeItem historyItem = (NoticeItem) getItem(position);
            // A count above 1 appends 외 and the remaining count, so a count of 4 shows 외 3명; a
            // null content or the literal text "null" is shown as 알수없음.
            if (historyItem.count > 1) {
                if (historyItem.content == null || historyItem.content.equals("null")) {
                    historyName.setText("알수없음 외 "+(historyItem.count-1)+"명");
                } else {
                    historyName.setText(historyItem.content + " 외 " + (historyItem.count - 1) + "명");
                }
            } else if (historyItem.content == null || historyItem.content.equals("null")) {
                historyName.setText("알수없음");
            } else {
                historyName.setText(historyItem.content);
            }
            // The title holds the start time as a decimal long, which is parsed and handed to
            // TimeFormatUtil for display.
            historyTime.setText(TimeFormatUtil.parseTimeFullAPM(Long.parseLong(historyItem.title)));
            return convertView;
        }
    }

    public class UIHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread the handler was created on, so the network request in case 1
            // starts from there.
            switch (msg.what) {
                case 0:
                    loadHistoryAsync(HistoryActivity.this.uiHandler);
                    return;
                case 1:
                    HistoryActivity.this.serverManager.requestLiveHistory();
                    // Recorded right after the request is issued, for the error log in
                    // onServerResponseData.
                    HistoryActivity.this.lastRequestTime = System.currentTimeMillis();
                    return;
                default:
                    return;
            }
        }
    }
}
