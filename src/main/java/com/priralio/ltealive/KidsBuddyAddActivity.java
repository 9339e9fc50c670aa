/*
 * An Android screen for adding or editing a buddy by nickname and VN, in one of four modes chosen
 * by the intent's type extra. onCreate reads the extras and wires the nickname and VN fields with
 * text watchers that filter input, insert the dash after three digits and turn the request button
 * on or off; in add modes it also asks the server for family-app pairing info. The request button
 * asks the server for the current buddy list, and onServerResponseData then checks the typed VN
 * for duplicates, sets familyAppInfo from the mobile TV and AR zoo lists, and calls
 * sendBuddyRequest, which sends an add or a modify. Pairing replies fill two single-choice lists:
 * picking a row writes a fixed nickname and its VN into the fields, and typing a full VN that
 * matches a row checks that row. The profile image is read from CallDb through a Handler on every
 * resume and after an activity result, while a temporary tmp.jpg in the files dir is renamed to
 * the VN's file on a kids add and deleted on destroy.
 */
package com.priralio.ltealive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.priralio.ltealive.profile.ProfileCropActivity;
import com.priralio.ltealive.service.PermissionManager;
import com.priralio.ltealive.ui.CommonDialog;
import com.priralio.ltealive.ui.CommonDialogUtils;
import com.priralio.ltealive.ui.GlideBitmapPool;
import com.priralio.ltealive.util.CurrentActivityTracker;
import com.priralio.ltealive.util.DummyFileUtility;
import com.priralio.ltealive.util.LteAliveUtils;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.TimeFormatUtil;
import com.priralio.ltealive.util.ToastUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 가정장치 Virtual Number 요청 화면
 */
public class KidsBuddyAddActivity extends BaseActivity implements AdapterView.OnItemClickListener, ServerResponseListener {

    /**
     * Intent extra keys read once in onCreate. tvGNum carries the buddy's VN without a dash, since
     * onCreate inserts the dash itself after the first three characters.
     */
    public static final String STRING_TITLE = "title";
    public static final String STRING_NICKNAME = "nickname";
    public static final String STRING_TYPE = "type";
    public static final String STRING_TVGNUM = "tvGNum";
    public static final String STRING_BUDDY_LIST = "buddylist";
    public static final String STRING_FAMILYAPPINFO = "familyAppInfo";

    /**
     * Values for the STRING_TYPE extra; a missing extra means TYPE_KIDS_BUDDY_ADD. Only the two
     * add modes request pairing info and check for duplicates, and the two modify modes send
     * tvgNum instead of the typed VN.
     */
    public static final int TYPE_KIDS_BUDDY_ADD = 0;// 키즈버디 추가
    public static final int TYPE_KIDS_BUDDY_MODIFY = 1;// 키즈버디 수정
    public static final int TYPE_NORMAL_BUDDY_ADD = 2;// 일반버디 추가
    public static final int TYPE_NORMAL_BUDDY_MODIFY = 3;// 일반버디 수정

    // 버디 닉네임 글자 제한 + EditText 설정
    public static final int MAX_LENGTH_EDITTEXT_BUDDY = 20;
    // VN 번호 글자 제한 + EditText 설정
    public static final int MAX_LENGTH_EDIT_VN = 8;

    /**
     * btnOk starts the request flow; btnBack hides the keyboard and closes the screen.
     */
    Button btnBack, btnOk;
    /**
     * The one popup this screen keeps a handle to; every show path closes the old one first, and
     * onDestroy closes whichever is left.
     */
    Dialog popupDialog;
    /**
     * Never null after onCreate (an empty string takes its place). It keys the profile image
     * lookups and saved image names, and it is the VN sent by modify requests.
     */
    String tvgNum;
    String title;
    String nickname;
    /**
     * One of the TYPE_ constants; it selects the layout, the button label and the branch taken in
     * sendBuddyRequest.
     */
    int buddyType;
    /**
     * nicknameEdit and vnEdit are the two inputs; each has a focus listener that shows only its
     * own length counter.
     */
    private EditText nicknameEdit, vnEdit;
    ImageView profileImage;
    TextView titleText;

    // 버디 리스트
    ArrayList<AsEntry> buddyList;
    // 사업자 매니저 클래스
    ASManager serverManager;

    /**
     * Starts as the intent extra but is overwritten by updateFamilyAppInfo just before each
     * request, so what is sent is "0", "1" or "".
     */
    String familyAppInfo;
    private View mobileTvInfoBox;
    private View arZooInfoBox;
    /**
     * Both list views are sized by adjustListViewHeight to show every row, which lets other code
     * reach a row with getChildAt(position).
     */
    private ListView mobileTvListView;
    private ListView arZooListView;
    private FamilyAppInfoAdapter mobileTvAdapter;
    /**
     * Both adapters stay null until pairing items arrive; the VN watcher uses them only after
     * matching an item, and the lists are empty until that same moment.
     */
    private FamilyAppInfoAdapter arZooAdapter = null;
    /**
     * Filled only by updateFamilyAppInfoLists and shared by reference with their adapters; read by
     * the VN watcher and by updateFamilyAppInfo.
     */
    ArrayList<AsItem> mobileTvList = new ArrayList<AsItem>();
    ArrayList<AsItem> arZooList = new ArrayList<AsItem>();

    /**
     * -1 while no row is checked, otherwise MOBILE_TV_TYPE or AR_ZOO_TYPE. The VN watcher reads it
     * to know which adapter's row to uncheck when the VN loses its last digit.
     */
    private int selectedType = -1;// 초기값 -1
    private int MOBILE_TV_TYPE = 0;// family app type : mobile tv
    private int AR_ZOO_TYPE = 1;// family app type : ar zoo
    /**
     * Set by onItemClick so that the VN written by a row click does not run the watcher's matching
     * pass again. It is cleared only in the watcher branch where the previous VN text was 8
     * characters long.
     */
    private boolean selectionChanged = false;

    /**
     * 에러 로그 전송 클래스
     */
    AppErrorLogSender appErrorLogSender;

    /**
     * 리소브 시점
     */
    boolean isResumed = false;

    /** 요청 시간 */
    long requestTime = 0;

    /**
     * Set only on the add path just before sending; handleResponseError puts it into the failure
     * notification text.
     */
    private String pendingNickname = null; // 버디 추가 신청한 닉네임
    /**
     * Guards only the add requests: set when one is sent and cleared on every path of
     * handleResponseError. Modify requests neither read nor set it.
     */
    private Boolean isRequesting = false; // 서버에 버디추가 요청 중 중복 요청하지 않도록

    /**
     * Values are read from the intent before any view is touched; null strings become empty so
     * later length checks and setText calls need no null checks. The watchers are attached before
     * the nickname and VN are seeded at the end, so the seeded values pass through the same
     * filtering, dash insertion and button logic as typed input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(3, "onCreate");
        setContentView(R.layout.dialog_kidsbuddy);
        tvgNum = getIntent().getStringExtra(STRING_TVGNUM);
        title = getIntent().getStringExtra(STRING_TITLE);
        nickname = getIntent().getStringExtra(STRING_NICKNAME);
        familyAppInfo = getIntent().getStringExtra(STRING_FAMILYAPPINFO);
        Logger.d(3, "[dev1@] Intent FamilyAppInfo Value : " + familyAppInfo);
        buddyType = getIntent().getIntExtra(STRING_TYPE, TYPE_KIDS_BUDDY_ADD);
        // Unchecked cast of the serialized extra; it stays null when the caller passed no list,
        // which isExistbuddy and the pairing filter both allow for.
        buddyList = (ArrayList<AsEntry>) getIntent().getSerializableExtra(STRING_BUDDY_LIST);
        Logger.d(3, "type : " + buddyType);
        if (tvgNum == null) {
            tvgNum = "";
        }
        if (title == null) {
            title = "";
        }
        if (nickname == null) {
            nickname = "";
        }
        // Resize mode lets the soft keyboard shrink the window, so the inputs and lists below stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nicknameEdit = (EditText) findViewById(R.id.buddy_add_nickname_edit);
        final TextView nickNameLength = (TextView) findViewById(R.id.buddy_add_nickname_edit_num);
        final TextView nickNameTotalLength = (TextView) findViewById(R.id.nickname_edit_total);

        vnEdit = (EditText) findViewById(R.id.buddy_add_vn_edit);
        final TextView textLengthTvG = (TextView) findViewById(R.id.buddy_add_vn_edit_num);
        final TextView textTotalLengthTvG = (TextView) findViewById(R.id.number_edit_total);

        LinearLayout numberInfoBox = (LinearLayout) findViewById(R.id.buddy_add_number_info_box);
        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.buddy_add_profile_layout);

        mobileTvInfoBox = (LinearLayout) findViewById(R.id.mobileTv_info_box);
        arZooInfoBox = (LinearLayout) findViewById(R.id.arZoo_info_box);
        mobileTvListView = (ListView) findViewById(R.id.mobileTv_listview);
        // Single-choice mode is set, but the checked look is driven by hand on each row's
        // RadioButton in onItemClick and in the VN watcher.
        mobileTvListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mobileTvListView.setOnItemClickListener(this);
        arZooListView = (ListView) findViewById(R.id.arZoo_listview);
        arZooListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        arZooListView.setOnItemClickListener(this);

        // 에러 로그 전송 클래스
        appErrorLogSender = new AppErrorLogSender(this);

        // ASManager
        serverManager = new ASManager(this);
        // Routes every server reply from this manager to onServerResponseData on this activity.
        serverManager.setServerManagerInterface(KidsBuddyAddActivity.this);

        // 화면 타이틀
        titleText = (TextView) findViewById(R.id.action_bar_title);

        // 좌측 버튼
        btnBack = (Button) findViewById(R.id.title_back_btn);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with the nickname field's window token before finishing
                // so it does not stay up over the previous screen.
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
                finish();
            }
        });

        profileImage = (ImageView) findViewById(R.id.buddy_add_profile);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setClickable(false);
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setText("요청");
        // 우측 버튼 (확인 버튼)
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(3, "onClick");
                // 등록된 vn 번호를 서버로부터 받는다.
                serverManager.requestBuddyList();
            }
        });

        // Add modes show the number info box and the "요청" label; modify modes hide it and use
        // "확인". Only the kids modes show the profile image area.
        if (buddyType == TYPE_KIDS_BUDDY_ADD) {
            numberInfoBox.setVisibility(View.VISIBLE);
            btnOk.setText("요청");
            titleText.setText(getString(R.string.action_bar_title_vn_input));
            profileLayout.setVisibility(View.VISIBLE);
        } else if (buddyType == TYPE_KIDS_BUDDY_MODIFY) {
            numberInfoBox.setVisibility(View.GONE);
            btnOk.setText("확인");
            titleText.setText(getString(R.string.action_bar_title_vn_modify));
            profileLayout.setVisibility(View.VISIBLE);
        } else if (buddyType == TYPE_NORMAL_BUDDY_ADD) {
            numberInfoBox.setVisibility(View.VISIBLE);
            btnOk.setText("요청");
            titleText.setText(getString(R.string.action_bar_title_vn_add));
            profileLayout.setVisibility(View.GONE);
        } else if (buddyType == TYPE_NORMAL_BUDDY_MODIFY) {
            numberInfoBox.setVisibility(View.GONE);
            btnOk.setText("확인");
            titleText.setText(getString(R.string.action_bar_title_vn_modify));
            profileLayout.setVisibility(View.GONE);
        }

        // Only add modes ask for pairing info; the mobile TV and AR zoo lists built from the reply
        // are what updateFamilyAppInfo checks before an add.
        if (buddyType == TYPE_KIDS_BUDDY_ADD || buddyType == TYPE_NORMAL_BUDDY_ADD) {
            serverManager.requestFamilyPairingInfo();
        }

        profileImage.setClickable(true);
        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(3, "click : " + v);

                // With permission type 6 granted the photo source dialog opens at once. Otherwise
                // the permission popup is shown unless isAllGrantedType reports type 6 fully
                // granted; the answer comes back in onRequestPermissionsResult.
                boolean hasPermission = PermissionManager.getInstance(KidsBuddyAddActivity.this).isPermissionGrantedType(6);
                if (hasPermission) {
                    showProfilePhotoDialog();
                } else {
                    //허용으로 바꾸라고 사용자에게 요청한다.
                    if (!PermissionManager.getInstance(KidsBuddyAddActivity.this).isAllGrantedType(6)) {
                        PermissionManager.getInstance(KidsBuddyAddActivity.this).showPermissionPopup(KidsBuddyAddActivity.this, 6);
                    }
                }
            }
        });

        nicknameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the focused field's counters are visible; the hint is cleared on focus and
                // put back when focus leaves.
                if (hasFocus) {
                    nickNameLength.setVisibility(View.VISIBLE);
                    nickNameTotalLength.setVisibility(View.VISIBLE);
                    textTotalLengthTvG.setVisibility(View.GONE);
                    textLengthTvG.setVisibility(View.GONE);
                    nicknameEdit.setHint("");
                } else {
                    nicknameEdit.setHint(R.string.buddy_edit_nickname_text_hint);
                }
            }
        });

        // Keeps the nickname to allowed characters and a 20-unit length measured by
        // getByteSizeToComplex, rolling back to the text from before the edit when a rule fails.
        nicknameEdit.addTextChangedListener(new TextWatcher() {

            String prevText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // The counter shows getByteSizeToComplex's measure, the same unit the 20 limit
                // uses, not the character count.
                int nameSize = LteAliveUtils.getByteSizeToComplex(text);
                int nickNametrimTextSize = text.trim().length();
                int vNtrimTextSize = vnEdit.getText().toString().replace("-", "").trim().length();

                // A blank nickname turns the button off. A non-blank one turns it on only when the
                // VN has more than six characters without its dash; this branch never turns it
                // off, that is left to the VN watcher.
                if (nickNametrimTextSize <= 0) {
                    btnOk.setClickable(false);
                    btnOk.setTextColor(Color.parseColor("#c5c5c5"));
                } else {
                    if (vNtrimTextSize > 6) {
                        btnOk.setClickable(true);
                        btnOk.setTextColor(Color.parseColor("#666666"));
                    }
                }
                nickNameLength.setText(Integer.toString(nameSize));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved so afterTextChanged can roll back to the text as it was before this edit.
                prevText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked, since input is kept at the end of the field.
                // Each setText here runs this watcher again, and the early returns stop the rest
                // of this pass once the text has been replaced.
                int textLength = LteAliveUtils.getByteSizeToComplex(s.toString());
                if (textLength > 0) {
                    // 한글과 영문, 숫자 이외에 입력 제한
                    Pattern ps = Pattern.compile(getResources().getString(R.string.pattern_alphanumeric_hangul));
                    char[] StringArray = s.toString().toCharArray();// 입력받은 글자를 char 배열로 받음.
                    // 마지막 문자가 공백이면 제거
                    if (StringArray[StringArray.length - 1] == ' ') {
                        String temp = nicknameEdit.getText().toString().trim();
                        nicknameEdit.setText(temp);
                        nicknameEdit.setSelection(nicknameEdit.length());
                        return;
                    } else if (StringArray[StringArray.length - 1] == '\n') {
                        // 줄바꿈 입력 시 제거 후 번호 입력란으로 이동
                        String inputText = nicknameEdit.getText().toString().replace(System.getProperty("line.separator"), "");
                        nicknameEdit.setText(inputText);
                        nicknameEdit.setSelection(nicknameEdit.length());
                        if (vnEdit.getVisibility() == View.VISIBLE) {
                            vnEdit.requestFocus();
                        }
                    } else if (!ps.matcher(s).matches()) {
                        Toast.makeText(KidsBuddyAddActivity.this, getResources().getString(R.string.msg_input_unavailable), Toast.LENGTH_SHORT).show();
                        nicknameEdit.setText(prevText);
                        nicknameEdit.setSelection(nicknameEdit.length());
                        return;
                    } else {
                        // 기본 입력일때 default 커서 위치 조정
                        nicknameEdit.setSelection(nicknameEdit.length());
                    }
                }

                // 최대 20Byte 제한
                if (textLength > 0) {
                    // Over 20 units the edit is undone by restoring prevText, so the nickname can
                    // never grow past the limit.
                    if (textLength > MAX_LENGTH_EDITTEXT_BUDDY) {
                        nicknameEdit.setText(prevText);
                        nicknameEdit.setSelection(nicknameEdit.length());
                    }
                }
            }

        });

        vnEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nickNameLength.setVisibility(View.GONE);
                    nickNameTotalLength.setVisibility(View.GONE);
                    textTotalLengthTvG.setVisibility(View.VISIBLE);
                    textLengthTvG.setVisibility(View.VISIBLE);
                    vnEdit.setHint("");
                } else {
                    vnEdit.setHint(R.string.buddy_edit_number_text_hint);
                }
            }
        });

        // Formats the VN as three characters, a dash and the rest, caps it at 8 characters, turns
        // the request button on or off, and checks or unchecks the matching family-app row.
        vnEdit.addTextChangedListener(new TextWatcher() {

            int curLength, prevLength; // 글자수 체크 변수
            String prevText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                int textLength = LteAliveUtils.getByteSizeToComplex(text);
                int leng = text.trim().length();
                Logger.d(3, "textTrimLen : " + leng);
                int nickNametrimTextSize = nicknameEdit.getText().toString().trim().length();

                if (leng <= 0) {
                    btnOk.setClickable(false);
                    btnOk.setTextColor(Color.parseColor("#c5c5c5"));
                } else if (nickNametrimTextSize > 0 && leng > 7) {
                    btnOk.setClickable(true);
                    btnOk.setTextColor(Color.parseColor("#666666"));
                } else {
                    btnOk.setClickable(false);
                    btnOk.setTextColor(Color.parseColor("#c5c5c5"));
                }

                // Beyond three characters the text holds the dash, so one is taken off the counter
                // to count digits only.
                if (s.length() > 3) {
                    // 3글자를 넘으면 "-" 때문에 -1글자 보여주기
                    textLengthTvG.setText((textLength - 1) + "");
                } else {
                    textLengthTvG.setText(textLength + "");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevText = s.toString();
                // prevLength lets afterTextChanged tell growth from deletion, which decides
                // whether a dash is added or removed.
                prevLength = prevText.length();
                Logger.d(3, "Edit : " + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textLength = LteAliveUtils.getByteSizeToComplex(s.toString());
                curLength = s.toString().length();
                Logger.d(3, "Edit : " + s.toString());

                // for vn - set '-'
                if (textLength > 0 && textLength > MAX_LENGTH_EDIT_VN) {
                    vnEdit.setText(prevText);
                    vnEdit.setSelection(vnEdit.length());
                } else {
                    // Reaching three characters by growth appends the dash: "123" becomes "123-".
                    // The nested watcher call then sees 4 characters that already contain a dash
                    // and changes nothing.
                    if (curLength == 3 && (curLength > prevLength)) {
                        String temp = s.toString() + "-";
                        vnEdit.setText(temp);
                        vnEdit.setSelection(vnEdit.length());
                    } else if (curLength == 4 && (curLength > prevLength)) {
                        if (!s.toString().contains("-")) {// 현재 입력에 - 가 없을때
                            String temp = s.toString();
                            String temp2 = temp.substring((temp.length() - 1));

                            String temp3 = prevText + "-" + temp2;
                            vnEdit.setText(temp3);
                            vnEdit.setSelection(vnEdit.length());
                        }

                    } else if ((curLength == 4) && (curLength < prevLength)) {
                        // 넘버의 길이가 줄때 - 제거해준다.
                        String temp4 = s.toString().replace("-", "");
                        vnEdit.setText(temp4);
                        vnEdit.setSelection(vnEdit.length());
                    } else {
                        // 그외는 마지막 커서로 이동.
                        vnEdit.setSelection(vnEdit.length());
                    }
                    // At 8 characters the dash is removed and the digits are compared, ignoring
                    // case, with the mobile TV list and then the AR zoo list. The first match
                    // records the type and position, checks that row through getChildAt and
                    // returns, so the deletion branch below is skipped in that pass.
                    if (!selectionChanged) {
                        if (curLength == 8) {
                            String temp4 = s.toString().replace("-", "");

                            // mobile tv에서 체크
                            for (int i = 0; i < mobileTvList.size(); i++) {
                                if (mobileTvList.get(i).vn.equalsIgnoreCase(temp4)) {
                                    selectedType = MOBILE_TV_TYPE;
                                    mobileTvAdapter.setSelectedItemPos(i);
                                    View view = mobileTvListView.getChildAt(i);
                                    RadioButton checkBox = (RadioButton) view.findViewById(R.id.family_app_info_check);
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.drawable.btn_radio_p);

                                    return;
                                }
                            }

                            // ar zoo에서 체크
                            for (int i = 0; i < arZooList.size(); i++) {
                                if (arZooList.get(i).vn.equalsIgnoreCase(temp4)) {
                                    selectedType = AR_ZOO_TYPE;
                                    arZooAdapter.setSelectedItemPos(i);
                                    View view = arZooListView.getChildAt(i);
                                    RadioButton checkBox = (RadioButton) view.findViewById(R.id.family_app_info_check);
                                    checkBox.setChecked(true);
                                    checkBox.setBackgroundResource(R.drawable.btn_radio_p);

                                    return;
                                }
                            }
                        }
                    }
                    // vn이 삭제될때 리스트뷰 체크해제
                    if (prevLength == 8) {
                        String temp5 = prevText.substring(0, (prevLength - 1));
                        if (selectedType != -1) {
                            if (selectedType == MOBILE_TV_TYPE) {
                                int itemPos = mobileTvAdapter.getSelectedItemPos();
                                if (itemPos != -1) {
                                    View v = mobileTvListView.getChildAt(itemPos);
                                    RadioButton checkBox = (RadioButton) v.findViewById(R.id.family_app_info_check);
                                    if (temp5.equalsIgnoreCase(s.toString())) {
                                        checkBox.setChecked(false);
                                        checkBox.setBackgroundResource(R.drawable.btn_radio_n);
                                        selectedType = -1;
                                        mobileTvAdapter.setSelectedItemPos(-1);
                                    }
                                }
                            } else if (selectedType == AR_ZOO_TYPE) {
                                int itemPos = arZooAdapter.getSelectedItemPos();
                                if (itemPos != -1) {
                                    View v = arZooListView.getChildAt(itemPos);
                                    RadioButton checkBox = (RadioButton) v.findViewById(R.id.family_app_info_check);
                                    if (temp5.equalsIgnoreCase(s.toString())) {
                                        checkBox.setChecked(false);
                                        checkBox.setBackgroundResource(R.drawable.btn_radio_n);
                                        selectedType = -1;
                                        arZooAdapter.setSelectedItemPos(-1);
                                    }
                                }
                            }
                        }
                        // Clearing the flag here re-arms the automatic match for the next time the
                        // VN reaches 8 characters.
                        selectionChanged = false;
                    }
                }
            }
        });

        // Seeding runs the nickname watcher, which also filters the passed-in nickname.
        nicknameEdit.setText(nickname);
        nicknameEdit.setSelection(nicknameEdit.length());
        if (tvgNum != null) {
            if (tvgNum.length() > 0) {
                // The dash goes after the first three characters, so "1234567" becomes "123-4567";
                // a non-empty tvgNum needs at least three characters for this substring.
                String temp = tvgNum.substring(0, 3) + "-" + tvgNum.substring(3);
                vnEdit.setText(temp);
            }
        }

        vnEdit.setSelection(vnEdit.length());
        if (vnEdit.getText() != null) {
            if (vnEdit.getText().length() > 0) {
                // The counter is overwritten with the plain digit count, without the dash.
                String temp = vnEdit.getText().toString().replaceAll("-", "");
                textLengthTvG.setText(temp.length() + "");
            }
        }
        // The nickname counter is set from the original nickname, in the same unit the nickname
        // watcher uses.
        nickNameLength.setText(LteAliveUtils.getByteSizeToComplex(nickname) + "");


        // Posted so the keyboard request runs after the field is attached and can take input,
        // which a direct call in onCreate could not count on.
        nicknameEdit.post(new Runnable() {

            @Override
            public void run() {
                // 키보드 보여줌
                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(nicknameEdit, 0);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(3, "onPause");
        // isResumed is read in onServerResponseData to skip the parse-failure popup while the
        // screen is not in the foreground.
        isResumed = false;
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onResume() {
        // Each resume registers this screen as the current activity and reloads the profile image
        // for tvgNum, so an image saved while another screen was open shows up here.
        super.onResume();
        Logger.d(3, "onResume");
        isResumed = true;
        CurrentActivityTracker.getInstance(getApplicationContext()).setCurrentActivity(KidsBuddyAddActivity.class.getSimpleName(), KidsBuddyAddActivity.this);
        // Gets the result of selectProfileInfoVN. what == -1 is handled as the no-record case: the
        // default image is shown unless tmp.jpg exists, in which case it is loaded as a circle.
        // After that, msg.obj is read as an image path and loaded as a circle if the file exists,
        // or replaced by the default image.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.d(3, "tvGNum : " + tvgNum);
                String tempImageFile = getFilesDir().getAbsolutePath() + "/tmp.jpg";
                if (msg.what == -1) {
                    // 파일이 없는 경우
                    if (!isTempImageExists()) {
                        profileImage.setBackgroundResource(R.drawable.call_img_default);
                        return;
                    } else {
                        // The cache is switched off on disk and in memory because tmp.jpg and the
                        // per-VN files keep their names while their content changes.
                        Glide.with(KidsBuddyAddActivity.this)
                                .load(tempImageFile)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
                                .into(profileImage);
                    }
                }
                if (msg != null) {
                    String path = (String) msg.obj;

                    if (!DummyFileUtility.isExistFile(path)) {
                        profileImage.setBackgroundResource(R.drawable.call_img_default);
                    } else {
                        Glide.with(KidsBuddyAddActivity.this)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
                                .into(profileImage);
                    }
                } else {
                    // 파일이 없는 경우
                    if (!isTempImageExists()) {
                        profileImage.setBackgroundResource(R.drawable.call_img_default);
                    } else {
                        Glide.with(KidsBuddyAddActivity.this)
                                .load(tempImageFile)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .bitmapTransform(new CropCircleTransformation(new GlideBitmapPool()))
                                .into(profileImage);
                    }
                }
            }
        };
        // The lookup is keyed by tvgNum, which is empty in add modes until a VN has been passed
        // in.
        CallDb.selectProfileInfoVN(KidsBuddyAddActivity.this, tvgNum, mHandler);
    }

    @Override
    protected void onDestroy() {
        // Deleting tmp.jpg here throws away an image picked for a buddy that was never added; a
        // kids add renames it away before this runs.
        super.onDestroy();
        // dialog 닫기
        CommonDialog.close(popupDialog);
        deleteTempImage();
        Logger.d(3, "onDestroy");
    }

    /**
     * 임시 프로파일 이미지 삭제
     */
    private void deleteTempImage() {
        String tempImageFile = getFilesDir().getAbsolutePath() + "/tmp.jpg";
        File file = new File(tempImageFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 임시 프로파일 이미지 존재 여부
     *
     * @return 이미지 존재 여부
     */
    private boolean isTempImageExists() {
        // Checks the same files-dir/tmp.jpg path that deleteTempImage and the image loaders use.
        String tempImageFile = getFilesDir().getAbsolutePath() + "/tmp.jpg";
        File file = new File(tempImageFile);
        return file.exists();
    }

    /** 에러 팝업 출력 */
    private void showErrorPopup(String title, String msg) {
        Logger.d(Logger.levelLow, "showErrorPopup");

        CommonDialog.close(popupDialog);
        popupDialog = CommonDialog.show(KidsBuddyAddActivity.this, title, msg, "확인", new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonDialog.close(popupDialog);
            }
        }, false);
    }

    /** 응답 에러 처리 */
    private void handleResponseError(AsEnvelope serviceHeader) {
        if (serviceHeader == null) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.nw_err));
            //응답 초기화
            isRequesting = false;
            return;
        } else if (serviceHeader.code.equals("22000000")) {
            finish();
        } else if (serviceHeader.code.equals("22000010")) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.max_buddy));
        } else if (serviceHeader != null && serviceHeader.code.equals("22000011")) {
            // Max Retry
            showErrorPopup(getString(R.string.popup_title_notice), getString(R.string.popup_content_r_max));
            //응답 초기화
            isRequesting = false;
            return;
        } else if (serviceHeader.code.equals("30000004")) {
            // This code goes to the session popup, whose confirm button sends the user back to
            // LaunchActivity.
            showSessionExpiredPopup(getString(R.string.msg_popup_title_notice), serviceHeader.message);
            //응답 초기화
            isRequesting = false;
            return;
        } else if (serviceHeader.code.equals("30000005")) {
            // VN 입력 오류
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.invalid_vn));
        } else if (serviceHeader.code.equals("30000002")) {
            // Code 30000002 shows a popup only when desc contains "미지원"; otherwise it falls
            // through to the reset at the end with no feedback.
            if (serviceHeader.desc.contains("미지원")) {
                // 미지원 명확히 체크
                showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.not_available_call));
                //응답 초기화
                isRequesting = false;
                return;
            }
        } else if (serviceHeader != null && serviceHeader.code.equals("22000009")) {
            showErrorPopup(getString(R.string.popup_content_reject_title), getString(R.string.popup_content_reject));
            //응답 초기화
            isRequesting = false;
            return;
        } else if (serviceHeader.code.equals("30000019")) {
            showErrorPopup(getString(R.string.msg_popup_title_notice), getString(R.string.portable));
            //응답 초기화
            isRequesting = false;
            return;
        } else {
            if (appErrorLogSender != null) {
                // requestTime is the moment the last request was sent, so the log carries when the
                // failed call was made.
                appErrorLogSender.sendAppErrorLog("MAS0005", "broadcast/buddy_post", requestTime, "22", serviceHeader.code);
            }
            String strTts = "'" + pendingNickname + "'" + getResources().getString(R.string.noti_buddy_failed);
            new LiveNotificationHelper(getApplicationContext(), SettingTvListActivity.class).showLTEALiveNoti(strTts, false);
        }
        //응답 초기화
        isRequesting = false;
    }

    /**
     * Case-insensitive scan of the list passed in by intent; the loop runs to the end even after a
     * match, and a null or empty list gives false.
     */
    boolean isExistbuddy(String vn) {
        boolean result = false;

        if (buddyList != null) {
            if (buddyList.size() > 0) {
                for (int i = 0; i < buddyList.size(); i++) {
                    if (buddyList.get(i).vn.equalsIgnoreCase(vn)) {
                        // 동일한 VN 있음
                        result = true;
                    }
                }
            }
        }

        Logger.d(3, "result : " + result);
        return result;
    }

    /**
     * Add modes first reject a VN found in the intent's buddy list, then send only when no add is
     * already in flight. Modify modes send straight away, with neither check.
     */
    private void sendBuddyRequest(int buddyType, String vn, String nickname, String familyAppInfo) {
        Logger.d(3, "requestBuddyResult");
        switch (buddyType) {
            case TYPE_KIDS_BUDDY_ADD:
                if (isExistbuddy(vn)) {
                    // 동일한 VN 있음
                    ToastUtility.show(this, getString(R.string.noti_buddy_exist), Toast.LENGTH_SHORT);
                    return;
                }

                if (serverManager != null && !isRequesting) {
                    // The kids add passes "Y" and the normal add passes "N" as the third argument;
                    // everything else in the two calls is the same.
                    serverManager.requestBuddyAdd(nickname, vn, "Y", familyAppInfo);
                    requestTime = System.currentTimeMillis();
                    isRequesting = true;
                }

                // The picked image is moved from tmp.jpg to files-dir/<vn>.jpg, e.g.
                // "1234567.jpg", and a profile row pointing there is inserted whether or not the
                // file was there to move.
                String tempImageFile = getFilesDir().getAbsolutePath() + "/tmp.jpg";
                String destinationFile = getFilesDir().getAbsolutePath() + "/" + vn + ".jpg";
                File tempFile = new File(tempImageFile);
                File desFF = new File(destinationFile);
                if (tempFile.exists()) {
                    tempFile.renameTo(desFF);
                }
                ProfileInfo profile = new ProfileInfo();
                profile.setVN(vn);
                profile.setImgPath(destinationFile);
                CallDb.insertProfileInfo(KidsBuddyAddActivity.this, profile);
                break;

            // Modify requests reset requestTime so a later failure log reports this call's time.
            case TYPE_KIDS_BUDDY_MODIFY:
                if (serverManager != null) {
                    serverManager.requestBuddyModify(nickname, vn);
                    requestTime = System.currentTimeMillis();
                }
                break;

            case TYPE_NORMAL_BUDDY_ADD:
                if (isExistbuddy(vn)) {
                    // 동일한 VN 있음
                    ToastUtility.show(this, getString(R.string.noti_buddy_exist), Toast.LENGTH_SHORT);
                    return;
                }

                if (serverManager != null && !isRequesting) {
                    serverManager.requestBuddyAdd(nickname, vn, "N", familyAppInfo);
                    requestTime = System.currentTimeMillis();
                    isRequesting = true;
                }
                break;

            case TYPE_NORMAL_BUDDY_MODIFY:
                if (serverManager != null) {
                    serverManager.requestBuddyModify(nickname, vn);
                    requestTime = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Called with a possibly null Intent. A "data" bitmap in its extras is saved as <tvgNum>.jpg
     * in the external storage root; a profile row pointing at that file is then stored and the
     * image reloaded through a Handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d(3, "onActivityResult");

        // profile change
        Bitmap photo = null;

        // data may be null, for example after a cancel.
        Bundle extras = data != null ? data.getExtras() : null;

        if (extras != null) {
            photo = extras.getParcelable("data");
            // The folder and name given here add up to the same path createProfileFile builds
            // below, so the stored row points at the saved bitmap.
            saveBitmap(photo, Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, tvgNum + ".jpg");
        }

        ProfileInfo profile = new ProfileInfo();
        profile.setVN(tvgNum);
        // createNewFile leaves an existing file as it is, so a bitmap saved just above is kept;
        // the returned File is used even if creation failed.
        File tempF = createProfileFile(tvgNum);
        profile.setImgPath(tempF.getAbsolutePath());
        CallDb.insertProfileInfo(KidsBuddyAddActivity.this, profile);

        Logger.d(3, "tempF : " + tempF.getAbsolutePath());

        // Unlike the onResume handler this one loads the image without the circle crop, and what
        // == -1 goes straight to the default image.
        @SuppressLint("HandlerLeak")
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == -1) {
                    // 파일이 없음
                    profileImage.setBackgroundResource(R.drawable.call_img_default);
                } else {

                    if (msg != null) {
                        String path = (String) msg.obj;

                        if (!DummyFileUtility.isExistFile(path)) {
                            profileImage.setBackgroundResource(R.drawable.call_img_default);
                        } else {
                            Glide.with(KidsBuddyAddActivity.this)
                                    .load(path)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .into(profileImage);
                        }
                    } else {
                        // 임시파일이 없는 경우
                        profileImage.setBackgroundResource(R.drawable.call_img_default);
                    }
                }
            }
        };

        CallDb.selectProfileInfoVN(KidsBuddyAddActivity.this, tvgNum, mHandler);
    }

    /**
     * Creates any missing folders, then writes the bitmap as JPEG at quality 100 to path +
     * imgName, so path must end with a separator. Any failure, including a null bitmap, is caught
     * and printed, and the stream is closed in finally.
     */
    public static void saveBitmap(Bitmap bitmap, String path, String imgName) {
        File folderPath = new File(path);
        if (!folderPath.exists()) {
            folderPath.mkdirs();
        }
        File f = new File(path + imgName);
        OutputStream out = null;
        try {
            f.createNewFile();
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the File for <tvGNum>.jpg in the external storage root even when createNewFile
     * threw; the failure is only logged.
     */
    private File createProfileFile(String tvGNum) {
        String fileName = tvGNum + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            file.createNewFile();
        } catch (Exception exception) {
            Logger.e(3, "fileCreation fail");
        }
        return file;
    }

    /**
     * Parses the reply before the null check and then branches on requestCode: 4 runs the
     * duplicate check and sends the request, 36 loads pairing items, and anything else goes to the
     * error and session handling.
     */
    @Override
    public void onServerResponseData(int requestCode, String data) {
        ResponseParser parser = new ResponseParser();
        // 파싱을 한다.
        final AsEnvelope asResponse = parser.parseResponseData(data);

        Logger.d(3, "serverData : " + data);

        // A null reply shows the network error popup for every request code and stops here.
        if (data == null) {
            // 응답이 없으면 에러 처리.
            CommonDialog.close(popupDialog);
            popupDialog = CommonDialog.show(KidsBuddyAddActivity.this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err), "확인", new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonDialog.close(popupDialog);
                }
            }, false);
            return;
        }

        // Only a 22000000 reply goes on. Any exception in this branch, including a null parse
        // result or body, ends in the network error popup instead.
        if (requestCode == 4) {
            try {
                // RSP CODE가 정상일때만 요청
                if (asResponse.code.equals("22000000")) {
                    // 입력한 VN 을 추출한다.
                    String editVN = vnEdit.getText().toString().trim().replace("-", "");
                    ArrayList<AsEntry> existBuddyList = asResponse.body.entries;
                    boolean isExistBuddy = false;

                    // 일치하는 VN 에 대해서 처리한다. (내버디에 해당 VN이 등록되어 있는지 조회)
                    for (AsEntry a : existBuddyList) {
                        if (a.vn.equalsIgnoreCase(editVN)) {
                            isExistBuddy = true;
                        }
                    }

                    String nickName = nicknameEdit.getText().toString().trim();

                    // Modify modes skip the duplicate check and send tvgNum, the VN passed in, not
                    // the typed one.
                    if (buddyType == TYPE_NORMAL_BUDDY_MODIFY || buddyType == TYPE_KIDS_BUDDY_MODIFY) {
                        // 버디 수정하려는 경우는 체크 안한다.
                        updateFamilyAppInfo(tvgNum);
                        Logger.e(Logger.levelHigh, "[dev1@] setFamilyAppInfo : " + familyAppInfo);
                        sendBuddyRequest(buddyType, tvgNum, nickName, familyAppInfo);
                    } else {
                        // A VN already in the reply blocks the add with a toast; sendBuddyRequest
                        // also checks the intent's list.
                        if (isExistBuddy) {
                            // 버디는 중복 등록되지 않도록 한다.
                            ToastUtility.show(this, getString(R.string.noti_buddy_exist), Toast.LENGTH_SHORT);
                        } else {
                            // invite.
                            if (nicknameEdit == null) {
                                Logger.e(Logger.levelHigh, "[dev2@] editview is null");
                                return;
                            }

                            if (vnEdit == null) {
                                Logger.e(Logger.levelHigh, "[dev2@] editViewTvg is null");
                                return;
                            }

                            // Saved before sending so a failure notification can name this
                            // nickname.
                            pendingNickname = nickName;

                            if (buddyType == TYPE_KIDS_BUDDY_ADD || buddyType == TYPE_NORMAL_BUDDY_ADD) {
                                // 가정장치 버디 관련 로직
                                updateFamilyAppInfo(editVN);
                                Logger.e(Logger.levelHigh, "[dev1@] setFamilyAppInfo : " + familyAppInfo);
                                sendBuddyRequest(buddyType, editVN, nickName, familyAppInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(Logger.levelHigh, "[dev2@] Exception : " + e.toString());

                CommonDialog.close(popupDialog);
                popupDialog = CommonDialog.show(KidsBuddyAddActivity.this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err), "확인",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommonDialog.close(popupDialog);
                            }
                        }, false);
            }
        } else if (requestCode == 36) {
            if (asResponse != null && asResponse.code.equals("22000000")) {
                Logger.d(Logger.levelLow, "[dev1@] FamilyAppInfo Success");

                ArrayList<AsItem> familyAppInfoList = asResponse.body.items;

                // Response List에서 이미 등록된 Buddy List와 VN값이 같은 Item을 삭제
                if (familyAppInfoList != null && familyAppInfoList.size() > 0) {
                    Iterator<AsItem> itr = familyAppInfoList.iterator();
                    while (itr.hasNext()) {
                        AsItem info = itr.next();
                        if (buddyList != null && buddyList.size() > 0) {
                            for (AsEntry buddy : buddyList) {
                                if (buddy.vn.equals(info.vn)) {
                                    itr.remove();
                                }
                            }
                        }
                    }

                    Logger.d(Logger.levelLow, "[dev1@] familyAppInfoList.size : " + familyAppInfoList.size());

                    // Called only when the reply had items before the filter, so it may receive a
                    // list the filter emptied.
                    updateFamilyAppInfoLists(familyAppInfoList);
                }
            } else {
                Logger.d(Logger.levelLow, "[dev1@] Response familyAppInfoList is NULL");
            }
        } else {
            // A reply that fails to parse is ignored while the screen is in the background. In the
            // foreground, the popup's confirm button finishes the screen and ends the process.
            if (asResponse == null) {
                if (!isResumed) {
                    return;
                }
                Logger.e(Logger.levelLow, "Response NULL");
                // 응답 파싱 실패 시 에러 처리.
                CommonDialog.close(popupDialog);
                popupDialog = CommonDialog.show(KidsBuddyAddActivity.this, getString(R.string.msg_popup_title_notice), getString(R.string.nw_err), "확인", new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                CommonDialog.close(popupDialog);
                                finish();
                                System.exit(0);
                            }
                        }, false
                );
            } else if (asResponse != null && asResponse.code.equals("30000004")) {
                Logger.d(Logger.levelLow, "showSessionErrorPopup");

                // 세션 오류 시 다시 login 돌도록 처리한다.
                Intent i = new Intent("com.priralio.ltealive.loginaction");
                i.setClass(KidsBuddyAddActivity.this, LaunchActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                KidsBuddyAddActivity.this.startActivity(i);
                finish();
            } else {
                handleResponseError(asResponse);
            }
        }
    }

    /** 세션 에러 팝업 */
    private void showSessionExpiredPopup(String title, String msg) {
        Logger.d(Logger.levelLow, "showSessionErrorPopup");

        CommonDialog.close(popupDialog);
        popupDialog = CommonDialog.show(KidsBuddyAddActivity.this, title, msg, "확인", new OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonDialog.close(popupDialog);
                // 새로 로그인시
                Intent i = new Intent("com.priralio.ltealive.loginaction");
                i.setClass(KidsBuddyAddActivity.this, LaunchActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        }, false);
    }

    /**
     * Choice 0 opens ProfileCropActivity for the camera and 2 for the gallery, both named after
     * tvgNum; other choices do nothing. They start with startActivity, not for a result, so it is
     * onResume's lookup that refreshes the image when this screen comes back.
     */
    private void showProfilePhotoDialog() {
        CommonDialogUtils.showProfilePhotoEdit(KidsBuddyAddActivity.this, new CommonDialogUtils.OnFinishDialogListener() {
            @Override
            public void onFinish(int type) {
                Logger.d(3, "result : " + type);

                if (type == 0) {
                    Logger.d(3, "KidsBuddyDialogActivity ");
                    Intent intent = new Intent(KidsBuddyAddActivity.this, ProfileCropActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TYPE", "TYPE_CAMERA");
                    intent.putExtra("PROFILE_NAME", tvgNum);
                    KidsBuddyAddActivity.this.startActivity(intent);

                } else if (type == 2) {
                    Intent intent = new Intent(KidsBuddyAddActivity.this, ProfileCropActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("TYPE", "TYPE_GALLERY");
                    intent.putExtra("PROFILE_NAME", tvgNum);
                    intent.putExtra("EXTRA_PROFILE", true); // ProfileDB 저장 여부
                    KidsBuddyAddActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Only request code 6 is handled: with the first result granted, the photo dialog opens only
     * when showPermissionPopup returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Logger.d(3, "onRequestPermissionsResult permissions : " + permissions + " grantResults : " + grantResults);
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionManager.getInstance(this).showPermissionPopup(this, 6)) {
                    showProfilePhotoDialog();
                }
            }
        }
    }

    /**
     * 패밀리앱 정보 리스트 업데이트
     */
    private void updateFamilyAppInfoLists(ArrayList<AsItem> familyAppInfoList) {

        if (familyAppInfoList != null && familyAppInfoList.size() > 0) {

            // 모바일TV, AR동물원 목록으로 분리
            for (AsItem item : familyAppInfoList) {
                if (item.familyAppInfo.equals("0")) {// 모바일TV
                    mobileTvList.add(item);
                } else if (item.familyAppInfo.equals("1")) {// AR 동물원
                    arZooList.add(item);
                }
            }

            Logger.d(Logger.levelLow, "[dev1@] mobileTvList.size : " + mobileTvList.size() + ", arZooList.size : " + arZooList.size());

            if (mobileTvList != null && mobileTvList.size() > 0) {
                mobileTvInfoBox.setVisibility(View.VISIBLE);
            }

            if (arZooList != null && arZooList.size() > 0) {
                arZooInfoBox.setVisibility(View.VISIBLE);
            }

            // Heights are fixed after each setAdapter so every row is laid out; the
            // getChildAt(position) calls elsewhere count on that.
            mobileTvAdapter = new FamilyAppInfoAdapter(mobileTvList);
            mobileTvListView.setAdapter(mobileTvAdapter);
            adjustListViewHeight(mobileTvListView);

            arZooAdapter = new FamilyAppInfoAdapter(arZooList);
            arZooListView.setAdapter(arZooAdapter);
            adjustListViewHeight(arZooListView);
        } else {
            Logger.d(Logger.levelLow, "[dev1@] 패밀리앱 페어링 정보가 없습니다.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectionChanged = true;

        if (mobileTvListView == parent) {// mobile tv
            ListView otherListView = arZooListView;

            if (mobileTvListView != null) {
                if (mobileTvListView.getCount() > 0) {
                    AsItem item = ((AsItem) mobileTvAdapter.getItem(position));
                    RadioButton checkBox = (RadioButton) view.findViewById(R.id.family_app_info_check);
                    checkBox.setChecked(!checkBox.isChecked());
                    checkBox.setBackgroundResource(checkBox.isChecked() ? R.drawable.btn_radio_p : R.drawable.btn_radio_n);

                    if (checkBox.isChecked()) {
                        mobileTvAdapter.setSelectedItemPos(position);
                        selectedType = MOBILE_TV_TYPE;
                        nicknameEdit.setText("모바일tv");
                        // Writing the VN runs the VN watcher, which updates the request button
                        // along with it.
                        vnEdit.setText(TimeFormatUtil.getVNFormat(item.vn));
                    } else {
                        mobileTvAdapter.setSelectedItemPos(-1);
                        selectedType = -1;
                        nicknameEdit.setText("");
                        vnEdit.setText("");
                    }
                }
            }

            // 나머지 체크 제거
            for (int i = 0; i < otherListView.getCount(); i++) {
                View v = otherListView.getChildAt(i);
                RadioButton checkBox = (RadioButton) v.findViewById(R.id.family_app_info_check);
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(R.drawable.btn_radio_n);
            }
        } else if (arZooListView == parent) {// ar zoo
            ListView otherListView = mobileTvListView;
            if (arZooListView != null) {
                if (arZooListView.getCount() > 0) {
                    AsItem item = ((AsItem) arZooAdapter.getItem(position));
                    RadioButton checkBox = (RadioButton) view.findViewById(R.id.family_app_info_check);
                    checkBox.setChecked(!checkBox.isChecked());
                    checkBox.setBackgroundResource(checkBox.isChecked() ? R.drawable.btn_radio_p : R.drawable.btn_radio_n);

                    if (checkBox.isChecked()) {
                        arZooAdapter.setSelectedItemPos(position);
                        selectedType = AR_ZOO_TYPE;
                        nicknameEdit.setText("생생체험학습");
                        vnEdit.setText(TimeFormatUtil.getVNFormat(item.vn));
                    } else {
                        arZooAdapter.setSelectedItemPos(-1);
                        selectedType = -1;
                        nicknameEdit.setText("");
                        vnEdit.setText("");
                    }
                }
            }

            // 나머지 체크 제거
            for (int i = 0; i < otherListView.getCount(); i++) {
                View v = otherListView.getChildAt(i);
                RadioButton checkBox = (RadioButton) v.findViewById(R.id.family_app_info_check);
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(R.drawable.btn_radio_n);
            }
        }

        // 나머지 체크 제거
        for (int i = 0; i < parent.getCount(); i++) {
            if (i != position) {
                View v = parent.getChildAt(i);
                RadioButton checkBox = (RadioButton) v.findViewById(R.id.family_app_info_check);
                checkBox.setChecked(false);
                checkBox.setBackgroundResource(R.drawable.btn_radio_n);
            }
        }
    }

    /**
     * Sets the height to rows × R.dimen.common_100px plus the dividers between rows, so the list
     * never scrolls. With 3 rows, a 100 px dimension and a 1 px divider that is 300 + 2 = 302 px.
     */
    private void adjustListViewHeight(ListView listView) {

        if (listView == null) {
            return;
        }

        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();

        int totalHeight = 0;
        int cnt = listAdapter == null ? 0 : listAdapter.getCount();
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.common_100px);
        totalHeight += cnt * itemHeight;

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (cnt - 1));
        listView.setLayoutParams(layoutParams);
    }

    /**
     * The result is "0" when the VN is in the mobile TV list, "1" when it is in the AR zoo list
     * (AR zoo wins if both match), and "" when it is in neither. This matches the type codes the
     * server sent in familyAppInfo.
     */
    private void updateFamilyAppInfo(String vn) {
        // Callers pass the VN without its dash. The comparison is exact, and every item in both
        // lists is checked without stopping.
        familyAppInfo = "";
        if (mobileTvList != null && mobileTvList.size() > 0) {
            for (AsItem item : mobileTvList) {
                if (item.vn.equals(vn)) {
                    familyAppInfo = "0";
                }
            }
        }

        if (arZooList != null && arZooList.size() > 0) {
            for (AsItem item : arZooList) {
                if (item.vn.equals(vn)) {
                    familyAppInfo = "1";
                }
            }
        }
    }

    /**
     * Backs a family-app list view with the activity's own list (shared by reference, not copied)
     * and remembers the selected position, -1 for none.
     */
    class FamilyAppInfoAdapter extends BaseAdapter {
        ArrayList<AsItem> items;
        private int selectedPos = -1;

        public FamilyAppInfoAdapter(ArrayList<AsItem> data) {
            items = data;
        }

        public ArrayList<AsItem> getData() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items == null ? null : items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view through a ViewHolder tag. It never sets the radio's checked state;
         * onItemClick and the VN watcher set that directly on the child views.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.family_app_info_list_item, parent, false);
                holder = new ViewHolder();
                holder.checkBox = convertView.findViewById(R.id.family_app_info_check);
                holder.vnText = (TextView) convertView.findViewById(R.id.family_app_info_vn);
                holder.descText = (TextView) convertView.findViewById(R.id.family_app_info_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AsItem item = (AsItem) getItem(position);

            // The VN is shown through TimeFormatUtil.getVNFormat, the same formatting onItemClick
            // writes into the VN field.
            if (item.vn != null) {
                String orgVn = item.vn;
                orgVn = TimeFormatUtil.getVNFormat(orgVn);
                holder.vnText.setText(orgVn);
            }

            if (item.desc != null) {
                // Type "0" (mobile TV) shows desc as it is inside parentheses. Other types show
                // it as the date.
                if (item.familyAppInfo.equals("0")) {
                    holder.descText.setText("(" + item.desc + ")");
                } else {
                    try {
                        // The date is read from the first 8 characters of desc as yyyyMMdd and
                        // shown in short Korean date form. A parse failure leaves the earlier text
                        // in the recycled row.
                        String convertText = item.desc.substring(0, 8);
                        SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyyMMdd");
                        Date beforeDate = beforeFormat.parse(convertText);
                        SimpleDateFormat afterFormat = new SimpleDateFormat("yy년 M월 d일");
                        holder.descText.setText("(" + afterFormat.format(beforeDate) + "에 연결)");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            return convertView;
        }

        // 현재 선택된 position값 조회
        public int getSelectedItemPos() {
            return selectedPos;
        }

        // 선택된 position값 set
        public void setSelectedItemPos(int selectedPos) {
            this.selectedPos = selectedPos;
        }

        /**
         * checkBox is kept as a plain View, while the other code reaches the row's radio through
         * findViewById and casts it to RadioButton.
         */
        class ViewHolder {
            View checkBox;
            TextView vnText;
            TextView descText;
        }
    }

}
