/*
 * Builds and shows two text-entry dialogs and offers a helper that closes a dialog. Both dialogs
 * use the same validation scheme. A TextWatcher saves the text in beforeTextChanged, then shows
 * the measured length and enables the confirm button in onTextChanged. In afterTextChanged it
 * trims a trailing space, or it restores the saved text when the input fails the
 * pattern_alphanumeric_hangul string resource or measures over MAX_LENGTH_EDITTEXT_USER. Results
 * go to an OnEditDialogListener as text plus a result code; neither dialog dismisses itself on a
 * result, and dismissDialog closes one.
 */
package com.priralio.ltealive.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.ltealive.R;
import com.priralio.ltealive.util.ToastUtility;
import com.priralio.ltealive.util.PrefUtil;
import com.priralio.ltealive.util.Logger;
import com.priralio.ltealive.util.LteAliveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditDialogHelper {
    /**
     * Type codes that make showModifyUser choose an action bar title; any other value leaves the
     * layout's own title unchanged.
     */
    public static final int TYPE_PROFILE_REGISTER = 3001;//프로필 등록
    public static final int TYPE_PROFILE_EDIT = 3011;//프로필 수정
    /**
     * Upper bound on the value returned by LteAliveUtils.getByteSizeToComplex, not on the
     * character count; input above it is reverted.
     */
    private static final int MAX_LENGTH_EDITTEXT_USER = 20;
    /**
     * Any code point from EmojiStartCodePoint up, which is every supplementary code point, counts
     * as emoji in containsEmoji.
     */
    private static final int EmojiStartCodePoint = 0x10000;
    private static final int EmojiEndCodePoint = 0x10FFFF;

    /**
     * Receives the entered text and a result code. createEditDialog reports the text with 0, and
     * showModifyUser reports the text with 1 on confirm and an empty string with 0 on back or
     * cancel.
     */
    public interface OnEditDialogListener {
        void onEditDialogClick(String memo, int result);
    }

    public interface OnTwoEditDialogListener {
        void onEditDialogClick(String startHour, String startMin, int result);
    }

    /**
     * Returns true at the first code point that is supplementary, equals 0x263a, or lies outside
     * all of 0x21–0x40, 0x2300–0x23FF and 0x2600–0x27BF; an empty string returns false. For
     * example "1" (0x31) falls in the first range and yields false, while "A" (0x41) lies outside
     * all three and yields true.
     */
    public static boolean containsEmoji(String str) {
        int len = str.length();
        boolean rst = false;

        for (int i = 0; i < len; i++) {
            // i advances one char at a time, so for a surrogate pair the high surrogate already
            // yields the full supplementary code point and the loop stops there.
            int codePoint = str.codePointAt(i);
            Logger.d(3, "Emoji Code : 0x" + String.format("%x", codePoint));
            if (codePoint >= EmojiStartCodePoint
                    && codePoint <= EmojiEndCodePoint) {
                rst = true;
                break;
            }

            //텍스트 타입 이모지
            if (codePoint == 0x263a) {
                rst = true;
                break;
            }

            //특수 문자가 아니면 이모지로 처리
            if(codePoint < 0x21 || codePoint > 0x40) {
                if(codePoint < 0x2300 || codePoint > 0x23FF) {
                    if(codePoint < 0x2600 || codePoint > 0x27BF) {
                        rst = true;
                        break;
                    }
                }
            }


        }

        return rst;
    }

    /**
     * Creates and shows a single-field dialog in which negative_btn, labelled btnOkTitle, is the
     * only action, because positive_btn is hidden below.
     */
    public static Dialog createEditDialog(final Activity activity, String title, String btnOkTitle, final OnEditDialogListener listener, DialogInterface.OnCancelListener onCancelListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dr = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(dr);

        dialog.setOwnerActivity(activity);
        // A touch outside does not close it, but it stays cancelable, so the back key cancels it
        // and calls onCancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_profile_edit);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(onCancelListener);

        TextView titleTv = (TextView) dialog.findViewById(R.id.title);
        final EditText editText = (EditText) dialog.findViewById(R.id.popup_edit);
        Button positive_btn = (Button) dialog.findViewById(R.id.positive_btn);
        final Button negative_btn = (Button) dialog.findViewById(R.id.negative_btn);
        final TextView tv_txtLength = (TextView) dialog.findViewById(R.id.txt_len);
        final View line = dialog.findViewById(R.id.line);

        titleTv.setText(title);

        negative_btn.setText(btnOkTitle);
        // Starts disabled and grey because the field starts empty; onTextChanged enables it once
        // the trimmed text is non-empty.
        negative_btn.setClickable(false);
        negative_btn.setBackgroundColor(Color.parseColor("#c0c0c0"));
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored without notice; otherwise the trimmed text goes out with
                // result 0 and the dialog stays open.
                if (listener != null) {
                    String text = editText.getText().toString().trim();
                    if (text.length() > 0) {
                        listener.onEditDialogClick(text, 0);
                    }
                }
            }
        });

        positive_btn.setVisibility(View.GONE);

        editText.addTextChangedListener(new TextWatcher() {
            // Holds the text from just before the current edit so that afterTextChanged can
            // restore it.
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                String tmp = s.toString();
                // The counter shows this measured value, which is also what the limit of 20 is
                // compared against, rather than tmp.length().
                int length = LteAliveUtils.getByteSizeToComplex(tmp);
                int startLength = tmp.trim().length();
                tv_txtLength.setText("" + length);
                // Uses the trimmed length so that text made only of whitespace keeps the button
                // disabled.
                if (startLength <= 0) {
                    negative_btn.setClickable(false);
                    negative_btn.setBackgroundColor(Color.parseColor("#c0c0c0"));
                } else {
                    negative_btn.setClickable(true);
                    negative_btn.setBackgroundColor(Color.parseColor("#ec4272"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = LteAliveUtils.getByteSizeToComplex(s.toString());

                if (length > 0) {
                    Pattern pattern = Pattern.compile(activity.getResources().getString(R.string.pattern_alphanumeric_hangul));
                    char[] strNewMemo = s.toString().toCharArray();
                    // A trailing space is removed by trimming the whole text and setting it again.
                    // setText re-enters this watcher with the trimmed text, and the return skips
                    // the remaining checks for the text that still had the space.
                    if (strNewMemo[strNewMemo.length - 1] == ' ') {
                        String tempSpace = editText.getText().toString();
                        tempSpace = tempSpace.trim();
                        editText.setText(tempSpace);
                        editText.setSelection(editText.length());
                        return;
                    }

                    Matcher matcher = pattern.matcher(s);
                    boolean pass = matcher.matches();
                    // Rejected input restores previousText and moves the cursor to the end; this
                    // setText also passes back through the watcher.
                    if (!pass) {
                        ToastUtility.show(activity, activity.getResources().getString(R.string.msg_input_unavailable), Toast.LENGTH_SHORT);
                        editText.setText(previousText);
                        editText.setSelection(editText.length());
                        return;
                    }
                }
                if (length > 0) {
                    // Example: if one more keystroke takes the measured value from 20 to 21, the
                    // field reverts to the text that measured 20.
                    if (length > MAX_LENGTH_EDITTEXT_USER) {
                        editText.setText(previousText);
                        editText.setSelection(editText.length());
                        return;
                    }
                }
            }

        });

        // The underline is blue while the field has focus. On losing focus it shows the pattern
        // drawable when the text is blank and turns grey otherwise.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line.setBackgroundColor(Color.parseColor("#2196f3"));
                } else {
                    if (editText.getText().toString().trim().length() == 0) {
                        line.setBackgroundResource(R.drawable.popup_title_pattern_repeat);
                    } else {
                        line.setBackgroundColor(Color.parseColor("#dbdbdb"));
                    }
                }

            }
        });

        // Set here because no text change has happened yet to update the counter.
        tv_txtLength.setText("0");

        dialog.show();

        // Posted so the keyboard request runs after dialog.show() has attached the window and the
        // field.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager ipm = (InputMethodManager) activity.getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                ipm.showSoftInput(editText, 0);
            }
        });

        return dialog;
    }

    /**
     * Full-screen nickname dialog prefilled from the saved "pref_nickname" preference. Confirming
     * reports the trimmed text with result 1, while the back key and the cancel button report an
     * empty string with result 0.
     */
    public static Dialog showModifyUser(final Activity activity, int type, final OnEditDialogListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ColorDrawable dr = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(dr);

        dialog.setCancelable(true);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.activity_nickname_edit);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText editText = (EditText) dialog.findViewById(R.id.popup_edit);
        final Button cancel_btn = (Button) dialog.findViewById(R.id.btn_back);
        final Button del_btn = (Button) dialog.findViewById(R.id.nickname_edit_btn_delete);
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        final TextView action_bar_title = (TextView) dialog.findViewById(R.id.action_bar_title);
        final TextView tv_txtLength = (TextView) dialog.findViewById(R.id.txt_len);

        // btnOk is clickable from the start but shown grey; with an empty field its click handler
        // does nothing because the trimmed text is empty.
        btnOk.setText("확인");
        btnOk.setTextColor(Color.parseColor("#c5c5c5"));
        if(type == TYPE_PROFILE_REGISTER) {
            action_bar_title.setText(R.string.action_bar_title_nickname_reg);
        } else if(type == TYPE_PROFILE_EDIT) {
            action_bar_title.setText(R.string.action_bar_title_nickname_edit);
        }

        // The back key is consumed and reported to the listener instead of cancelling the dialog.
        // The event action is not checked, so the listener is called for each back-key event
        // delivered, press and release alike.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        if (listener != null) {
                            listener.onEditDialogClick("", 0);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        del_btn.setClickable(true);
        del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher, so onTextChanged disables btnOk and resets
                // the counter to the measured value of "".
                editText.setText("");
            }
        });

        cancel_btn.setClickable(true);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditDialogClick("", 0);
                }
            }
        });

        btnOk.setClickable(true);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String text = editText.getText().toString().trim();
                    if (text.length() > 0) {
                        listener.onEditDialogClick(text, 1);
                    }
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                String tmp = s.toString();
                int length = LteAliveUtils.getByteSizeToComplex(tmp);
                int startLength = tmp.trim().length();
                tv_txtLength.setText("" + length);
                if (startLength <= 0) {
                    btnOk.setClickable(false);
                    btnOk.setTextColor(Color.parseColor("#c5c5c5"));
                } else {
                    btnOk.setClickable(true);
                    btnOk.setTextColor(Color.parseColor("#666666"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d(3, "afterTextChanged : " + s.toString());
                int length = LteAliveUtils.getByteSizeToComplex(s.toString());

                if (length > 0) {
                    Pattern pattern = Pattern.compile(activity.getResources().getString(R.string.pattern_alphanumeric_hangul));
                    char[] strNewMemo = s.toString().toCharArray();
                    if (strNewMemo[strNewMemo.length - 1] == ' ') {
                        String tempSpace = editText.getText().toString();
                        tempSpace = tempSpace.trim();
                        editText.setText(tempSpace);
                        editText.setSelection(editText.length());
                        return;
                    } else if (strNewMemo.length > 1 && strNewMemo[strNewMemo.length - 1] == '\n') {
                        if (listener != null) {
                            String text = editText.getText().toString().trim();
                            if (text.length() > 0) {
                                listener.onEditDialogClick(text, 1);
                            }
                        }
                    } else {
                        Matcher matcher = pattern.matcher(s);
                        boolean pass = matcher.matches();
                        if (!pass) {
                            // A trailing newline reaches this point only when the field holds that
                            // newline alone; the text then reverts without a toast.
                            if (strNewMemo[strNewMemo.length - 1] != '\n') {
                                ToastUtility.show(activity, activity.getResources().getString(R.string.msg_input_unavailable), Toast.LENGTH_SHORT);
                            }
                            editText.setText(previousText);
                            editText.setSelection(editText.length());
                            return;
                        }
                    }
                }
                if (length > 0) {
                    if (length > MAX_LENGTH_EDITTEXT_USER) {
                        editText.setText(previousText);
                        editText.setSelection(editText.length());
                        return;
                    }
                }
            }

        });

        tv_txtLength.setText("0");

        // Setting the stored nickname also runs the watcher, so a stored value that fails the
        // pattern or the limit is replaced by the previous text, which is empty at this point.
        String preNickname = PrefUtil.getString(activity, "pref_nickname");
        if (preNickname != null && preNickname.length() > 0) {
            editText.setText(preNickname);
            editText.setSelection(editText.length());
            editText.requestFocus();
            tv_txtLength.setText("" + LteAliveUtils.getByteSizeToComplex(preNickname));
        }
        // Focus is requested whether or not a nickname was prefilled, so that the keyboard request
        // below targets the field.
        editText.requestFocus();

        dialog.show();

        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager ipm = (InputMethodManager) activity.getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                ipm.showSoftInput(editText, 0);
            }
        });

        return dialog;
    }

    /**
     * Dismisses only a non-null dialog that is showing; any exception thrown on the way is
     * swallowed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }
}
